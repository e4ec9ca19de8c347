/*
 * Declares an empty public class with no fields or methods.
 */
package com.mibedor.android.adwalk;

public class AppInChargeManager {

}
