/*
 * Answers read-only content queries. It parses the URI path into a source and a Filter, loads
 * every matching row through the DAOs, and returns the rows, or only their number, in a
 * MatrixCursor. Mail rows come from the mail DAO's filtered query over one or every account, while
 * SMS rows are filtered here in memory. The insert, update and delete entry points all throw.
 */
package sytazo.messages.provider;

import sytazo.messages.dao.AccountDao_;
import sytazo.messages.dao.AppDao_;
import sytazo.messages.dao.MailDao_;
import sytazo.messages.dao.SmsDao_;
import sytazo.messages.model.Account;
import sytazo.messages.model.App;
import sytazo.messages.model.Mail;
import sytazo.messages.model.Sms;
import sytazo.messages.model.dto.Filter;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.j256.ormlite.stmt.SelectArg;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only access to the stored mails and SMS for apps granted access, as api.MessagesApi reads
 * them: messages/<hash>/[mail|sms|<account email>]/[in|out]/[read|unread]/[text]/[count].
 */
public class MessagesProvider extends ContentProvider {

    private static final String[] MAIL_COLUMNS = {"from", "to", "cc", "bcc", "subject", "type", "state", "body"};
    private static final String[] SMS_COLUMNS = {"address", "body", "type", "state"};
    private static final String[] COUNT_COLUMNS = {"count"};

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Null unless the hash is an app's that has access.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        // The second segment is the caller's app hash; a missing hash, or one without access, gets
        // null rather than an empty cursor.
        if (segments.size() < 2 || !hasAccess(segments.get(1))) {
            return null;
        }
        // With no third segment, the source defaults to every account's mail.
        String source = segments.size() > 2 ? segments.get(2) : "mail";
        Filter filter = new Filter();
        int index = 3;
        // The optional segments are read in a fixed order: direction, then read state, then text,
        // then count. Each is consumed only if it matches, so .../sms/unread/12/count counts
        // unread SMS whose address contains 12.
        if (index < segments.size() && ("in".equals(segments.get(index)) || "out".equals(segments.get(index)))) {
            filter.setIncoming("in".equals(segments.get(index)));
            filter.setOutgoing("out".equals(segments.get(index)));
            index++;
        }
        if (index < segments.size() && ("read".equals(segments.get(index)) || "unread".equals(segments.get(index)))) {
            filter.setRead("read".equals(segments.get(index)));
            filter.setUnread("unread".equals(segments.get(index)));
            index++;
        }
        // Any segment that is not count is taken as the text, even a misplaced option: in
        // .../mail/read/in, read is consumed and "in" becomes the query.
        if (index < segments.size() && !"count".equals(segments.get(index))) {
            filter.setQuery(segments.get(index));
            index++;
        }
        // A count segment is honoured only right after the options; anything after it, or a second
        // unknown segment, is ignored.
        boolean count = index < segments.size() && "count".equals(segments.get(index));
        // All rows are loaded even for a count, so counting costs as much as listing.
        List<Object[]> rows = "sms".equals(source) ? getSmsRows(filter) : getMailRows(source, filter);
        if (count) {
            MatrixCursor cursor = new MatrixCursor(COUNT_COLUMNS);
            cursor.addRow(new Object[] {rows.size()});
            return cursor;
        }
        MatrixCursor cursor = new MatrixCursor("sms".equals(source) ? SMS_COLUMNS : MAIL_COLUMNS);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    private boolean hasAccess(String hash) {
        // The hash is passed as a bound argument; an unknown hash gives no access.
        App app = AppDao_.getInstance_(getContext()).findOneByProperty(App.HASH, new SelectArg(hash));
        return app != null && app.hasAccess();
    }

    /**
     * The source is "mail" for every account, else an account's email; the text is looked for in
     * every address and name.
     */
    private List<Object[]> getMailRows(String source, Filter filter) {
        List<Object[]> rows = new ArrayList<Object[]>();
        if (!"mail".equals(source)) {
            Account account = AccountDao_.getInstance_(getContext()).findOneByProperty(Account.EMAIL, new SelectArg(source));
            if (account == null) {
                // An email that matches no account yields no rows, not all mail.
                return rows;
            }
            filter.setAccount(account);
        }
        // All four field flags are set, so the DAO applies any query text to from, to, cc and bcc
        // alike.
        filter.setFrom(true);
        filter.setTo(true);
        filter.setCc(true);
        filter.setBcc(true);
        // Offset 0 with Integer.MAX_VALUE as the limit asks for every matching mail in one list.
        for (Mail mail : MailDao_.getInstance_(getContext()).findByOffsetAndLimitAndFilter(0, Integer.MAX_VALUE, filter)) {
            rows.add(new Object[] {mail.getFrom(), mail.getTo(), mail.getCc(), mail.getBcc(), mail.getSubject(),
                    mail.getType(), mail.getState(), mail.getBody()});
        }
        return rows;
    }

    /**
     * The text is a part of the SMS's address.
     */
    private List<Object[]> getSmsRows(Filter filter) {
        List<Object[]> rows = new ArrayList<Object[]>();
        // Every SMS is read, ordered by created, and then filtered one by one here.
        for (Sms sms : SmsDao_.getInstance_(getContext()).findOrederedAll("created", false)) {
            // A row is skipped if it fails any chosen condition. The text test is a case-sensitive
            // substring of the address, so an SMS with no address never matches a text.
            if ((filter.isIncoming() && !Sms.TYPE_INCOMING.equals(sms.getType()))
                    || (filter.isOutgoing() && !Sms.TYPE_OUTGOING.equals(sms.getType()))
                    || (filter.isRead() && !Sms.STATE_READ.equals(sms.getState()))
                    || (filter.isUnread() && !Sms.STATE_UNREAD.equals(sms.getState()))
                    || (filter.getQuery() != null && (sms.getAddress() == null || !sms.getAddress().contains(filter.getQuery())))) {
                continue;
            }
            rows.add(new Object[] {sms.getAddress(), sms.getBody(), sms.getType(), sms.getState()});
        }
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

}
