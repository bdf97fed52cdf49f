// Stand-in for the ad SDK, which no registry serves: an empty banner that requests and shows no ad.
package com.qwapi.adclient.android.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qwapi.adclient.android.requestparams.AnimationType;
import com.qwapi.adclient.android.requestparams.DisplayMode;
import com.qwapi.adclient.android.requestparams.MediaType;
import com.qwapi.adclient.android.requestparams.Placement;

public class QWAdView extends View {

	/** Carries its own layout params, full width and no height, as no ad ever arrives. */
	public QWAdView(Context context, String siteId, String publisherId, MediaType mediaType,
			Placement placement, DisplayMode displayMode, int displayInterval,
			AnimationType animationType, AdEventsListener listener, boolean testMode) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
	}
}
