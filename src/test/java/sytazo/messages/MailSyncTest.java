package sytazo.messages;

import static org.junit.Assert.assertEquals;

import sytazo.messages.TestSupport.MailServer;
import sytazo.messages.bean.MailService_;
import sytazo.messages.dao.AccountDao_;
import sytazo.messages.dao.MailDao_;
import sytazo.messages.model.Account;
import sytazo.messages.model.Mail;

import android.content.Context;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MailSyncTest {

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
        server.put("INBOX", "Ann <ann@example.com>", TestSupport.EMAIL, "read one", true, new Date(1000000000000L), null);
        server.put("INBOX", "bob@example.com", TestSupport.EMAIL, "unread one", false, new Date(1100000000000L), null);
        server.put("Sent", TestSupport.EMAIL, "carl@example.com", "sent one", true, new Date(1200000000000L), null);
        Account account = TestSupport.saveAccount(server);

        MailService_.getInstance_(context).createMailEnvelopesSinceLastPollForAccount(account);

        List<Mail> mails = MailDao_.getInstance_(context).findOrederedAll("created", true);
        assertEquals(3, mails.size());
        assertEquals("incoming/read/ann@example.com/Ann", mails.get(0).getType() + "/" + mails.get(0).getState() + "/" + mails.get(0).getFrom() + "/" + mails.get(0).getFirstAliasOrEmailFrom());
        assertEquals("incoming/unread/bob@example.com", mails.get(1).getType() + "/" + mails.get(1).getState() + "/" + mails.get(1).getFrom());
        assertEquals("outgoing/read/carl@example.com", mails.get(2).getType() + "/" + mails.get(2).getState() + "/" + mails.get(2).getTo());
        assertEquals(0, AccountDao_.getInstance_(context).findOneById(account.getId()).getError());
    }

}
