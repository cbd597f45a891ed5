/*
 * Opens the detail screen for one stored mail named by a broadcast's JSON metadata: the "metadata"
 * extra is parsed, getContactId gives the id, the Mail is loaded through the injected MailDao and
 * passed as the "mail" extra to MessageDetailActivity_. A missing extra, empty JSON, null id or
 * unknown mail ends the call with nothing started.
 */
package sytazo.messages.receiver;

import sytazo.messages.dao.MailDao;
import sytazo.messages.model.Mail;
import sytazo.messages.model.dto.Metadata;
import sytazo.messages.ui.MessageDetailActivity_;
import sytazo.messages.utils.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EReceiver;

@EReceiver
public class OpenMailReceiver extends BroadcastReceiver {

    @Bean
    public MailDao mailDao;


    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String metadataJson = extras.getString("metadata");
            if (Utils.isNotEmpty(metadataJson)) {
                Metadata metadata = Metadata.fromJson(metadataJson);
                Long mailId = metadata.getContactId();
                if (mailId != null) {
                    Mail mail = mailDao.findOneById(mailId);
                    if (mail != null) {
                        Intent mailIntent = new Intent(context, MessageDetailActivity_.class);
                        // A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is
                        // needed to start one; CLEAR_TOP clears any activities above an existing
                        // detail screen in that task.
                        mailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mailIntent.putExtra("mail", mail);
                        context.startActivity(mailIntent);
                    }
                }
            }
        }
    }
}
