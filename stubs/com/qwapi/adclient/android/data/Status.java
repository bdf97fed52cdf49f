// Stand-in for the ad SDK, which no registry serves: no ads are fetched.
package com.qwapi.adclient.android.data;

public class Status {
}
