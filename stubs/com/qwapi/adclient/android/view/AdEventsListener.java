// Stand-in for the ad SDK, which no registry serves: the callbacks the app implements.
package com.qwapi.adclient.android.view;

import android.content.Context;

import com.qwapi.adclient.android.data.Ad;
import com.qwapi.adclient.android.data.Status;
import com.qwapi.adclient.android.requestparams.AdRequestParams;

public interface AdEventsListener {
	void onAdRequest(Context context, AdRequestParams adParams);

	void onDisplayAd(Context context, Ad ad);

	void onAdClick(Context context, Ad ad);

	void onAdRequestSuccessful(Context context, AdRequestParams adParams, Ad ad);

	void onAdRequestFailed(Context context, AdRequestParams adParams, Status errorCode);
}
