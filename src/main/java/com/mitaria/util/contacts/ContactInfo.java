/*
 * Holds one contact's id, display name, a normalized copy of that name and three string lists, and
 * carries them between activities as a Parcelable. Sorting uses only the normalized name, so that
 * name must be set before a list is sorted; when it is null on either side, compareTo throws
 * NullPointerException.
 */
package com.mitaria.util.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A contact with its phones, emails and postal addresses. Contacts are ordered by their
 * normalized display name.
 */
public class ContactInfo implements Parcelable, Comparable<ContactInfo> {

	private String mId;
	private String mDisplayName;
	private String mDisplayNameNormalized;
	/**
	 * The lists start empty, so the add methods work without a setter call. The setters swap in
	 * the caller's list object and the getters return the live list, so changes made through
	 * either are seen here.
	 */
	private ArrayList<String> mPhoneNumberList = new ArrayList<String>();
	private ArrayList<String> mEmailList = new ArrayList<String>();
	private ArrayList<String> mAddressList = new ArrayList<String>();

	public static final Parcelable.Creator<ContactInfo> CREATOR = new Parcelable.Creator<ContactInfo>() {
		public ContactInfo createFromParcel(Parcel in) {
			return new ContactInfo(in);
		}

		public ContactInfo[] newArray(int size) {
			return new ContactInfo[size];
		}
	};

	public ContactInfo() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them, so any field added or moved
	 * must change both methods together.
	 */
	public ContactInfo(Parcel in) {
		mId = in.readString();
		mDisplayName = in.readString();
		mDisplayNameNormalized = in.readString();
		// readStringList fills the lists that the field initializers have already created.
		in.readStringList(mPhoneNumberList);
		in.readStringList(mEmailList);
		in.readStringList(mAddressList);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mDisplayName);
		dest.writeString(mDisplayNameNormalized);
		dest.writeStringList(mPhoneNumberList);
		dest.writeStringList(mEmailList);
		dest.writeStringList(mAddressList);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no flags are reported.
		return 0;
	}

	@Override
	public int compareTo(ContactInfo another) {
		// Compares normalized names only, so "Ángel" (normalized "angel") sorts before "Bob"
		// ("bob"), and display names that differ only in accents or case compare equal.
		return mDisplayNameNormalized.compareTo(another.getDisplayNameNormalized());
	}

	public void addPhoneNumber(String phoneNumber) {
		mPhoneNumberList.add(phoneNumber);
	}

	public void addEmail(String email) {
		mEmailList.add(email);
	}

	public void addAddress(String address) {
		mAddressList.add(address);
	}

	public void setId(String id) {
		mId = id;
	}

	public String getId() {
		return mId;
	}

	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayNameNormalized(String displayNameNormalized) {
		mDisplayNameNormalized = displayNameNormalized;
	}

	public String getDisplayNameNormalized() {
		return mDisplayNameNormalized;
	}

	public void setPhoneNumberList(ArrayList<String> phoneNumberList) {
		mPhoneNumberList = phoneNumberList;
	}

	public ArrayList<String> getPhoneNumberList() {
		return mPhoneNumberList;
	}

	public void setEmailList(ArrayList<String> emailList) {
		mEmailList = emailList;
	}

	public ArrayList<String> getEmailList() {
		return mEmailList;
	}

	public void setAddressList(ArrayList<String> addressList) {
		mAddressList = addressList;
	}

	public ArrayList<String> getAddressList() {
		return mAddressList;
	}
}
