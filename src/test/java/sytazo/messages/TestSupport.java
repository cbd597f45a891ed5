package sytazo.messages;

import static org.robolectric.Shadows.shadowOf;

import sytazo.messages.bean.AccountService_;
import sytazo.messages.bean.AppService_;
import sytazo.messages.bean.BusProvider_;
import sytazo.messages.bean.ContactService_;
import sytazo.messages.bean.GmailService_;
import sytazo.messages.bean.MailService_;
import sytazo.messages.bean.SmsService_;
import sytazo.messages.dao.AccountDao_;
import sytazo.messages.dao.AppDao_;
import sytazo.messages.dao.ContactDao_;
import sytazo.messages.dao.ContactDetailDao_;
import sytazo.messages.dao.ContactMailDao_;
import sytazo.messages.dao.DaoHelper;
import sytazo.messages.dao.MailDao_;
import sytazo.messages.dao.SmsDao_;
import sytazo.messages.model.Account;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.ListView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Date;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.search.SubjectTerm;

import org.androidannotations.api.BackgroundExecutor;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: a fresh app state before each test, background work run in line, and a
 * real IMAP server (GreenMail) on a free local port.
 */
public class TestSupport {

    public static final String EMAIL = "user@example.com";
    public static final String PASSWORD = "secret";

    /**
     * Clears the singletons that a former test's application made, and runs @Background work in
     * line on the calling thread, except the 2 s progress block, which gets a thread of its own.
     */
    public static void setUp() throws Exception {
        for (Class<?> singleton : new Class<?>[] {AccountDao_.class, AppDao_.class, ContactDao_.class,
                ContactDetailDao_.class, ContactMailDao_.class, MailDao_.class, SmsDao_.class, BusProvider_.class,
                MailService_.class, AccountService_.class, SmsService_.class, ContactService_.class,
                AppService_.class, GmailService_.class}) {
            setStatic(singleton, "instance_", null);
        }
        setStatic(DaoHelper.class, "singleton", null);
        final Field serial = BackgroundExecutor.Task.class.getDeclaredField("serial");
        serial.setAccessible(true);
        // A task run in line ends before BackgroundExecutor lists it; unmarked, it would hold its
        // serial forever, so later tasks of that serial, in this test or the next, never run.
        final Field asked = BackgroundExecutor.Task.class.getDeclaredField("executionAsked");
        asked.setAccessible(true);
        final Field tasks = BackgroundExecutor.class.getDeclaredField("TASKS");
        tasks.setAccessible(true);
        ((java.util.List<?>) tasks.get(null)).clear();
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        BackgroundExecutor.setExecutor(task -> {
            try {
                if ("block".equals(serial.get(task))) {
                    new Thread(task).start();
                } else {
                    task.run();
                    asked.set(task, false);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            throw new IllegalStateException(e);
        });
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The colour that a list's row shows at its top left, right of its 6dp account stripe, with
     * the list drawn as the screen draws it (graphics mode NATIVE).
     */
    public static int rowColour(ListView list, int row) {
        Bitmap bitmap = Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(bitmap));
        float density = list.getResources().getDisplayMetrics().density;
        return bitmap.getPixel((int) (6 * density) + 2, list.getChildAt(row).getTop() + 2);
    }

    /**
     * An IMAP account on the server, stored as the form stores it.
     */
    public static Account saveAccount(MailServer server) {
        Account account = new Account();
        account.setEmail(EMAIL);
        account.setPassword(PASSWORD);
        account.setServer("127.0.0.1");
        account.setProtocol("imap");
        account.setPort(server.port);
        return AccountDao_.getInstance_(RuntimeEnvironment.getApplication()).save(account);
    }

    /**
     * GreenMail's IMAP server with the user EMAIL, and a client to put mail into its folders.
     */
    public static class MailServer {

        public final GreenMail greenMail;
        public final int port;

        public MailServer() throws Exception {
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_IMAP));
            greenMail.start();
            greenMail.setUser(EMAIL, EMAIL, PASSWORD);
        }

        private Store connect() throws Exception {
            Store store = Session.getInstance(new Properties()).getStore("imap");
            store.connect("127.0.0.1", port, EMAIL, PASSWORD);
            return store;
        }

        /**
         * Puts a message into INBOX or Sent, sent on the given day; an attachment when its name is
         * given.
         */
        public MimeMessage put(String folderName, String from, String to, String subject, boolean seen, Date sent,
                String attachment) throws Exception {
            MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
            message.setFrom(new InternetAddress(from));
            message.setRecipients(Message.RecipientType.TO, to);
            message.setSubject(subject);
            message.setSentDate(sent);
            if (attachment == null) {
                message.setText("Body of " + subject + " at http://example.com/" + subject.replace(' ', '-'));
            } else {
                MimeBodyPart text = new MimeBodyPart();
                text.setText("Body of " + subject);
                MimeBodyPart file = new MimeBodyPart();
                file.setText("content of " + attachment);
                file.setFileName(attachment);
                file.setDisposition(MimeBodyPart.ATTACHMENT);
                message.setContent(new MimeMultipart(text, file));
            }
            message.setFlag(Flags.Flag.SEEN, seen);
            message.saveChanges();
            Store store = connect();
            Folder folder = store.getFolder(folderName);
            if (!folder.exists()) {
                folder.create(Folder.HOLDS_MESSAGES);
            }
            folder.open(Folder.READ_WRITE);
            folder.appendMessages(new Message[] {message});
            folder.close(false);
            store.close();
            return message;
        }

        public void setSeen(String subject) throws Exception {
            Store store = connect();
            Folder inbox = store.getFolder("INBOX");
            inbox.open(Folder.READ_WRITE);
            for (Message message : inbox.search(new SubjectTerm(subject))) {
                message.setFlag(Flags.Flag.SEEN, true);
            }
            inbox.close(false);
            store.close();
        }

        public void stop() {
            greenMail.stop();
        }

    }

}
