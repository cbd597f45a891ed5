/*
 * Builds the single shared AccountService on first request and fills its injected fields, the bus
 * and three DAOs, from their own singletons.
 */
package sytazo.messages.bean;

import sytazo.messages.dao.AccountDao_;
import sytazo.messages.dao.ContactMailDao_;
import sytazo.messages.dao.MailDao_;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AccountService_
    extends AccountService
{

    private static AccountService_ instance_;
    private Context context_;

    private AccountService_(Context context) {
        super(context);
        context_ = context;
    }

    /**
     * The application context is stored rather than the caller's, so an activity passed in is not
     * held by the singleton. The notifier is cleared while the bean is built and restored after,
     * so a view notifier in progress is left as it was.
     */
    public static AccountService_ getInstance_(Context context_) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AccountService_(context_.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        busProvider = BusProvider_.getInstance_(context_);
        accountDao = AccountDao_.getInstance_(context_);
        mailDao = MailDao_.getInstance_(context_);
        contactMailDao = ContactMailDao_.getInstance_(context_);
    }

}
