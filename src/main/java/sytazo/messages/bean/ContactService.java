/*
 * Copies the device's contacts into the local store and builds view items for the stored ones.
 * createContactsIfNeeded walks the device contact list, saves each contact whose device id is not
 * stored yet, and then saves its emails and phone numbers as details through saveDetails. The
 * listing methods page or filter contacts through the DAO and attach to each one the mails linked
 * to it through the contact-mail table.
 */
package sytazo.messages.bean;

import sytazo.messages.dao.ContactDao;
import sytazo.messages.dao.ContactDetailDao;
import sytazo.messages.dao.ContactMailDao;
import sytazo.messages.item.ContactItem;
import sytazo.messages.model.Contact;
import sytazo.messages.model.ContactDetail;
import sytazo.messages.model.ContactMail;
import sytazo.messages.model.Mail;
import sytazo.messages.model.event.Event;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Imports the device's contacts with their addresses and numbers, and lists the stored ones.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ContactService extends ParentService {

    @Bean
    public ContactDao contactDao;

    @Bean
    public ContactDetailDao contactDetailDao;

    @Bean
    public ContactMailDao contactMailDao;

    public ContactService(Context context) {
        super(context);
    }

    /**
     * Stores every device contact not stored yet, by its contact id, with its details.
     */
    public void createContactsIfNeeded() {
        boolean created = false;
        // Only the id and display name are read here; emails and numbers come from separate
        // queries, one pair per new contact.
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long contactId = cursor.getLong(0);
                // A contact already stored is skipped whole, so its name and details are not
                // refreshed even when the device data changed.
                if (contactDao.findOneByProperty(Contact.CONTACT_ID, contactId) == null) {
                    Contact contact = new Contact();
                    contact.setContactId(contactId);
                    contact.setName(cursor.getString(1));
                    // Saved before its details so that each detail saved next refers to a contact
                    // already in the store.
                    contactDao.save(contact);
                    saveDetails(contact, ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            ContactsContract.CommonDataKinds.Email.ADDRESS, ContactDetail.TYPE_EMAIL);
                    saveDetails(contact, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            ContactsContract.CommonDataKinds.Phone.NUMBER, ContactDetail.TYPE_PHONE);
                    created = true;
                }
            }
            cursor.close();
        }
        // "contactCreated" goes out only when at least one contact was new, while "refreshContact"
        // goes out on every call, even when the cursor was null.
        if (created) {
            sendEvent(new Event("contactCreated"));
        }
        sendEvent(new Event("refreshContact"));
    }

    private void saveDetails(Contact contact, Uri uri, String column, String type) {
        // Rows are filtered by the contact's device id, so one call stores every email or every
        // number of that contact; each row becomes its own detail, duplicates included.
        Cursor cursor = context.getContentResolver().query(uri, new String[] {column},
                ContactsContract.Data.CONTACT_ID + " = ?", new String[] {String.valueOf(contact.getContactId())}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContactDetail contactDetail = new ContactDetail();
                contactDetail.setContact(contact);
                contactDetail.setType(type);
                contactDetail.setValue(cursor.getString(0));
                contactDetailDao.save(contactDetail);
            }
            cursor.close();
        }
    }

    private List<ContactItem> getContactItemsFromContacts(List<Contact> contacts) {
        List<ContactItem> contactItems = new ArrayList<ContactItem>();
        for (Contact contact : contacts) {
            List<Mail> mails = new ArrayList<Mail>();
            // One link query runs per contact, so a page of 20 contacts runs 20 queries.
            for (ContactMail contactMail : contactMailDao.findByProperty("contact_id", contact)) {
                mails.add(contactMail.getMail());
            }
            ContactItem contactItem = new ContactItem(context);
            contactItem.setContact(contact);
            contactItem.setMails(mails);
            contactItems.add(contactItem);
        }
        return contactItems;
    }

    public List<ContactItem> getContactItems() {
        // The first page: offset 0, 20 contacts.
        return getContactItemsByOffsetAndLimit(0, 20);
    }

    public long getContactCount() {
        return contactDao.countAll();
    }

    public List<ContactItem> getContactItemsByOffsetAndLimit(int offset, int limit) {
        return getContactItemsFromContacts(contactDao.findByOffsetAndLimit(offset, limit));
    }

    public List<ContactItem> getContactItemsByFilter(String query) {
        // Matches by name through the DAO's like query; this call passes no offset or limit.
        return getContactItemsFromContacts(contactDao.likeProperty(Contact.NAME, query));
    }

}
