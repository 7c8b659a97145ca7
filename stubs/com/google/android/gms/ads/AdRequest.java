// Stand-in for the ad service's request: no ads are fetched here.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/** The devices that are to get test ads. */
public class AdRequest {

	private final List<String> mTestDevices;

	private AdRequest(List<String> testDevices) {
		mTestDevices = testDevices;
	}

	public static class Builder {

		private final List<String> mTestDevices = new ArrayList<String>();

		public Builder addTestDevice(String deviceId) {
			mTestDevices.add(deviceId);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(mTestDevices);
		}
	}
}
