// Stand-in for the device's contacts provider: contacts are kept in an in-memory SQLite database
// under the platform's column names, and put in with addContact.
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Answers queries on Contacts, Phone, Email and Data, and serves each contact's vCard at
 * Contacts.CONTENT_VCARD_URI/lookup key.
 */
public class ContactsProvider extends ContentProvider {

	private SQLiteDatabase mDb;
	private long mLastId;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT, has_phone_number INTEGER)");
		mDb.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, "
				+ "data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, "
				+ "is_super_primary INTEGER DEFAULT 0)");
		return true;
	}

	/**
	 * Puts in a contact with its data rows, each holding a mimetype and data1 to data10 (and
	 * is_super_primary where set); returns the contact's id.
	 */
	public long addContact(String displayName, ContentValues... rows) {
		long id = ++mLastId;
		ContentValues contact = new ContentValues();
		contact.put(Contacts._ID, id);
		contact.put(Contacts.DISPLAY_NAME, displayName);
		contact.put(Contacts.LOOKUP_KEY, "key" + id);
		contact.put(Contacts.HAS_PHONE_NUMBER, 0);
		for (ContentValues row : rows) {
			row.put(Data.CONTACT_ID, id);
			mDb.insert("data", null, row);
			if (Phone.CONTENT_ITEM_TYPE.equals(row.getAsString(Data.MIMETYPE))) {
				contact.put(Contacts.HAS_PHONE_NUMBER, 1);
			}
		}
		mDb.insert("contacts", null, contact);
		return id;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		StringBuilder where = new StringBuilder("1");
		ArrayList<String> args = new ArrayList<String>();
		String mimetype = uri.equals(Phone.CONTENT_URI) ? Phone.CONTENT_ITEM_TYPE
				: uri.equals(Email.CONTENT_URI) ? Email.CONTENT_ITEM_TYPE : null;
		if (mimetype != null) {
			where.append(" AND ").append(Data.MIMETYPE).append(" = ?");
			args.add(mimetype);
		}
		if (selection != null) {
			where.append(" AND (").append(selection).append(')');
			if (selectionArgs != null) {
				args.addAll(Arrays.asList(selectionArgs));
			}
		}
		// Any Uri other than Contacts.CONTENT_URI is answered from the data table, without the
		// per-Uri routing of the platform provider.
		String table = uri.equals(Contacts.CONTENT_URI) ? "contacts" : "data";
		return mDb.query(table, projection, where.toString(), args.toArray(new String[0]), null, null, sortOrder);
	}

	/**
	 * Writes the vCard of the contact with the Uri's lookup key to a file and opens it for reading.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		String lookupKey = uri.getLastPathSegment();
		Cursor contact = mDb.query("contacts", null, Contacts.LOOKUP_KEY + " = ?", new String[] { lookupKey }, null, null, null);
		if (!contact.moveToFirst()) {
			contact.close();
			throw new FileNotFoundException(uri.toString());
		}
		StringBuilder vcard = new StringBuilder("BEGIN:VCARD\nVERSION:2.1\nFN:")
				.append(contact.getString(contact.getColumnIndex(Contacts.DISPLAY_NAME))).append('\n');
		Cursor rows = mDb.query("data", null, Data.CONTACT_ID + " = ?",
				new String[] { contact.getString(contact.getColumnIndex(Contacts._ID)) }, null, null, Data.IS_SUPER_PRIMARY + " DESC");
		contact.close();
		while (rows.moveToNext()) {
			String mimetype = rows.getString(rows.getColumnIndex(Data.MIMETYPE));
			if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
				vcard.append("TEL:").append(part(rows, Phone.NUMBER)).append('\n');
			} else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
				vcard.append("EMAIL:").append(part(rows, Email.ADDRESS)).append('\n');
			} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimetype)) {
				vcard.append("ADR:").append(part(rows, StructuredPostal.POBOX)).append(";;")
						.append(part(rows, StructuredPostal.STREET)).append(';')
						.append(part(rows, StructuredPostal.CITY)).append(';')
						.append(part(rows, StructuredPostal.REGION)).append(';')
						.append(part(rows, StructuredPostal.POSTCODE)).append(';')
						.append(part(rows, StructuredPostal.COUNTRY)).append('\n');
			}
		}
		rows.close();
		vcard.append("END:VCARD\n");
		File file = new File(getContext().getCacheDir(), lookupKey + ".vcf");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(vcard.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			throw new FileNotFoundException(e.toString());
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	private static String part(Cursor cursor, String column) {
		String value = cursor.getString(cursor.getColumnIndex(column));
		return value == null ? "" : value;
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every Uri, whereas the platform contacts provider returns the MIME type
		// of its contact and data Uris.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// This stub refuses inserts, whereas the platform provider takes new contacts and data
		// through its Uris; contacts enter here only through addContact.
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
