/*
 * Reads mails, SMS messages and counts from a content provider under BASE_PATH. Every query builds
 * a content URI from the per-instance hash plus path segments, then queries it through the
 * context's ContentResolver. The cursor helpers turn rows into Mail or Sms objects, or read a
 * single count, and close the cursor. A null cursor yields an empty list or zero, and a row that
 * throws while being read is skipped.
 */
package sytazo.messages.api;

import sytazo.messages.api.model.Account;
import sytazo.messages.api.model.Mail;
import sytazo.messages.api.model.MailCriteria;
import sytazo.messages.api.model.Sms;
import sytazo.messages.api.model.SmsCriteria;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class MessagesApi implements Api {

    private static final String BASE_PATH = "content://sytazo.messages.provider/messages/";
    private Context context;
    /**
     * Second path segment of every URI, directly after BASE_PATH.
     */
    private String hash;

    public MessagesApi(Context context, String hash) {
        this.context = context;
        this.hash = hash;
    }

    @Override
    public List<Mail> getMails() {
        // No trailing slash here, while the null-criteria form of getUriFromCriteria ends in
        // "/mail/".
        Uri uri = Uri.parse(BASE_PATH + hash + "/mail");
        Cursor cursor = getCursor(uri);
        List<Mail> mails = getMailsFromCursor(cursor);
        return mails;
    }

    @Override
    public long getMailsCount() {
        Uri uri = Uri.parse(BASE_PATH + hash + "/mail/count");
        Cursor cursor = getCursor(uri);
        return getCountFromCursor(cursor);
    }

    /**
     * Returns the first column of the first row as an int, which the count methods widen to long.
     * A null or empty cursor gives 0. The cursor is closed whenever it is non-null.
     */
    private int getCountFromCursor(Cursor cursor) {
        int result = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
            cursor.close();
        }
        return result;
    }

    @Override
    public List<Mail> getMails(MailCriteria mailCriteria) {
        Uri uri = getUriFromCriteria(mailCriteria, false);
        // Queries the resolver directly instead of through getCursor; getUriFromCriteria never
        // returns null, so the result is the same.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        List<Mail> mails = getMailsFromCursor(cursor);
        return mails;
    }

    /**
     * The path segments are appended in a fixed order: the account email or "mail", then in/out,
     * then read/unread, then the query, then count. For example, an incoming unread count with no
     * account gives BASE_PATH + hash + "/mail/in/unread/count/". Null criteria gives BASE_PATH +
     * hash + "/mail/", or "/mail/count/" for the count.
     */
    private Uri getUriFromCriteria(MailCriteria criteria, boolean count) {
        String basePath = BASE_PATH + hash;
        Uri uri = Uri.parse(basePath + "/mail");
        StringBuilder builder = new StringBuilder();
        builder.append(basePath + "/");
        if (criteria != null) {
            if (criteria.hasAccount()) {
                String email = criteria.getAccount().getEmail();
                builder.append(email + "/");
            } else {
                builder.append("mail/");
            }
            if (criteria.isIncoming()) {
                builder.append("in/");
            } else if (criteria.isOutgoing()) {
                builder.append("out/");
            }
            if (criteria.isRead()) {
                builder.append("read/");
            } else if (criteria.isUnread()) {
                builder.append("unread/");
            }
            if (criteria.hasQuery()) {
                String query = criteria.getQuery();
                builder.append(query + "/");
            }
            if (count) {
                builder.append("count/");
            }
        } else {
            builder.append(count ? "mail/count/" : "mail/");
        }
        if (builder.length() > 0) {
            uri = Uri.parse(builder.toString());
        }
        return uri;
    }

    /**
     * Same order as for mail, rooted at "/sms/": direction, read state, phone, then count. For
     * example, outgoing with a phone and count gives ".../sms/out/<phone>/count/". Null criteria
     * gives BASE_PATH + hash + "/sms/", or "/sms/count/" for the count.
     */
    private Uri getUriFromCriteria(SmsCriteria criteria, boolean count) {
        String basePath = BASE_PATH + hash;
        Uri uri = Uri.parse(basePath + "/sms");
        // The SMS path always starts at "/sms/", unlike mail, where an account email replaces the
        // "mail" segment.
        StringBuilder builder = new StringBuilder(basePath + "/sms/");
        if (criteria != null) {
            if (criteria.isIncoming()) {
                builder.append("in/");
            } else if (criteria.isOutgoing()) {
                builder.append("out/");
            }
            if (criteria.isRead()) {
                builder.append("read/");
            } else if (criteria.isUnread()) {
                builder.append("unread/");
            }
            if (criteria.hasPhone()) {
                String phone = criteria.getPhone();
                builder.append(phone + "/");
            }
            if (count) {
                builder.append("count/");
            }
        } else if (count) {
            builder.append("count/");
        }
        if (builder.length() > 0) {
            uri = Uri.parse(builder.toString());
        }
        return uri;
    }

    @Override
    public long getMailsCount(MailCriteria criteria) {
        // With count set, the URI ends in "count/" and the provider is expected to return the
        // number in the first column of the first row.
        Uri uri = getUriFromCriteria(criteria, true);
        Cursor cursor = getCursor(uri);
        long count = getCountFromCursor(cursor);
        return count;
    }

    @Override
    public List<Mail> getMailsByAccount(Account account) {
        List<Mail> mails = new ArrayList<Mail>();
        if (account != null) {
            // The email sits directly after the hash with no "mail" segment, matching the criteria
            // form when an account is set.
            Uri uri = Uri.parse(BASE_PATH + hash + "/" + account.getEmail());
            Cursor cursor = getCursor(uri);
            mails = getMailsFromCursor(cursor);
        }
        return mails;
    }

    @Override
    public List<Mail> getMailsByEmail(String email) {
        List<Mail> mails = new ArrayList<Mail>();
        // Here the email comes after a "mail" segment, so this path differs from the one
        // getMailsByAccount builds.
        Uri uri = Uri.parse(BASE_PATH + hash + "/mail/" + email);
        Cursor cursor = getCursor(uri);
        mails = getMailsFromCursor(cursor);
        return mails;
    }

    @Override
    public List<Sms> getSmses() {
        List<Sms> smses = new ArrayList<Sms>();
        Uri uri = Uri.parse(BASE_PATH + hash + "/sms");
        Cursor cursor = getCursor(uri);
        smses = getSmsesFromCursor(cursor);
        return smses;
    }

    private List<Sms> getSmsesFromCursor(Cursor cursor) {
        List<Sms> smses = new ArrayList<Sms>();
        if (cursor != null) {
            // moveToNext starts before the first row, so every row is visited; the cursor is
            // closed once iteration ends.
            while (cursor.moveToNext()) {
                Sms sms = getSmsFromCursor(cursor);
                // Rows that failed to read are dropped, as for mails.
                if (sms != null) {
                    smses.add(sms);
                }
            }
            cursor.close();
        }
        return smses;
    }

    private Sms getSmsFromCursor(Cursor cursor) {
        Sms sms = null;
        try {
            // Columns are read as address in 0, body in 1, type in 2 and state in 3, which is not
            // the order of the setters below.
            String address = cursor.getString(0);
            String type = cursor.getString(2);
            String state = cursor.getString(3);
            String body = cursor.getString(1);
            sms = new Sms();
            sms.setAddress(address);
            sms.setType(type);
            sms.setState(state);
            sms.setBody(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sms;
    }

    @Override
    public List<Sms> getSmses(SmsCriteria smsCriteria) {
        Uri uri = getUriFromCriteria(smsCriteria, false);
        Cursor cursor = getCursor(uri);
        List<Sms> smses = getSmsesFromCursor(cursor);
        return smses;
    }

    @Override
    public List<Sms> getSmsesByPhone(String phone) {
        List<Sms> smses = new ArrayList<Sms>();
        Uri uri = Uri.parse(BASE_PATH + hash + "/sms/" + phone);
        Cursor cursor = getCursor(uri);
        smses = getSmsesFromCursor(cursor);
        return smses;
    }

    @Override
    public long getSmsesCount() {
        Uri uri = Uri.parse(BASE_PATH + hash + "/sms/count");
        Cursor cursor = getCursor(uri);
        long count = getCountFromCursor(cursor);
        return count;
    }

    @Override
    public long getSmsesCount(SmsCriteria criteria) {
        Uri uri = getUriFromCriteria(criteria, true);
        Cursor cursor = getCursor(uri);
        long count = getCountFromCursor(cursor);
        return count;
    }

    private List<Mail> getMailsFromCursor(Cursor cursor) {
        List<Mail> mails = new ArrayList<Mail>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Mail mail = getMailFromCursor(cursor);
                if (mail != null) {
                    mails.add(mail);
                }
            }
            cursor.close();
        }
        return mails;
    }

    private Mail getMailFromCursor(Cursor cursor) {
        Mail mail = null;
        try {
            // Expects at least eight columns in this order: from, to, cc, bcc, subject, type,
            // state, body. A missing column throws, so the row becomes null and is dropped.
            String from = cursor.getString(0);
            String to = cursor.getString(1);
            String cc = cursor.getString(2);
            String bcc = cursor.getString(3);
            String subject = cursor.getString(4);
            String type = cursor.getString(5);
            String state = cursor.getString(6);
            String body = cursor.getString(7);
            mail = new Mail();
            mail.setFrom(from);
            mail.setTo(to);
            mail.setCc(cc);
            mail.setBcc(bcc);
            mail.setSubject(subject);
            mail.setType(type);
            mail.setState(state);
            mail.setBody(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mail;
    }

    private Cursor getCursor(Uri uri) {
        Cursor cursor = null;
        // A null uri skips the query and returns null, which every cursor reader treats as no
        // rows.
        if (uri != null) {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
        }
        return cursor;
    }

}
