// Stand-in for the app store's billing service: nothing is bought here and it answers unpaid.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/** What the store says of the app's items: none is owned unless a test says so. */
public class Store {

	private static final Set<String> sOwnedItems = new HashSet<String>();

	public static boolean isOwned(Context context, String itemId) {
		return sOwnedItems.contains(itemId);
	}

	/** Asks the store to buy the item; it answers unpaid, so the purchase never goes through. */
	public static boolean purchase(Activity activity, String itemId) {
		return false;
	}

	/** For a test's own call only: the store answers that the item is owned, or not. */
	public static void setOwnedForTest(String itemId, boolean owned) {
		if (owned) {
			sOwnedItems.add(itemId);
		} else {
			sOwnedItems.remove(itemId);
		}
	}
}
