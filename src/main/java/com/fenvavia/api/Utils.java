package com.fenvavia.api;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Utils {

	/**
	 * A stable UUID for this device, made from its ANDROID_ID; null when the device has none.
	 */
	public static UUID getDeviceId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (androidId == null || androidId.length() == 0) {
			return null;
		}
		// A name-based UUID, so the same ANDROID_ID always gives the same UUID.
		return UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
	}
}
