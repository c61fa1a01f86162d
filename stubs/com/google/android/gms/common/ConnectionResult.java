/* Stand-in for Google Play services, which is not rebuilt here: it reports the services present. */
package com.google.android.gms.common;

public final class ConnectionResult {
	public static final int SUCCESS = 0;
}
