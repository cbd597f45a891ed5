/*
 * Supplies one process-wide MailDao, built on the first getInstance_ call from the application
 * context with the view-change notifier set to null during construction. Later calls return the
 * same object.
 */
package sytazo.messages.dao;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MailDao_
    extends MailDao
{

    private static MailDao_ instance_;
    private Context context_;

    private MailDao_(Context context) {
        super(context);
        context_ = context;
    }

    public static MailDao_ getInstance_(Context context_) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new MailDao_(context_.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
    }

}
