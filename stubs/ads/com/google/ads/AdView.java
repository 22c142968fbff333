/*
 * Stand-in for the ad service's banner view. Ad services are not rebuilt here: loadAd loads
 * nothing, and the view shows a plain grey placeholder where the banner would be.
 */
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
	}

	public void loadAd(AdRequest request) {
	}
}
