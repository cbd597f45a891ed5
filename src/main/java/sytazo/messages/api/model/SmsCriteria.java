/*
 * Gathers the filters for reading SMS: two direction flags and two read-state flags, all false
 * until set, and an optional phone text that is matched against the number.
 */
package sytazo.messages.api.model;

/**
 * Which SMS to read: the direction, the read state and a part of the phone number.
 */
public class SmsCriteria {

    private boolean incoming;
    private boolean outgoing;
    private boolean read;
    private boolean unread;
    private String phone;

    /**
     * Null and "" both count as no phone; any other string, even a single space, counts as one,
     * because only the length is tested.
     */
    public boolean hasPhone() {
        return phone != null && phone.length() > 0;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

}
