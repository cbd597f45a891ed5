package sytazo.messages.receiver;

import sytazo.messages.dao.MailDao_;

import android.content.Context;
import android.content.Intent;

public final class OpenMailReceiver_
    extends OpenMailReceiver
{

    private Context context_;

    private void init_() {
        mailDao = MailDao_.getInstance_(context_);
    }

    /**
     * The DAO is injected on every broadcast, before the parent handles it.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        context_ = context;
        init_();
        super.onReceive(context, intent);
    }

}
