/*
 * Encodes bytes as Base64 on one line, with no line breaks.
 */
package cn.com.quarelor.word.util;

import android.util.Base64;

/**
 * Base64 编码
 */
public class Base64Util {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
