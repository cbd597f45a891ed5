/*
 * A persisted mail account in which ORMLite stores every @DatabaseField and Gson sees only email,
 * the one @Expose field. The password is held Base64-encoded and decoded by getPassword, so
 * callers go through setPassword and getPassword rather than the raw column. The context-aware
 * setProtocol, setPort and getProtocolPosition index parallel resource arrays and pick the SSL
 * variants when security equals SECURITY_SSL, so setSecurity must run before them.
 * getDefaultServer joins the protocol to the email's domain.
 */
package sytazo.messages.model;

import sytazo.messages.R;
import sytazo.messages.utils.Utils;

import android.content.Context;
import android.util.Base64;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;
import java.util.List;

@DatabaseTable
public class Account extends Parent {

	public static final String TAG = Account.class.getSimpleName();

	/**
	 * hasError treats any positive value as an error, so NO_ERROR (0) and negative values count as
	 * no error.
	 */
	public static final int NO_ERROR = 0;
	public static final int ERROR_GENERAL = 1;

	/**
	 * These strings match the field names, which ORMLite uses as column names by default.
	 */
	public static final String EMAIL = "email";
	public static final String PROTOCOL = "protocol";
	public static final String ERROR = "error";

	public static final int SECURITY_SSL = 1;

	@Expose
	@DatabaseField
	private String email;

	@DatabaseField
	private String password;

	@DatabaseField
	private String server;

	@DatabaseField
	private String protocol;

	@DatabaseField
	private int port;

	@DatabaseField
	private int security;

	@DatabaseField
	private int error = NO_ERROR;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		// Decodes with the platform default charset, matching getBytes in setPassword, so a round
		// trip returns the original text; a null stored value throws.
		return new String(Base64.decode(password, Base64.DEFAULT));
	}

	public void setPassword(String password) {
		// Base64.DEFAULT wraps its output and ends it with a line break; decode ignores that
		// break.
		byte[] bytesEncoded = Base64.encode(password.getBytes(), Base64.DEFAULT);
		this.password = new String(bytesEncoded);
	}

	public boolean hasValidEmail() {
		return Utils.isValidEmail(email);
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getSecurity() {
		return security;
	}

	public void setSecurity(int security) {
		this.security = security;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public String getDomain() {
		String domain = null;
		if (Utils.isNotEmpty(email)) {
			String[] address = email.split("@");
			if (address != null && address.length == 2) {
				domain = address[1];
			}
		}
		return domain;
	}

	public void setProtocol(Context context, int position) {
		// One position indexes both the plain and the SSL array, so the two must list protocols in
		// the same order; a position out of range throws ArrayIndexOutOfBoundsException.
		String protocol = context.getResources().getStringArray(R.array.protocol_values)[position];
		if (isSsl()) {
			protocol = context.getResources().getStringArray(R.array.protocol_values_ssl)[position];
		}
		setProtocol(protocol);
	}

	public void setPort(Context context, int position) {
		// Uses the same position-to-entry mapping as setProtocol, drawing on the port arrays
		// instead.
		int port = context.getResources().getIntArray(R.array.protocol_ports)[position];
		if (isSsl()) {
			port = context.getResources().getIntArray(R.array.protocol_ports_ssl)[position];
		}
		setPort(port);
	}

	public boolean isSsl() {
		return SECURITY_SSL == getSecurity() ? true : false;
	}

	public int getProtocolPosition(Context context) {
		// Reverses setProtocol(Context, int) and returns -1 when the stored protocol is not in the
		// array for the current security, including a value saved under the other setting.
		String[] protocols = context.getResources().getStringArray(R.array.protocol_values);
		if (isSsl()) {
			protocols = context.getResources().getStringArray(R.array.protocol_values_ssl);
			List<String> list = Arrays.asList(protocols);
			String protocol = getProtocol();
			int position = list.indexOf(protocol);
			return position;
		}
		List<String> list = Arrays.asList(protocols);
		String protocol = getProtocol();
		int position = list.indexOf(protocol);
		return position;
	}

	public String getDefaultServer() {
		StringBuilder server = new StringBuilder();
		String protocol = getProtocol();
		if (Utils.isNotEmpty(protocol)) {
			server.append(protocol);
			String domain = getDomain();
			if (Utils.isNotEmpty(domain)) {
				server.append(".").append(domain);
			}
		}
		return server.toString();
	}

	public boolean hasError() {
		return getError() > 0 ? true : false;
	}

	public boolean isSmsAccount() {
		// Comparing constant-first means a null protocol returns false.
		return "sms".equals(protocol);
	}

}
