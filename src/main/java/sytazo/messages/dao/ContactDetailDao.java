/*
 * Exposes the contact detail table through the inherited ORMLite access and adds no queries of its
 * own.
 */
package sytazo.messages.dao;

import sytazo.messages.model.ContactDetail;

import android.content.Context;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class ContactDetailDao extends OrmLiteDao<ContactDetail> {

    protected ContactDetailDao(Context context) {
        super(ContactDetail.class, context);
    }

}
