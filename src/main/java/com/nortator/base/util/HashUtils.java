/*
 * Turns a string into its MD5 digest written as hex, for callers that need a fixed-length digest
 * of text.
 */
package com.nortator.base.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes, 32 characters.
	 */
	public static String hash(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			StringBuilder builder = new StringBuilder();
			for (byte b : digest.digest(text.getBytes(Charset.forName("UTF-8")))) {
				// Masking makes each byte unsigned, so -1 prints as ff rather than a negative
				// number, and 10 prints as 0a.
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this path is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
