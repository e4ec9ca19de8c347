package com.mibedor.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Base64 text of a byte array, on one line; with the GZIP option the bytes are gzipped first.
 */
public class Base64 {

	public static final int NO_OPTIONS = 0;
	public static final int GZIP = 2;

	public static String encodeBytes(byte[] source, int options) throws IOException {
		byte[] bytes = source;
		if ((options & GZIP) != 0) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(source);
			gzip.close();
			bytes = out.toByteArray();
		}
		return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
	}
}
