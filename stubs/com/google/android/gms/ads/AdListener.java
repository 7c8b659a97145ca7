// Stand-in for the ad service's listener: no ads are fetched here.
package com.google.android.gms.ads;

/** Told when an ad has been loaded. */
public abstract class AdListener {

	public void onAdLoaded() {
	}
}
