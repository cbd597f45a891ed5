/*
 * Opens the SQLite file email.db through ORMLite and owns its schema. Both first creation and any
 * upgrade drop and recreate the seven model tables, which discards stored data. One helper is kept
 * per process through getInstance, and it lazily hands out one AccountDao bound to the context the
 * helper was first built with.
 */
package sytazo.messages.dao;

import sytazo.messages.model.Account;
import sytazo.messages.model.App;
import sytazo.messages.model.Contact;
import sytazo.messages.model.ContactDetail;
import sytazo.messages.model.ContactMail;
import sytazo.messages.model.Mail;
import sytazo.messages.model.Sms;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DaoHelper extends OrmLiteSqliteOpenHelper {
    
    private static final String TAG = DaoHelper.class.getSimpleName();

    /* The name of the database file on the file system */
    public static final String DATABASE_NAME = "email.db";

    /* The version of the database that this class understands. */
    private static final int DATABASE_VERSION = 1;
    
    private final Context context;
    
    private static DaoHelper singleton = null; 
    
    /**
     * The first call decides which context the helper keeps; later calls return the same helper
     * and ignore their argument.
     */
    public static DaoHelper getInstance(Context context) {
        if (singleton == null) {
            singleton = new DaoHelper(context);
        }
        return singleton;
    }

    private DaoHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    // *** database setup start *** //

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
        try {
            // Tables are dropped before they are created, with drop errors ignored, so a table
            // that does not exist yet does not stop setup.
            dropTables(connectionSource);
            createDatabase(sqliteDatabase, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
            // Thrown on, so the version is not recorded and the next open tries again.
            throw new IllegalStateException(e);
        }
    }

    private void createDatabase(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) throws SQLException {
        createTables(connectionSource);
    }

    /**
     * Creates one table for each of the seven model classes. A new model class needs a line here
     * and in dropTables, or it gets no table and is never cleared on upgrade.
     */
    private void createTables(ConnectionSource connectionSource) throws SQLException {
        TableUtils.createTable(connectionSource, Mail.class);
        TableUtils.createTable(connectionSource, Account.class);
        TableUtils.createTable(connectionSource, Sms.class);
        TableUtils.createTable(connectionSource, Contact.class);
        TableUtils.createTable(connectionSource, App.class);
        TableUtils.createTable(connectionSource, ContactDetail.class);
        TableUtils.createTable(connectionSource, ContactMail.class);
    }

    private void dropTables(ConnectionSource connectionSource) throws SQLException {
        TableUtils.dropTable(connectionSource, Mail.class, true);
        TableUtils.dropTable(connectionSource, Account.class, true);
        TableUtils.dropTable(connectionSource, Sms.class, true);
        TableUtils.dropTable(connectionSource, Contact.class, true);
        TableUtils.dropTable(connectionSource, App.class, true);
        TableUtils.dropTable(connectionSource, ContactDetail.class, true);
        TableUtils.dropTable(connectionSource, ContactMail.class, true);
    }
    
    // *** database upgrade start *** //

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Because every upgrade wipes all tables, raising DATABASE_VERSION deletes all mails,
        // accounts, SMS and contacts on devices that already have the file.
        Log.d(TAG, "onUpgrade from " + oldVersion + " to " + newVersion);
        try {
            // the schema is recreated from scratch, existing data is dropped
            dropTables(connectionSource);
            createDatabase(sqliteDatabase, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
            // Thrown on, so the version is not recorded and the next open tries again.
            throw new IllegalStateException(e);
        }
    }
    
    // *** daos start *** //
    
    private AccountDao accountDao;
    public AccountDao getAccountDao() {
        if (accountDao == null) {
            // This AccountDao is built directly on the helper's context and is a different object
            // from the one AccountDao_.getInstance_ returns. It is cached in accountDao, so
            // repeated calls share it.
            accountDao = new AccountDao(context);
        }
        return accountDao;
    }

    private MailDao mailDao;

}
