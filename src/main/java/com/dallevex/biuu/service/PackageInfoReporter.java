/*
 * Reports one analytics event whose value combines the package name, the debug flag, and each
 * signing certificate's digest paired with the install channel.
 */
package com.dallevex.biuu.service;

import android.content.Context;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.AppInitHelper;
import com.dallevex.biuu.common.SignatureUtils;
import com.dallevex.biuu.common.StatConstants;
import com.dallevex.biuu.report.Analytics;

public class PackageInfoReporter {

	public static void reportPackageInfo(Context context) {
		// 对包的签名采集
		String pkgName = context.getPackageName();
		Signature[] signatures = SignatureUtils.getSignatures(context, pkgName);
		// If no signatures are found, no event is sent at all.
		if (signatures == null || signatures.length == 0) {
			return;
		}
		String channel = AppUtils.getChannel(context);

		String info = pkgName + "(Debug: " + AppInitHelper.isDebug() + ")";
		for (int i = 0; i < signatures.length; i++) {
			String md5 = SignatureUtils.md5Hex(signatures[i].toByteArray());
			if (!TextUtils.isEmpty(md5)) {
				// Example: one signature gives "pkg(Debug: false) [digest: channel]". A signature
				// whose digest is empty adds nothing.
				info = info + " [" + md5 + ": " + channel + "]";
			}
		}
		Analytics.onEvent(StatConstants.PACKAGE_SIGNATURE, StatConstants.PACKAGE_INFO_KEY, info);
	}
}
