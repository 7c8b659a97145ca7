/*
 * Reads contacts from the Android contacts provider, either as ContactInfo objects assembled from
 * several queries or as raw vCard text. getAllContacts first builds a map of named contacts keyed
 * by id from the contacts table. It then runs separate phone, email and postal-address queries and
 * attaches each row to its map entry, dropping rows whose id is not in the map, and returns the
 * values sorted. getAllContactsVcf and getContactVcf walk a contacts cursor, open each contact's
 * vCard stream by its lookup key and append every line with a trailing newline. Cursors and
 * readers are closed in finally blocks.
 */
package com.mitaria.util.contacts;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.mitaria.contactos.util.Utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ContactAccessor {
	
	/**
	 * Returns all the contacts, with their additional details. 
	 * @param contentResolver
	 * @param filter if this param is true only the contacts with phone numbers are added
	 */
	@SuppressWarnings("deprecation")
	public ArrayList<ContactInfo> getAllContacts (ContentResolver contentResolver, boolean filter) {
		
		// Keyed by contact id so the later phone, email and address rows can be attached to the
		// right contact; a contact skipped here receives none of them.
		Map<String, ContactInfo> mapContacts = new HashMap<String, ContactInfo>();
		
		// With filter false the selection stays null and every contact row is returned.
		String where = null;
		if(filter)
			where = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " > 0";
		
		Cursor cursorContent	= null;
		Cursor cursorPhone		= null;
		Cursor cursorEmail		= null;
		Cursor cursorAddress	= null;
		
		try {
			
			cursorContent = contentResolver.query(
					ContactsContract.Contacts.CONTENT_URI,
					new String[] {
						 ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME },
					where,
					null, null);

			// Checking DB		 
			if (cursorContent.moveToFirst()) {

				// moveToFirst returns false on an empty cursor, so an empty contacts table leaves
				// the map empty and every later row is dropped.
				while (!cursorContent.isAfterLast()) {

					String id 				= cursorContent.getString(cursorContent.getColumnIndex(ContactsContract.Contacts._ID));		
					String display_name 	= cursorContent.getString(cursorContent.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));		

					// Contacts without a name are skipped
					if(display_name == null || display_name.length() == 0) {
						// The cursor must be advanced before continue, or the loop would read the
						// same row forever.
						cursorContent.moveToNext();
						continue;
					}
					
					ContactInfo ci = new ContactInfo();
					ci.setId(id);
					ci.setDisplayName(display_name);
					ci.setDisplayNameNormalized(Utils.normalize(display_name));
					
					// A repeated id would replace the earlier entry.
					mapContacts.put(id, ci);
					cursorContent.moveToNext();
				}
			}	
				
			// Sorting by IS_SUPER_PRIMARY descending returns a contact's default number first, so
			// it is added to that contact's list before the others.
			cursorPhone = contentResolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
					new String[] {
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID, 
						ContactsContract.CommonDataKinds.Phone.NUMBER }, 
					null, null, 
					ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY + " DESC");
			
			// Checking Phones		 
			if (cursorPhone.moveToFirst()) {

				while (!cursorPhone.isAfterLast()) {

					String id 				= cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));		
					String phone_num 		= cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));		

					// Numbers belonging to contacts filtered out or skipped for lacking a name are
					// ignored.
					if(mapContacts.containsKey(id)) 
						mapContacts.get(id).addPhoneNumber(phone_num);
					
					cursorPhone.moveToNext();
				}
			}	
			
			// Same ordering as the phone query: the default email of a contact is added first.
			cursorEmail = contentResolver.query(
					ContactsContract.CommonDataKinds.Email.CONTENT_URI, 
					new String[] {
						ContactsContract.CommonDataKinds.Email.CONTACT_ID, 
						ContactsContract.CommonDataKinds.Email.DATA }, 
					null, null, 
					ContactsContract.CommonDataKinds.Email.IS_SUPER_PRIMARY + " DESC");
			
			// Checking Emails		 
			if (cursorEmail.moveToFirst()) {

				while (!cursorEmail.isAfterLast()) {

					String id 				= cursorEmail.getString(cursorEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));		
					String email_add 		= cursorEmail.getString(cursorEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));		
					
					if(mapContacts.containsKey(id)) 
						mapContacts.get(id).addEmail(email_add);
					
					cursorEmail.moveToNext();
				}
			}		
			
			// Reads the generic data table restricted to postal-address rows; the null projection
			// returns all columns, which the separate address parts below need.
			cursorAddress = contentResolver.query(
					ContactsContract.Data.CONTENT_URI, 
		    		null,
		    		ContactsContract.Data.MIMETYPE + " = ?",
		    		new String[] {ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE},
		    		null);
			
			// Checking Addresses	 
			if (cursorAddress.moveToFirst()) {

				while (!cursorAddress.isAfterLast()) {

					String id 					= cursorAddress.getString(cursorAddress.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID));		
					// This formatted value is replaced below by the string built from the separate
					// parts before anything is stored.
					String address				= cursorAddress.getString(cursorAddress.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA));

					
					if(mapContacts.containsKey(id)) {
						// The DATA columns are the StructuredPostal fields: DATA4 street, DATA5 PO
						// box, DATA7 city, DATA8 region, DATA9 postcode, DATA10 country.
						String poBox 					= cursorAddress.getString(cursorAddress.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA5));		
						String street 				= cursorAddress.getString(cursorAddress.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA4));		
						String city 					= cursorAddress.getString(cursorAddress.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA7));		
						String region					= cursorAddress.getString(cursorAddress.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA8));
						String zipCode 					= cursorAddress.getString(cursorAddress.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA9));		
						String country 					= cursorAddress.getString(cursorAddress.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA10));
						
						// Any null part is left out. Example: street "Main St", poBox "12",
						// zipCode "1000", city "Town", country "X" gives "Main St\n12\n1000
						// Town\nX".
						StringBuilder sb = new StringBuilder();
						
						if(street != null)
							sb.append(street).append('\n');
						
						if(poBox != null)
							sb.append(poBox).append('\n');
						
						if(zipCode != null)
							sb.append(zipCode).append(' ');
						
						if(city != null)
							sb.append(city).append('\n');

						// Region and country share the last line, separated by a space.
						if(region != null)
							sb.append(region).append(' ');
						
						if(country != null)
							sb.append(country);
								
						address = sb.toString();
						mapContacts.get(id).addAddress(address);
					}
					
					cursorAddress.moveToNext();
				}
			}	
			
		} finally {
			
		    // The null checks are needed because an exception in an earlier query leaves the later
		    // cursors unassigned; each cursor that was opened is still released.
		    if (cursorContent != null) {
		    	cursorContent.close();
		    }	
		    if (cursorPhone != null) {
		    	cursorPhone.close();
		    }		
		    if (cursorEmail != null) {
		    	cursorEmail.close();
		    }	
		    if (cursorAddress != null) {
		    	cursorAddress.close();
		    }		    

		}
		
		// Pass to an array list
		ArrayList<ContactInfo> lContacts = new ArrayList<ContactInfo>(mapContacts.values());
		// Uses ContactInfo's natural ordering; HashMap values come out in no defined order.
		Collections.sort(lContacts);
		
		return lContacts;
	}
	
	/**
	 * Concatenates the vCard of every contact into one string; an exception stops the loop and is
	 * printed, and whatever was gathered up to that point is returned.
	 */
	public String getAllContactsVcf(ContentResolver contentResolver) {
    	StringBuilder vcf = new StringBuilder();
    	Cursor cur = null;
		BufferedReader br = null;
		
    	try {
            // The null projection includes LOOKUP_KEY, which is needed to address each vCard.
            cur = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,null, null, null, null);
            
            if(cur.moveToFirst()){
                while(cur.isAfterLast() == false){
                   
                    String lookupKey 	= cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                    // CONTENT_VCARD_URI with a lookup key appended addresses that one contact's
                    // vCard export.
                    Uri uri 			= Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
                    AssetFileDescriptor fd;

					fd = contentResolver.openAssetFileDescriptor(uri, "r");
					FileInputStream fis = fd.createInputStream();
					br = new BufferedReader(new InputStreamReader(fis));
					String inputLine;
					while ((inputLine = br.readLine()) != null) {
						vcf.append(inputLine).append('\n'); 
					}
					// Closed for each contact; the finally block may close the last reader again,
					// and a second close of a BufferedReader has no effect.
					br.close();
                    
                    cur.moveToNext();
                 }
            }
        } catch (Exception e) {
			e.printStackTrace();
		} finally {
	        if(cur != null)
	        	cur.close();
	        
	        if(br != null)
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		return vcf.toString();
	}

	/**
	 * Returns the vCard of the contact with the given _ID. Unlike getAllContactsVcf, a failure
	 * clears the buffer, so the caller gets an empty string rather than a partial card.
	 */
	public static String getContactVcf(String id, ContentResolver contentResolver) {
    	StringBuilder vcf = new StringBuilder();
    	Cursor cur = null;
		BufferedReader br = null;
		
    	try {
            // The id is passed as a bound selection argument rather than concatenated into the
            // selection text.
            String where = ContactsContract.Contacts._ID + "=?";
            cur = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,null, where, new String[] { id }, null);
            
            if(cur.moveToFirst()){
                while(cur.isAfterLast() == false){
                   
                    String lookupKey 	= cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                    Uri uri 			= Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
                    AssetFileDescriptor fd;

					fd = contentResolver.openAssetFileDescriptor(uri, "r");
					FileInputStream fis = fd.createInputStream();
					br = new BufferedReader(new InputStreamReader(fis));
					String inputLine;
					while ((inputLine = br.readLine()) != null) {
						vcf.append(inputLine).append('\n'); 
					}
					br.close();
                    
                    cur.moveToNext();
                 }
            }
        } catch (Exception e) {
			e.printStackTrace();
			vcf.setLength(0);
		} finally {
	        if(cur != null)
	        	cur.close();
	        
	        if(br != null)
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		return vcf.toString();
	}
}
