/*
 * Seeds the contacts provider that the other tests use and offers a test that prints the
 * launcher's title and its list with check marks. The contacts method returns the provider, so
 * callers can add more contacts after the three.
 */
package com.mitaria.contactos;

import android.content.ContentValues;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.widget.ListView;

import com.android.providers.contacts.ContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the host's part: registers the contacts provider stand-in with three contacts, starts the
 * launcher and prints what its screen shows. Run with mvn -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/**
	 * Puts the values into data1, data2 and so on in argument order, keeping nulls so that later
	 * values stay at their positions; in the postal row below, "1 Main St" lands in data4,
	 * "Springfield" in data7, "12345" in data9 and "USA" in data10.
	 */
	public static ContentValues row(String mimetype, String... data) {
		ContentValues row = new ContentValues();
		row.put(Data.MIMETYPE, mimetype);
		for (int i = 0; i < data.length; i++) {
			row.put("data" + (i + 1), data[i]);
		}
		return row;
	}

	/**
	 * On a new provider the ids count up from 1, so Carl is 1, Bea 2 and Ángela 3;
	 * ContactAccessorTest relies on these ids. Bea gets no phone row, so her has_phone_number
	 * stays 0.
	 */
	public static ContactsProvider contacts() {
		ContactsProvider provider = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		provider.addContact("Carl Young", row(Phone.CONTENT_ITEM_TYPE, "555-0100"),
				row(StructuredPostal.CONTENT_ITEM_TYPE, null, null, null, "1 Main St", null, null, "Springfield", null, "12345", "USA"));
		provider.addContact("Bea Soto", row(Email.CONTENT_ITEM_TYPE, "bea@example.org"));
		provider.addContact("Ángela Ruiz", row(Phone.CONTENT_ITEM_TYPE, "555-0199"));
		return provider;
	}

	@Test
	public void start() {
		contacts();
		PickContacts launcher = Robolectric.buildActivity(PickContacts.class).setup().get();
		System.out.println(launcher.getTitle());
		ListView list = launcher.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			// Prints "[x] " before ticked rows and "[ ] " before the others; nothing is ticked
			// right after launch.
			System.out.println((list.isItemChecked(i) ? "[x] " : "[ ] ") + list.getItemAtPosition(i));
		}
	}
}
