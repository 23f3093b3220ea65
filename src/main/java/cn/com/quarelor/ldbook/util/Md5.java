/*
 * Computes MD5 digests as lowercase hex, either of UTF-8 text or of a file's bytes read in 8 KB
 * chunks.
 */
package cn.com.quarelor.ldbook.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 摘要，32 位小写十六进制
 */
public class Md5 {

	public static String encode(String text) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			// On failure the input comes back unchanged rather than as a hash.
			return text;
		}
	}

	/** 文件内容的 MD5，读不到时为 null */
	public static String getMD5(File file) {
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1; ) {
				md.update(buf, 0, n);
			}
			return hex(md.digest());
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	private static String hex(byte[] digest) {
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Masking makes each byte 0 to 255, so -1 prints as "ff" and 10 prints as "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
