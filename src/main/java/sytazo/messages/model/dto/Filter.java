package sytazo.messages.model.dto;

import sytazo.messages.model.Account;

/**
 * What the mail lists are filtered by: an account, direction, read state, the address fields
 * that the query is matched in, and the query.
 */
public class Filter {

	private Account account;
	private boolean incoming;
	private boolean outgoing;
	private boolean read;
	private boolean unread;
	private boolean from;
	private boolean to;
	private boolean cc;
	private boolean bcc;
	private String query;

	/**
	 * Resets the flags and the query; the account stays.
	 */
	public void clear() {
		incoming = outgoing = read = unread = from = to = cc = bcc = false;
		query = null;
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

	public boolean isFrom() {
		return from;
	}

	public void setFrom(boolean from) {
		this.from = from;
	}

	public boolean isTo() {
		return to;
	}

	public void setTo(boolean to) {
		this.to = to;
	}

	public boolean isCc() {
		return cc;
	}

	public void setCc(boolean cc) {
		this.cc = cc;
	}

	public boolean isBcc() {
		return bcc;
	}

	public void setBcc(boolean bcc) {
		this.bcc = bcc;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

}
