// Stand-in for the ad service's full-screen ad: no ads are fetched here; a plain dialog is shown as the ad.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/** An ad that counts as loaded once the main thread runs after loadAd, and is used up by show. */
public class InterstitialAd {

	private final Context mContext;
	private boolean mLoaded;

	public InterstitialAd(Context context) {
		mContext = context;
	}

	public void loadAd(AdRequest adRequest) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mLoaded = true;
			}
		});
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	/**
	 * This shows even when not loaded, unlike the real ad.
	 */
	public void show() {
		mLoaded = false;
		TextView ad = new TextView(mContext);
		ad.setText("Ad");
		Dialog dialog = new Dialog(mContext);
		dialog.setContentView(ad);
		dialog.show();
	}
}
