package com.mibedor.android.comms;

import com.mibedor.android.util.JSON;

import java.io.IOException;

/**
 * The whole response body is the payload. Each method gives null when the body cannot be read
 * as the asked type.
 */
public class ResponseJsonParser {

	public static Envelope DeserializeObjectResponse(String json, Class<?> type) {
		try {
			return new Envelope(JSON.DeserializeAsObject(json, type));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Envelope DeserializeObjectResponse(byte[] json, Class<?> type) {
		try {
			return new Envelope(JSON.DeserializeAsObject(json, type));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Envelope DeserializeListResponse(String json, Class<?> type) {
		Object list = JSON.deserializeAsList(json, type);
		return list != null ? new Envelope(list) : null;
	}

	public static Envelope DeserializeMapResponse(String json, Class<?> keyType, Class<?> valueType) {
		Object map = JSON.deserialiseAsMap(json, keyType, valueType);
		return map != null ? new Envelope(map) : null;
	}
}
