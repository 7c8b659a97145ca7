/*
 * Extends ContactInfo with selection flags: one Boolean list each for phone numbers, emails and
 * addresses, meant to stay index-aligned with the matching value list, plus one flag for the
 * display name. fromContactInfo copies a ContactInfo's fields and marks every entry selected. Both
 * constructors leave the three flag lists null.
 */
package com.mitaria.util.contacts;

import android.os.Parcel;

import java.util.ArrayList;

public class ContactInfoExt extends ContactInfo {
	
	/**
	 * Default for every flag, so entries start out selected.
	 */
	private static final boolean IS_SELECTED = true;
	private ArrayList<Boolean> mPhoneNumberListSelected;
	private ArrayList<Boolean> mEmailListSelected;
	private ArrayList<Boolean> mAddressListSelected;
	private boolean mIsDisplayNameSelected = IS_SELECTED;
	
	public ContactInfoExt() {
	}
	
	/**
	 * Restores the ContactInfo fields from the parcel; the flag lists stay null and the display
	 * name stays selected.
	 */
	public ContactInfoExt(Parcel in) {
		super(in);
	}
	
	public static ContactInfoExt fromContactInfo(ContactInfo ci) {
		ContactInfoExt cie = new ContactInfoExt();
		cie.setId(ci.getId());
		cie.setDisplayName(ci.getDisplayName());
		cie.setDisplayNameNormalized(ci.getDisplayNameNormalized());
		cie.setPhoneNumberList(ci.getPhoneNumberList());
		cie.setEmailList(ci.getEmailList());
		cie.setAddressList(ci.getAddressList());	
		
		// The constructor argument sets capacity only; the loop then adds one true per number, so
		// index i flags phone number i, e.g. three numbers give [true, true, true].
		cie.setPhoneNumberListSelected(new ArrayList<Boolean>(ci.getPhoneNumberList().size()));
		for(int i=0; i < ci.getPhoneNumberList().size(); i++) 
			cie.getPhoneNumberListSelected().add(IS_SELECTED);
			
		cie.setEmailListSelected(new ArrayList<Boolean>(ci.getEmailList().size()));
		for(int i=0; i < ci.getEmailList().size(); i++) 
			cie.getEmailListSelected().add(IS_SELECTED);
			
		cie.setAddressListSelected(new ArrayList<Boolean>(ci.getAddressList().size()));
		for(int i=0; i < ci.getAddressList().size(); i++) 
			cie.getAddressListSelected().add(IS_SELECTED);
			
		return cie;
	}

	public void setPhoneNumberListSelected(ArrayList<Boolean> phoneNumberListSelected) {
		this.mPhoneNumberListSelected = phoneNumberListSelected;
	}

	public ArrayList<Boolean> getPhoneNumberListSelected() {
		return mPhoneNumberListSelected;
	}

	public void setEmailListSelected(ArrayList<Boolean> emailListSelected) {
		this.mEmailListSelected = emailListSelected;
	}

	public ArrayList<Boolean> getEmailListSelected() {
		return mEmailListSelected;
	}

	public void setAddressListSelected(ArrayList<Boolean> addressListSelected) {
		this.mAddressListSelected = addressListSelected;
	}

	public ArrayList<Boolean> getAddressListSelected() {
		return mAddressListSelected;
	}

	public void setIsDisplayNameSelected(boolean mIsDisplayNameSelected) {
		this.mIsDisplayNameSelected = mIsDisplayNameSelected;
	}

	public boolean isIsDisplayNameSelected() {
		return mIsDisplayNameSelected;
	}
}
