/*
 * Syncs mail envelopes from a javax.mail Store into the local database, then serves pages of
 * stored mail as MailItem lists. Each per-account sync first clears the account's error and saves
 * it. It then opens a fresh connected Store and searches the INBOX and Sent folders with sent-date
 * and SEEN-flag terms. Matching messages are turned into Mail rows and linked to contacts by
 * address. On failure the account gets ERROR_GENERAL, and refresh events always follow. Downloads
 * reopen the Store, locate one message by its Message-ID and extract body, attachment names or
 * attachment files, closing the Store in finally.
 */
package sytazo.messages.bean;

import sytazo.messages.dao.ContactDetailDao;
import sytazo.messages.dao.ContactMailDao;
import sytazo.messages.dao.MailDao;
import sytazo.messages.item.MailItem;
import sytazo.messages.model.Account;
import sytazo.messages.model.Contact;
import sytazo.messages.model.ContactDetail;
import sytazo.messages.model.ContactMail;
import sytazo.messages.model.Mail;
import sytazo.messages.model.dto.Filter;
import sytazo.messages.model.dto.Progress;
import sytazo.messages.model.event.Event;
import sytazo.messages.utils.Utils;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import hugo.weaving.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeBodyPart;
import javax.mail.search.AndTerm;
import javax.mail.search.ComparisonTerm;
import javax.mail.search.FlagTerm;
import javax.mail.search.MessageIDTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SentDateTerm;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class MailService extends ParentService {

    private static final String TAG = MailService.class.getSimpleName();

    @Bean
    public MailDao mailDao;

    @Bean
    public AccountService accountService;

    @Bean
    public ContactMailDao contactMailDao;

    @Bean
    public ContactDetailDao contactDetailDao;

    public MailService(Context context) {
        super(context);
    }

    /**
     * Rebuilds everything: contact-mail links are wiped, then each account's stored mails are
     * deleted and a full sync is queued. With an emptied table the "after newest" search uses
     * Date(0), so every message is fetched again.
     */
    @Background
    public void recreateMailEnvelopesForAllAccounts() {
        final List<Account> accounts = accountService.getAccounts();
        // This runs before the account check, so links are cleared even when there are no
        // accounts.
        contactMailDao.deleteAll();
        if (Utils.isNotEmpty(accounts)) {
            for (final Account account : accounts) {
                mailDao.deleteByProperty("account_id", account);
                // The call goes through the generated subclass, so it is queued on the serial
                // "createMailEnvelopesSinceLastPollForAccount" executor rather than run inline;
                // each deletion finishes before its sync is queued.
                createMailEnvelopesSinceLastPollForAccount(account);
            }
        }
    }

    /**
     * Incremental variant of the rebuild above: nothing is deleted, and each account's sync only
     * adds mail outside the stored date range.
     */
    @Background
    public void createMailsSinceLastPollForAllAccounts() {
        final List<Account> accounts = accountService.getAccounts();
        if (Utils.isNotEmpty(accounts)) {
            for (final Account account : accounts) {
                createMailEnvelopesSinceLastPollForAccount(account);
            }
        }
    }

    @Background
    public void updateUnreadMailsForAllAccounts() {
        final List<Account> accounts = accountService.getAccounts();
        if (Utils.isNotEmpty(accounts)) {
            for (final Account account : accounts) {
                updateUnreadMailsForAccount(account);
            }
        }
    }

    /**
     * Serial execution means updates for several accounts run one after another, never
     * overlapping. Refresh events are sent after success and failure alike, but nothing happens
     * for an account that no longer exists.
     */
    @Background(serial = "updateUnreadMailsForAccount")
    public void updateUnreadMailsForAccount(Account account) {
        Log.d(TAG, account.toString());
        final boolean exists = accountService.isExistingAccount(account);
        if (exists) {
            // The error flag is cleared before connecting, so a failure from an earlier run does
            // not stay visible after this run succeeds.
            freshStart(account);
            Store store = null;
            try {
                store = getOpenedStore(account);
                // Order matters: server-side unread messages are stored or marked unread first,
                // then every locally unread mail is checked against the server, so mail just saved
                // here is checked in the same pass.
                doUpdateUnreadMailsForAccountFromServer(account, store);
                doUpdateUnreadMailsForAccount(account, store);
            } catch (final Exception e) {
                e.printStackTrace();
                processException(account);
            } finally {
                close(store);
            }
            sendRefresh("refreshAccount");
            sendRefresh("refreshMail");
        }
    }

    /**
     * Reconciles local unread incoming mail with INBOX by searching, for each one, for its
     * Message-ID combined with "not SEEN". Missing INBOX leaves every local state unchanged. The
     * search exception propagates, so the caller records the account error.
     */
    private void doUpdateUnreadMailsForAccount(Account account, Store store)
            throws Exception {
        final Mail template = new Mail();
        template.setType("incoming");
        template.setState("unread");
        template.setAccount(account);
        final List<Mail> mails = mailDao.findByExample(template, "type", "state",
                "account_id");
        final Folder inbox = getFolder(store, "INBOX");
        if (inbox != null) {
            inbox.open(Folder.READ_ONLY);
            for (final Mail mail : mails) {
                final String messageId = mail.getMessageId();
                final MessageIDTerm messageIDTerm = new MessageIDTerm(messageId);
                final FlagTerm flagTerm = getFlagTerm();
                // An empty result means the message is no longer unread or no longer in INBOX, so
                // the local copy becomes read. A failed search ends the update as failed instead.
                final List<Message> messages = getMessages(inbox, (new AndTerm(messageIDTerm, flagTerm)));
                if (Utils.isEmpty(messages)) {
                    mail.setState("read");
                    mailDao.save(mail);
                }
            }
            inbox.close(true);
        }
    }

    /**
     * Fetches every INBOX message without the SEEN flag, with no date bound and no progress
     * events. New ones are stored as unread incoming mail, and stored ones get their state set to
     * unread by saveMailIfNeeded.
     */
    private void doUpdateUnreadMailsForAccountFromServer(Account account, Store store)
            throws Exception {
        final Mail template = new Mail();
        template.setType("incoming");
        template.setAccount(account);
        template.setState("unread");
        createMailEnvelopes(getFolder(store, "INBOX"), getStateCriteria(template), template, false);
    }

    /**
     * Replaces an envelope with the full downloaded message. When a row with the same messageId
     * exists, its id is reused so save updates that row, and the taskId is taken from the
     * argument, not from the stored row. A failed download saves nothing and sends no event, but
     * still stops the progress indicator.
     */
    @DebugLog
    @Background
    public void downloadMail(Mail mail) {
        startProgress();
        final Mail result = doDownloadMail(mail);
        if (result != null) {
            final String messageId = result.getMessageId();
            final Mail existingMail = mailDao.findOneByProperty("messageId", messageId);
            if (existingMail != null) {
                final Long id = existingMail.getId();
                result.setId(id);
                final Long taskId = mail.getTaskId();
                result.setTaskId(taskId);
            }
            mailDao.save(result);
            final Event event = new Event("refreshMail");
            event.setValue(result);
            sendEvent(event);
        }
        stopProgress();
    }

    @DebugLog
    @Background
    public void downloadAttachments(Mail mail) {
        startProgress();
        if (mail != null) {
            final Account account = mail.getAccount();
            if (account != null) {
                Store store = null;
                try {
                    store = getOpenedStore(account);
                    final Folder folder;
                    if (mail.isIncoming()) {
                        folder = getFolder(store, "INBOX");
                    } else {
                        folder = getFolder(store, "Sent");
                    }
                    final SearchTerm searchTerm = new MessageIDTerm(mail.getMessageId());
                    if (folder != null) {
                        folder.open(Folder.READ_ONLY);
                        final List<Message> messages = getMessages(folder, searchTerm);
                        if (Utils.isNotEmpty(messages) && messages.size() == 1) {
                            final Message message = messages.get(0);
                            downloadAttachments(message);
                        }
                        folder.close(true);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                } finally {
                    close(store);
                }
            } else {
                Log.w(TAG, "Account " + mail);
            }
        } else {
            Log.w(TAG, "Mail " + mail);
        }
        stopProgress();
    }

    /**
     * Only the direct children of a top-level multipart are examined; attachments inside nested
     * multiparts are not reached. Any exception, including a failed MimeBodyPart cast, is printed
     * and ends the loop, so later parts are skipped.
     */
    @DebugLog
    private void downloadAttachments(Part part) {
        try {
            if (part.isMimeType("multipart/*")) {
                final Multipart multiPart = (Multipart) part.getContent();
                final int numberOfParts = multiPart.getCount();
                for (int partCount = 0; partCount < numberOfParts; partCount++) {
                    final MimeBodyPart bodyPart = (MimeBodyPart) multiPart.getBodyPart(partCount);
                    final String fileName = bodyPart.getFileName();
                    if (Part.ATTACHMENT.equalsIgnoreCase(bodyPart.getDisposition())) {
                        if (Utils.isNotEmpty(fileName) && isPlainFileName(fileName)) {
                            bodyPart.saveFile(Utils.getFullFile(context, fileName));
                        }
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts a name only if it has no directory component. Example: "report.pdf" equals its own
     * getName(), so it passes. "../x" has getName() "x", so it fails. "." and ".." are rejected
     * separately because getName() returns them unchanged.
     */
    private boolean isPlainFileName(String fileName) {
        return fileName.equals(new File(fileName).getName())
                && !".".equals(fileName) && !"..".equals(fileName);
    }

    /**
     * Returns null when the mail or its account is null, the folder is not found, the Message-ID
     * matches anything but exactly one message, or any step throws. Otherwise it returns a new
     * Mail built from the server message with the account, body and attachment names filled in.
     */
    @DebugLog
    private Mail doDownloadMail(Mail mail) {
        Mail result = null;
        if (mail != null) {
            final Account account = mail.getAccount();
            if (account != null) {
                Store store = null;
                try {
                    store = getOpenedStore(account);
                    final Folder folder;
                    if (mail.isIncoming()) {
                        folder = getFolder(store, "INBOX");
                    } else {
                        folder = getFolder(store, "Sent");
                    }
                    final SearchTerm searchTerm = new MessageIDTerm(mail.getMessageId());
                    if (folder != null) {
                        folder.open(Folder.READ_ONLY);
                        final List<Message> messages = getMessages(folder, searchTerm);
                        if (Utils.isNotEmpty(messages) && messages.size() == 1) {
                            final Message message = messages.get(0);
                            result = Mail.formMessage(message);
                            result.setAccount(account);
                            downloadBodyParts(result, message);
                        }
                        folder.close(true);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                } finally {
                    close(store);
                }
            } else {
                Log.w(TAG, "Account " + mail);
            }
        } else {
            Log.w(TAG, "Mail " + mail);
        }
        return result;
    }

    /**
     * Fills the body text and the attachment-name list; null arguments leave the mail untouched.
     */
    @DebugLog
    private void downloadBodyParts(Mail mail, Part part) {
        if (mail != null && part != null) {
            final String body = getBody(part);
            mail.setBody(body);
            final ArrayList<String> files = getFiles(part);
            mail.setFiles(files);
        }
    }

    /**
     * Collects attachment file names from the top-level multipart children without filtering or
     * de-duplicating. It returns an empty list for a null part, a non-multipart message, or an
     * error.
     */
    @DebugLog
    private ArrayList<String> getFiles(Part part) {
        final ArrayList<String> files = new ArrayList<String>();
        if (part != null) {
            try {
                if (part.isMimeType("multipart/*")) {
                    final Multipart multipart = (Multipart) part.getContent();
                    final int count = multipart.getCount();
                    for (int i = 0; i < count; i++) {
                        final BodyPart bodyPart = multipart.getBodyPart(i);
                        final String fileName = bodyPart.getFileName();
                        if (Part.ATTACHMENT.equalsIgnoreCase(bodyPart.getDisposition())) {
                            if (Utils.isNotEmpty(fileName)) {
                                files.add(fileName);
                            }
                        }
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return files;
    }

    @DebugLog
    public String getBody(Part part) {
        try {
            if (part != null) {
                String content;
                if (part.isMimeType("text/*")) {
                    content = (String) part.getContent();
                    if (part.isMimeType("text/plain")) {
                        content = Utils.fixLinks(content);
                    }
                    return content;
                } else if (part.isMimeType("multipart/alternative")) {
                    final Multipart multipart = (Multipart) part.getContent();
                    String text = null;
                    // Children are read in order. Any subtype other than text/plain or text/html
                    // returns its result at once, null included, so HTML in a later child is never
                    // reached.
                    for (int i = 0; i < multipart.getCount(); i++) {
                        final Part bodyPart = multipart.getBodyPart(i);
                        if (bodyPart.isMimeType("text/plain")) {
                            if (text == null) {
                                text = getBody(bodyPart);
                            }
                            text = Utils.fixLinks(text);
                            continue;
                        } else if (bodyPart.isMimeType("text/html")) {
                            content = getBody(bodyPart);
                            if (content != null) {
                                return content;
                            }
                        } else {
                            return getBody(bodyPart);
                        }
                    }
                    return text;
                } else if (part.isMimeType("multipart/*")) {
                    final Multipart mp = (Multipart) part.getContent();
                    for (int i = 0; i < mp.getCount(); i++) {
                        content = getBody(mp.getBodyPart(i));
                        if (content != null) {
                            return content;
                        }
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @DebugLog
    private void appendBody(StringBuilder stringBuilder, String body) {
        if (Utils.isNotEmpty(body)) {
            appendLine(stringBuilder);
            stringBuilder.append(body);
        }
    }

    @DebugLog
    private void appendLine(StringBuilder stringBuilder) {
        if (stringBuilder.length() > 0) {
            stringBuilder.append("\n");
        }
    }

    /**
     * Serial executor shared by all accounts, so syncs never overlap. The existence check skips
     * accounts deleted since the call was queued.
     */
    @Background(serial = "createMailEnvelopesSinceLastPollForAccount")
    public void createMailEnvelopesSinceLastPollForAccount(final Account account) {
        Log.d(TAG, account.toString());
        final boolean exists = accountService.isExistingAccount(account);
        if (exists) {
            freshStart(account);
            Store store = null;
            try {
                store = getOpenedStore(account);
                doCreateMailEnvelopesSinceLastPollForAccount(account, store);
            } catch (final Exception e) {
                e.printStackTrace();
                processException(account);
            } finally {
                close(store);
            }
            sendRefresh("refreshAccount");
            sendRefresh("refreshMail");
        }
    }

    @DebugLog
    private void processException(Account account) {
        if (accountService.isExistingAccount(account)) {
            // Marks the last sync as failed. It is only saved while the account still exists, so
            // a deleted account is not written back.
            account.setError(Account.ERROR_GENERAL);
            accountService.save(account);
        }
    }

    @DebugLog
    private void freshStart(Account account) {
        account.setError(Account.NO_ERROR);
        accountService.save(account);
        sendRefresh("refreshAccount");
    }

    /**
     * Runs six searches in three pairs: incoming read mail in INBOX, incoming unread mail in
     * INBOX, and outgoing read mail in Sent. Each pair fetches mail sent after the newest and
     * before the oldest stored row of that type and state. The template is mutated between calls,
     * and both the database bounds and the stored fields come from its current type and state, so
     * the order of the setters matters. Example: with no stored rows, the first search of a pair
     * covers everything after Date(0), and the second matches nothing.
     */
    private void doCreateMailEnvelopesSinceLastPollForAccount(Account account, Store store) throws Exception {
        final Mail template = new Mail();
        template.setType("incoming");
        template.setState("read");
        template.setAccount(account);
        createMailEnvelopes(getFolder(store, "INBOX"), getLastCriterie(template), template);
        createMailEnvelopes(getFolder(store, "INBOX"), getFirstCriteria(template), template);
        template.setState("unread");
        createMailEnvelopes(getFolder(store, "INBOX"), getLastCriterie(template), template);
        createMailEnvelopes(getFolder(store, "INBOX"), getFirstCriteria(template), template);
        template.setType("outgoing");
        template.setState("read");
        createMailEnvelopes(getFolder(store, "Sent"), getLastCriterie(template), template);
        createMailEnvelopes(getFolder(store, "Sent"), getFirstCriteria(template), template);
    }

    @DebugLog
    private SearchTerm getFirstCriteria(Mail template) {
        final List<SearchTerm> searchTerms = new ArrayList<SearchTerm>();
        final SearchTerm firstSearchTerm = getFirstSearchTerm(template);
        searchTerms.add(firstSearchTerm);
        final FlagTerm stateCriteria = getStateCriteria(template);
        searchTerms.add(stateCriteria);
        final AndTerm finalTerm = getAndTerm(searchTerms);
        return finalTerm;
    }

    @DebugLog
    private AndTerm getAndTerm(List<SearchTerm> searchTerms) {
        final SearchTerm[] termsArray = new SearchTerm[searchTerms.size()];
        final SearchTerm[] finalTermsArray = searchTerms.toArray(termsArray);
        return new AndTerm(finalTermsArray);
    }

    @DebugLog
    private SearchTerm getLastCriterie(Mail template) {
        final List<SearchTerm> searchTerms = new ArrayList<SearchTerm>();
        final SearchTerm lastSearchTerm = getLastSearchTerm(template);
        searchTerms.add(lastSearchTerm);
        final FlagTerm stateCriteria = getStateCriteria(template);
        searchTerms.add(stateCriteria);
        final AndTerm finalTerm = getAndTerm(searchTerms);
        return finalTerm;
    }

    @DebugLog
    private FlagTerm getStateCriteria(Mail template) {
        FlagTerm flagTerm = null;
        if (template != null) {
            if (template.isUnread()) {
                flagTerm = new FlagTerm(new Flags(Flags.Flag.SEEN), false);
            } else if (template.isRead()) {
                flagTerm = new FlagTerm(new Flags(Flags.Flag.SEEN), true);
            }
        }
        return flagTerm;
    }

    /**
     * Overload that reports progress for every message processed.
     */
    private List<Mail> createMailEnvelopes(Folder folder, SearchTerm searchTerm,
                                           Mail template) throws Exception {
        return createMailEnvelopes(folder, searchTerm, template, true);
    }

    /**
     * Opens the folder read-only, searches it, and saves each message through saveMailIfNeeded
     * after copying the template's fields onto it. A null folder or template yields an empty list
     * without touching the server. A search failure propagates with the folder still open, and the
     * caller's store close handles it.
     */
    private List<Mail> createMailEnvelopes(Folder folder, SearchTerm searchTerm,
                                           Mail template, boolean sendProgress) throws Exception {
        final List<Mail> mails = new ArrayList<Mail>();
        if (folder != null && template != null) {
            folder.open(Folder.READ_ONLY);
            final List<Message> messages = getMessages(folder, searchTerm);
            // Works because Arrays.asList is backed by an array and supports set; the server's
            // result order is processed back to front.
            Collections.reverse(messages);
            final int size = messages.size();
            for (int i = 0; i < size; i++) {
                final Message message = messages.get(i);
                final Mail mail = Mail.formMessage(message);
                final Account account = template.getAccount();
                // Checked per message, so deleting the account mid-sync stops at the next message.
                // The loop breaks rather than returns, so the folder is still closed.
                if (!accountService.isExistingAccount(account)) {
                    Log.w(TAG, "Account deleted. Break!");
                    break;
                }
                if (mail != null) {
                    mail.updateFrom(template);
                    saveMailIfNeeded(mail);
                    mails.add(mail);
                } else {
                    Log.w(TAG, "Can't get mail from message " + message);
                }
                // Progress counts every message, including ones that could not be parsed. Example:
                // 3 results send 1/3, 2/3 and 3/3.
                if (sendProgress) {
                    sendProgress(i + 1, size, template);
                }
            }
            folder.close(true);
            return mails;
        }
        return mails;
    }

    @DebugLog
    private void sendProgress(int i, int size, Mail mail) {
        final Event event = new Event("mailProgress");
        final Progress progress = new Progress();
        progress.setMax(size);
        progress.setProgress(i);
        if (mail != null) {
            final Account account = mail.getAccount();
            if (account != null) {
                final String email = account.getEmail();
                progress.setEmail(email);
            }
            final String type = mail.getType();
            progress.setType(type);
        }
        event.setValue(progress);
        sendEvent(event);
    }

    // Returns the first folder, at any depth, whose name contains the given name
    @DebugLog
    private Folder getFolder(Store store, String name) throws Exception {
        // list("*") returns folders at every level. The match is a case-sensitive substring test
        // on the last name component, so "INBOX" does not match "Inbox", and the server's listing
        // order decides between several hits. Returns null if nothing matches.
        final Folder[] folders = store.getDefaultFolder().list("*");
        Folder result = null;
        if ((folders != null) && (folders.length > 0)) {
            for (final Folder folder : folders) {
                final String folderName = folder.getName();
                if (folderName.contains(name)) {
                    result = folder;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Closing the store also closes the folders opened in it.
     */
    private void close(Store store) {
        // Close errors are printed and swallowed, so a failing close in a finally block does not
        // replace the exception already being handled.
        try {
            if (store != null) {
                store.close();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @DebugLog
    private Store getOpenedStore(Account account) throws Exception {
        final String email = account.getEmail();
        final String password = account.getPassword();
        final String server = account.getServer();
        final String protocol = account.getProtocol();
        final Session session = getSession(protocol);
        final Store store = session.getStore(protocol);
        store.connect(server, account.getPort(), email, password);
        return store;
    }

    @DebugLog
    private void sendRefresh(String code) {
        final Event event = new Event(code);
        sendEvent(event);
    }

    @DebugLog
    private void saveMailIfNeeded(Mail mail) {
        if (mail.isValid()) {
            final Mail existingMail = mailDao.findByAccountAndMessageIdAndType(mail);
            if (existingMail == null) {
                mailDao.save(mail);
                saveMailContacts(mail);
            } else {
                final String state = mail.getState();
                existingMail.setState(state);
                mailDao.save(existingMail);
                saveMailContacts(existingMail);
                Log.w(TAG, "Mail already saved " + mail);
            }
        } else {
            Log.w(TAG, "Mail not valid " + mail);
        }
    }

    @DebugLog
    private void saveMailContacts(Mail mail) {
        if (mail != null) {
            final List<String> emails = mail.getEmails();
            if (Utils.isNotEmpty(emails)) {
                // Old links are removed first so repeated syncs do not pile up duplicates. When
                // the address list is empty, existing links are kept.
                contactMailDao.deleteByProperty("mail_id", mail);
                for (final String email : emails) {
                    final List<ContactDetail> contactDetails = contactDetailDao.findByProperty("value", email);
                    for (final ContactDetail contactDetail : contactDetails) {
                        final Contact contact = contactDetail.getContact();
                        if (contact != null) {
                            final ContactMail contactMail = new ContactMail();
                            contactMail.setContact(contact);
                            contactMail.setMail(mail);
                            if (contactMail.isValid()) {
                                contactMailDao.save(contactMail);
                            }
                        }
                    }
                }
            }
        }
    }

    @DebugLog
    private List<Message> getMessages(Folder folder, SearchTerm searchTerm) throws Exception {
        // A search failure is thrown to the caller, so "no match" and "error" stay apart.
        return Arrays.asList(folder.search(searchTerm));
    }

    @DebugLog
    private SearchTerm getLastSearchTerm(Mail template) {
        long time = 0l;
        if (template != null) {
            final Mail mail = findLastOneByTemplate(template);
            if (mail != null) {
                time = mail.getCreated();
            }
        }
        return new SentDateTerm(ComparisonTerm.GT, new Date(time));
    }

    @DebugLog
    private SearchTerm getFirstSearchTerm(Mail template) {
        long time = 0l;
        if (template != null) {
            final Mail mail = findFirstOneByTemplate(template);
            if (mail != null) {
                time = mail.getCreated();
            }
        }
        return new SentDateTerm(ComparisonTerm.LT, new Date(time));
    }

    @DebugLog
    private Mail findLastOneByTemplate(Mail template) {
        return mailDao.findLastOneByAccountAndTypeAndState(template.getAccount(), template.getType(),
                template.getState());
    }

    @DebugLog
    private Mail findFirstOneByTemplate(Mail template) {
        return mailDao.findFirstOneByAccountAndTypeAndState(template.getAccount(), template.getType(),
                template.getState());
    }

    @DebugLog
    private Mail findLastOneByAccount(Account account) {
        return mailDao.findLastOneByAccount(account);
    }

    @DebugLog
    public List<MailItem> getMailItems() {
        return getMailItemsByOffesetAndLimit(0, 20);
    }

    @DebugLog
    public List<MailItem> getMailItemsByOffesetAndLimit(int offset, int limit) {
        final List<Mail> mails = mailDao.findByOffsetAndLimit(offset, limit);
        final List<MailItem> mailItems = getMailItemsFromMails(mails);
        return mailItems;
    }

    @DebugLog
    private List<MailItem> getMailItemsFromMails(List<Mail> mails) {
        final List<MailItem> mailItems = new ArrayList<MailItem>();
        for (final Mail mail : mails) {
            final MailItem mailItem = new MailItem(context);
            mailItem.setMail(mail);
            mailItems.add(mailItem);
        }
        return mailItems;
    }

    /**
     * Same "SEEN absent" term as the unread branch of getStateCriteria.
     */
    private FlagTerm getFlagTerm() {
        final Flags flags = new Flags(Flags.Flag.SEEN);
        return new FlagTerm(flags, false);
    }

    @DebugLog
    private Session getSession(String protocol) {
        return Session.getDefaultInstance(getPropertiesByProtocol(protocol), null);
    }

    @DebugLog
    private Properties getPropertiesByProtocol(String protocol) {
        // This writes into the JVM-wide system properties, so the change is visible to all code in
        // the process.
        final Properties properties = System.getProperties();
        properties.setProperty("mail.store.protocol", protocol);
        return properties;
    }

    public long getMailCount() {
        return mailDao.countAll();
    }

    public void createMailsIfNeeded() {
        // Gates the full rebuild on Utils.isTime with the key "recreateMailList" and a one-week
        // interval. The rebuild itself runs in the background, so this returns at once.
        final boolean time = Utils.isTime(context, "recreateMailList", DateUtils.WEEK_IN_MILLIS);
        if (time) {
            recreateMailEnvelopesForAllAccounts();
        }
    }

    public List<MailItem> getMailItemsByFilter(String query) {
        // Unlike the other finders, this search is unpaged and returns whatever mailDao.search
        // yields.
        final List<Mail> mails = mailDao.search(query);
        final List<MailItem> mailItems = getMailItemsFromMails(mails);
        return mailItems;
    }

    @Background
    public void deleteNotLinked() {
        mailDao.deleteNotLinked();
    }

    @DebugLog
    @Background
    public void downloadAttachment(Mail mail, String fileName) {
        startProgress();
        if (mail != null) {
            final Account account = mail.getAccount();
            if (account != null) {
                Store store = null;
                try {
                    store = getOpenedStore(account);
                    final Folder folder;
                    if (mail.isIncoming()) {
                        folder = getFolder(store, "INBOX");
                    } else {
                        folder = getFolder(store, "Sent");
                    }
                    final SearchTerm searchTerm = new MessageIDTerm(mail.getMessageId());
                    if (folder != null) {
                        folder.open(Folder.READ_ONLY);
                        final List<Message> messages = getMessages(folder, searchTerm);
                        if (Utils.isNotEmpty(messages) && messages.size() == 1) {
                            final Message message = messages.get(0);
                            downloadAttachment(message, fileName);
                        }
                        folder.close(true);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                } finally {
                    close(store);
                }
            } else {
                Log.w(TAG, "Account " + mail);
            }
        } else {
            Log.w(TAG, "Mail " + mail);
        }
        stopProgress();
    }

    @DebugLog
    private void downloadAttachment(Part part, String fileName) {
        try {
            if (part.isMimeType("multipart/*")) {
                final Multipart multiPart = (Multipart) part.getContent();
                final int numberOfParts = multiPart.getCount();
                for (int partCount = 0; partCount < numberOfParts; partCount++) {
                    final MimeBodyPart bodyPart = (MimeBodyPart) multiPart.getBodyPart(partCount);
                    final String attachmentName = bodyPart.getFileName();
                    if (fileName.equals(attachmentName)) {
                        if (Part.ATTACHMENT.equalsIgnoreCase(bodyPart.getDisposition())) {
                            if (Utils.isNotEmpty(fileName) && isPlainFileName(fileName)) {
                                bodyPart.saveFile(Utils.getFullFile(context, fileName));
                                final Event event = new Event("attachmentDownloadFinish");
                                event.setValue(fileName);
                                sendEvent(event);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshMail(Mail mail) {
        // Reloads the given object's fields from the database in place; null is ignored.
        if (mail != null) {
            mailDao.refresh(mail);
        }
    }

    @DebugLog
    public List<MailItem> getMailItemsByContact(Contact contact) {
        final List<ContactMail> contactMails = contactMailDao.findOrderedByProperty("created", false, "contact_id", contact);
        final List<Mail> mails = new ArrayList<Mail>();
        for (final ContactMail contactMail : contactMails) {
            final Mail mail = contactMail.getMail();
            mails.add(mail);
        }
        final List<MailItem> mailItems = getMailItemsFromMails(mails);
        return mailItems;
    }

    @DebugLog
    public List<MailItem> getMailTasksItemsByContact(Contact contact) {
        final List<Mail> mails = new ArrayList<Mail>();
        final List<ContactMail> contactMails = contactMailDao.findByProperty("contact_id", contact);
        for (final ContactMail contactMail : contactMails) {
            final Mail mail = contactMail.getMail();
            if (mail.hasTask()) {
                mails.add(mail);
            }
        }
        return getMailItemsFromMails(mails);
    }

    public void updateUnreadMailsNeeded() {
        // Hourly gate on the key "updateUnreadMailsForAllAccounts"; the update itself is
        // dispatched to the background.
        final boolean time = Utils.isTime(context, "updateUnreadMailsForAllAccounts", DateUtils.HOUR_IN_MILLIS);
        if (time) {
            updateUnreadMailsForAllAccounts();
        }
    }

    public List<MailItem> getMailItemsByAccount(Account account, int offset, int limit) {
        // Page of one account's mails, from the given offset with the given limit.
        final List<Mail> mails = mailDao.findByOffsetAndLimitAndAccount(offset, limit, account);
        return getMailItemsFromMails(mails);
    }

    public List<MailItem> getMailItemsByAccount(Account account) {
        // First page for the account: offset 0, 20 rows.
        final int offset = 0;
        final int limit = 20;
        return getMailItemsByAccount(account, offset, limit);
    }

    public List<MailItem> getMailItemsByFilter(Filter filter) {
        // First page for the filter: offset 0, 20 rows.
        final int offset = 0;
        final int limit = 20;
        return getMailItemsByFilter(filter, offset, limit);
    }

    public List<MailItem> getMailItemsByFilter(Filter filter, int offset, int limit) {
        // The DAO applies the filter together with the offset and limit, so paging follows the
        // filtered result.
        final List<Mail> mails = mailDao.findByOffsetAndLimitAndFilter(offset, limit, filter);
        return getMailItemsFromMails(mails);
    }

}
