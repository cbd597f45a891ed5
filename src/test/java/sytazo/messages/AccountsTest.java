/*
 * Robolectric tests drive the account screens end to end: the form that adds or edits an account,
 * the accounts list with its long-press delete mode, and the tap that opens a search of one
 * account's mails. Each test starts from TestSupport.setUp, a new MailServer and the two DAO
 * singletons. It builds screens through start, so pending work has run before anything is read,
 * and then checks both the widgets and the stored rows. tearDown stops the server after every
 * test.
 */
package sytazo.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import sytazo.messages.TestSupport.MailServer;
import sytazo.messages.app.EmailApp;
import sytazo.messages.bean.AccountService_;
import sytazo.messages.bean.MailService_;
import sytazo.messages.dao.AccountDao_;
import sytazo.messages.dao.MailDao_;
import sytazo.messages.model.Account;
import sytazo.messages.model.Mail;
import sytazo.messages.model.event.Event;
import sytazo.messages.ui.AccountFormActivity_;
import sytazo.messages.ui.AccountFormFragment_;
import sytazo.messages.ui.AccountsFragment;
import sytazo.messages.ui.AccountsFragment_;
import sytazo.messages.ui.EmailActivity_;
import sytazo.messages.ui.SearchEmailActivity_;
import sytazo.messages.ui.SearchEmailFragment_;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ActionMode;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private MailServer server;
    private Application app;
    private AccountDao_ accounts;
    private MailDao_ mails;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        server = new MailServer();
        app = RuntimeEnvironment.getApplication();
        accounts = AccountDao_.getInstance_(app);
        mails = MailDao_.getInstance_(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds and sets up the activity, then idles through TestSupport so background loads finish
     * before the fragment in R.id.container is returned. The caller's variable type picks T, so a
     * wrong fragment type fails at the caller's assignment.
     */
    private static <T> T start(Class<? extends FragmentActivity> type, Intent intent) {
        FragmentActivity activity = Robolectric.buildActivity(type, intent).setup().get();
        TestSupport.idle();
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private AccountsFragment_ accountsScreen() {
        // selectedPosition 0 selects the Accounts row, the first of the five drawer rows in the
        // order EmailsTest checks.
        return start(EmailActivity_.class, new Intent(app, EmailActivity_.class).putExtra("selectedPosition", 0));
    }

    /**
     * Asks the adapter for a fresh view of every position instead of reading the ListView's
     * children, so rows that are not laid out are counted too. textId picks which TextView of the
     * row is read.
     */
    private static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /**
     * Saves an IMAP account with the test password and no server or port, and returns what save
     * returns, so mails can be linked to it.
     */
    private Account account(String email) {
        Account account = new Account();
        account.setEmail(email);
        account.setPassword(TestSupport.PASSWORD);
        account.setProtocol("imap");
        return accounts.save(account);
    }

    /**
     * Every mail made here is incoming, already read and from the same sender; only account, time
     * and subject vary, so tests tell rows apart by subject and order them by created.
     */
    private void mail(Account account, long created, String subject) {
        Mail mail = new Mail();
        mail.setAccount(account);
        mail.setCreated(created);
        mail.setSubject(subject);
        mail.setFrom("ann@example.com");
        mail.setType(Mail.TYPE_INCOMING);
        mail.setState(Mail.STATE_READ);
        mails.save(mail);
    }

    @Test
    public void addAccountSignsInListsItAndFetchesItsMail() throws Exception {
        // One message is put in INBOX before sign-in, so the fetch that follows a successful
        // sign-in has something to store.
        server.put("INBOX", "ann@example.com", TestSupport.EMAIL, "welcome", false, new Date(1000000000000L), null);
        AccountFormFragment_ form = start(AccountFormActivity_.class, null);

        // A text without the email form must set an error on the field and store no account, with
        // focus left on the email field.
        form.emailView.setText("not-an-email");
        form.getView().findViewById(R.id.signIn).performClick();
        assertNotNull(form.emailView.getError());
        assertEquals(0, accounts.countAll());

        assertTrue(form.emailView.hasFocus());
        // Moving focus away from the email field fills the server field from the address; for
        // TestSupport.EMAIL the expected value is imap.example.com.
        form.emailView.setText(TestSupport.EMAIL);
        form.passwordView.requestFocus();
        TestSupport.idle();
        assertEquals("imap.example.com", form.serverView.getText().toString());
        form.passwordView.setText(TestSupport.PASSWORD);
        // The guessed host is replaced by the local server's address and port so that sign-in
        // really connects to MailServer.
        form.serverView.setText("127.0.0.1");
        form.portView.setText(String.valueOf(server.port));
        form.getView().findViewById(R.id.signIn).performClick();
        TestSupport.idle();

        // A good sign-in finishes the form activity, stores each field as entered, with the port
        // stored as a number, and has already fetched the welcome message.
        assertTrue(form.getActivity().isFinishing());
        Account stored = accounts.findAll().get(0);
        assertEquals(Arrays.asList(TestSupport.EMAIL, "127.0.0.1", server.port, "imap", TestSupport.PASSWORD),
                Arrays.asList(stored.getEmail(), stored.getServer(), stored.getPort(), stored.getProtocol(), stored.getPassword()));
        assertEquals("welcome", mails.findAll().get(0).getSubject());
        assertEquals(Arrays.asList(TestSupport.EMAIL), rows(accountsScreen().itemsView, R.id.email));
    }

    @Test
    public void editAccountOpensFilledFormAndSavesTheChange() {
        Account account = TestSupport.saveAccount(server);
        AccountsFragment_ screen = accountsScreen();
        // The settings button inside row 0 starts AccountFormActivity_; the started intent is
        // passed to start, so the form opens for that account.
        screen.itemsView.getAdapter().getView(0, null, screen.itemsView).findViewById(R.id.settings).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AccountFormActivity_.class.getName(), intent.getComponent().getClassName());

        AccountFormFragment_ form = start(AccountFormActivity_.class, intent);
        // The form comes back filled from the stored account, with the port shown as text.
        assertEquals(Arrays.asList(TestSupport.EMAIL, TestSupport.PASSWORD, "127.0.0.1", "" + server.port),
                Arrays.asList(form.emailView.getText().toString(), form.passwordView.getText().toString(),
                        form.serverView.getText().toString(), form.portView.getText().toString()));
        form.serverView.setText("localhost");
        form.getView().findViewById(R.id.signIn).performClick();
        TestSupport.idle();

        // Saving an edit updates the same row: there is still one account, and the one found under
        // the original id has the new server.
        assertEquals(1, accounts.countAll());
        assertEquals("localhost", accounts.findOneById(account.getId()).getServer());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void deleteRemovesTheAccountAndItsMails() throws Exception {
        Account gone = TestSupport.saveAccount(server);
        Account kept = account("other@example.com");
        mail(gone, 1000L, "gone");
        mail(kept, 2000L, "kept");
        AccountsFragment_ screen = accountsScreen();
        ListView list = screen.itemsView;
        // Calling the long-click listener directly starts selection on row 0, which then draws in
        // a different colour from row 1; TestSupport.rowColour reads that colour under native
        // graphics mode.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        TestSupport.idle();
        assertNotEquals(TestSupport.rowColour(list, 1), TestSupport.rowColour(list, 0));
        // actionMode is private to AccountsFragment, so it is read by reflection, first to press
        // Delete in its menu and then to check that the mode was cleared to null.
        Field field = AccountsFragment.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        ((ActionMode) field.get(screen)).getMenu().performIdentifierAction(R.id.delete, 0);
        TestSupport.idle();

        assertNull(field.get(screen));
        // Only the deleted account and its mail go; the other account and its kept mail stay, both
        // in the list and in storage.
        assertEquals(Arrays.asList("other@example.com"), rows(list, R.id.email));
        assertEquals(1, accounts.findAllAccounts().size());
        assertEquals(1, mails.countAll());
        assertEquals("kept", mails.findAll().get(0).getSubject());

        // A new account for the deleted address is polled like any other: its new message is
        // stored next to the kept mail, giving two.
        server.put("INBOX", "ann@example.com", TestSupport.EMAIL, "again", false, new Date(1000000000000L), null);
        TestSupport.saveAccount(server);
        MailService_.getInstance_(app).createMailsSinceLastPollForAllAccounts();
        TestSupport.idle();
        assertEquals(2, mails.countAll());
    }

    @Test
    public void tappingAnAccountShowsItsMailsOnly() {
        Account mine = TestSupport.saveAccount(server);
        Account other = account("other@example.com");
        mail(mine, 1000L, "first");
        mail(other, 2000L, "foreign");
        mail(mine, 3000L, "second");
        AccountsFragment_ screen = accountsScreen();
        // Tapping row 0 starts SearchEmailActivity_ with that account. The search screen takes the
        // address as its title and lists only that account's mails, newest first, leaving out
        // foreign.
        shadowOf(screen.itemsView).performItemClick(0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchEmailActivity_.class.getName(), intent.getComponent().getClassName());

        SearchEmailFragment_ search = start(SearchEmailActivity_.class, intent);
        assertEquals(TestSupport.EMAIL, search.getActivity().getActionBar().getTitle());
        assertEquals(Arrays.asList("second", "first"), rows(search.itemsView, R.id.subject));

        // Deleted elsewhere: the list reloads, and a tap before the screen shows it opens the row shown.
        AccountService_.getInstance_(app).delete(mine);
        EmailApp.getInstance().sendEvent(new Event("refreshAccount"));
        // No idle runs between the event and the tap, so position 1 still means the second row as
        // drawn, and the started intent must carry that row's account under Account.TAG.
        shadowOf(screen.itemsView).performItemClick(1);
        assertEquals("other@example.com", ((Account) shadowOf(app).getNextStartedActivity().getSerializableExtra(Account.TAG)).getEmail());
    }

}
