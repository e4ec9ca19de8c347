package com.mibedor.android.comms;

/**
 * A parsed response body; an empty Envelope has no data.
 */
public class Envelope {

	private Object data;

	public Envelope() {
	}

	public Envelope(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}
}
