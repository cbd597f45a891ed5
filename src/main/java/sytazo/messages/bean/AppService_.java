/*
 * Builds the single shared AppService once, with the application context, and injects its app DAO;
 * later calls return the same instance whatever context they pass.
 */
package sytazo.messages.bean;

import sytazo.messages.dao.AppDao_;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppService_
    extends AppService
{

    private static AppService_ instance_;
    private Context context_;

    private AppService_(Context context) {
        super(context);
        context_ = context;
    }

    public static AppService_ getInstance_(Context context_) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AppService_(context_.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        // Only the DAO is injected here because AppService has no bus field to fill.
        appDao = AppDao_.getInstance_(context_);
    }

}
