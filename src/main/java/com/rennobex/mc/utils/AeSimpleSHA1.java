/*
 * Hex SHA-1 helper; an instance is needed, since SHA1 is not static.
 */
package com.rennobex.mc.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digests for the request signatures.
 */
public class AeSimpleSHA1 {

	/**
	 * @return the SHA-1 of the text's UTF-8 bytes as 40 lower-case hex digits
	 */
	public String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		byte[] hash = md.digest(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// & 0xff turns a signed byte into 0..255, so byte -1 prints as ff, and %02x pads 10 to
			// 0a.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
