package com.mibedor.android.ble;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090025;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020084;
    }
    public static final class integer {
        public static final int foregroundScanPeriod=0x7f0b0004;
        public static final int foregroundBetweenScanPeriod=0x7f0b0003;
        public static final int maxNumberOfNotificationsInTimeIntervalGeneral=0x7f0b0006;
        public static final int maxNumberOfNotificationsPerBeaconInRefreshTimeInterval=0x7f0b0007;
        public static final int refreshTimeIntervalForNotificationsGeneral=0x7f0b0009;
        public static final int refreshTimeIntervalForNotificationsPerBeacon=0x7f0b000a;
        public static final int minimumTimeIntervalBetweenTwoWalkIns=0x7f0b0008;
        public static final int timeIntervalForClearingWalkInData=0x7f0b000b;
        public static final int backgroundScanPeriod=0x7f0b0002;
        public static final int backgroundBetweenScanPeriod=0x7f0b0001;
    }
    public static final class string {
        public static final int app_name=0x7f0c0013;
    }
}
