/*
 * Pairs a text item with the CheckBox widget that shows it, through plain getters and setters with
 * no other logic.
 */
package com.mitaria.util.contacts;

import android.widget.CheckBox;

@SuppressWarnings("unused")
public class ContactItem {

	private String item;
	private CheckBox cb;

	public ContactItem(String item, CheckBox cb) {
		super();
		this.item = item;
		this.cb = cb;
	}
	
	public void setCb(CheckBox cb) {
		this.cb = cb;
	}
	
	public CheckBox getCb() {
		return cb;
	}
	
	public void setItem(String item) {
		this.item = item;
	}
	
	public String getItem() {
		return item;
	}
}
