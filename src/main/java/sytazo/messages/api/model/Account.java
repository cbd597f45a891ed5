package sytazo.messages.api.model;

/**
 * A mail account, named by its email, for reading its mails through the Api.
 */
public class Account {

    private String email;

    public Account(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

}
