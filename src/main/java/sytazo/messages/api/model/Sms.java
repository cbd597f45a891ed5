/*
 * Holds one SMS as four string fields set through setters with no checks; each field is null until
 * set, and every getter returns the last value stored.
 */
package sytazo.messages.api.model;

/**
 * A stored SMS as the Api returns it.
 */
public class Sms {

    private String address;
    private String body;
    private String type;
    private String state;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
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

}
