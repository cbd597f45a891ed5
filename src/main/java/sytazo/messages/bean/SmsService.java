/*
 * Copies the device's SMS into the local store and builds view items from stored ones.
 * createSmsIfNeeded first makes sure an account with protocol "sms" exists, then walks every
 * device SMS, saves those whose message id is new, maps type and read flag to Sms constants, links
 * each to a contact whose stored number matches the address, and posts a progress event per row.
 * The listing methods page, filter or select by contact through the DAO and wrap each result in an
 * SmsItem.
 */
package sytazo.messages.bean;

import sytazo.messages.R;
import sytazo.messages.dao.AccountDao;
import sytazo.messages.dao.ContactDetailDao;
import sytazo.messages.dao.SmsDao;
import sytazo.messages.item.SmsItem;
import sytazo.messages.model.Account;
import sytazo.messages.model.Contact;
import sytazo.messages.model.ContactDetail;
import sytazo.messages.model.Sms;
import sytazo.messages.model.dto.Progress;
import sytazo.messages.model.event.Event;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import com.j256.ormlite.stmt.SelectArg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Imports the device's SMS and lists the stored ones, newest first.
 */
@EBean(scope = EBean.Scope.Singleton)
public class SmsService extends ParentService {

    private static final Uri SMS_URI = Uri.parse("content://sms");
    /**
     * Read by position below: 0 message id, 1 thread id, 2 address, 3 body, 4 date, 5 type, 6 read
     * flag; reordering this array changes every cursor read.
     */
    private static final String[] SMS_COLUMNS = {"_id", "thread_id", "address", "body", "date", "type", "read"};
    /**
     * The device's type of a received SMS; every other type was sent from the device.
     */
    private static final int TYPE_INBOX = 1;

    @Bean
    public SmsDao smsDao;

    @Bean
    public AccountDao accountDao;

    @Bean
    public ContactDetailDao contactDetailDao;

    public SmsService(Context context) {
        super(context);
    }

    /**
     * Stores every device SMS not stored yet, linked to the contact whose phone is its address.
     */
    public void createSmsIfNeeded() {
        saveSmsAccountIfNeeded();
        Cursor cursor = context.getContentResolver().query(SMS_URI, SMS_COLUMNS, null, null, null);
        if (cursor != null) {
            // The phone map is built once, before the loop, so each SMS costs one map lookup
            // instead of a detail query.
            Map<String, ContactDetail> phones = getPhonesByNumber();
            // The count covers all rows, stored or not, so progress reaches the total even when
            // every SMS was already stored.
            int size = cursor.getCount();
            while (cursor.moveToNext()) {
                long messageId = cursor.getLong(0);
                if (smsDao.findOneByProperty("messageId", messageId) == null) {
                    Sms sms = new Sms();
                    sms.setMessageId(messageId);
                    sms.setThreadId(cursor.getLong(1));
                    String address = cursor.getString(2);
                    sms.setAddress(address);
                    sms.setBody(cursor.getString(3));
                    sms.setCreated(cursor.getLong(4));
                    sms.setType(cursor.getInt(5) == TYPE_INBOX ? Sms.TYPE_INCOMING : Sms.TYPE_OUTGOING);
                    // A read value of 1 marks the SMS read; 0 or any other value gives unread.
                    sms.setState(cursor.getInt(6) == 1 ? Sms.STATE_READ : Sms.STATE_UNREAD);
                    // The address is stripped the same way as the map keys, so a number written
                    // with spaces or dashes still finds the detail; only exact matches after
                    // stripping count.
                    ContactDetail contactDetail = phones.get(PhoneNumberUtils.stripSeparators(address));
                    if (contactDetail != null) {
                        sms.setContact(contactDetail.getContact());
                    }
                    smsDao.save(sms);
                }
                // getPosition is zero-based, so 3 rows send 1/3, 2/3 and 3/3; rows already stored
                // send progress too.
                sendProgress(cursor.getPosition() + 1, size);
            }
            cursor.close();
        }
        // Posted after the cursor is closed, and also when the query returned null.
        sendEvent(new Event("refreshSms"));
    }

    /**
     * The phone details by their number without separators, each number stripped once; the first
     * detail with a number keeps it.
     */
    private Map<String, ContactDetail> getPhonesByNumber() {
        Map<String, ContactDetail> phones = new HashMap<String, ContactDetail>();
        for (ContactDetail phone : contactDetailDao.findByProperty("type", new SelectArg(ContactDetail.TYPE_PHONE))) {
            String number = PhoneNumberUtils.stripSeparators(phone.getValue());
            // A detail with a null value strips to null and is skipped; an SMS from a number
            // shared by several contacts links to one of them only.
            if (number != null && !phones.containsKey(number)) {
                phones.put(number, phone);
            }
        }
        return phones;
    }

    private void sendProgress(int progress, int max) {
        Progress value = new Progress();
        value.setProgress(progress);
        value.setMax(max);
        Event event = new Event("smsProgress");
        event.setValue(value);
        sendEvent(event);
    }

    private void saveSmsAccountIfNeeded() {
        // One account is made, keyed on protocol "sms"; its email field holds the label from
        // resources, not an address.
        if (accountDao.findOneByProperty(Account.PROTOCOL, "sms") == null) {
            Account account = new Account();
            account.setProtocol("sms");
            account.setEmail(context.getString(R.string.sms_account));
            accountDao.save(account);
        }
    }

    private List<SmsItem> getSmsItemsFromSmses(List<Sms> smses) {
        List<SmsItem> smsItems = new ArrayList<SmsItem>();
        for (Sms sms : smses) {
            SmsItem smsItem = new SmsItem(context);
            smsItem.setSms(sms);
            smsItems.add(smsItem);
        }
        return smsItems;
    }

    public List<SmsItem> getSmsItems() {
        // The first page: offset 0, limit 20.
        return getSmsItemsByOffsetAndLimit(0, 20);
    }

    public long getSmsCount() {
        return smsDao.countAll();
    }

    public List<SmsItem> getSmsItemsByOffsetAndLimit(int offset, int limit) {
        return getSmsItemsFromSmses(smsDao.findByOffsetAndLimit(offset, limit));
    }

    public List<SmsItem> getSmsItemsByFilter(String query) {
        return getSmsItemsFromSmses(smsDao.search(query));
    }

    public List<SmsItem> getSmsItemsByContact(Contact contact) {
        return getSmsItemsByContactAndOffsetAndLimit(contact, 0, 20);
    }

    public long getSmsCountByContact(Contact contact) {
        return smsDao.countByProperty(Sms.CONTACT, contact);
    }

    public List<SmsItem> getSmsItemsByContactAndOffsetAndLimit(Contact contact, int offset, int limit) {
        return getSmsItemsFromSmses(smsDao.findByContactAndOffsetAndLimit(contact, offset, limit));
    }

    public List<SmsItem> getSmsTasksItemsByContact(Contact contact) {
        return getSmsItemsFromSmses(smsDao.getSmsTasksItemsByContact(contact));
    }

}
