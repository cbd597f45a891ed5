/*
 * Builds the single shared ContactService from the application context on first call and injects
 * the bus and the three DAOs it uses; every later call returns that instance.
 */
package sytazo.messages.bean;

import sytazo.messages.dao.ContactDao_;
import sytazo.messages.dao.ContactDetailDao_;
import sytazo.messages.dao.ContactMailDao_;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactService_
    extends ContactService
{

    private static ContactService_ instance_;
    private Context context_;

    private ContactService_(Context context) {
        super(context);
        context_ = context;
    }

    public static ContactService_ getInstance_(Context context_) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ContactService_(context_.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        // The bus is filled here too because ContactService inherits its field from ParentService,
        // and sendEvent posts through that field.
        busProvider = BusProvider_.getInstance_(context_);
        contactDao = ContactDao_.getInstance_(context_);
        contactDetailDao = ContactDetailDao_.getInstance_(context_);
        contactMailDao = ContactMailDao_.getInstance_(context_);
    }

}
