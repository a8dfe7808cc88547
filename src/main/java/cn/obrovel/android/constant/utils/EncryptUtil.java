/*
 * Lowercase hex MD5 of a string's UTF-8 bytes, used for image cache file names.
 */
package cn.obrovel.android.constant.utils;

import android.util.Log;

import java.security.MessageDigest;

public class EncryptUtil {

	/**
	 * 字符串 (UTF-8) 的 MD5，32 位小写十六进制
	 */
	public static String md5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(String.valueOf(s).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : bytes) {
				// The 0xf mask is needed because bytes are signed: for b = -1 (0xff), b >> 4 is
				// -1, and the mask turns it into 15, written 'f'.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			Log.e("EncryptUtil", "md5 " + e);
			return "";
		}
	}
}
