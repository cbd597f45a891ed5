/*
 * Robolectric tests that drive mail synchronization against a MailServer test double and check
 * what ends up in the local DAOs and on screen. Each test seeds server folders with server.put,
 * saves an account bound to that server through TestSupport, and then runs one sync entry point.
 * That entry point is the mail service called directly, the background sync service's handler
 * called by reflection, or a pull gesture on the email list. The tests then assert stored mails,
 * contact links, the account error counter, the next scheduled alarm or visible list rows. setUp
 * calls TestSupport.setUp and creates a fresh MailServer, which tearDown stops after every test.
 */
package sytazo.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import sytazo.messages.TestSupport.MailServer;
import sytazo.messages.bean.MailService_;
import sytazo.messages.dao.AccountDao_;
import sytazo.messages.dao.ContactDao_;
import sytazo.messages.dao.ContactDetailDao_;
import sytazo.messages.dao.ContactMailDao_;
import sytazo.messages.dao.MailDao_;
import sytazo.messages.dao.SmsDao_;
import sytazo.messages.model.Account;
import sytazo.messages.model.Contact;
import sytazo.messages.model.ContactDetail;
import sytazo.messages.model.ContactMail;
import sytazo.messages.model.Mail;
import sytazo.messages.model.Sms;
import sytazo.messages.service.SyncMessagesService;
import sytazo.messages.service.SyncMessagesService_;
import sytazo.messages.ui.EmailActivity_;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

@RunWith(RobolectricTestRunner.class)
public class MailSyncTest {

    /**
     * A new server per test, created in setUp and stopped in tearDown so none outlives its test.
     */
    private MailServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        server = new MailServer();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void syncStoresEnvelopesWithTypeStateAndAddresses() throws Exception {
        // The sent dates rise (1.0e12, 1.1e12, 1.2e12 ms), so the created-ascending query below
        // yields Ann, bob, carl in that order; the boolean decides read versus unread, and the
        // Sent folder decides the outgoing type.
        server.put("INBOX", "Ann <ann@example.com>", TestSupport.EMAIL, "read one", true, new Date(1000000000000L), null);
        server.put("INBOX", "bob@example.com", TestSupport.EMAIL, "unread one", false, new Date(1100000000000L), null);
        server.put("Sent", TestSupport.EMAIL, "carl@example.com", "sent one", true, new Date(1200000000000L), null);
        Account account = TestSupport.saveAccount(server);
        // Bob gets a contact detail equal to the second sender's address, so the sync is expected
        // to link exactly that one mail to him through ContactMail.
        Contact bob = ContactDao_.getInstance_(context).save(new Contact());
        ContactDetail detail = new ContactDetail();
        detail.setContact(bob);
        detail.setValue("bob@example.com");
        ContactDetailDao_.getInstance_(context).save(detail);

        MailService_.getInstance_(context).createMailEnvelopesSinceLastPollForAccount(account);

        List<Mail> mails = MailDao_.getInstance_(context).findOrederedAll("created", true);
        assertEquals(3, mails.size());
        assertEquals("incoming/read/ann@example.com/Ann", mails.get(0).getType() + "/" + mails.get(0).getState() + "/" + mails.get(0).getFrom() + "/" + mails.get(0).getFirstAliasOrEmailFrom());
        assertEquals("incoming/unread/bob@example.com", mails.get(1).getType() + "/" + mails.get(1).getState() + "/" + mails.get(1).getFrom());
        assertEquals("outgoing/read/carl@example.com", mails.get(2).getType() + "/" + mails.get(2).getState() + "/" + mails.get(2).getTo());
        // A successful poll leaves the stored account's error counter at 0.
        assertEquals(0, AccountDao_.getInstance_(context).findOneById(account.getId()).getError());
        List<ContactMail> links = ContactMailDao_.getInstance_(context).findByProperty("contact_id", bob);
        assertEquals(1, links.size());
        assertEquals("unread one", links.get(0).getMail().getSubject());

        // Only the in-memory account gets the wrong password; the test expects the next poll to
        // fail and record error 1 on the stored account.
        account.setPassword("wrong");
        MailService_.getInstance_(context).createMailEnvelopesSinceLastPollForAccount(account);
        assertEquals(1, AccountDao_.getInstance_(context).findOneById(account.getId()).getError());
    }

    @Test
    public void mailReadOnServerBecomesReadHere() throws Exception {
        server.put("INBOX", "bob@example.com", TestSupport.EMAIL, "later read", false, new Date(1100000000000L), null);
        Account account = TestSupport.saveAccount(server);
        MailService_.getInstance_(context).createMailEnvelopesSinceLastPollForAccount(account);
        assertEquals("unread", MailDao_.getInstance_(context).findAll().get(0).getState());

        // The message is marked seen on the server by subject; the unread refresh must then flip
        // the local state without adding a second row, hence size 1.
        server.setSeen("later read");
        MailService_.getInstance_(context).updateUnreadMailsForAllAccounts();

        List<Mail> mails = MailDao_.getInstance_(context).findAll();
        assertEquals(1, mails.size());
        assertEquals("read", mails.get(0).getState());
    }

    @Test
    public void backgroundSyncImportsContactsSmsAndMailAndSchedulesNextRun() throws Exception {
        // Both device authorities are served by the fake DeviceProvider, which holds three SMS and
        // three contacts, so the counts below are 3.
        Robolectric.setupContentProvider(SmsContactsTest.DeviceProvider.class, "sms");
        Robolectric.setupContentProvider(SmsContactsTest.DeviceProvider.class, "com.android.contacts");
        server.put("INBOX", "ann@example.com", TestSupport.EMAIL, "news", false, new Date(1100000000000L), null);
        TestSupport.saveAccount(server);
        // Saving the account starts the sync service; the test captures that intent and replays it
        // by hand.
        Intent intent = shadowOf((Application) context).getNextStartedService();
        assertEquals(SyncMessagesService_.class.getName(), intent.getComponent().getClassName());

        SyncMessagesService service = Robolectric.buildService(SyncMessagesService_.class, intent).create().get();
        // Called reflectively with setAccessible so the handler runs inline on the test thread
        // with the captured intent.
        Method handle = SyncMessagesService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);

        List<Contact> contacts = ContactDao_.getInstance_(context).findAll();
        assertEquals(3, contacts.size());
        assertEquals("Ann Smith", contacts.get(0).getName());
        // Three details: Ann's email and phone plus Bob's phone; Carl has no data rows in the fake
        // provider.
        assertEquals(3, ContactDetailDao_.getInstance_(context).countAll());
        List<Sms> smses = SmsDao_.getInstance_(context).findAll();
        assertEquals(3, smses.size());
        assertEquals("Ann Smith", smses.get(0).getContact().getName());
        assertEquals("news", MailDao_.getInstance_(context).findAll().get(0).getSubject());
        assertEquals(1, ContactMailDao_.getInstance_(context).countAll());
        ScheduledAlarm alarm = shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The next alarm must fire about 15 minutes (900000 ms) after now, within one minute of
        // tolerance.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - 15 * 60 * 1000) < 60 * 1000);
        assertEquals(SyncMessagesService_.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pullOnEmailsListFetchesNewMail() throws Exception {
        server.put("INBOX", "ann@example.com", TestSupport.EMAIL, "old one", true, new Date(1000000000000L), null);
        MailService_.getInstance_(context).createMailEnvelopesSinceLastPollForAccount(TestSupport.saveAccount(server));
        // This mail reaches the server only after the first sync, so the list shows one row until
        // the pull fetches it.
        server.put("INBOX", "bob@example.com", TestSupport.EMAIL, "new one", false, new Date(1100000000000L), null);
        EmailActivity_ activity = Robolectric.buildActivity(EmailActivity_.class).setup().get();
        TestSupport.idle();
        PullToRefreshLayout layout = (PullToRefreshLayout) activity.findViewById(R.id.pullToRefresh);
        ListView list = (ListView) activity.findViewById(R.id.items);
        assertEquals(1, list.getChildCount());

        // 100 dp in pixels; each move step adds one such distance to y from a start of 10, so the
        // gesture drags 200 dp down at x 50.
        float pull = 100 * context.getResources().getDisplayMetrics().density;
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_MOVE, 2}, {MotionEvent.ACTION_UP, 2}}) {
            long now = SystemClock.uptimeMillis();
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], 50, 10 + step[1] * pull, 0));
        }

        // The layout's last child is expected to be the progress bar: it is visible right after
        // the pull, when the new mail is already stored (count 2), and gone once the main looper
        // has idled.
        View progress = layout.getChildAt(layout.getChildCount() - 1);
        assertTrue(progress instanceof ProgressBar && progress.getVisibility() == View.VISIBLE);
        assertEquals(2, MailDao_.getInstance_(context).countAll());
        TestSupport.idle();
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(2, list.getChildCount());
        // The newer mail is listed first.
        assertEquals("new one", ((TextView) list.getChildAt(0).findViewById(R.id.subject)).getText().toString());
    }

}
