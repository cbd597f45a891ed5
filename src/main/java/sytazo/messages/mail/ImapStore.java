/*
 * Declares an empty ImapStore type with no fields or methods.
 */
package sytazo.messages.mail;

public class ImapStore {

}
