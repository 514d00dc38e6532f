// Stand-in for the Android support library's ActivityCompat (not served by Maven Central):
// only the call the app makes, handed on to the platform's Activity.requestPermissions.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		// Unlike the support library, no API-level check.
		activity.requestPermissions(permissions, requestCode);
	}
}
