/*
 * Starts SendContacts with contact lists or a shared vCard file and checks what it shows, copies
 * and sends. Helpers build contacts and intents, and unwrap chooser intents. Prompts from unpaid
 * builds are checked against a premium build, toggled through Store.setOwnedForTest, which the
 * @After method turns off again so the state does not carry into the next test.
 */
package com.mitaria.contactos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.vending.billing.Store;
import com.mitaria.billing.BillingActivity;
import com.mitaria.billing.PurchaseManager;
import com.mitaria.util.contacts.ContactInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SendContactsTest {

	/**
	 * A quoted-printable name split by a soft line break "=\n"; the test expects it shown as
	 * "Ángel García" while the file is forwarded byte for byte.
	 */
	static final String VCARD = "BEGIN:VCARD\nVERSION:2.1\n"
			+ "FN;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=C3=81ngel =\nGarc=C3=ADa\n"
			+ "TEL;CELL:555-12-34\nEND:VCARD\n";

	@After
	public void resetStore() {
		// Runs after every test, so premiumHidesUpgradeAndAds cannot leave the upgrade owned for
		// the tests that follow.
		Store.setOwnedForTest(PurchaseManager.PREMIUM_ITEM_ID, false);
	}

	/**
	 * The phone is always added, while a null email or address is skipped, so that list stays
	 * empty and its table gets no rows.
	 */
	static ContactInfo contact(String id, String name, String phone, String email, String address) {
		ContactInfo ci = new ContactInfo();
		ci.setId(id);
		ci.setDisplayName(name);
		ci.addPhoneNumber(phone);
		if (email != null) ci.addEmail(email);
		if (address != null) ci.addAddress(address);
		return ci;
	}

	/**
	 * Puts the list under the same extra key PickContacts uses, so SendContacts starts as it does
	 * from the launcher.
	 */
	static Intent listIntent(ContactInfo... contacts) {
		ArrayList<ContactInfo> list = new ArrayList<ContactInfo>();
		for (ContactInfo c : contacts) list.add(c);
		return new Intent(RuntimeEnvironment.getApplication(), SendContacts.class)
				.putParcelableArrayListExtra("EXTRA_CONTACTS_LIST", list);
	}

	/**
	 * Returns the controller rather than the activity so a test can drive the later lifecycle
	 * steps, as sendsTextWithSignatureAndVcardFile does to check that the file is removed.
	 */
	private ActivityController<SendContacts> twoContactsController() {
		return Robolectric.buildActivity(SendContacts.class, listIntent(
				contact("1", "Ann", "111", "ann@x.org", "1 Road\nTown"),
				contact("2", "Bob", "222", null, null))).setup();
	}

	private SendContacts twoContacts() {
		return twoContactsController().get();
	}

	private static String text(SendContacts a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Unwraps a chooser intent's EXTRA_INTENT and otherwise returns the started intent itself.
	 * getNextStartedActivity takes intents off a queue, so each call sees the intent started by
	 * its own click.
	 */
	private static Intent sent(SendContacts a, int menuId) {
		shadowOf(a).clickMenuItem(menuId);
		Intent started = shadowOf(a).getNextStartedActivity();
		return started.hasExtra(Intent.EXTRA_INTENT) ? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
	}

	/**
	 * Creates a fresh menu so visibility reflects the premium state at the moment of the call, not
	 * when the activity was created.
	 */
	private static boolean upgradeItemVisible(SendContacts a) {
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		return menu.findItem(R.id.get_contactos_plus).isVisible();
	}

	/**
	 * The phone row's child 2 holds the number. Ann has one email and one address and Bob has
	 * none, so the row counts change with each step; prev is disabled on the first contact and
	 * next on the last.
	 */
	@Test
	public void showsListAndNavigates() {
		SendContacts a = twoContacts();
		assertEquals(a.getString(R.string.share), a.getActionBar().getTitle());
		assertEquals("1/2", text(a, R.id.current_name_num));
		assertEquals("Ann", text(a, R.id.tv_name));
		TableLayout phones = a.findViewById(R.id.table_layout_phonenum);
		assertEquals("111", ((TextView) ((TableRow) phones.getChildAt(0)).getChildAt(2)).getText().toString());
		assertEquals(1, ((TableLayout) a.findViewById(R.id.table_layout_email)).getChildCount());
		assertEquals(1, ((TableLayout) a.findViewById(R.id.table_layout_address)).getChildCount());
		View prev = a.findViewById(R.id.button_prev_contact);
		View next = a.findViewById(R.id.button_next_contact);
		assertFalse(prev.isEnabled());
		assertTrue(next.isEnabled());

		next.performClick();
		assertEquals("2/2", text(a, R.id.current_name_num));
		assertEquals("Bob", text(a, R.id.tv_name));
		assertEquals(0, ((TableLayout) a.findViewById(R.id.table_layout_email)).getChildCount());
		assertTrue(prev.isEnabled());
		assertFalse(next.isEnabled());

		prev.performClick();
		assertEquals("Ann", text(a, R.id.tv_name));
		assertFalse(prev.isEnabled());
	}

	@Test
	public void sharedVcardIsShownAndForwardedUnchanged() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The file is written to the cache dir and handed over as a file Uri in EXTRA_STREAM, as a
		// sharing app would send it.
		File file = new File(app.getCacheDir(), "in.vcf");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(VCARD.getBytes(StandardCharsets.UTF_8));
		}
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/x-vcard")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		SendContacts a = Robolectric.buildActivity(SendContacts.class, share).setup().get();
		assertEquals("1/1", text(a, R.id.current_name_num));
		assertEquals("Ángel García", text(a, R.id.tv_name));
		// With a single contact the buttons are GONE rather than just disabled as in the list
		// case.
		assertEquals(View.GONE, a.findViewById(R.id.button_next_contact).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.button_prev_contact).getVisibility());

		Uri attached = sent(a, R.id.send_others).getParcelableExtra(Intent.EXTRA_STREAM);
		// The attached file must equal the incoming text exactly, so the card is forwarded without
		// being rebuilt from the parsed fields.
		assertEquals(VCARD, new String(Files.readAllBytes(new File(attached.getPath()).toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void shareWithoutStreamShowsErrorAndCloses() {
		// Carries only EXTRA_TEXT and no stream, so there is nothing to read.
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/x-vcard").putExtra(Intent.EXTRA_TEXT, "x");
		SendContacts a = Robolectric.buildActivity(SendContacts.class, share).setup().get();
		assertEquals(a.getString(R.string.error), ShadowToast.getTextOfLatestToast());
		// The activity shows the error toast and finishes instead of showing an empty screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void copyJoinsTickedFieldsAndShowsInterstitial() {
		SendContacts a = twoContacts();
		assertEquals(View.VISIBLE, a.findViewById(R.id.adView).getVisibility());
		TableLayout emails = a.findViewById(R.id.table_layout_email);
		((CheckBox) ((TableRow) emails.getChildAt(0)).getChildAt(1)).performClick();

		shadowOf(a).clickMenuItem(R.id.copy);
		ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		// Expected text: the name, then each ticked field on its own line, with the address
		// keeping its inner newline, and the contacts separated by a blank line, a dashed line and
		// another blank line.
		assertEquals("Ann\n111\n1 Road\nTown\n\n----------------------\n\nBob\n222\n",
				clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(a.getString(R.string.contact_details_copied), ShadowToast.getTextOfLatestToast());
		// Without the upgrade, copying also shows the interstitial dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void sendsTextWithSignatureAndVcardFile() {
		// commit writes the signature before the activity is built, so the sends below read it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("default_preference_email_signature", "-- me").commit();
		ActivityController<SendContacts> controller = twoContactsController();
		SendContacts a = controller.get();
		Intent sms = sent(a, R.id.send_sms);
		assertEquals(Intent.ACTION_SEND, sms.getAction());
		assertTrue(sms.getStringExtra(Intent.EXTRA_TEXT).startsWith("Ann\n111\nann@x.org\n"));

		Intent others = sent(a, R.id.send_others);
		assertEquals("text/x-vcard", others.getType());
		// The signature follows the last contact, and the text body is sent along with the vCard
		// attachment.
		assertTrue(others.getStringExtra(Intent.EXTRA_TEXT).endsWith("Bob\n222\n-- me\n"));
		String subject = others.getStringExtra(Intent.EXTRA_SUBJECT);
		// The subject is the contacts string, an underscore, a stamp and ".vcf", and it also names
		// the attached file.
		assertTrue(subject.startsWith(a.getString(R.string.contacts) + "_") && subject.endsWith(".vcf"));
		File vcf = new File(((Uri) others.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(subject, vcf.getName());
		assertTrue(vcf.exists());

		controller.pause().stop().destroy();
		// Destroying the activity deletes the vCard file it wrote.
		assertFalse(vcf.exists());
	}

	@Test
	public void sendsHtmlWithoutFileWhenVcardIsOffOrOwnContact() {
		// The EXTRA_OWN_CONTACT flag alone switches the send to HTML with no attachment, even
		// though the vCard preference still has its default.
		SendContacts own = Robolectric.buildActivity(SendContacts.class,
				listIntent(contact("1", "Ann", "111", null, null)).putExtra("EXTRA_OWN_CONTACT", true)).setup().get();
		Intent ownSend = sent(own, R.id.send_others);
		assertEquals("text/html", ownSend.getType());
		assertNull(ownSend.getParcelableExtra(Intent.EXTRA_STREAM));

		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("preference_send_vcard_with_email", false).commit();
		Intent send = sent(twoContacts(), R.id.send_others);
		assertEquals("text/html", send.getType());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.contacts), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void menuOpensSettingsMarketAndUnpaidBilling() {
		SendContacts a = twoContacts();
		assertEquals(Preferences.class.getName(), sent(a, R.id.settings).getComponent().getClassName());
		assertEquals(Uri.parse(a.getString(R.string.android_market_link)), sent(a, R.id.more_apps).getData());
		Intent billing = sent(a, R.id.get_contactos_plus);
		assertEquals(BillingActivity.class.getName(), billing.getComponent().getClassName());

		// Opens BillingActivity from the very intent the menu produced.
		BillingActivity b = Robolectric.buildActivity(BillingActivity.class, billing).setup().get();
		ViewGroup content = b.findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
		assertEquals(b.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
		assertFalse(PurchaseManager.isPremiumVersion(b));
		// A failed purchase leaves the upgrade entry visible in SendContacts.
		assertTrue(upgradeItemVisible(a));
	}

	@Test
	public void premiumHidesUpgradeAndAds() {
		Store.setOwnedForTest(PurchaseManager.PREMIUM_ITEM_ID, true);
		SendContacts a = twoContacts();
		// Runs the work queued on the main looper before the visibility checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(upgradeItemVisible(a));
		assertEquals(View.GONE, a.findViewById(R.id.adView).getVisibility());
		shadowOf(a).clickMenuItem(R.id.copy);
		// Copying in the premium build shows no interstitial, so no dialog has been shown at all.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
