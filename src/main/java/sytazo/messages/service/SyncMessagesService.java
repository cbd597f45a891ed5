/*
 * Runs a full message sync on the IntentService worker thread, then books the next run. Each
 * request creates contacts, SMS and mails if needed, fetches mail since the last poll, updates
 * unread mails, and only after all of these schedules the service again about fifteen minutes
 * later, which keeps the chain going.
 */
package sytazo.messages.service;

import sytazo.messages.bean.ContactService;
import sytazo.messages.bean.MailService;
import sytazo.messages.bean.SmsService;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;

@EService
public class SyncMessagesService extends IntentService {

    public static String TAG = SyncMessagesService.class.getSimpleName();

    @Bean
    public ContactService contactService;
    @Bean
    public SmsService smsService;
    @Bean
    public MailService mailService;

    public SyncMessagesService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        contactService.createContactsIfNeeded();
        smsService.createSmsIfNeeded();
        mailService.createMailsIfNeeded();
        mailService.createMailsSinceLastPollForAllAccounts();
        mailService.updateUnreadMailsNeeded();
        scheduleNextSync();
    }

    private void scheduleNextSync() {
        Intent intent = new Intent(this, SyncMessagesService_.class);
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every run, so
        // set() replaces a pending alarm rather than adding another. RTC_WAKEUP wakes the device
        // at that wall-clock time.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
    }
}
