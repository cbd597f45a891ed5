/*
 * Keeps one SmsService for the whole process. The first request builds it from the application
 * context and hands it the bus, SMS, account and contact-detail DAO instances. Every later call
 * returns that same instance, whatever context it passes.
 */
package sytazo.messages.bean;

import sytazo.messages.dao.AccountDao_;
import sytazo.messages.dao.ContactDetailDao_;
import sytazo.messages.dao.SmsDao_;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SmsService_
    extends SmsService
{

    private static SmsService_ instance_;
    private Context context_;

    private SmsService_(Context context) {
        super(context);
        context_ = context;
    }

    public static SmsService_ getInstance_(Context context_) {
        if (instance_ == null) {
            // The current view notifier is set to null while the bean is built, so nothing made
            // here registers as a listener of whichever screen is being created; the previous
            // notifier is put back right after.
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept rather than the caller's, so the long-lived instance
            // holds no activity.
            instance_ = new SmsService_(context_.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        busProvider = BusProvider_.getInstance_(context_);
        smsDao = SmsDao_.getInstance_(context_);
        accountDao = AccountDao_.getInstance_(context_);
        contactDetailDao = ContactDetailDao_.getInstance_(context_);
    }

}
