/*
 * Robolectric tests cover the main activity's drawer and the email list: which screen and title
 * each drawer row shows, paging of the list, and the filter panel and search box. setUp saves one
 * IMAP account. mail saves mails for it whose subject is m followed by the created time, so
 * subjects show order. start builds EmailActivity_ with no extras and returns the EmailFragment_
 * it shows first, and filter opens the panel from the menu, flips toggles, applies them and
 * returns the subjects shown.
 */
package sytazo.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import sytazo.messages.dao.AccountDao_;
import sytazo.messages.dao.MailDao_;
import sytazo.messages.model.Account;
import sytazo.messages.model.Mail;
import sytazo.messages.ui.AccountsFragment_;
import sytazo.messages.ui.AppsFragment_;
import sytazo.messages.ui.ContactsFragment_;
import sytazo.messages.ui.EmailActivity_;
import sytazo.messages.ui.EmailFragment_;
import sytazo.messages.ui.SmsFragment_;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class EmailsTest {

    /**
     * Set by start and replaced in the last test; filter reads the current fragment from it.
     */
    private EmailActivity_ activity;
    private Account account;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        account = new Account();
        account.setEmail(TestSupport.EMAIL);
        account.setPassword(TestSupport.PASSWORD);
        account.setProtocol("imap");
        AccountDao_.getInstance_(RuntimeEnvironment.getApplication()).save(account);
    }

    /**
     * With no extras the activity shows the email list in R.id.container, which the cast relies
     * on.
     */
    private EmailFragment_ start() {
        activity = Robolectric.buildActivity(EmailActivity_.class).setup().get();
        TestSupport.idle();
        return (EmailFragment_) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The subject is m followed by the created value, so m25000 was created at 25000.
     */
    private void mail(long created, String type, String state, String from, String to, String cc) {
        Mail mail = new Mail();
        mail.setAccount(account);
        mail.setCreated(created);
        mail.setSubject("m" + created);
        mail.setType(type);
        mail.setState(state);
        mail.setFrom(from);
        mail.setTo(to);
        mail.setCc(cc);
        MailDao_.getInstance_(RuntimeEnvironment.getApplication()).save(mail);
    }

    /**
     * Reads fresh adapter views, so loaded rows that are not laid out are counted too.
     */
    private static List<String> subjects(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.subject)).getText().toString());
        }
        return texts;
    }

    @Test
    public void drawerRowsShowTheirScreensAndTitles() {
        start();
        ListView rows = (ListView) activity.findViewById(R.id.drawer).findViewById(R.id.items);
        List<Class<?>> screens = Arrays.asList(AccountsFragment_.class, EmailFragment_.class, SmsFragment_.class,
                ContactsFragment_.class, AppsFragment_.class);
        String[] titles = {"Accounts", "Emails", "SMS", "Contacts", "Apps"};
        // Walking from Apps back to Accounts ends on a row other than the first screen, so each
        // click must replace the container's fragment and the title.
        for (int i = 4; i >= 0; i--) {
            shadowOf(rows).performItemClick(i);
            TestSupport.idle();
            assertEquals(screens.get(i), activity.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
            assertEquals(titles[i], activity.getActionBar().getTitle());
        }

        // A new activity restored from another activity's saved state still builds the five-row
        // drawer.
        Bundle saved = new Bundle();
        ActivityController<EmailActivity_> controller = Robolectric.buildActivity(EmailActivity_.class).setup();
        controller.saveInstanceState(saved);
        EmailActivity_ restored = Robolectric.buildActivity(EmailActivity_.class).setup(saved).get();
        assertEquals(5, ((ListView) restored.findViewById(R.id.drawer).findViewById(R.id.items)).getAdapter().getCount());
    }

    @Test
    public void listShowsNewestFirstAndLoadsTheNextPageAtTheEnd() {
        for (long i = 1; i <= 25; i++) {
            mail(i * 1000, Mail.TYPE_INCOMING, Mail.STATE_READ, "ann@example.com", TestSupport.EMAIL, null);
        }
        ListView list = start().itemsView;
        List<String> shown = subjects(list);
        // The first page holds the 20 newest, from m25000 down to m6000.
        assertEquals(20, shown.size());
        assertEquals(Arrays.asList("m25000", "m6000"), Arrays.asList(shown.get(0), shown.get(19)));

        // Selecting the last row of the first page loads the next page: the 5 left, ending with
        // m1000.
        list.setSelection(19);
        TestSupport.idle();
        shown = subjects(list);
        assertEquals(25, shown.size());
        assertEquals("m1000", shown.get(24));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void filterPanelAndSearchNarrowTheList() {
        // m1 is incoming and read from ann, m2 incoming and unread from bob, m3 outgoing to carl,
        // and m4 incoming and unread from dan with ann in cc.
        mail(1, Mail.TYPE_INCOMING, Mail.STATE_READ, "ann@example.com", TestSupport.EMAIL, null);
        mail(2, Mail.TYPE_INCOMING, Mail.STATE_UNREAD, "bob@example.com", TestSupport.EMAIL, null);
        mail(3, Mail.TYPE_OUTGOING, Mail.STATE_READ, TestSupport.EMAIL, "carl@example.com", null);
        mail(4, Mail.TYPE_INCOMING, Mail.STATE_UNREAD, "dan@example.com", TestSupport.EMAIL, "ann@example.com");
        EmailFragment_ fragment = start();
        View panel = fragment.getView();
        assertEquals(Arrays.asList("m4", "m3", "m2", "m1"), subjects(fragment.itemsView));
        // Row 0 is unread m4 and row 1 read m3, and they are drawn in different colours.
        assertNotEquals(TestSupport.rowColour(fragment.itemsView, 1), TestSupport.rowColour(fragment.itemsView, 0));

        // Toggles keep their state from call to call, and both buttons of a pair on filters
        // nothing. So outgoing with incoming still on shows both directions, and turning read on
        // with unread off gives m3 m1.
        assertEquals(Arrays.asList("m4", "m2", "m1"), filter(R.id.incoming));
        assertEquals(Arrays.asList("m4", "m2"), filter(R.id.unread));
        assertEquals(Arrays.asList("m3", "m1"), filter(R.id.outgoing, R.id.unread, R.id.read));
        assertEquals(Arrays.asList("m3"), filter(R.id.incoming, R.id.read));
        ((TextView) panel.findViewById(R.id.query)).setText("ann");
        // With query ann, clearing outgoing leaves no direction; from alone gives m1, from or cc
        // gives m4 m1, then only cc with unread gives m4.
        assertEquals(Arrays.asList("m1"), filter(R.id.outgoing, R.id.from));
        assertEquals(Arrays.asList("m4", "m1"), filter(R.id.cc));
        assertEquals(Arrays.asList("m4"), filter(R.id.from, R.id.unread));
        ((TextView) panel.findViewById(R.id.query)).setText("o'b");
        // A query with an apostrophe gives an empty list.
        assertEquals(Arrays.asList(), filter());
        ((TextView) panel.findViewById(R.id.query)).setText("ann");

        // The action bar search overrides the panel while it is set: carl finds m3 though the
        // panel still has cc and unread on. The two-letter query leaves m3 shown, and clearing the
        // box returns the panel's result, m4.
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.search).getActionView();
        search.setQuery("o'brien", false);
        TestSupport.idle();
        assertEquals(Arrays.asList(), subjects(fragment.itemsView));
        search.setQuery("carl", false);
        TestSupport.idle();
        assertEquals(Arrays.asList("m3"), subjects(fragment.itemsView));
        search.setQuery("an", false);
        TestSupport.idle();
        assertEquals(Arrays.asList("m3"), subjects(fragment.itemsView));
        search.setQuery("", false);
        TestSupport.idle();
        assertEquals(Arrays.asList("m4"), subjects(fragment.itemsView));

        // extraQuery in the start intent applies as a search as soon as the list loads.
        activity = Robolectric.buildActivity(EmailActivity_.class, new Intent().putExtra("extraQuery", "carl")).setup().get();
        TestSupport.idle();
        assertEquals(Arrays.asList("m3"), subjects(((EmailFragment_) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container)).itemsView));
    }

    /**
     * Checks that the menu item opens the panel and the search button closes it. Toggles left on
     * by earlier calls stay on, so each result depends on the calls before it.
     */
    private List<String> filter(int... toggles) {
        EmailFragment_ fragment = (EmailFragment_) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        shadowOf(activity).clickMenuItem(R.id.actionFilter);
        assertEquals(View.VISIBLE, fragment.filterContainerView.getVisibility());
        for (int toggle : toggles) {
            fragment.getView().findViewById(toggle).performClick();
        }
        fragment.getView().findViewById(R.id.search).performClick();
        TestSupport.idle();
        assertEquals(View.GONE, fragment.filterContainerView.getVisibility());
        return subjects(fragment.itemsView);
    }

}
