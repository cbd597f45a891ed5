/*
 * Queries the account table through the inherited ORMLite dao and treats rows whose "deleted"
 * column is null as the live ones. Each query catches SQLException, prints it and returns null (or
 * 0 for the count) instead of throwing.
 */
package sytazo.messages.dao;

import sytazo.messages.model.Account;

import android.content.Context;

import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class AccountDao extends OrmLiteDao<Account> {

    protected AccountDao(Context context) {
        super(Account.class, context);
    }

    public List<Account> findAllAccounts() {
        List<Account> list = null;
        try {
            // Returns every live account, SMS ones included. The list is empty, not null, when
            // none match.
            list = dao.queryBuilder().where().isNull("deleted").query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<Account> findAllEmailAccounts() {
        List<Account> list = null;
        try {
            // skip SMS accounts
            list = dao.queryBuilder().where().ne("protocol", "sms").and().isNull("deleted").query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
    
    public Account getEmailAccountByError(int err) {
        Account account = null;
        try {
            // Picks the first live non-SMS account whose error code equals err. queryForFirst
            // gives null when nothing matches, so a null result can mean either no match or a
            // failed query.
            account = dao.queryBuilder().where().eq("error", err).and().ne("protocol", "sms").and().isNull("deleted").queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return account;
    }

    /**
     * Live accounts, those whose "deleted" column is null, with this email.
     */
    public long countLiveByEmail(String email) {
        long count = 0;
        try {
            // A failed query also leaves 0, the same as no live account with that email.
            count = dao.queryBuilder().where().eq(Account.EMAIL, new SelectArg(email)).and().isNull("deleted").countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

}
