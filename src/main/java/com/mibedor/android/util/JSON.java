/*
 * Wraps one shared, preconfigured ObjectMapper for turning objects into JSON text and back. The
 * object readers pass IOException on to the caller, while the list and map readers build a generic
 * Jackson type and go through read.
 */
package com.mibedor.android.util;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Jackson 1.9 reading and writing; properties a class does not know are ignored on reading.
 * The list and map readers give null for null or unreadable text.
 */
public class JSON {

	/**
	 * Built once and shared; Jackson's ObjectMapper can be used from many threads once it is
	 * configured.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public static String SerializeAsString(Object object) throws IOException {
		return MAPPER.writeValueAsString(object);
	}

	public static <T> T DeserializeAsObject(String json, Class<T> type) throws IOException {
		return MAPPER.readValue(json, type);
	}

	public static <T> T DeserializeAsObject(byte[] json, Class<T> type) throws IOException {
		// Reads the whole array, starting at offset 0.
		return MAPPER.readValue(json, 0, json.length, type);
	}

	public static <T> List<T> deserializeAsList(String json, Class<T> type) {
		// The element class goes into the type so items come back as T rather than as generic
		// maps.
		return read(json, TypeFactory.defaultInstance().constructCollectionType(List.class, type));
	}

	public static <T> LinkedList<T> deserializeAsLinkedList(String json, Class<T> type) {
		return read(json, TypeFactory.defaultInstance().constructCollectionType(LinkedList.class, type));
	}

	public static <K, V> Map<K, V> deserialiseAsMap(String json, Class<K> keyType, Class<V> valueType) {
		return read(json, TypeFactory.defaultInstance().constructMapType(Map.class, keyType, valueType));
	}

	/**
	 * Null text never reaches Jackson; parse failures are printed and turned into null.
	 */
	private static <T> T read(String json, org.codehaus.jackson.type.JavaType type) {
		if (json == null) {
			return null;
		}
		try {
			return MAPPER.readValue(json, type);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
