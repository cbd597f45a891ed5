/*
 * Exposes the contact mail table through the inherited ORMLite access and adds no extra queries.
 */
package sytazo.messages.dao;

import sytazo.messages.model.ContactMail;

import android.content.Context;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class ContactMailDao extends OrmLiteDao<ContactMail> {

    protected ContactMailDao(Context context) {
        super(ContactMail.class, context);
    }

}
