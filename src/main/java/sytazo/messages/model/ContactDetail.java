/*
 * Stored row for one address of a contact. Its owning contact is refreshed whenever the row is
 * loaded, and its type picks the label shown for it.
 */
package sytazo.messages.model;

import sytazo.messages.R;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One email address or phone number of a contact; mails and SMS are matched on its value.
 */
@DatabaseTable
public class ContactDetail extends Parent {

	public static final String TYPE_EMAIL = "email";
	public static final String TYPE_PHONE = "phone";

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Contact contact;

	@DatabaseField
	private String type;

	@DatabaseField
	private String value;

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getTypeString(Context context) {
		// Any type other than email, null included, is labelled as a phone.
		return context.getString(TYPE_EMAIL.equals(type) ? R.string.email : R.string.phone);
	}

}
