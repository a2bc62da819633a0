/*
 * Gives a device id that survives restarts.
 */
package com.solnomex.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * The id of this device: Android's ANDROID_ID, or where there is none a random id kept in the
 * settings, so it stays the same across starts.
 */
public class HWSdkUUidUtil {

	private final Context context;

	public HWSdkUUidUtil(Context context) {
		this.context = context;
	}

	public String getUniqueIdWithSetting() {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null && id.length() > 0) {
			return id;
		}
		// Only reached when ANDROID_ID is null or empty.
		SharedPreferences preferences = context.getSharedPreferences("AccountMsg", Context.MODE_PRIVATE);
		id = preferences.getString("deviceUuid", "");
		if (id.length() == 0) {
			// 32 hex characters once the dashes are removed; commit writes it before returning, so
			// the next call reads the same id.
			id = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString("deviceUuid", id).commit();
		}
		return id;
	}
}
