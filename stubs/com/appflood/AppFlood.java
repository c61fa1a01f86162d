/* Stand-in for the AppFlood ad SDK, which is not rebuilt here: it serves no ad. */
package com.appflood;

import android.content.Context;

public final class AppFlood {
	public static void initialize(Context context, String appKey, String secretKey, int adTypes) {
	}

	public static void destroy() {
	}
}
