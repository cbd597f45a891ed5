/*
 * Keeps the task link on stored SMS and mail records in step with task broadcasts. onReceive
 * accepts only metadata whose application is "sytazo.messages" and that has a contact id, then
 * treats the getContactEmail value as a message type: Sms.TAG routes to resolveSms, "mail" to
 * resolveMail, and any other value is ignored. Each resolver loads the record by that id, sets or
 * clears its task id according to the intent action, saves it and posts a refresh event through
 * EmailApp.
 */
package sytazo.messages.receiver;

import sytazo.messages.app.EmailApp;
import sytazo.messages.dao.MailDao;
import sytazo.messages.dao.SmsDao;
import sytazo.messages.model.Mail;
import sytazo.messages.model.Sms;
import sytazo.messages.model.dto.Metadata;
import sytazo.messages.model.event.Event;
import sytazo.messages.utils.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EReceiver;

@EReceiver
public class TaskReceiver extends BroadcastReceiver {

    private static final String TAG = TaskReceiver.class.getSimpleName();

    @Bean
    public SmsDao smsDao;
    @Bean
    public MailDao mailDao;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String json = extras.getString("metadata");
            // The null check below guards whatever fromJson returns before any field of it is
            // read.
            Metadata metadata = Metadata.fromJson(json);
            if (metadata != null) {
                String application = metadata.getApplication();
                if ("sytazo.messages".equals(application)) {
                    Long id = metadata.getContactId();
                    if (id != null) {
                        String messageType = metadata.getContactEmail();
                        if (Utils.isNotEmpty(messageType)) {
                            if (messageType.equals(Sms.TAG)) {
                                resolveSms(intent, metadata, id);
                            } else if (messageType.equals("mail")) {
                                resolveMail(intent, metadata, id);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the task action to the SMS with the given id. ACTION_TASK_UPDATE stores the
     * metadata's task id and ACTION_TASK_DELETE stores null. Any other action saves nothing, yet
     * the refreshSms event is still sent with the loaded SMS. An id with no stored SMS makes the
     * call do nothing.
     */
    private void resolveSms(Intent intent, Metadata metadata, Long id) {
        Sms sms = smsDao.findOneById(id);
        if (sms != null) {
            String action = intent.getAction();
            if ("sytazo.tt.action.ACTION_TASK_UPDATE".equals(action)) {
                Long taskId = metadata.getTaskId();
                sms.setTaskId(taskId);
                smsDao.save(sms);
            } else if ("sytazo.tt.action.ACTION_TASK_DELETE".equals(action)) {
                sms.setTaskId(null);
                smsDao.save(sms);
            }
            Event event = new Event("refreshSms");
            event.setValue(sms);
            EmailApp.getInstance().sendEvent(event);
        }
    }

    /**
     * Same steps as resolveSms for Mail records, sending refreshMail instead.
     */
    private void resolveMail(Intent intent, Metadata metadata, Long id) {
        Mail mail = mailDao.findOneById(id);
        if (mail != null) {
            String action = intent.getAction();
            if ("sytazo.tt.action.ACTION_TASK_UPDATE".equals(action)) {
                Long taskId = metadata.getTaskId();
                mail.setTaskId(taskId);
                mailDao.save(mail);
            } else if ("sytazo.tt.action.ACTION_TASK_DELETE".equals(action)) {
                mail.setTaskId(null);
                mailDao.save(mail);
            }
            Event event = new Event("refreshMail");
            event.setValue(mail);
            EmailApp.getInstance().sendEvent(event);
        }
    }
}
