/*
 * Stand-in for the ad service's banner view (the old AdMob SDK, which no registry here serves).
 * It only takes its place in the layout and accepts requests; it fetches and shows no ads.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
