/*
 * Wraps the account, mail and contact-link DAOs for the screens and the sync, and posts bus events
 * through ParentService after changes the screens must show. Registering an account saves it and
 * posts "refreshAccount". Deleting one stamps a deletion time, then removes its mails' contact
 * links before the mails themselves, and posts "refreshMail". It also lists the device's own
 * account names that pass the email check.
 */
package sytazo.messages.bean;

import sytazo.messages.dao.AccountDao;
import sytazo.messages.dao.ContactMailDao;
import sytazo.messages.dao.MailDao;
import sytazo.messages.item.AccountItem;
import sytazo.messages.model.Account;
import sytazo.messages.model.Mail;
import sytazo.messages.model.event.Event;
import sytazo.messages.utils.Utils;

import android.accounts.AccountManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * The mail accounts and the SMS account: what the screens list, and what the sync reads.
 */
@EBean(scope = EBean.Scope.Singleton)
public class AccountService extends ParentService {

    @Bean
    public AccountDao accountDao;

    @Bean
    public MailDao mailDao;

    @Bean
    public ContactMailDao contactMailDao;

    public AccountService(Context context) {
        super(context);
    }

    public List<Account> getAccounts() {
        return accountDao.findAllEmailAccounts();
    }

    /**
     * True when a live account with this email exists.
     */
    public boolean isExistingAccount(Account account) {
        // Any count above zero gives true, so two live rows with the same email still give true.
        return accountDao.countLiveByEmail(account.getEmail()) > 0;
    }

    public void save(Account account) {
        accountDao.save(account);
    }

    public void registerNewAccount(Account account) {
        save(account);
        sendEvent(new Event("refreshAccount"));
    }

    /**
     * Marks the account deleted and removes its mails with their contact links.
     */
    public void delete(Account account) {
        // The account row is kept with a deletion time instead of being removed; the save on the
        // next line writes that time.
        account.setDeleted(System.currentTimeMillis());
        save(account);
        // Contact links point at mails, so they are removed per mail while the mails can still be
        // found; deleting the mails first would leave no list to walk.
        for (Mail mail : mailDao.findByProperty("account_id", account)) {
            contactMailDao.deleteByProperty("mail_id", mail);
        }
        mailDao.deleteByProperty("account_id", account);
        sendEvent(new Event("refreshMail"));
    }

    public List<AccountItem> getAccountItems() {
        List<AccountItem> accountItems = new ArrayList<AccountItem>();
        for (Account account : accountDao.findAllAccounts()) {
            AccountItem accountItem = new AccountItem(context);
            accountItem.setAccount(account);
            accountItems.add(accountItem);
        }
        return accountItems;
    }

    public Account getEmailAccountByError(int error) {
        return accountDao.getEmailAccountByError(error);
    }

    /**
     * The addresses of the device's accounts.
     */
    public List<String> getSystemEmails() {
        List<String> emails = new ArrayList<String>();
        for (android.accounts.Account account : AccountManager.get(context).getAccounts()) {
            // Names that fail the email check are skipped, and a name already taken from an
            // earlier device account is not added again, so two device accounts with the same
            // valid name give one entry.
            if (Utils.isValidEmail(account.name) && !emails.contains(account.name)) {
                emails.add(account.name);
            }
        }
        return emails;
    }

}
