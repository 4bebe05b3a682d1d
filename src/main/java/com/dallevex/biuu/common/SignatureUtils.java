/*
 * Reads the signing certificates of an installed package and turns a byte array into a lowercase
 * hex MD5 string. Neither method throws; each returns null on failure and reports it through
 * Analytics under the ERROR_REPORT_OTHER event with ERROR_OTHER_UTILS.
 */
package com.dallevex.biuu.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.dallevex.biuu.report.Analytics;

import java.security.MessageDigest;

/**
 * 签名信息
 */
public class SignatureUtils {

	private final static char[] HexChar = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * 根据包名获取签名信息
	 */
	public static Signature[] getSignatures(Context context, String packageName) {
		// Stays null for an empty package name, an unknown package or a null PackageInfo, so
		// callers must check for null.
		Signature[] sigs = null;
		if (!TextUtils.isEmpty(packageName)) {
			PackageManager pm = context.getPackageManager();
			try {
				PackageInfo packageInfo = pm.getPackageInfo(packageName,
						PackageManager.GET_SIGNATURES);
				if (packageInfo != null) {
					sigs = packageInfo.signatures;
				}
			} catch (PackageManager.NameNotFoundException e) {
				// Frame 0 of a new Throwable is this method, so the label becomes this file's name
				// plus the line where the Throwable was created.
				StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
				String error = stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber();
				Analytics.onEventWithVersion(error, e.toString(), StatConstants.ERROR_REPORT_OTHER, StatConstants.ERROR_OTHER_UTILS);
			}
		}
		return sigs;
	}

	/**
	 * 计算MD5并将结果转换成16进制字符串
	 */
	public static String md5Hex(byte[] b) {
		String ret = null;
		try {

			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			messagedigest.update(b);
			byte[] md = messagedigest.digest();
			int j = md.length;
			// An MD5 digest is 16 bytes, so the result is always 32 characters.
			char currStr[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The byte widens to an int with sign extension, and the mask keeps only the high
				// nibble. For example, 0xAB is -85, which widens to 0xFFFFFFAB, shifts to
				// 0x0FFFFFFA and masks to 0xA, giving 'a'; the next line adds 'b' from the low
				// nibble.
				currStr[k++] = HexChar[byte0 >>> 4 & 0xf];
				currStr[k++] = HexChar[byte0 & 0xf];
			}
			ret = new String(currStr);
		} catch (Exception e) {
			StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
			String error = stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber();
			Analytics.onEventWithVersion(error, e.toString(), StatConstants.ERROR_REPORT_OTHER, StatConstants.ERROR_OTHER_UTILS);
		}
		return ret;
	}

}
