package com.mitaria.billing;

import android.content.Context;

import com.android.vending.billing.Store;

public class PurchaseManager {

	/** The store's id of the upgrade that removes the ads. */
	public static final String PREMIUM_ITEM_ID = "premium_upgrade";

	/**
	 * True only when the store says that the premium upgrade is owned.
	 */
	public static boolean isPremiumVersion(Context context) {
		// The store is asked on every call; nothing is cached here.
		return Store.isOwned(context, PREMIUM_ITEM_ID);
	}
}
