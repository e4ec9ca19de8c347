/*
 * A single enum constant holds process-wide map, spin, notification and onboarding flags and
 * values as public mutable fields, read and written directly through instance by any caller.
 */
package com.mibedor.aeon.android.admin;

import android.content.Context;

import com.mibedor.aeon.android.spinwin.SpinWinResult;

public enum CheatCodeManager {
  instance;

  public boolean TEST_MAP_MODE;
  public boolean MAP_ENABLE_ROTATE;
  /**
   * Boxed Long fields start null and booleans false until set, so unboxing an unset Long throws.
   */
  public Long TEST_MAP_START_LONG;
  public long MAP_SCAN_TIME;
  public Long SPIN_COUNTDOWN;
  public boolean SPIN_ANYWHERE;
  public boolean SPIN_ANYTIME;
  public boolean SPIN_NON_BLE;
  public String SPIN_GAME_DEAL_TO_WIN;
  public boolean SPIN_GAME_NOTIFICATION;
  public SpinWinResult SPIN_GAME_RESULT = null;
  public String SHOW_TEST_NOTIFICATION;
  public boolean ONBOARDING_ALWAYS_SHOW;
  public void handleCheatCodeString(String trimmedStr, Context context) {}

  public void showTestNotification(Context context) {}
}
