package sytazo.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import sytazo.messages.dao.AccountDao_;
import sytazo.messages.dao.AppDao_;
import sytazo.messages.dao.MailDao_;
import sytazo.messages.dao.SmsDao_;
import sytazo.messages.model.Account;
import sytazo.messages.model.App;
import sytazo.messages.model.Mail;
import sytazo.messages.model.Sms;
import sytazo.messages.model.dto.Filter;
import sytazo.messages.utils.Utils;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private Application context;
    private MailDao_ mailDao;
    private Account account;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        context = RuntimeEnvironment.getApplication();
        mailDao = MailDao_.getInstance_(context);
        account = new Account();
        account.setEmail("me@example.com");
        AccountDao_.getInstance_(context).save(account);
    }

    /**
     * The message id is derived from created, so each saved mail gets a distinct one; created also
     * serves as the identifier the assertions read.
     */
    private Mail saveMail(Account account, String type, String state, String from, String toAlias, long created) {
        Mail mail = new Mail();
        mail.setMessageId("<" + created + "@example.com>");
        mail.setAccount(account);
        mail.setType(type);
        mail.setState(state);
        mail.setFrom(from);
        mail.setToAlias(toAlias);
        mail.setCreated(created);
        return mailDao.save(mail);
    }

    /**
     * Returns the created values of the first page of 20, newest first, so each check compares a
     * short list of ids.
     */
    private List<Long> find(Filter filter) {
        List<Long> created = new ArrayList<Long>();
        for (Mail mail : mailDao.findByOffsetAndLimitAndFilter(0, 20, filter)) {
            created.add(mail.getCreated());
        }
        return created;
    }

    @Test
    public void filterCountsItsClauses() {
        Account other = new Account();
        AccountDao_.getInstance_(context).save(other);
        saveMail(account, "incoming", "read", "ann@example.com", "Me", 1);
        saveMail(account, "incoming", "unread", "bob@example.com", "Me", 2);
        saveMail(account, "outgoing", "read", "me@example.com", "Ann", 3);
        saveMail(other, "incoming", "unread", "ann@example.com", "Other", 4);

        Filter filter = new Filter();
        // An empty filter matches all four mails across both accounts.
        assertEquals("no clause", "[4, 3, 2, 1]", find(filter).toString());
        filter.setIncoming(true);
        filter.setOutgoing(true);
        filter.setQuery("ann");
        // Selecting both directions restricts nothing, and a query with no field to search in is
        // ignored, so all four still match.
        assertEquals("both directions and a text without a field", "[4, 3, 2, 1]", find(filter).toString());
        filter.setAccount(account);
        // Restricting to the account drops mail 4, which belongs to the other account.
        assertEquals("one clause", "[3, 2, 1]", find(filter).toString());
        filter.setOutgoing(false);
        filter.setUnread(true);
        // Incoming plus unread within the account leaves only mail 2.
        assertEquals("two clauses", "[2]", find(filter).toString());
        filter.setUnread(false);
        filter.setFrom(true);
        filter.setTo(true);
        // "ann" searched in sender and to alias, incoming only: mail 1 matches by sender, while
        // mail 2 (bob, alias Me) does not.
        assertEquals("a text in two fields", "[1]", find(filter).toString());
        filter.setIncoming(false);
        // With no direction selected, mail 3 matches too through its to alias "Ann", so the text
        // match ignores case.
        assertEquals("account and text", "[3, 1]", find(filter).toString());
    }

    @Test
    public void formMessageReadsAddressesNamesDateStateAndAttachments() throws Exception {
        // The message is built in memory from an empty-Properties Session; no server is involved.
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setFrom(new InternetAddress("ann@example.com", "Ann Lee"));
        message.setRecipients(Message.RecipientType.TO, "me@example.com, Bob <bob@example.com>");
        message.setRecipients(Message.RecipientType.CC, "carl@example.com");
        message.setSubject("Hello");
        message.setSentDate(new Date(1000000000000L));
        MimeBodyPart text = new MimeBodyPart();
        text.setText("text");
        MimeBodyPart file = new MimeBodyPart();
        file.setText("file");
        file.setFileName("a.txt");
        file.setDisposition(MimeBodyPart.ATTACHMENT);
        message.setContent(new MimeMultipart(text, file));
        message.setFlag(Flags.Flag.SEEN, true);
        // saveChanges makes JavaMail set the Message-ID header that the first assertion reads.
        message.saveChanges();

        Mail mail = Mail.formMessage(message);
        assertEquals(message.getMessageID(), mail.getMessageId());
        // getTo joins only the To addresses with ";" and drops names, while getEmails lists the
        // sender, the To addresses and then CC.
        assertEquals("me@example.com;bob@example.com", mail.getTo());
        assertEquals("Ann Lee", mail.getFirstAliasOrEmailFrom());
        assertEquals("[ann@example.com, me@example.com, bob@example.com, carl@example.com]", mail.getEmails().toString());
        assertEquals(1000000000000L, (long) mail.getCreated());
        // Only the part with attachment disposition counts, giving 1.
        assertEquals(1, mail.getAttachments());
        assertTrue(mail.isIncoming() && mail.isRead());
        mail.setAccount(account);
        assertEquals(R.string.to, mail.getWhoResourceId());

        message.setFlag(Flags.Flag.SEEN, false);
        message.setFrom(new InternetAddress("bob@example.com"));
        // With no personal name the sender's address is used as the alias.
        assertEquals("bob@example.com", Mail.formMessage(message).getFirstAliasOrEmailFrom());
        assertTrue(Mail.formMessage(message).isUnread());
        message.setHeader("From", "<<not an address");
        // An unparsable From header makes formMessage return null instead of throwing.
        assertNull(Mail.formMessage(message));
    }

    @Test
    public void isTimeRemembersTheLastRunPerKey() {
        // The first call for a key returns true and a second within 60000 ms false; another key is
        // tracked separately, and an interval of 0 counts as elapsed.
        assertTrue(Utils.isTime(context, "job", 60000));
        assertFalse(Utils.isTime(context, "job", 60000));
        assertTrue(Utils.isTime(context, "other", 60000));
        assertTrue(Utils.isTime(context, "job", 0));
    }

    @Test
    public void fixLinksMakesAnchorsOnce() {
        String html = Utils.fixLinks("see http://example.com/a\nor www.example.com");
        assertEquals("see <a href=\"http://example.com/a\">http://example.com/a</a><br/>"
                + "or <a href=\"http://www.example.com\">www.example.com</a>", html);
        assertEquals(html, Utils.fixLinks(html));
    }

    @Test
    public void accountProtocolAndPortFollowPositionAndSsl() {
        Account form = new Account();
        // Position 0 with default security gives imap on port 143; with SSL the same position
        // gives imaps on 993.
        form.setProtocol(context, 0);
        form.setPort(context, 0);
        assertEquals("imap/143/0", form.getProtocol() + "/" + form.getPort() + "/" + form.getProtocolPosition(context));
        form.setSecurity(Account.SECURITY_SSL);
        form.setProtocol(context, 0);
        form.setPort(context, 0);
        assertEquals("imaps/993/0", form.getProtocol() + "/" + form.getPort() + "/" + form.getProtocolPosition(context));
        // With SSL set, the plain name imap has no position, so -1.
        form.setProtocol("imap");
        assertEquals(-1, form.getProtocolPosition(context));
    }

    @Test
    public void examplePropertiesEndingInIdReadTheForeignField() {
        Account other = new Account();
        AccountDao_.getInstance_(context).save(other);
        saveMail(account, "incoming", "unread", "a@example.com", null, 1);
        saveMail(other, "incoming", "unread", "b@example.com", null, 2);
        Mail template = new Mail();
        // The template sets account and type; only the property names passed to each call are
        // compared.
        template.setAccount(other);
        template.setType("incoming");

        // "account_id" is matched against the template's account, so only mail 2 of the other
        // account counts, even though both mails are incoming.
        assertEquals(1, mailDao.countByExample(template, "type", "account_id"));
        assertEquals("b@example.com", mailDao.findOneByExample(template, "account_id").getFrom());
        // Deletes only the other account's incoming mail, leaving one row.
        mailDao.deleteByExample(template, "account_id", "type");
        assertEquals(1, mailDao.countAll());
    }

    /**
     * Queries the messages provider with the given path and no projection, selection or sort.
     */
    private Cursor query(String path) {
        return context.getContentResolver().query(Uri.parse("content://sytazo.messages.provider/messages/" + path),
                null, null, null, null);
    }

    /**
     * Reads the first column of the first row, used for paths that end in /count.
     */
    private int count(String path) {
        Cursor cursor = query(path);
        cursor.moveToFirst();
        return cursor.getInt(0);
    }

    @Test
    public void providerReadsItsPathInOrder() {
        App app = new App();
        app.setAppId("com.example.reader");
        app.setAccess(App.ACCESS_GRANTED);
        AppDao_.getInstance_(context).save(app);
        // The saved app's hash is the first path segment; an unknown or denied hash makes the
        // provider return null.
        String hash = app.getHash();
        saveMail(account, "incoming", "unread", "ann@example.com", null, 1);
        saveMail(account, "outgoing", "read", "me@example.com", null, 2);
        Sms sms = new Sms();
        sms.setAddress("+15550001");
        sms.setType(Sms.TYPE_INCOMING);
        sms.setState(Sms.STATE_READ);
        sms.setCreated(3L);
        SmsDao_.getInstance_(context).save(sms);

        // With only the hash, the provider returns both mails and not the SMS.
        assertEquals("nothing after the hash is mail", 2, query(hash).getCount());
        // Segments after the hash read as account email, direction, state and a text; the first
        // column holds the sender.
        Cursor unreadFromAnn = query(hash + "/me@example.com/in/unread/ann");
        assertTrue(unreadFromAnn.moveToFirst());
        assertEquals("ann@example.com", unreadFromAnn.getString(0));
        // There is no outgoing unread mail, and only the outgoing mail is read.
        assertEquals(0, count(hash + "/mail/out/unread/count"));
        assertEquals(1, count(hash + "/mail/read/count"));
        assertEquals("an unknown account", 0, query(hash + "/nobody@example.com").getCount());
        // "5550" matches part of +15550001; the SMS is incoming, so the out query is empty.
        Cursor phone = query(hash + "/sms/in/5550");
        assertTrue(phone.moveToFirst());
        assertEquals("+15550001", phone.getString(0));
        assertEquals(0, query(hash + "/sms/out").getCount());
        assertNull("an unknown hash", query("unknown/mail"));
        app.setAccess(App.ACCESS_DENIED);
        AppDao_.getInstance_(context).save(app);
        // Denying access and saving again makes the same hash return null.
        assertNull("a revoked hash", query(hash));
    }

}
