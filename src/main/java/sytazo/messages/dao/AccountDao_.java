/*
 * Holds a single lazily built AccountDao for the whole process, constructed on the application
 * context. getInstance_ is the entry point, and later calls return the same object whatever
 * context they pass.
 */
package sytazo.messages.dao;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AccountDao_
    extends AccountDao
{

    private static AccountDao_ instance_;
    private Context context_;

    private AccountDao_(Context context) {
        super(context);
        context_ = context;
    }

    public static AccountDao_ getInstance_(Context context_) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AccountDao_(context_.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
    }

}
