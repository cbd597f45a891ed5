/*
 * JSON shape exchanged with the tasks app. Gson maps each private field by its name, so renaming a
 * field changes the JSON key. toString writes this object as JSON, and fromJson reads it back.
 */
package sytazo.messages.model.dto;

import com.google.gson.Gson;

/**
 * What is passed to and from the tasks app, as JSON.
 */
public class Metadata {

	private String application;
	private Long contactId;
	private String contactName;
	private String contactEmail;
	/**
	 * An int, so an unset value is written as 0, while the unset Long and String fields are left
	 * out of Gson's output.
	 */
	private int shareTask;
	private Long taskId;

	/**
	 * Null for null or unreadable text.
	 */
	public static Metadata fromJson(String json) {
		try {
			// Gson returns null for null input; malformed JSON throws, which is caught here and
			// also gives null.
			return new Gson().fromJson(json, Metadata.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public Long getContactId() {
		return contactId;
	}

	public void setContactId(Long contactId) {
		this.contactId = contactId;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactEmail() {
		return contactEmail;
	}

	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}

	public void setShareTask(int shareTask) {
		this.shareTask = shareTask;
	}

	public Long getTaskId() {
		return taskId;
	}

}
