package com.mitaria.ads;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mitaria.billing.PurchaseManager;

/**
 * Loads an interstitial ad when created, unless the premium upgrade is owned.
 */
public class AdsActivity extends Activity {

	private InterstitialAd mInterstitialAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Premium owners get no InterstitialAd, so mInterstitialAd stays null and
		// maybeShowAdmobInterstitial then shows nothing.
		if (!PurchaseManager.isPremiumVersion(getApplicationContext())) {
			mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd.loadAd(new AdRequest.Builder().build());
		}
	}

	/**
	 * Shows the interstitial ad when one is loaded.
	 */
	public void maybeShowAdmobInterstitial() {
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}
}
