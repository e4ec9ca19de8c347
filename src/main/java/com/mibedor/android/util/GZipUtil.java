/*
 * Inflates a gzip byte array back into its original bytes in memory.
 */
package com.mibedor.android.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class GZipUtil {

	public static byte[] decompress(byte[] compressed) throws IOException {
		// Input that is not gzip throws here, before the try, when there is no stream yet to
		// close.
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(compressed));
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			// Reads in 8 KB chunks until the end of the stream.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
