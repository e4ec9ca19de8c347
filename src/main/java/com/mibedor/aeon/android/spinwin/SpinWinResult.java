/*
 * Jackson-mapped outcome of one spin: a prize kind, an id and display text. The prize kind is read
 * back through a String setter that turns any null or unknown name into NOTHING, and the id is
 * mapped to a Voucher constant only on request.
 */
package com.mibedor.aeon.android.spinwin;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true) 
public class SpinWinResult {

	private PrizeType prizeType;
	private String prizeId;
	private String prizeText;

	/**
	 * Jackson needs this no-argument constructor to create the object before calling the setters.
	 */
	public SpinWinResult() {};

	public SpinWinResult(PrizeType prizeType) {
		this.prizeType = prizeType;
	}

	public SpinWinResult(PrizeType prizeType, String prizeId, String prizeText) {
		this.prizeType = prizeType;
		this.prizeId = prizeId;
		this.prizeText = prizeText;
	}

	public PrizeType getPrizeType() {
		return this.prizeType;
	}

	@JsonProperty("prizeType")
	public void setPrizeType(String prizeType) {
		// Defaulting first means a null or unknown name leaves NOTHING, because valueOf throws and
		// the catch keeps the default.
		this.prizeType = PrizeType.NOTHING;
		try {
			this.prizeType = PrizeType.valueOf(prizeType);
		} catch (Exception e) {}
	}

	public String getPrizeId() {
		return prizeId;
	}

	public void setPrizeId(String prizeId) {
		this.prizeId = prizeId;
	}

	public String getPrizeText() {
		return prizeText;
	}

	public void setPrizeText(String prizeText) {
		this.prizeText = prizeText;
	}

	/**
	 * JsonIgnore keeps this derived value out of the JSON, so only prizeId is saved; an id that
	 * isn't exactly a Voucher constant name yields null.
	 */
	@JsonIgnore
	public Voucher getVoucher() {
		Voucher voucher = null;
		try {
			voucher = Voucher.valueOf(prizeId);
		} catch (Exception e) {}
		return voucher;
	}
}
