package sytazo.messages.model.dto;

import sytazo.messages.R;

import android.content.Context;

/**
 * How far an import or a sync has come: progress of max, for an account's email and a mail type.
 */
public class Progress {

	private int max;
	private int progress;
	private String email;
	private String type;

	/**
	 * For example "3/10".
	 */
	public String getProgressText() {
		return progress + "/" + max;
	}

	public String getMailProgressText(Context context) {
		return context.getString(R.string.mail_progress, type, getProgressText());
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setType(String type) {
		this.type = type;
	}

}
