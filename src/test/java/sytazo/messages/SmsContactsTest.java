/*
 * Tests of SMS and contact import from device providers and of the list, search and detail screens
 * built on that data. setUp registers DeviceProvider, a fixed fake, under both the sms and
 * contacts authorities. Each import service is called twice to show that a second run adds no
 * rows. Tests open EmailActivity_ on a tab chosen by selectedPosition, read visible rows through
 * texts, and type into the options-menu SearchView. Row order and counts in the assertions follow
 * from the fake provider's rows.
 */
package sytazo.messages;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import sytazo.messages.app.EmailApp;
import sytazo.messages.bean.ContactService_;
import sytazo.messages.bean.SmsService_;
import sytazo.messages.dao.ContactDetailDao_;
import sytazo.messages.dao.ContactMailDao_;
import sytazo.messages.dao.MailDao_;
import sytazo.messages.dao.SmsDao_;
import sytazo.messages.model.ContactMail;
import sytazo.messages.model.Mail;
import sytazo.messages.model.Sms;
import sytazo.messages.model.event.Event;
import sytazo.messages.ui.ContactDetailActivity_;
import sytazo.messages.ui.EmailActivity_;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.SearchView;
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
public class SmsContactsTest {

    private Application context;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(DeviceProvider.class, "sms");
        Robolectric.setupContentProvider(DeviceProvider.class, "com.android.contacts");
    }

    @Test
    public void smsAreImportedListedSearchedAndOpenTheirConversation() {
        // Importing twice must not duplicate rows: a duplicate would put two 1000 ms rows first
        // and break the next assertion.
        SmsService_.getInstance_(context).createSmsIfNeeded();
        SmsService_.getInstance_(context).createSmsIfNeeded();
        List<Sms> stored = SmsDao_.getInstance_(context).findOrederedAll("created", true);
        // By created ascending (1000, 2000, 3000 ms), the sixth provider column gives 1 incoming
        // and 2 outgoing, and the last column gives 1 read and 0 unread.
        assertEquals("incoming/read incoming/unread outgoing/read", stored.get(0).getType() + "/" + stored.get(0).getState()
                + " " + stored.get(1).getType() + "/" + stored.get(1).getState() + " " + stored.get(2).getType() + "/" + stored.get(2).getState());

        // selectedPosition 2 opens the SMS list, newest first.
        Activity activity = open(EmailActivity_.class, new Intent().putExtra("selectedPosition", 2));
        ListView list = (ListView) fragment(activity).getView().findViewById(R.id.items);
        assertEquals("Reply soon|Call me|Hello there", texts(list, R.id.body));
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.search).getActionView();
        // A two-character query leaves all three rows listed.
        search.setQuery("22", false);
        TestSupport.idle();
        assertEquals("Reply soon|Call me|Hello there", texts(list, R.id.body));
        search.setQuery("+420222", false);
        // The click comes before idling, so row 1 is still Call me from the unfiltered list, and
        // its conversation id 8 forms the opened URI.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals("content://mms-sms/conversations/8", shadowOf(context).getNextStartedActivity().getDataString());
        TestSupport.idle();
        assertEquals("Call me", texts(list, R.id.body));
        // "hello" matches the body Hello there, ignoring case.
        search.setQuery("hello", false);
        TestSupport.idle();
        assertEquals("Hello there", texts(list, R.id.body));

        // Hello there belongs to conversation 7.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " content://mms-sms/conversations/7", intent.getAction() + " " + intent.getData());
    }

    @Test
    public void contactsAreImportedWithCountsSearchedAndOpenTheirDetail() {
        // Imported twice but still three contacts, in name order.
        ContactService_.getInstance_(context).createContactsIfNeeded();
        ContactService_.getInstance_(context).createContactsIfNeeded();
        SmsService_.getInstance_(context).createSmsIfNeeded();
        // Ann gets one linked mail and both +420111 SMS; Bob gets one SMS because his stored "+420
        // 222" matches "+420222" despite the space; Carl has none.
        link(5000L, "Lunch");

        Activity activity = open(EmailActivity_.class, new Intent().putExtra("selectedPosition", 3));
        ListView list = (ListView) fragment(activity).getView().findViewById(R.id.items);
        assertEquals("Ann Smith|Bob Brown|Carl Young", texts(list, R.id.title));
        assertEquals("1 emails, 2 SMS|0 emails, 1 SMS|0 emails, 0 SMS", texts(list, R.id.counts));
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.search).getActionView();
        // "Yo" leaves all three rows, while "You" narrows the list to Carl once the looper idles.
        search.setQuery("Yo", false);
        TestSupport.idle();
        assertEquals(3, list.getChildCount());
        search.setQuery("You", false);
        // Clicked before idling, row 2 is still Carl, which opens device contact 3.
        list.performItemClick(list.getChildAt(2), 2, 0);
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "3"), shadowOf(context).getNextStartedActivity().getData());
        TestSupport.idle();
        assertEquals("Carl Young", texts(list, R.id.title));
        // An apostrophe in the query yields an empty list, not an error.
        search.setQuery("O'Br", false);
        TestSupport.idle();
        assertEquals(0, list.getAdapter().getCount());
        search.setQuery("Smi", false);
        TestSupport.idle();
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(context).getNextStartedActivity();
        assertEquals(ContactDetailActivity_.class.getName(), intent.getComponent().getClassName());

        // The pager's child 0 is the tab strip, so child 1 is the first page, the mail list.
        Activity detail = open(ContactDetailActivity_.class, intent);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.viewPager);
        ListView mails = (ListView) pager.getChildAt(1).findViewById(R.id.items);
        assertEquals("Lunch", texts(mails, R.id.subject));
        link(6000L, "Dinner");
        // No idle runs after the refresh event, so row 0 still holds Lunch when it is clicked.
        EmailApp.getInstance().sendEvent(new Event("refreshMail"));
        mails.performItemClick(mails.getChildAt(0), 0, 0);
        assertEquals("Lunch", ((Mail) shadowOf(context).getNextStartedActivity().getSerializableExtra("mail")).getSubject());
        pager.setCurrentItem(1, false);
        TestSupport.idle();
        PagerTabStrip strip = (PagerTabStrip) pager.getChildAt(0);
        assertEquals("Emails SMS Tasks", ((TextView) strip.getChildAt(0)).getText() + " "
                + ((TextView) strip.getChildAt(1)).getText() + " " + ((TextView) strip.getChildAt(2)).getText());
    }

    private void link(long created, String subject) {
        Mail mail = new Mail();
        mail.setFrom("ann@example.com");
        mail.setSubject(subject);
        mail.setCreated(created);
        MailDao_.getInstance_(context).save(mail);
        ContactMail link = new ContactMail();
        link.setContact(ContactDetailDao_.getInstance_(context).findOneByProperty("value", "ann@example.com").getContact());
        link.setMail(mail);
        ContactMailDao_.getInstance_(context).save(link);
    }

    /**
     * Builds the activity through setup, then idles so posted work has run before the caller reads
     * views.
     */
    private static Activity open(Class<? extends Activity> type, Intent intent) {
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    /**
     * The list lives in the fragment placed in R.id.container; the cast limits this helper to
     * EmailActivity_.
     */
    private static Fragment fragment(Activity activity) {
        return ((EmailActivity_) activity).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Joins, in row order, the text of the given view in each list child that is laid out,
     * separated by "|".
     */
    private static String texts(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return String.join("|", texts);
    }

    /**
     * Serves fixed rows chosen by authority, URI and selection; MatrixCursor rejects a row whose
     * length differs from the projection, so callers must ask for exactly these columns.
     */
    public static class DeviceProvider extends ContentProvider {

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("sms".equals(uri.getAuthority())) {
                // The second column becomes the conversation id (7 or 8), the fifth the created
                // time, the sixth the type and the last the read flag.
                cursor.addRow(new Object[] {1, 7, "+420111", "Hello there", 1000L, 1, 1});
                cursor.addRow(new Object[] {2, 8, "+420222", "Call me", 2000L, 1, 0});
                cursor.addRow(new Object[] {3, 7, "+420111", "Reply soon", 3000L, 2, 1});
            } else if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                cursor.addRow(new Object[] {1, "Ann Smith"});
                cursor.addRow(new Object[] {2, "Bob Brown"});
                cursor.addRow(new Object[] {3, "Carl Young"});
            } else if ("contact_id = ?".equals(selection)) {
                boolean email = uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI);
                if ("1".equals(args[0])) {
                    cursor.addRow(new Object[] {email ? "ann@example.com" : "+420111"});
                } else if ("2".equals(args[0]) && !email) {
                    cursor.addRow(new Object[] {"+420 222"});
                }
            }
            // Any other URI gets an empty cursor.
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Writes are no-ops, since only queries are needed.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

    }

}
