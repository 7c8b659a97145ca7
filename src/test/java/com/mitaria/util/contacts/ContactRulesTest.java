/*
 * Checks rules that need no contacts provider: vCard parsing into ContactInfoExt, a parcel round
 * trip of ContactInfo, sorting by normalized name, and ExtendedCheckBox ordering and its rejection
 * of null text.
 */
package com.mitaria.util.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.mitaria.contactos.util.ExtendedCheckBox;
import com.mitaria.contactos.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ContactRulesTest {

	/**
	 * Feeds the text to the parser as UTF-8 bytes, the same as reading a shared file.
	 */
	private static ContactInfoExt parse(String vcard) throws Exception {
		return VCardProvider.vcardToContactInfo(new ByteArrayInputStream(vcard.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void vcardFieldsAreDecoded() throws Exception {
		// The "=\n" soft break joins the two halves of the name into "José Pérez".
		ContactInfoExt ci = parse("BEGIN:VCARD\nFN;ENCODING=QUOTED-PRINTABLE:Jos=C3=A9 =\nP=C3=A9rez\n"
				+ "TEL;CELL:555-12-34\nTEL;HOME:+1 (22) 3\n"
				+ "EMAIL;ENCODING=QUOTED-PRINTABLE:jose=40x.org\n"
				+ "ADR;HOME;ENCODING=QUOTED-PRINTABLE:;;Calle Mayor=\n 1;M=C3=A1laga;;29001\nEND:VCARD\n");
		assertEquals("José Pérez", ci.getDisplayName());
		// The CELL number loses its dashes while the HOME number is kept exactly as written.
		assertEquals(Arrays.asList("5551234", "+1 (22) 3"), ci.getPhoneNumberList());
		assertEquals(Arrays.asList("jose@x.org"), ci.getEmailList());
		// Empty address parts are dropped, the rest are joined by newlines, and the soft break
		// inside the street is removed.
		assertEquals(Arrays.asList("Calle Mayor 1\nMálaga\n29001"), ci.getAddressList());

		// Empty values stay empty rather than null: the name becomes "" and the email list holds
		// one empty string.
		ContactInfoExt empty = parse("BEGIN:VCARD\nFN:\nTEL;CELL:\nEMAIL:\nADR:\nEND:VCARD\n");
		assertEquals("", empty.getDisplayName());
		assertEquals(Arrays.asList(""), empty.getEmailList());
	}

	@Test
	public void contactSurvivesParcelAndSortsByNormalizedName() {
		ContactInfo ann = new ContactInfo();
		ann.setId("7");
		ann.setDisplayName("Ángel");
		ann.setDisplayNameNormalized(Utils.normalize("Ángel"));
		ann.addPhoneNumber("1");
		ann.addEmail("a@x.org");
		ann.addAddress("Road");
		Parcel parcel = Parcel.obtain();
		ann.writeToParcel(parcel, 0);
		// Rewinds the parcel so reading starts at the first field written.
		parcel.setDataPosition(0);
		ContactInfo copy = ContactInfo.CREATOR.createFromParcel(parcel);
		assertEquals("7", copy.getId());
		assertEquals("Ángel", copy.getDisplayName());
		assertEquals("angel", copy.getDisplayNameNormalized());
		assertEquals(Arrays.asList("1"), copy.getPhoneNumberList());
		assertEquals(Arrays.asList("a@x.org"), copy.getEmailList());
		assertEquals(Arrays.asList("Road"), copy.getAddressList());

		ContactInfo bob = new ContactInfo();
		bob.setDisplayNameNormalized(Utils.normalize("Bob"));
		ArrayList<ContactInfo> list = new ArrayList<ContactInfo>(Arrays.asList(bob, copy));
		Collections.sort(list);
		// "angel" sorts before "bob", so the copy moves ahead of bob.
		assertEquals(Arrays.asList(copy, bob), list);
	}

	/**
	 * Passes only if IllegalArgumentException is thrown; the asserts before that show that boxes
	 * sort by their text and keep their checked state.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void checkBoxesSortByTextAndRejectNullText() {
		ArrayList<ExtendedCheckBox> boxes = new ArrayList<ExtendedCheckBox>(Arrays.asList(
				new ExtendedCheckBox("b", true), new ExtendedCheckBox("a", false)));
		Collections.sort(boxes);
		assertEquals("a", boxes.get(0).getText());
		assertTrue(boxes.get(1).getChecked());
		new ExtendedCheckBox(null, true).compareTo(boxes.get(0));
	}
}
