// Stand-in for the Google Mobile Ads banner view (not served by Maven Central): a plain, empty
// View. There is no ad network here, so loadAd loads nothing and the view stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	/**
	 * Ignored, so no banner callback ever runs, unlike the library.
	 */
	public void setAdListener(AdListener adListener) {
	}

	public void loadAd(AdRequest adRequest) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
