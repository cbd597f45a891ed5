/*
 * A persisted contact with a name, a contact id and an address, of which Gson sees only name and
 * contactId. ORMLite fills the two foreign collections, details and smses, from ContactDetail and
 * Sms rows that point back at this contact; Sms points back through its foreign contact field.
 * hasSmses tests the smses collection with Utils.isNotEmpty.
 */
package sytazo.messages.model;

import sytazo.messages.utils.Utils;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

@DatabaseTable
public class Contact extends Parent {

	public static final String TAG = Contact.class.getSimpleName();

	public static final String NAME = "name";
	public static final String CONTACT_ID = "contactId";

	@Expose
	@DatabaseField
	private String name;

	@Expose
	@DatabaseField
	private Long contactId;

	@DatabaseField
	private String address;

	/**
	 * ORMLite foreign collections are lazy by default, so iterating them runs a database query and
	 * needs the connection to be open.
	 */
	@ForeignCollectionField
	private Collection<ContactDetail> details;

	/**
	 * Filled from Sms rows whose contact_id column holds this contact's id.
	 */
	@ForeignCollectionField
	private Collection<Sms> smses;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getContactId() {
		return contactId;
	}

	public void setContactId(Long contactId) {
		this.contactId = contactId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Collection<ContactDetail> getDetails() {
		return details;
	}

	public void setDetails(Collection<ContactDetail> details) {
		this.details = details;
	}

	public Collection<Sms> getSmses() {
		return smses;
	}

	public void setSmses(Collection<Sms> smses) {
		this.smses = smses;
	}

	public boolean hasSmses() {
		return Utils.isNotEmpty(getSmses());
	}

}
