/*
 * Holds a text label with a checked flag, and orders instances by comparing their text, so lists
 * of them can be sorted alphabetically.
 */
package com.mitaria.contactos.util;

public class ExtendedCheckBox implements Comparable<ExtendedCheckBox> {
	
	private String mText				= "";
	
	private boolean mChecked;
	
	public ExtendedCheckBox(String text, boolean checked) {
		mText		= text;
		mChecked	= checked;
	}
	
	public void setChecked(boolean value) {
		mChecked = value;
	}
	
	public boolean getChecked() {
		return mChecked;
	}
	
	public String getText() {
		return mText;
	}

	public void setText(String text) {
		this.mText = text;
	}
	
	@Override
	public int compareTo(ExtendedCheckBox item) {
		
		// A null text on this side throws IllegalArgumentException, while a null text on the other
		// item fails inside String.compareTo.
		if(this.mText != null) 
			return this.mText.compareTo(item.getText());
		else 
			throw new IllegalArgumentException();
		
	}
}
