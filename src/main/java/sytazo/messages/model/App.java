/*
 * A persisted record of an app id, a Base64 hash derived from it, and an access flag. setAppId
 * keeps the id and hash in step by recomputing the hash each time, while setHash overwrites the
 * hash on its own.
 */
package sytazo.messages.model;

import sytazo.messages.utils.Utils;

import android.util.Base64;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class App extends Parent {

	public static final String TAG = App.class.getSimpleName();

	public static final String APP_ID = "appId";
	public static final String HASH = "hash";

	/**
	 * hasAccess is true only for 1; any other stored value, including the default 0, means no
	 * access.
	 */
	public static final int ACCESS_GRANTED = 1;
	public static final int ACCESS_DENIED = 0;

	@DatabaseField
	private String appId;

	@DatabaseField
	private String hash;

	@DatabaseField
	private int access;

	public String getAppId() {
		return appId;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public void setAppId(String appId) {
		this.appId = appId;
		// appId must be non-null or getBytes throws; the hash uses the platform charset and
		// DEFAULT flags, so it ends with a line break.
		byte[] bytesEncoded = Base64.encode(appId.getBytes(), Base64.DEFAULT);
		String encoded = new String(bytesEncoded);
		setHash(encoded);
	}

	public int getAccess() {
		return access;
	}

	public void setAccess(int access) {
		this.access = access;
	}

	public boolean isValid() {
		return Utils.isNotEmpty(appId);
	}

	public boolean hasAccess() {
		return access == ACCESS_GRANTED ? true : false;
	}

}
