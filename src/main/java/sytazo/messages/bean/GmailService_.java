/*
 * Builds the single shared GmailService from the application context on first call; its init_
 * injects nothing, since GmailService declares no beans.
 */
package sytazo.messages.bean;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GmailService_
    extends GmailService
{

    private static GmailService_ instance_;
    private Context context_;

    private GmailService_(Context context) {
        super(context);
        context_ = context;
    }

    /**
     * The notifier is swapped out during construction and put back afterwards, so a notifier set
     * by a view being built is left as it was.
     */
    public static GmailService_ getInstance_(Context context_) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new GmailService_(context_.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
    }

}
