package com.mibedor.android.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashing, HMAC signing and password-based encryption helpers built on the JCA. encryptString
 * returns a hex SHA-1 digest, generateSalt feeds a joined string through it, and encrypt/decrypt
 * use PBEWithMD5AndDES with a caller key and salt, so decrypt needs the same key and salt as
 * encrypt.
 */
public class SecurityUtil {

	private static final String HMAC_SHA1_ALGORITHM = "HmacSha1";

	private static final String UTF8_CHARSET = "UTF-8";

	public static String encryptString(final String string) {
		String encryptedString = null;
		try {
			final byte[] defaultBytes = string.getBytes(UTF8_CHARSET);
			final MessageDigest md = MessageDigest.getInstance("SHA1");
			md.reset();
			md.update(defaultBytes);
			final byte[] generatedDigest = md.digest();
			final StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < generatedDigest.length; i++) {
				// Masking with 0xFF treats the byte as unsigned and the one-digit case is padded,
				// e.g. 0x0A gives "0a", so the 20-byte digest always yields 40 hex characters.
				String bite = Integer.toHexString(0xFF & generatedDigest[i]);
				if (bite.length() == 1) {
					bite = "0" + bite;
				}
				hexString.append(bite);
			}
			encryptedString = hexString.toString();
		} catch (final NoSuchAlgorithmException nsae) {
			System.out
					.println("SecurityUtil > encryptString() - NoSuchAlgorithmException > "
							+ nsae.getMessage());
		} catch (final UnsupportedEncodingException uee) {
		}
		// Null if SHA1 or UTF-8 is unavailable.
		return encryptedString;
	}

	public static String hmac(final String stringToSign, final String key) {
		// Returned unchanged as an empty string if the algorithm or key is rejected.
		String signature = "";
		try {
			final byte[] secretyKeyBytes = key.getBytes(UTF8_CHARSET);

			final SecretKeySpec secretKeySpec = new SecretKeySpec(secretyKeyBytes,
					HMAC_SHA1_ALGORITHM);
			final Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
			mac.init(secretKeySpec);

			final byte[] data = stringToSign.getBytes(UTF8_CHARSET);

			final byte[] rawHmac = mac.doFinal(data);
			// Base64.DEFAULT wraps lines and ends with a newline, so callers comparing signatures
			// must match that format.
			signature = new String(android.util.Base64.encode(rawHmac, android.util.Base64.DEFAULT),
					UTF8_CHARSET);
		} catch (final NoSuchAlgorithmException e) {
		} catch (final InvalidKeyException e) {
		} catch (final UnsupportedEncodingException e) {
			throw new RuntimeException(UTF8_CHARSET + " is unsupported!", e);
		}
		return signature;
	}

	/**
	 * Joins the strings passed in, and then encrypts this string
	 * 
	 * @param strings
	 *            array strings to be joined
	 * @return encrypted string as generated salt
	 */
	public static String generateSalt(final String[] strings) {
		final StringBuilder builder = new StringBuilder("");
		for (String s : strings) {
			builder.append(s);
		}
		// For {"ab","c"} the hashed string is "abc3"; the result is a 40-character hex string.
		builder.append(builder.length());
		return encryptString(builder.toString());
	}

	public static String encrypt(final String value, final String key,
			final String salt) {

		try {

			// A null value is encrypted as zero bytes rather than failing.
			final byte[] bs = value != null ? value.getBytes(UTF8_CHARSET)
					: new byte[] {};

			final SecretKeyFactory keyFactory = SecretKeyFactory
					.getInstance("PBEWithMD5AndDES");
			final SecretKey sKey = keyFactory.generateSecret(new PBEKeySpec(key
					.toCharArray()));
			final Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
			// The salt string's UTF-8 bytes and an iteration count of 20 form the PBE parameters;
			// decrypt must use identical ones.
			pbeCipher.init(Cipher.ENCRYPT_MODE, sKey, new PBEParameterSpec(salt
					.getBytes(UTF8_CHARSET), 20));
			// NO_WRAP keeps the Base64 output on one line; decrypt's DEFAULT decoding accepts it.
			return new String(android.util.Base64.encode(pbeCipher.doFinal(bs), android.util.Base64.NO_WRAP),
					UTF8_CHARSET);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String decrypt(final String value, final String key,
			final String salt) {

		try {
			final byte[] bs = value != null ? android.util.Base64.decode(value, android.util.Base64.DEFAULT)
					: new byte[] {};
			final SecretKeyFactory keyFactory = SecretKeyFactory
					.getInstance("PBEWithMD5AndDES");
			final SecretKey sKey = keyFactory.generateSecret(new PBEKeySpec(key
					.toCharArray()));

			final Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
			pbeCipher.init(Cipher.DECRYPT_MODE, sKey, new PBEParameterSpec(salt
					.getBytes(UTF8_CHARSET), 20));
			return new String(pbeCipher.doFinal(bs), UTF8_CHARSET);
		} catch (Exception e) {
			// A wrong key or salt typically fails here as a padding error, surfacing as an
			// unchecked RuntimeException.
			throw new RuntimeException(e);
		}
	}
}
