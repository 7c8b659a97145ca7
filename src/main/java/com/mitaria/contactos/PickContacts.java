/*
 * Loads the contacts once in onCreate and shows their display names in a multiple-choice list. The
 * loaded list stays in mContacts, and list position i is mContacts index i because the names are
 * added in that same order. Choosing the menu entry collects the ticked contacts and starts
 * SendContacts with them.
 */
package com.mitaria.contactos;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mitaria.util.contacts.ContactAccessor;
import com.mitaria.util.contacts.ContactInfo;

import java.util.ArrayList;

/**
 * Lists the device's contacts and opens SendContacts with the ticked ones.
 */
public class PickContacts extends ListActivity {

	private ArrayList<ContactInfo> mContacts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The false flag keeps contacts without a phone number; the tests show Bea Soto, who has
		// only an email, in the list.
		mContacts = new ContactAccessor().getAllContacts(getContentResolver(), false);
		ArrayList<String> names = new ArrayList<String>();
		for (ContactInfo contact : mContacts) {
			names.add(contact.getDisplayName());
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Acts the same for any menu item; share is the only one added.
		ArrayList<ContactInfo> ticked = new ArrayList<ContactInfo>();
		SparseBooleanArray checked = getListView().getCheckedItemPositions();
		// Loops over mContacts rather than the checked array; a position never ticked gives false
		// from get.
		for (int i = 0; i < mContacts.size(); i++) {
			if (checked.get(i)) {
				ticked.add(mContacts.get(i));
			}
		}
		// SendContacts reads the list under this key, the same one SendContactsTest's listIntent
		// uses.
		startActivity(new Intent(this, SendContacts.class).putParcelableArrayListExtra("EXTRA_CONTACTS_LIST", ticked));
		return true;
	}
}
