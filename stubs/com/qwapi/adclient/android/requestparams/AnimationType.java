// Stand-in for the ad SDK, which no registry serves: only the value the app names.
package com.qwapi.adclient.android.requestparams;

public enum AnimationType {
	slide
}
