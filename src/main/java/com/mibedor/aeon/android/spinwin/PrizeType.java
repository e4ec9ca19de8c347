/*
 * Kinds of spin outcome; NOTHING is also the fallback when a stored or parsed type can't be read.
 */
package com.mibedor.aeon.android.spinwin;

public enum PrizeType {
	DEAL,
	VOUCHER,
	GRAND_PRIZE,
	NOTHING;
}
