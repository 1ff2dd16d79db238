/*
 * Returns the app's version name from its package info, or "0" when the context, package manager
 * or package info is missing or the lookup throws.
 */
package com.zalsaza.live.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public class VersionUtil {

	/**
	 * 返回App版本号
	 */
	public static String getLocalVer(Context c) {
        if (null == c) return "0";
        if (null == c.getPackageManager()) return "0";

		PackageInfo pInfo;
		try {
			pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			if (pInfo == null) return "0";
			return pInfo.versionName;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0";
	}
}
