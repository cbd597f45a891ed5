/*
 * Builds the single shared MailService and injects its bus, mail DAO, account service and the two
 * contact DAOs. Each overridden method hands the MailService method of the same name to
 * BackgroundExecutor and returns at once, so callers never wait for mail work and get no result or
 * exception back; failures go to the default uncaught-exception handler instead. Tasks with a
 * serial name run one at a time among tasks of that name; an empty serial is taken by the executor
 * as none, so those tasks may run in parallel.
 */
package sytazo.messages.bean;

import sytazo.messages.dao.ContactDetailDao_;
import sytazo.messages.dao.ContactMailDao_;
import sytazo.messages.dao.MailDao_;
import sytazo.messages.model.Account;
import sytazo.messages.model.Mail;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MailService_
    extends MailService
{

    private static MailService_ instance_;
    private Context context_;

    private MailService_(Context context) {
        super(context);
        context_ = context;
    }

    public static MailService_ getInstance_(Context context_) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new MailService_(context_.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    /**
     * AccountService_ may in turn be built here; the cycle is safe because instance_ is set
     * before init_ runs.
     */
    private void init_() {
        busProvider = BusProvider_.getInstance_(context_);
        mailDao = MailDao_.getInstance_(context_);
        // The accountService field gets the shared AccountService_ singleton, the same instance
        // the other beans receive.
        accountService = AccountService_.getInstance_(context_);
        contactMailDao = ContactMailDao_.getInstance_(context_);
        contactDetailDao = ContactDetailDao_.getInstance_(context_);
    }

    @Override
    public void recreateMailEnvelopesForAllAccounts() {
        // No id, no delay and no serial, so the task starts as soon as a pool thread is free and
        // may overlap another call of this same method.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // MailService_.super runs MailService's own body; calling the method without
                    // super would enter this override again and queue a new task each time.
                    MailService_.super.recreateMailEnvelopesForAllAccounts();
                } catch (Throwable e) {
                    // Catching Throwable keeps a failure from being lost inside the executor;
                    // passing it to the default handler makes it act like an uncaught exception on
                    // a plain thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void createMailsSinceLastPollForAllAccounts() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MailService_.super.createMailsSinceLastPollForAllAccounts();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void updateUnreadMailsForAllAccounts() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MailService_.super.updateUnreadMailsForAllAccounts();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void updateUnreadMailsForAccount(final Account account) {
        // The serial name makes calls of this method run one at a time, each starting after the
        // previous one with the same serial ends, so unread updates for two accounts do not
        // overlap.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "updateUnreadMailsForAccount") {


            @Override
            public void execute() {
                try {
                    MailService_.super.updateUnreadMailsForAccount(account);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void downloadMail(final Mail mail) {
        // No serial, so two downloads of the same mail started close together can run at the same
        // time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MailService_.super.downloadMail(mail);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void downloadAttachments(final Mail mail) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MailService_.super.downloadAttachments(mail);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void createMailEnvelopesSinceLastPollForAccount(final Account account) {
        // Same serial rule as updateUnreadMailsForAccount but under its own name, so envelope
        // fetches queue behind each other and not behind unread updates.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "createMailEnvelopesSinceLastPollForAccount") {


            @Override
            public void execute() {
                try {
                    MailService_.super.createMailEnvelopesSinceLastPollForAccount(account);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void deleteNotLinked() {
        // Unserialized, so this task can overlap a mail task started just before it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MailService_.super.deleteNotLinked();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void downloadAttachment(final Mail mail, final String fileName) {
        // Both arguments are final so the anonymous task can capture them; they are read only when
        // the task runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MailService_.super.downloadAttachment(mail, fileName);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
