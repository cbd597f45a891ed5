/*
 * Pages through contacts in alphabetical order of name.
 */
package sytazo.messages.dao;

import sytazo.messages.model.Contact;

import android.content.Context;

import java.sql.SQLException;
import java.util.List;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class ContactDao extends OrmLiteDao<Contact> {

    protected ContactDao(Context context) {
        super(Contact.class, context);
    }

    public List<Contact> findByOffsetAndLimit(int offset, int limit) {
        List<Contact> list = null;
        try {
            // Skips offset rows and returns at most limit more, sorted by name ascending. With
            // offset 40 and limit 20 this gives the 41st to 60th contact; a failed query returns
            // null.
            list = dao.queryBuilder().limit((long) limit).offset(offset).orderBy("name", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

}
