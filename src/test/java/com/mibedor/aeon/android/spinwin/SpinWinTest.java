/*
 * Robolectric tests of the spin-and-win game opened from the main screen. A test usually sets the
 * only prize the backend will draw with prize, then gives either a location fix through locatedAt
 * or a BLE adapter. It opens the game with openGame and plays with spinAndStop, which waits for
 * the stop button, taps it and waits for the result button. The @Before method loads content and
 * starts the main screen held in controller and main, and the @After method clears the prize
 * override. Outcomes are read back from SpinWinPrefStore and from the requests the backend
 * recorded.
 */
package com.mibedor.aeon.android.spinwin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.mibedor.Ble;
import com.mibedor.Host;
import com.mibedor.TestAeonApp;
import com.mibedor.aeon.android.MainActivity;
import com.mibedor.aeon.android.R;
import com.mibedor.aeon.android.map3.FloorMapActivity3;
import com.mibedor.wander.DataUpdateService;
import com.mibedor.wander.content.ContentDbService;
import com.mibedor.wander.content.NotificationDisplayerUtil;
import com.mibedor.wander.dao.Content;
import com.mibedor.wander.refdata.DataSyncer;
import com.mibedor.wander.store.WanderStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** U15 on a device without BLE: presence by location, the stand-in's prize, the wheel and the result. */
@RunWith(RobolectricTestRunner.class)
public class SpinWinTest {

    /**
     * A latitude and longitude the game must treat as being at the mall. The far-away test uses a
     * different point.
     */
    private static final double[] MALL = {3.117897, 101.677166};

    /**
     * Kept so a test can pause and resume the main screen, which makes the game start a new
     * presence check.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void contentAndMainScreen() {
        // Loads content first, then starts the main screen with onboarding marked done, and runs
        // services again for the work the screen starts.
        DataUpdateService.startService(Host.app(), 6363232625229824L, false);
        Host.runServices();
        new WanderStore(Host.app()).setHasOnboarded(true);
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Host.app(), MainActivity.class)).setup();
        main = controller.get();
        Host.runServices();
    }

    @After
    public void defaultPrizes() {
        // Clears the prize override so each test draws only the prize it sets itself.
        TestAeonApp.BACKEND.replaceFile("spinwin_prizes.json", null);
    }

    /**
     * Writes a one-entry prize table with weight 1, so the draw can only give this prize. For
     * example, prize("{\"prizeType\":\"NOTHING\"}") writes [{"weight": 1, "prize":
     * {"prizeType":"NOTHING"}}].
     */
    private static void prize(String prize) {
        TestAeonApp.BACKEND.replaceFile("spinwin_prizes.json", "[{\"weight\": 1, \"prize\": " + prize + "}]");
    }

    /**
     * Enables GPS and sets a last known fix stamped with the current time, so the fix is recent
     * when the game checks where the user is.
     */
    private static void locatedAt(double latitude, double longitude) {
        LocationManager locations = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * Opens the game the way the main screen's button does, and returns the view of the dialog
     * fragment found by its "spinWin" tag. The short idle lets the fragment be added first.
     */
    private View openGame() {
        main.onSpinWinClicked();
        Host.idle(100);
        SpinWinDialogFragment game = (SpinWinDialogFragment) main.getFragmentManager().findFragmentByTag("spinWin");
        return game.getView();
    }

    /**
     * Waits until the view both exists and is shown, which means it is VISIBLE itself and its
     * ancestors are visible too. A view that cannot be found yet just keeps the await polling.
     */
    private static void awaitShown(final View game, final int id) {
        Host.await("view " + id, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = game.findViewById(id);
                return view != null && view.getVisibility() == View.VISIBLE && view.isShown();
            }
        });
    }

    /** Plays: waits for the wheel's stop button, taps it, waits for the result. */
    private static View spinAndStop(View game) {
        awaitShown(game, R.id.spinwin_spin_stop_btn);
        // The idle keeps the tap clear of the click interval that starts when the button appears.
        Host.idle(1000);
        game.findViewById(R.id.spinwin_spin_stop_btn).performClick();
        awaitShown(game, R.id.spinwin_result_btn);
        return game;
    }

    @Test
    public void nearTheMallTheServersDealIsWonFavouritedAndRecorded() throws Exception {
        prize("{\"prizeType\":\"DEAL\",\"prizeText\":\"Caf\u00e9 \u4f18\u60e0\"}");
        locatedAt(MALL[0], MALL[1]);
        // Counted before playing so that only this game's winner PUT, at index winnersBefore, is
        // checked.
        final int winnersBefore = TestAeonApp.BACKEND.received("PUT /rest/pb/sw/w").size();
        View game = spinAndStop(openGame());

        assertEquals(main.getString(R.string.spinwin_deal_respin_message),
                ((TextView) game.findViewById(R.id.spinwin_result_instructions)).getText().toString());
        // A TRUE tag on the result button marks that a respin is offered. The respin test expects
        // FALSE once the single respin is used.
        assertEquals(Boolean.TRUE, game.findViewById(R.id.spinwin_result_btn).getTag()); // respin offered once
        // Exactly one favourite is expected, the deal just won. The recorded PUT is then checked
        // for the prize type and for the non-ASCII prize text arriving unchanged.
        Host.await("the deal won is a favourite and the winner recorded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<Content> favourites = Host.offMainThread(new Callable<List<Content>>() {
                    @Override
                    public List<Content> call() throws Exception {
                        return new ContentDbService(Host.app()).getFavoriteFeedItems(0, 10).getContents();
                    }
                });
                return favourites.size() == 1 && TestAeonApp.BACKEND.received("PUT /rest/pb/sw/w").size() > winnersBefore;
            }
        });
        assertTrue(TestAeonApp.BACKEND.received("PUT /rest/pb/sw/w").get(winnersBefore).contains("\"prizeType\":\"DEAL\""));
        assertTrue(TestAeonApp.BACKEND.received("PUT /rest/pb/sw/w").get(winnersBefore).contains("Caf\u00e9 \u4f18\u60e0"));
        // Winning a deal must push the next play time into the future.
        assertTrue(new SpinWinPrefStore(Host.app()).getGameNextAvailableTime() > System.currentTimeMillis());
    }

    @Test
    public void aGrandPrizeIsGivenOnlyAfterItsConfirmationAndItsClaimLeadsToCustomerServices() {
        prize("{\"prizeType\":\"GRAND_PRIZE\",\"prizeText\":\"A television\"}");
        locatedAt(MALL[0], MALL[1]);
        int confirmations = TestAeonApp.BACKEND.received("POST /rest/pb/sw/gp").size();
        View game = spinAndStop(openGame());
        // The spin must make exactly one confirmation POST before the grand prize is stored as the
        // result.
        assertEquals(confirmations + 1, TestAeonApp.BACKEND.received("POST /rest/pb/sw/gp").size());
        assertEquals(PrizeType.GRAND_PRIZE, new SpinWinPrefStore(Host.app()).getGameResult().getPrizeType());

        Host.idle(1000);
        // The positive button of the claim dialog must start the floor map for a result, carrying
        // the area id this test expects for customer services.
        game.findViewById(R.id.spinwin_result_btn).performClick();
        AlertDialog claim = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(claim.isShowing());
        claim.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        Intent map = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(FloorMapActivity3.class.getName(), map.getComponent().getClassName());
        assertEquals(5028615049707520L, map.getLongExtra(FloorMapActivity3.TARGET_PRODUCT_AREA_ID, 0));
    }

    @Test
    public void aGrandPrizeTheConfirmationRefusesIsNotGiven() {
        prize("{\"prizeType\":\"GRAND_PRIZE\",\"prizeText\":\"A television\"}");
        locatedAt(MALL[0], MALL[1]);
        View game = openGame();
        awaitShown(game, R.id.spinwin_spin_stop_btn);
        // another player's draw comes first: the server then confirms no grand prize
        prize("{\"prizeType\":\"NOTHING\"}");
        // Fetching the confirmation route directly makes that other draw after the prize file has
        // changed to NOTHING, so the game's own confirmation at the stop must refuse the grand
        // prize.
        Host.offMainThread(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                try (InputStream draw = new URL(TestAeonApp.BACKEND.base() + "/rest/pb/sw/gp").openStream()) {
                    return draw.read();
                }
            }
        });
        Host.idle(1000);
        game.findViewById(R.id.spinwin_spin_stop_btn).performClick();
        awaitShown(game, R.id.spinwin_result_btn);
        SpinWinResult result = new SpinWinPrefStore(Host.app()).getGameResult();
        // A null result is accepted: the test only requires that no grand prize is stored.
        assertTrue(result == null || result.getPrizeType() != PrizeType.GRAND_PRIZE);
    }

    @Test
    public void farFromTheMallTheGameSaysSoAndDoesNotSpin() {
        locatedAt(1.3521, 103.8198);
        final View game = openGame();
        // The fix is sent again on every poll with a fresh time, because the game asks for a new
        // fix rather than reading the last known one.
        final Location far = new Location(LocationManager.GPS_PROVIDER);
        far.setLatitude(1.3521);
        far.setLongitude(103.8198);
        Host.await("the not-at-the-mall message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the fresh fix the game asked the main screen for
                far.setTime(System.currentTimeMillis());
                shadowOf((LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(far);
                return ((TextView) game.findViewById(R.id.spinwin_message)).getText().toString()
                        .equals(Host.app().getString(R.string.spinwin_not_at_aeon));
            }
        });
        // The stop button must not be visible, so the wheel cannot be played from far away.
        assertTrue(game.findViewById(R.id.spinwin_spin_stop_btn).getVisibility() != View.VISIBLE);
    }

    @Test
    public void theDailyNotificationsTapOpensTheGame() {
        // what the notification's tap sends (its showing: BeaconJourneyTest)
        Host.app().sendBroadcast(new Intent(NotificationDisplayerUtil.NOTIFICATION_TAPPED_ACTION).setPackage(Host.app().getPackageName())
                .putExtra(NotificationDisplayerUtil.NOTIFICATION_IDENTIFIER, SpinWinDialogFragment.SPIN_WIN_NOTIFICATION_ID));
        // The tap's broadcast must start the main screen. Once started, the main screen is
        // expected to open the game by itself.
        Host.idle(100);
        Intent opened = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        MainActivity shown = Host.start(opened);
        Host.idle(100);
        assertTrue(shown.getFragmentManager().findFragmentByTag("spinWin") instanceof SpinWinDialogFragment);
    }

    @Test
    public void aRespinGoesThroughTheShareChooserAndIsAllowedOnce() {
        prize("{\"prizeType\":\"NOTHING\"}");
        locatedAt(MALL[0], MALL[1]);
        // Registers one share target for text/plain SEND intents, so the app's own chooser shows
        // one row. Its label is read back from that row's shareName view.
        android.content.pm.ResolveInfo chat = new android.content.pm.ResolveInfo();
        chat.activityInfo = new android.content.pm.ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.ShareActivity";
        chat.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        chat.nonLocalizedLabel = "Chat";
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);

        final View game = spinAndStop(openGame());
        // After winning NOTHING, the result offers a respin through sharing.
        assertEquals(main.getString(R.string.spinwin_nothing_respin_message),
                ((TextView) game.findViewById(R.id.spinwin_result_instructions)).getText().toString());
        Host.idle(1000);
        game.findViewById(R.id.spinwin_result_btn).performClick();
        Host.await("the share chooser", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
                return chooser != null && chooser.isShowing() && chooser.getListView() != null;
            }
        });
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Chat", ((TextView) chooser.getListView().getAdapter().getView(0, null, chooser.getListView())
                .findViewById(com.mibedor.aeonbig.R.id.shareName)).getText().toString());
        // Picking row 0 must send the SEND intent to that target's package, with one of the app's
        // share messages as its text.
        chooser.getListView().performItemClick(null, 0, 0);
        Host.idle(100);
        Intent shared = shadowOf(main).getNextStartedActivity();
        assertEquals("com.example.chat", shared.getComponent().getPackageName());
        assertTrue(java.util.Arrays.asList(main.getResources().getStringArray(R.array.spinwin_share_messages))
                .contains(shared.getStringExtra(Intent.EXTRA_TEXT)));

        // Sharing uses up the one respin and leaves the next play time no later than now, so the
        // game can be played again at once.
        assertEquals(1, new SpinWinPrefStore(Host.app()).getGameRespinCount());
        assertTrue(new SpinWinPrefStore(Host.app()).getGameNextAvailableTime() <= System.currentTimeMillis());

        // played again, the result offers only OK
        Host.idle(1000);
        game.findViewById(R.id.spinwin_close_btn).performClick();
        Host.idle(1000);
        // In the second game, with the respin already used, the result must show the plain nothing
        // message and a FALSE tag, meaning no further respin is offered.
        View again = spinAndStop(openGame());
        assertEquals(main.getString(R.string.spinwin_nothing_message),
                ((TextView) again.findViewById(R.id.spinwin_result_instructions)).getText().toString());
        assertEquals(Boolean.FALSE, again.findViewById(R.id.spinwin_result_btn).getTag());
    }

    @Test
    public void onABleDeviceAKnownBeaconNearbyLetsTheGameStart() throws Exception {
        prize("{\"prizeType\":\"NOTHING\"}");
        // No location fix is set in this test, so the game has to find the user through a beacon.
        android.bluetooth.BluetoothAdapter adapter = Ble.bleDevice();
        new WanderStore(Host.app()).setUserOptedInForDeals(true);
        // The beacons the game knows come from reference data, so that data is synced before the
        // game opens.
        Host.offMainThread(new Callable<Object>() {
            @Override
            public Object call() {
                new DataSyncer(Host.app(), true).runRefTimeCheckAndUpdate(true, null);
                return null;
            }
        });
        View game = openGame();
        // Runs services on each poll until the game has registered an LE scan callback, so the
        // advertisement below reaches it.
        Host.await("the game's beacon scan", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Host.runServices();
                return !shadowOf(adapter).getLeScanCallbacks().isEmpty();
            }
        });
        // Hearing the 1, 3 beacon must count as being at the mall, so the wheel's stop button
        // appears and the game can be played.
        Ble.scanHearing(adapter, Ble.advertisement(Ble.REGION, 1, 3, -59));
        spinAndStop(game);
        assertEquals(main.getString(R.string.spinwin_nothing_respin_message),
                ((TextView) game.findViewById(R.id.spinwin_result_instructions)).getText().toString());
    }

    @Test
    public void aVoucherIsKeptUntilStaffRedeemItWithALongPress() {
        prize("{\"prizeType\":\"VOUCHER\",\"prizeId\":\"FOCUS_POINT\",\"prizeText\":\"Show this at the counter\"}");
        locatedAt(MALL[0], MALL[1]);
        View game = spinAndStop(openGame());
        // A voucher shows its own prize text as the instructions and is stored as the game result.
        assertEquals("Show this at the counter", ((TextView) game.findViewById(R.id.spinwin_result_instructions)).getText().toString());
        assertEquals(PrizeType.VOUCHER, new SpinWinPrefStore(Host.app()).getGameResult().getPrizeType());

        Host.idle(1000);
        // A long press, not a click, opens the redeem dialog. Confirming it must turn the stored
        // result into NOTHING.
        game.findViewById(R.id.spinwin_result_btn).performLongClick();
        AlertDialog redeem = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(redeem.isShowing());
        redeem.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(1000);
        assertEquals(PrizeType.NOTHING, new SpinWinPrefStore(Host.app()).getGameResult().getPrizeType());
    }

    @Test
    public void withLocationOffTheGameAsksForTheSettings() {
        LocationManager locations = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        // With both the GPS and network providers off, the game must ask the user to turn location
        // on. The positive button must then open the location source settings.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        openGame();
        Host.await("the location settings question", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing();
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Host.visibleTexts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.spinwin_turn_location_on)));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void onABleDeviceThreeScansWithoutAMallBeaconMeanNotAtTheMall() throws Exception {
        final android.bluetooth.BluetoothAdapter adapter = Ble.bleDevice();
        new WanderStore(Host.app()).setUserOptedInForDeals(true);
        final View game = openGame();
        Host.await("the game's beacon scan", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Host.runServices();
                return !shadowOf(adapter).getLeScanCallbacks().isEmpty();
            }
        });
        // Two scans in the first check hear no beacon at all, giving two misses in that check.
        for (int round = 0; round < 2; round++) {
            if (round > 0) {
                Ble.nextScan();
            }
            Ble.scanHearing(adapter);
        }
        // left and back: a new check, whose scans count their own misses
        controller.pause().resume();
        Host.await("the game's new beacon scan", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Host.runServices();
                return !shadowOf(adapter).getLeScanCallbacks().isEmpty();
            }
        });
        // One miss in the new check, then an idle past the check's shortest wait. The misses total
        // three across both checks, but the message must not show yet, so misses must not carry
        // over from the earlier check.
        Ble.scanHearing(adapter);
        Host.idle(5000); // past the check's shortest wait
        assertNotEquals(Host.app().getString(R.string.spinwin_not_at_aeon), ((TextView) game.findViewById(R.id.spinwin_message)).getText().toString());
        // Two more misses bring the new check to three, which the test expects to show the
        // not-at-the-mall message.
        for (int round = 1; round < 3; round++) {
            Ble.nextScan();
            Ble.scanHearing(adapter);
        }
        Host.await("the not-at-the-mall message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) game.findViewById(R.id.spinwin_message)).getText().toString()
                        .equals(Host.app().getString(R.string.spinwin_not_at_aeon));
            }
        });
    }
}
