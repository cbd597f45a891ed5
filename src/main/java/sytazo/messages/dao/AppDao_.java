/*
 * Lazily builds one AppDao on the application context and returns that same instance on every
 * later getInstance_ call. The view-change notifier is set to null while it is built and restored
 * afterwards.
 */
package sytazo.messages.dao;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppDao_
    extends AppDao
{

    private static AppDao_ instance_;
    private Context context_;

    private AppDao_(Context context) {
        super(context);
        context_ = context;
    }

    public static AppDao_ getInstance_(Context context_) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AppDao_(context_.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
    }

}
