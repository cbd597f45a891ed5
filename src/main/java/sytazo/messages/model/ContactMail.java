package sytazo.messages.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a contact to a mail that names one of its addresses. Created is the mail's, so a
 * contact's mails list newest first.
 */
@DatabaseTable
public class ContactMail extends Parent {

	@DatabaseField(foreign = true)
	private Contact contact;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Mail mail;

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public Mail getMail() {
		return mail;
	}

	public void setMail(Mail mail) {
		this.mail = mail;
		setCreated(mail != null ? mail.getCreated() : null);
	}

	public boolean isValid() {
		return contact != null && mail != null;
	}

}
