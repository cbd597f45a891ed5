/*
 * Holds one mail as plain string fields filled through its setters, with no checks or defaults:
 * every field stays null until set, and each getter returns whatever was last stored.
 */
package sytazo.messages.api.model;

/**
 * A stored mail as the Api returns it. Addresses are joined with ";".
 */
public class Mail {

    private String from;
    private String to;
    private String cc;
    private String bcc;
    private String subject;
    /**
     * Type and state are free strings here; nothing in this class limits them to a fixed set of
     * values, so any value the caller sets is kept as given.
     */
    private String type;
    private String state;
    private String body;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getBcc() {
        return bcc;
    }

    public void setBcc(String bcc) {
        this.bcc = bcc;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

}
