package sytazo.messages.service;

import sytazo.messages.bean.ContactService_;
import sytazo.messages.bean.MailService_;
import sytazo.messages.bean.SmsService_;

public final class SyncMessagesService_
    extends SyncMessagesService
{

    /**
     * The services are injected once, when the service is created, before any intent is handled.
     */
    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }

    private void init_() {
        contactService = ContactService_.getInstance_(this);
        smsService = SmsService_.getInstance_(this);
        mailService = MailService_.getInstance_(this);
    }

}
