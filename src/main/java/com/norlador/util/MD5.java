/*
 * Produces the 32-character lower-case hex MD5 digest of a string, wrapping checked exceptions in
 * an unchecked one.
 */
package com.norlador.util;

import java.security.MessageDigest;

public class MD5 {

	/** The lower-case hex MD5 digest of the string's UTF-8 bytes. */
	public static String getMD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte into its unsigned value, so byte -1
				// prints as "ff" and not as a sign-extended number.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
