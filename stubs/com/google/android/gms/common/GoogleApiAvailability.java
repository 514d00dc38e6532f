// Stand-in for Google Play services' GoogleApiAvailability (not served by Maven Central):
// it reports the services as available, so the app's own ad wiring runs.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

	private static final GoogleApiAvailability instance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return instance;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
