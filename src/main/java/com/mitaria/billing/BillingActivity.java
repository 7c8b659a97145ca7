/*
 * Builds a screen in code: a vertical layout with the premium description above a buy button, with
 * this activity as the button's click listener. A click asks Store.purchase for
 * PurchaseManager.PREMIUM_ITEM_ID; the activity finishes when that returns true, and otherwise
 * stays open and shows a long toast.
 */
package com.mitaria.billing;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.Store;
import com.mitaria.contactos.R;

/**
 * Tells what the premium upgrade gives and buys it through the store.
 */
public class BillingActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// There is no layout resource, so SendContactsTest finds the buy button as child 1 of the
		// content view's first child; adding a view ahead of it moves that index.
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView description = new TextView(this);
		description.setText(R.string.premium_description);
		layout.addView(description);
		Button buy = new Button(this);
		buy.setText(R.string.buy);
		buy.setOnClickListener(this);
		layout.addView(buy);
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		if (Store.purchase(this, PurchaseManager.PREMIUM_ITEM_ID)) {
			finish();
		} else {
			// When the purchase is not completed, ownership is left as it was, and the test then
			// still sees isPremiumVersion false.
			Toast.makeText(getApplicationContext(), getString(R.string.purchase_not_completed), Toast.LENGTH_LONG).show();
		}
	}
}
