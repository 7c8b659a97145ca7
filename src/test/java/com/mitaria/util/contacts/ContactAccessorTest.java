/*
 * Checks ContactAccessor against the seeded provider: which contacts the phone filter keeps, that
 * nameless contacts are left out, how data rows are grouped per contact with super-primary rows
 * first, and that the all-contacts vCard is the per-contact vCards joined in id order.
 */
package com.mitaria.util.contacts;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.android.providers.contacts.ContactsProvider;
import com.mitaria.contactos.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ContactAccessorTest {

	/**
	 * The application's resolver reaches the provider that StartApp registers under
	 * ContactsContract.AUTHORITY.
	 */
	private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

	private static String names(ArrayList<ContactInfo> contacts) {
		StringBuilder names = new StringBuilder();
		for (ContactInfo contact : contacts) {
			names.append(contact.getDisplayName()).append(';');
		}
		return names.toString();
	}

	@Test
	public void filterKeepsContactsWithPhoneAndNamelessAreLeftOut() {
		ContactsProvider provider = StartApp.contacts();
		// Both nameless contacts have phones, yet neither appears in either result below.
		provider.addContact("", StartApp.row(Phone.CONTENT_ITEM_TYPE, "1"));
		provider.addContact(null, StartApp.row(Phone.CONTENT_ITEM_TYPE, "2"));
		assertEquals("Ángela Ruiz;Bea Soto;Carl Young;", names(new ContactAccessor().getAllContacts(mResolver, false)));
		// With true, Bea Soto drops out because she has no phone row.
		assertEquals("Ángela Ruiz;Carl Young;", names(new ContactAccessor().getAllContacts(mResolver, true)));
	}

	@Test
	public void rowsLandOnTheirContactSuperPrimaryFirst() {
		ContactsProvider provider = StartApp.contacts();
		ContentValues primary = StartApp.row(Phone.CONTENT_ITEM_TYPE, "555-0102");
		primary.put(Phone.IS_SUPER_PRIMARY, 1);
		provider.addContact("Dan", StartApp.row(Phone.CONTENT_ITEM_TYPE, "555-0101"), primary,
				StartApp.row(Email.CONTENT_ITEM_TYPE, "dan@example.org"));
		ArrayList<ContactInfo> contacts = new ContactAccessor().getAllContacts(mResolver, false);
		// Index 2 is Carl after sorting; Dan sorts last at 3, since "dan" follows "carl".
		ContactInfo carl = contacts.get(2);
		assertEquals(Arrays.asList("555-0100"), carl.getPhoneNumberList());
		// Only the set parts of the address are kept: the street, then postcode and city on one
		// line, then the country.
		assertEquals(Arrays.asList("1 Main St\n12345 Springfield\nUSA"), carl.getAddressList());
		assertEquals(Arrays.asList("bea@example.org"), contacts.get(1).getEmailList());
		ContactInfo dan = contacts.get(3);
		// The super-primary number comes first even though it was added second.
		assertEquals(Arrays.asList("555-0102", "555-0101"), dan.getPhoneNumberList());
		assertEquals(Arrays.asList("dan@example.org"), dan.getEmailList());
		assertEquals(0, dan.getAddressList().size());
	}

	@Test
	public void allContactsVcfJoinsEveryVcard() {
		StartApp.contacts();
		String all = new ContactAccessor().getAllContactsVcf(mResolver);
		assertEquals(ContactAccessor.getContactVcf("1", mResolver) + ContactAccessor.getContactVcf("2", mResolver)
				+ ContactAccessor.getContactVcf("3", mResolver), all);
		// Splitting on the marker gives one more piece than there are cards, so subtracting one
		// gives the card count.
		assertEquals(3, all.split("BEGIN:VCARD").length - 1);
	}
}
