/*
 * Builds the single ContactDetailDao lazily: the first getInstance_ call sets the view-change
 * notifier to null, constructs the object on the application context, runs the empty init_ and
 * restores the notifier. Every later call returns that object.
 */
package sytazo.messages.dao;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactDetailDao_
    extends ContactDetailDao
{

    private static ContactDetailDao_ instance_;
    private Context context_;

    private ContactDetailDao_(Context context) {
        super(context);
        context_ = context;
    }

    public static ContactDetailDao_ getInstance_(Context context_) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ContactDetailDao_(context_.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
    }

}
