/*
 * Declares read-only queries for mails and SMS messages: full lists, counts, criteria filters, and
 * lookups by account, email or phone.
 */
package sytazo.messages.api;

import sytazo.messages.api.model.Account;
import sytazo.messages.api.model.Mail;
import sytazo.messages.api.model.MailCriteria;
import sytazo.messages.api.model.Sms;
import sytazo.messages.api.model.SmsCriteria;

import java.util.List;

public interface Api {

    public List<Mail> getMails();

    public long getMailsCount();

    public List<Mail> getMails(MailCriteria mailCriteria);

    public List<Mail> getMailsByAccount(Account account);

    public List<Mail> getMailsByEmail(String email);

    public List<Sms> getSmses();

    public List<Sms> getSmses(SmsCriteria smsCriteria);

    public List<Sms> getSmsesByPhone(String phone);

    long getSmsesCount();

    public long getSmsesCount(SmsCriteria criteria);

    public long getMailsCount(MailCriteria criteria);

}
