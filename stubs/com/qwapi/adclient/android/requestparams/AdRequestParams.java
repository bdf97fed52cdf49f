// Stand-in for the ad SDK, which no registry serves: no ads are fetched.
package com.qwapi.adclient.android.requestparams;

public class AdRequestParams {
}
