package com.melnevan.ramcharity.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * Push helpers: the bound push user id, and the api keys from the manifest's meta-data.
 */
public class PushUtils {
	private static final String BIND_FLAG = "bind_flag";
	private static final String BIND_USER_ID = "baidu_bind_userid";

	/** Stores the push user id that onBind reported, and whether the binding holds. */
	public static void setBind(Context context, String userId, boolean flag) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(BIND_USER_ID, userId).putBoolean(BIND_FLAG, flag).commit();
	}

	/** The push user id stored by setBind, or null before the first binding. */
	public static String getBaidu_BindUserId(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString(BIND_USER_ID, null);
	}

	/** The application's meta-data value for metaKey, or null when it is missing. */
	public static String getMetaValue(Context context, String metaKey) {
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai != null && ai.metaData != null) {
				Object value = ai.metaData.get(metaKey);
				return value == null ? null : value.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e("PushUtils", "getMetaValue " + metaKey, e);
		}
		return null;
	}
}
