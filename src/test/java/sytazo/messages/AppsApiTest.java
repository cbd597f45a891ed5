/*
 * Tests cover how another app gets access to the messages and how it reads them through
 * MessagesApi. An app asks with an ACCESS_REQUEST intent naming its package. AppDetailActivity_
 * grants or revokes access, stores an App with a hash and broadcasts the result to that package. A
 * MessagesApi built with that hash lists and counts mails and SMS by criteria, and answers nothing
 * to a hash without access. The helpers save accounts, mails, SMS and apps straight through the
 * DAOs, and subjects and bodies join results into one string, so a single assertion checks both
 * content and order.
 */
package sytazo.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import sytazo.messages.api.MessagesApi;
import sytazo.messages.api.model.MailCriteria;
import sytazo.messages.api.model.SmsCriteria;
import sytazo.messages.dao.AccountDao_;
import sytazo.messages.dao.AppDao_;
import sytazo.messages.dao.MailDao_;
import sytazo.messages.dao.SmsDao_;
import sytazo.messages.model.Account;
import sytazo.messages.model.App;
import sytazo.messages.model.Mail;
import sytazo.messages.model.Sms;
import sytazo.messages.ui.AppDetailActivity_;
import sytazo.messages.ui.EmailActivity_;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppsApiTest {

    /**
     * One package name serves both as the installed package and as the appId of the stored App,
     * which links the two.
     */
    private static final String READER = "com.example.reader";

    private Application context;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void accessRequestIsGrantedListedAndRevoked() {
        // The package manager must know the package, so the detail screen can show its label,
        // Reader.
        PackageInfo info = new PackageInfo();
        info.packageName = READER;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = READER;
        info.applicationInfo.nonLocalizedLabel = "Reader";
        shadowOf(context.getPackageManager()).installPackage(info);
        // Resolving the action proves the manifest routes access requests to AppDetailActivity_.
        Intent request = new Intent("sytazo.messages.action.ACTION_ACCESS_REQUEST").putExtra("appId", READER);
        ResolveInfo resolved = context.getPackageManager().resolveActivity(request, 0);
        assertEquals(AppDetailActivity_.class.getName(), resolved.activityInfo.name);

        // setClassName changes request itself and returns it, so the later reuse of request opens
        // the same activity explicitly.
        Activity detail = open(AppDetailActivity_.class, request.setClassName(context, resolved.activityInfo.name));
        assertEquals("Reader", text(detail, R.id.name));
        // Pressing the action button on a request grants access, finishes the screen and
        // broadcasts ACCESS_RESULT to the reader's package with the stored hash in the hash extra.
        detail.findViewById(R.id.action).performClick();
        App app = AppDao_.getInstance_(context).findOneByProperty(App.APP_ID, READER);
        assertTrue(app.hasAccess() && detail.isFinishing());
        Intent result = shadowOf(context).getBroadcastIntents().get(0);
        assertEquals("sytazo.messages.action.ACTION_ACCESS_RESULT " + READER + " " + app.getHash(),
                result.getAction() + " " + result.getPackage() + " " + result.getStringExtra("hash"));

        // selectedPosition 4 opens the Apps row of the drawer; getChildCount counts laid-out rows,
        // and here that is the one granted app.
        Activity apps = open(EmailActivity_.class, new Intent().putExtra("selectedPosition", 4));
        ListView list = (ListView) ((EmailActivity_) apps).getSupportFragmentManager().findFragmentById(R.id.container)
                .getView().findViewById(R.id.items);
        assertEquals(1, list.getChildCount());
        assertEquals("Reader Access granted", text(list.getChildAt(0), R.id.title) + " " + text(list.getChildAt(0), R.id.access));

        // Opening the screen with the stored App instead of a request makes the same button revoke
        // access. The revocation is also broadcast to the reader, as the last broadcast shows.
        open(AppDetailActivity_.class, new Intent().putExtra(App.TAG, app)).findViewById(R.id.action).performClick();
        assertEquals(false, AppDao_.getInstance_(context).findOneById(app.getId()).hasAccess());
        List<Intent> results = shadowOf(context).getBroadcastIntents();
        assertEquals(READER, results.get(results.size() - 1).getPackage());
        // A new request from the same package reuses the stored App instead of adding one and
        // grants again: one row, with access true.
        open(AppDetailActivity_.class, request).findViewById(R.id.action).performClick();
        List<App> stored = AppDao_.getInstance_(context).findAll();
        assertEquals("1 true", stored.size() + " " + stored.get(0).hasAccess());
    }

    @Test
    public void apiReadsAndCountsMailsByEachCriterion() {
        // Mails are created at 1000 to 4000, so s4 is newest. s3 is the only outgoing mail and the
        // only one with a cc; ann is the sender of s1 and s4 and the cc of s3.
        Account first = account("a@example.com");
        Account second = account("b@example.com");
        mail(first, "s1", Mail.TYPE_INCOMING, Mail.STATE_READ, "ann@example.com", "a@example.com", null, 1000L);
        mail(first, "s2", Mail.TYPE_INCOMING, Mail.STATE_UNREAD, "bob@example.com", "a@example.com", null, 2000L);
        mail(first, "s3", Mail.TYPE_OUTGOING, Mail.STATE_READ, "a@example.com", "carl@example.com", "ann@example.com", 3000L);
        mail(second, "s4", Mail.TYPE_INCOMING, Mail.STATE_UNREAD, "ann@example.com", "b@example.com", null, 4000L);
        // The API gets the hash of an app saved with granted access; what it returns depends on
        // that hash, as the last test shows.
        MessagesApi api = new MessagesApi(context, app(App.ACCESS_GRANTED));

        // The list is newest first, so index 1 is s3. Type and state come back as lower-case
        // words, and the body is included.
        sytazo.messages.api.model.Mail s3 = api.getMails().get(1);
        assertEquals("a@example.com carl@example.com ann@example.com s3 outgoing read body of s3", s3.getFrom() + " "
                + s3.getTo() + " " + s3.getCc() + " " + s3.getSubject() + " " + s3.getType() + " " + s3.getState() + " " + s3.getBody());
        assertEquals("s4 s3 s2 s1", subjects(api.getMails()));
        assertEquals(4, api.getMailsCount());
        // Worked cases: account a gives s3 s2 s1; adding incoming gives s2 s1; outgoing alone
        // gives s3; read gives s3 s1; incoming with unread gives s4 s2; the query ann matches s1
        // and s4 by sender and s3 by cc.
        assertEquals("s3 s2 s1", subjects(api.getMails(criteria("a@example.com", 0, 0, null))));
        assertEquals("s2 s1", subjects(api.getMails(criteria("a@example.com", 1, 0, null))));
        assertEquals("s3", subjects(api.getMails(criteria(null, 2, 0, null))));
        assertEquals("s3 s1", subjects(api.getMails(criteria(null, 0, 1, null))));
        assertEquals("s4 s2", subjects(api.getMails(criteria(null, 1, 2, null))));
        assertEquals("s4 s3 s1", subjects(api.getMails(criteria(null, 0, 0, "ann"))));
        assertEquals("s4", subjects(api.getMailsByAccount(new sytazo.messages.api.model.Account("b@example.com"))));
        assertEquals("s3", subjects(api.getMailsByEmail("carl@example.com")));
        // Counts use the same criteria: account a, incoming, unread, query bob counts only s2;
        // incoming and unread across both accounts count s2 and s4.
        assertEquals(1, api.getMailsCount(criteria("a@example.com", 1, 2, "bob")));
        assertEquals(2, api.getMailsCount(criteria(null, 1, 2, null)));
    }

    @Test
    public void apiReadsAndCountsSmsByEachCriterion() {
        // Three SMS at 1000 to 3000, two of them with +420111, so newest first is ok yo hi.
        sms("+420111", "hi", Sms.TYPE_INCOMING, Sms.STATE_READ, 1000L);
        sms("+420222", "yo", Sms.TYPE_INCOMING, Sms.STATE_UNREAD, 2000L);
        sms("+420111", "ok", Sms.TYPE_OUTGOING, Sms.STATE_READ, 3000L);
        MessagesApi api = new MessagesApi(context, app(App.ACCESS_GRANTED));

        sytazo.messages.api.model.Sms yo = api.getSmses().get(1);
        assertEquals("+420222 yo incoming unread", yo.getAddress() + " " + yo.getBody() + " " + yo.getType() + " " + yo.getState());
        assertEquals("ok yo hi", bodies(api.getSmses()));
        // Worked cases: incoming gives yo hi; outgoing gives ok; read gives ok hi; unread gives
        // yo; incoming and read with phone 111 gives hi. The phone matches part of the address, so
        // 222 finds +420222.
        assertEquals("yo hi", bodies(api.getSmses(criteria(1, 0, null))));
        assertEquals("ok", bodies(api.getSmses(criteria(2, 0, null))));
        assertEquals("ok hi", bodies(api.getSmses(criteria(0, 1, null))));
        assertEquals("yo", bodies(api.getSmses(criteria(0, 2, null))));
        assertEquals("hi", bodies(api.getSmses(criteria(1, 1, "111"))));
        assertEquals("yo", bodies(api.getSmsesByPhone("222")));
        assertEquals(3, api.getSmsesCount());
        // Read messages with phone 111 are ok and hi, hence a count of 2.
        assertEquals(2, api.getSmsesCount(criteria(0, 1, "111")));
    }

    @Test
    public void apiAnswersNothingToARevokedOrUnknownHash() {
        mail(account("a@example.com"), "s1", Mail.TYPE_INCOMING, Mail.STATE_READ, "ann@example.com", "a@example.com", null, 1000L);
        sms("+420111", "hi", Sms.TYPE_INCOMING, Sms.STATE_READ, 1000L);
        // Two hashes are tried: one saved with ACCESS_DENIED and one string that no saved app has.
        // Every list size and count is added up, so the sum is zero only if each method answers
        // with nothing.
        for (String hash : new String[] {app(App.ACCESS_DENIED), "dW5rbm93bg==\n"}) {
            MessagesApi api = new MessagesApi(context, hash);
            assertEquals(0, api.getMails().size() + api.getMailsCount() + api.getMails(criteria(null, 1, 0, null)).size()
                    + api.getMailsCount(criteria(null, 1, 0, null)) + api.getMailsByEmail("ann@example.com").size()
                    + api.getMailsByAccount(new sytazo.messages.api.model.Account("a@example.com")).size()
                    + api.getSmses().size() + api.getSmses(criteria(1, 0, null)).size() + api.getSmsesByPhone("111").size()
                    + api.getSmsesCount() + api.getSmsesCount(criteria(1, 0, null)));
        }
    }

    /**
     * Builds and sets up the activity, then idles so that loads finish before views are read.
     */
    private static Activity open(Class<? extends Activity> type, Intent intent) {
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    /**
     * Takes either an Activity or a View, since both have findViewById but share no type that
     * declares it; a missing id makes the view null and the read fails.
     */
    private static String text(Object parent, int id) {
        TextView view = (TextView) (parent instanceof Activity ? ((Activity) parent).findViewById(id)
                : ((android.view.View) parent).findViewById(id));
        return view.getText().toString();
    }

    /**
     * Saves an App for READER with the given access and returns the hash the DAO gives it on save;
     * MessagesApi is built from that hash.
     */
    private String app(int access) {
        App app = new App();
        app.setAppId(READER);
        app.setAccess(access);
        return AppDao_.getInstance_(context).save(app).getHash();
    }

    /**
     * These accounts have no password or server; they are needed only as owners of mails and for
     * account criteria.
     */
    private Account account(String email) {
        Account account = new Account();
        account.setEmail(email);
        account.setProtocol("imap");
        return AccountDao_.getInstance_(context).save(account);
    }

    /**
     * The body is made from the subject, so the API's body can be checked as body of s3.
     */
    private void mail(Account account, String subject, String type, String state, String from, String to, String cc,
            long created) {
        Mail mail = new Mail();
        mail.setAccount(account);
        mail.setSubject(subject);
        mail.setBody("body of " + subject);
        mail.setType(type);
        mail.setState(state);
        mail.setFrom(from);
        mail.setTo(to);
        mail.setCc(cc);
        mail.setCreated(created);
        MailDao_.getInstance_(context).save(mail);
    }

    private void sms(String address, String body, String type, String state, long created) {
        Sms sms = new Sms();
        sms.setAddress(address);
        sms.setBody(body);
        sms.setType(type);
        sms.setState(state);
        sms.setCreated(created);
        SmsDao_.getInstance_(context).save(sms);
    }

    /** direction and state: 0 any, 1 incoming or read, 2 outgoing or unread. */
    private static MailCriteria criteria(String account, int direction, int state, String query) {
        // Each code sets at most one flag of a pair; 0 leaves both false, which the assertions
        // show filters nothing, and a null account sets no account filter.
        MailCriteria criteria = new MailCriteria();
        criteria.setAccount(account == null ? null : new sytazo.messages.api.model.Account(account));
        criteria.setIncoming(direction == 1);
        criteria.setOutgoing(direction == 2);
        criteria.setRead(state == 1);
        criteria.setUnread(state == 2);
        criteria.setQuery(query);
        return criteria;
    }

    /**
     * Same codes as the mail version, with a phone instead of account and query; the two overloads
     * differ by parameter types.
     */
    private static SmsCriteria criteria(int direction, int state, String phone) {
        SmsCriteria criteria = new SmsCriteria();
        criteria.setIncoming(direction == 1);
        criteria.setOutgoing(direction == 2);
        criteria.setRead(state == 1);
        criteria.setUnread(state == 2);
        criteria.setPhone(phone);
        return criteria;
    }

    /**
     * Joins the subjects in API order, so s4 s3 s2 s1 proves newest first; an empty list gives an
     * empty string.
     */
    private static String subjects(List<sytazo.messages.api.model.Mail> mails) {
        List<String> subjects = new ArrayList<String>();
        for (sytazo.messages.api.model.Mail mail : mails) {
            subjects.add(mail.getSubject());
        }
        return String.join(" ", subjects);
    }

    /**
     * Does for SMS bodies what subjects does for mail subjects.
     */
    private static String bodies(List<sytazo.messages.api.model.Sms> smses) {
        List<String> bodies = new ArrayList<String>();
        for (sytazo.messages.api.model.Sms sms : smses) {
            bodies.add(sms.getBody());
        }
        return String.join(" ", bodies);
    }

}
