/*
 * Looks up one manifest meta-data value through UnityPlayerActivity._instance, which must be
 * non-null before any call, and returns it as text or the caller's default.
 */
package com.selnofen.qmmzkp;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Tool
{
	/** The application's manifest meta-data under key, or defaultValue where there is none. */
	public static String getMDString(String key, String defaultValue)
	{
		try {
			ApplicationInfo appInfo = UnityPlayerActivity._instance.getPackageManager().getApplicationInfo(
					UnityPlayerActivity._instance.getPackageName(), PackageManager.GET_META_DATA);
			// A missing bundle or key falls through to defaultValue; any other stored type becomes
			// text, so an integer 7 gives "7".
			Object value = appInfo.metaData == null ? null : appInfo.metaData.get(key);
			if(value != null)
			{
				return String.valueOf(value);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}
}
