package sytazo.messages.receiver;

import sytazo.messages.dao.MailDao_;
import sytazo.messages.dao.SmsDao_;

import android.content.Context;
import android.content.Intent;

public final class TaskReceiver_
    extends TaskReceiver
{

    private Context context_;

    private void init_() {
        smsDao = SmsDao_.getInstance_(context_);
        mailDao = MailDao_.getInstance_(context_);
    }

    /**
     * The DAOs are injected on every broadcast, before the parent handles it.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        context_ = context;
        init_();
        super.onReceive(context, intent);
    }

}
