/*
 * Drives the launcher against the contacts that StartApp seeds. It ticks two of them, shares them,
 * and checks both the intent that reaches SendContacts and the vCard file that its send-to-others
 * action attaches.
 */
package com.mitaria.contactos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.mitaria.util.contacts.ContactInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PickContactsTest {

	/** Starts the launcher on the StartApp contacts, ticks the first and last and chooses share. */
	private static Intent shareFirstAndLast() {
		// Registers the provider with Carl Young, Bea Soto and Ángela Ruiz, added in that order.
		StartApp.contacts();
		PickContacts launcher = Robolectric.buildActivity(PickContacts.class).setup().get();
		ListView list = launcher.getListView();
		// Ángela Ruiz, added last, comes first because the list is sorted by normalized name,
		// where "angela" precedes "bea" and "carl".
		assertEquals("Ángela Ruiz", list.getItemAtPosition(0));
		assertEquals("Bea Soto", list.getItemAtPosition(1));
		assertEquals("Carl Young", list.getItemAtPosition(2));
		// In multiple-choice mode each click toggles the row's check, so positions 0 and 2 end up
		// ticked and Bea is left out.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 2, 2);
		// The share entry was added with menu.add(int), which gives it item id 0.
		shadowOf(launcher).clickMenuItem(0);
		return shadowOf(launcher).getNextStartedActivity();
	}

	@Test
	public void launcherSharesTickedContacts() {
		Intent share = shareFirstAndLast();
		ArrayList<ContactInfo> contacts = share.getParcelableArrayListExtra("EXTRA_CONTACTS_LIST");
		assertEquals(2, contacts.size());
		assertEquals("Ángela Ruiz", contacts.get(0).getDisplayName());
		assertEquals("Carl Young", contacts.get(1).getDisplayName());
		SendContacts send = Robolectric.buildActivity(SendContacts.class, share).setup().get();
		// The counter reads 1/2 because the first of the two shared contacts is shown.
		assertEquals("1/2", ((TextView) send.findViewById(R.id.current_name_num)).getText().toString());
	}

	@Test
	public void sendOthersAttachesProviderVcards() throws Exception {
		SendContacts send = Robolectric.buildActivity(SendContacts.class, shareFirstAndLast()).setup().get();
		shadowOf(send).clickMenuItem(R.id.send_others);
		Intent sent = shadowOf(send).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		File vcf = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// Each card comes from the provider's vCard, followed by one blank line; Carl's address
		// parts sit in order between the semicolons, and empty parts stay empty.
		assertEquals("BEGIN:VCARD\nVERSION:2.1\nFN:Ángela Ruiz\nTEL:555-0199\nEND:VCARD\n\n"
				+ "BEGIN:VCARD\nVERSION:2.1\nFN:Carl Young\nTEL:555-0100\nADR:;;1 Main St;Springfield;;12345;USA\nEND:VCARD\n\n",
				new String(Files.readAllBytes(vcf.toPath()), StandardCharsets.UTF_8));
	}
}
