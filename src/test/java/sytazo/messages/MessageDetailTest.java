/*
 * Tests of the message detail screen and of its exchange with an external tasks app. The first
 * test syncs a mail that has an attachment, opens it from the email list and checks the rendered
 * body, the attachment row, and the file that is saved and opened on tap. The other tests save a
 * mail directly. They talk to the app through broadcasts whose JSON metadata sendTaskBroadcast
 * builds, or through the task menu item, and they check the stored task ids and the intents that
 * are started.
 */
package sytazo.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import sytazo.messages.TestSupport.MailServer;
import sytazo.messages.bean.MailService_;
import sytazo.messages.dao.MailDao_;
import sytazo.messages.dao.SmsDao_;
import sytazo.messages.model.Mail;
import sytazo.messages.model.Sms;
import sytazo.messages.model.dto.Metadata;
import sytazo.messages.ui.EmailActivity_;
import sytazo.messages.ui.MessageDetailActivity_;
import sytazo.messages.utils.Utils;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageDetailTest {

    private MailServer server;
    private Application context;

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
    public void openedMailShowsBodyAndAttachmentsAndTapSavesAndOpensFile() throws Exception {
        // The subject holds a bare www link and the mail carries notes.txt; the body is expected
        // to be "Body of" plus the subject with the link turned into an anchor.
        server.put("INBOX", "ann@example.com", TestSupport.EMAIL, "notes at www.example.com", true, new Date(1000000000000L), "notes.txt");
        MailService_.getInstance_(context).createMailEnvelopesSinceLastPollForAccount(TestSupport.saveAccount(server));
        EmailActivity_ emails = Robolectric.buildActivity(EmailActivity_.class).setup().get();
        TestSupport.idle();
        ListView list = (ListView) emails.findViewById(R.id.items);
        // Clicking the row only records the started intent; the detail activity is then built from
        // that intent.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Intent intent = shadowOf(context).getNextStartedActivity();
        assertEquals(MessageDetailActivity_.class.getName(), intent.getComponent().getClassName());

        MessageDetailActivity_ detail = Robolectric.buildActivity(MessageDetailActivity_.class, intent).setup().get();
        TestSupport.idle();

        assertEquals("Body of notes at <a href=\"http://www.example.com\">www.example.com</a>",
                shadowOf((WebView) detail.findViewById(R.id.body)).getLastLoadDataWithBaseURL().data);
        LinearLayout attachments = (LinearLayout) detail.findViewById(R.id.attachmentsBox);
        assertEquals(1, attachments.getChildCount());
        TextView row = (TextView) attachments.getChildAt(0);
        assertEquals("notes.txt", row.getText().toString());
        row.performClick();
        TestSupport.idle();
        // The tapped attachment is written to the path Utils.getFullFile gives for its name, and
        // an ACTION_VIEW intent points at that file's Uri.
        File file = new File(Utils.getFullFile(context, "notes.txt"));
        assertEquals("content of notes.txt", new String(Files.readAllBytes(file.toPath())));
        Intent view = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(file), view.getData());

        // Built without a mail extra, the detail activity is already finishing after setup.
        assertEquals(true, Robolectric.buildActivity(MessageDetailActivity_.class).setup().get().isFinishing());
    }

    @Test
    public void tasksAppSetsAndClearsTaskIdsAndOpensMail() {
        Mail mail = saveMail();
        Sms sms = new Sms();
        sms.setBody("hi");
        SmsDao_.getInstance_(context).save(sms);

        // contactId carries the row id and contactEmail the kind, "mail" or "Sms", which selects
        // the table that gets the task id.
        sendTaskBroadcast("sytazo.tt.action.ACTION_TASK_UPDATE", mail.getId(), "mail", 5L);
        sendTaskBroadcast("sytazo.tt.action.ACTION_TASK_UPDATE", sms.getId(), "Sms", 6L);
        assertEquals(Long.valueOf(5), MailDao_.getInstance_(context).findOneById(mail.getId()).getTaskId());
        assertEquals(Long.valueOf(6), SmsDao_.getInstance_(context).findOneById(sms.getId()).getTaskId());
        // An open broadcast carries only application and contactId; it starts the detail activity
        // with the stored mail as a serializable extra.
        sendTaskBroadcast("sytazo.messages.action.ACTION_OPEN_MAIL", mail.getId(), null, null);
        Intent open = shadowOf(context).getNextStartedActivity();
        assertEquals(MessageDetailActivity_.class.getName(), open.getComponent().getClassName());
        assertEquals("plan", ((Mail) open.getSerializableExtra("mail")).getSubject());
        // Delete broadcasts clear the stored task ids back to null.
        sendTaskBroadcast("sytazo.tt.action.ACTION_TASK_DELETE", mail.getId(), "mail", 5L);
        sendTaskBroadcast("sytazo.tt.action.ACTION_TASK_DELETE", sms.getId(), "Sms", 6L);
        assertNull(MailDao_.getInstance_(context).findOneById(mail.getId()).getTaskId());
        assertNull(SmsDao_.getInstance_(context).findOneById(sms.getId()).getTaskId());
    }

    @Test
    public void createTaskStartsTasksAppWithMetadataOrItsStorePage() {
        Mail mail = saveMail();
        MessageDetailActivity_ detail = Robolectric.buildActivity(MessageDetailActivity_.class,
                new Intent(context, MessageDetailActivity_.class).putExtra("mail", mail)).setup().get();

        // With the tasks package not installed, the menu item opens its market page.
        shadowOf(detail).clickMenuItem(R.id.task);
        assertEquals(Uri.parse("market://details?id=sytazo.tt"), shadowOf(context).getNextStartedActivity().getData());
        PackageInfo tasksApp = new PackageInfo();
        tasksApp.packageName = "sytazo.tt";
        // Once the package is installed, the same item starts ACTION_TASK_VIEW with metadata
        // naming this app, the mail id and the kind "mail".
        shadowOf(context.getPackageManager()).installPackage(tasksApp);
        shadowOf(detail).clickMenuItem(R.id.task);
        Intent task = shadowOf(context).getNextStartedActivity();
        assertEquals("sytazo.tt.action.ACTION_TASK_VIEW", task.getAction());
        Metadata metadata = Metadata.fromJson(task.getStringExtra("metadata"));
        assertEquals("sytazo.messages/" + mail.getId() + "/mail", metadata.getApplication() + "/" + metadata.getContactId() + "/" + metadata.getContactEmail());

        // After a task id is stored, the menu passes it as the "id" extra (5).
        sendTaskBroadcast("sytazo.tt.action.ACTION_TASK_UPDATE", mail.getId(), "mail", 5L);
        shadowOf(detail).clickMenuItem(R.id.task);
        assertEquals(5L, shadowOf(context).getNextStartedActivity().getLongExtra("id", 0));
    }

    /**
     * A minimal mail with no account; the subject "plan" is what the open-broadcast check reads
     * back.
     */
    private Mail saveMail() {
        Mail mail = new Mail();
        mail.setSubject("plan");
        mail.setFrom("ann@example.com");
        mail.setCreated(1000000000000L);
        return MailDao_.getInstance_(context).save(mail);
    }

    /**
     * JSON is built by concatenation: with a null kind, id 3 gives
     * {"application":"sytazo.messages","contactId":3}; otherwise contactEmail and taskId follow.
     * Idling afterwards lets the receiver run before the caller asserts.
     */
    private void sendTaskBroadcast(String action, Long id, String kind, Long taskId) {
        String metadata = "{\"application\":\"sytazo.messages\",\"contactId\":" + id
                + (kind == null ? "" : ",\"contactEmail\":\"" + kind + "\",\"taskId\":" + taskId) + "}";
        context.sendBroadcast(new Intent(action).putExtra("metadata", metadata));
        TestSupport.idle();
    }

}
