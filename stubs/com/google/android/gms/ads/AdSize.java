// Stand-in for the Google Mobile Ads AdSize (not served by Maven Central).
package com.google.android.gms.ads;

public class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();
}
