/*
 * Gathers the filters for reading mails: an optional account, two direction flags, two read-state
 * flags and a query text. Only hasAccount and hasQuery work anything out; the four flags are plain
 * booleans that all start false, so a caller sets the ones it wants.
 */
package sytazo.messages.api.model;

/**
 * Which mails to read: an account, the direction, the read state and a text in the addresses.
 */
public class MailCriteria {

    private Account account;
    private boolean incoming;
    private boolean outgoing;
    private boolean read;
    private boolean unread;
    private String query;

    public boolean hasAccount() {
        return account != null;
    }

    /**
     * A null or empty query counts as absent, so both "" and null give false, while a query of a
     * single space counts as present because only the length is checked.
     */
    public boolean hasQuery() {
        return query != null && query.length() > 0;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    public void setOutgoing(boolean outgoing) {
        this.outgoing = outgoing;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

}
