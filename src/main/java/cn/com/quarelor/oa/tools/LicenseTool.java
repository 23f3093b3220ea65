/*
 * Checks the license.lic asset by reading it whole, decrypting it with AES/CBC under a key derived
 * from a string, and parsing comma-separated name:value pairs. It passes when there is no validity
 * entry or today's yyyy-MM-dd date is not later than it. Any exception makes it fail.
 */
package cn.com.quarelor.oa.tools;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LicenseTool {
	/**
	 * Uses the key string fixed in code; the other overload takes it from the caller.
	 */
	public static boolean checkLicense(Context mCtx) {
		boolean result = false;
		try {
			InputStream is = mCtx.getResources().getAssets().open("license.lic");
			String aseKey = "LICENSE_KEY_PLACEHOLDER";
			ByteArrayOutputStream ais = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				ais.write(buffer, 0, len);
			}
			byte[] msg = decrypt(aseKey, ais.toByteArray());
			String data = new String(msg, "utf-8");
			String[] array = data.split(",");
			String code = "";
			String validity = "";
			for (String a : array) {
				String[] subArray = a.split(":");
				// Pieces without exactly one colon are skipped, and a later validity entry
				// overwrites an earlier one.
				if (subArray.length == 2) {
					if ("validity".equals(subArray[0])) {
						validity = subArray[1];
					} else if ("code".equals(subArray[0])) {
						code = subArray[1];
					}
				}
			}
			if (!TextUtils.isEmpty(validity)) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// Plain string comparison works because zero-padded yyyy-MM-dd fields sort like
				// dates; equal strings pass, so the validity day itself still counts.
				if (!(sdf.format(new Date()).compareTo(validity) > 0)) {
					result = true;
				}
			} else {
				result = true;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	public static boolean checkLicense(Context mCtx, String aseKey) {
		boolean result = false;
		try {
			InputStream is = mCtx.getResources().getAssets().open("license.lic");
			ByteArrayOutputStream ais = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				ais.write(buffer, 0, len);
			}
			// decrypt returns null on failure, which makes new String throw and the check return
			// false.
			byte[] msg = decrypt(aseKey, ais.toByteArray());
			String data = new String(msg, "utf-8");
			String[] array = data.split(",");
			String code = "";
			String validity = "";
			for (String a : array) {
				String[] subArray = a.split(":");
				if (subArray.length == 2) {
					if ("validity".equals(subArray[0])) {
						validity = subArray[1];
					} else if ("code".equals(subArray[0])) {
						code = subArray[1];
					}
				}
			}
			if (!TextUtils.isEmpty(validity)) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				if (!(sdf.format(new Date()).compareTo(validity) > 0)) {
					result = true;
				}
			} else {
				result = true;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	public static byte[] decrypt(String strKey, byte[] encContent) {
		byte[] result = null;
		try {
			SecretKeySpec skeySpec = getKey(Md5.encode(strKey));
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// The IV is the same 16 bytes on every call, so the file must have been encrypted with
			// that IV.
			IvParameterSpec iv = new IvParameterSpec("1d2N3i4O5n6D7a8B".getBytes());
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
			result = cipher.doFinal(encContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static SecretKeySpec getKey(String strKey) throws Exception {
		int i = 0;
		// Appends 0, 1, 2, ... until the length is a multiple of 16; a 32-character input is left
		// unchanged.
		while (strKey.length() % 16 != 0) {// 需要16的整数倍
			strKey = strKey + (i++) ;
		}
		byte[] arrBTmp = strKey.getBytes();
		byte[] arrB = new byte[16]; // 创建一个空的16位字节数组（默认值为0）
		for (i = 0; i < 16; i++) { // 按16位的键值对其赋值
			// Only 16 bytes are used. A 32-byte input has all 16 copied; an input of exactly 16
			// bytes fails this test at the last position, which gets (byte) 15 instead.
			if ((i + 1) >= arrBTmp.length) {
				arrB[i] = (byte) (i);
			} else {
				arrB[i] = arrBTmp[i];
			}
		}
		SecretKeySpec skeySpec = new SecretKeySpec(arrB, "AES");
		return skeySpec;
	}
}
