/*
 * Hashes the text's UTF-8 bytes; any exception, a null text included, makes encode return the
 * input unchanged.
 */
package cn.com.quarelor.oa.tools;

import java.security.MessageDigest;

/** MD5 of a text as 32 lower-case hex digits. */
public class Md5 {

	public static String encode(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff maps byte -1 to 255, printed ff; %02x pads 10 to 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return text;
		}
	}
}
