/*
 * A persisted SMS with message and thread ids, address, body, direction type, read state, an
 * optional Contact and an optional task id. The contact field is foreign with foreignAutoRefresh,
 * so ORMLite loads the full Contact whenever an Sms is read. getViewTaskIntent builds an intent
 * for the task-view action, carrying the metadata as a string.
 */
package sytazo.messages.model;

import sytazo.messages.model.dto.Metadata;
import sytazo.messages.utils.Utils;

import android.content.Intent;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Sms extends Parent {

	public static final String TAG = Sms.class.getSimpleName();

	/**
	 * SmsItem treats any type other than TYPE_INCOMING, null included, as outgoing.
	 */
	public static final String TYPE_INCOMING = "incoming";
	public static final String TYPE_OUTGOING = "outgoing";
	public static final String TYPE = "type";
	public static final String BODY = "body";

	public static final String STATE_UNREAD = "unread";
	public static final String STATE_READ = "read";

	public static final String ADDRESS = "address";
	/**
	 * ORMLite names a foreign column after its field plus "_id", which gives "contact_id".
	 */
	public static final String CONTACT = "contact_id";
	public static final String TASK_ID = "taskId";

	@Expose
	@DatabaseField
	private Long messageId;

	@Expose
	@DatabaseField
	private Long threadId;

	@DatabaseField
	private String address;

	@DatabaseField
	private String body;

	@DatabaseField
	private String type;

	@DatabaseField
	private String state;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Contact contact;

	@DatabaseField
	private Long taskId;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getBody() {
		return body;
	}

	public Long getTaskId() {
		return taskId;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setMessageId(Long messageId) {
		this.messageId = messageId;
	}

	public Long getMessageId() {
		return messageId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public Long getThreadId() {
		return threadId;
	}

	public void setThreadId(Long threadId) {
		this.threadId = threadId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Intent getViewTaskIntent() {
		Intent intent = new Intent("sytazo.tt.action.ACTION_TASK_VIEW");
		Metadata metadata = new Metadata();
		metadata.setApplication("sytazo.messages");
		// The inherited getId value fills the contact-id slot, not the linked contact's own id.
		metadata.setContactId(getId());
		String contactName = null;
		if (contact != null) {
			contactName = contact.getName();
		}
		// Uses the same name-then-address fallback that SmsItem uses for its title.
		if (Utils.isEmpty(contactName)) {
			contactName = getAddress();
		}
		metadata.setContactName(contactName);
		// The contact-email slot carries Sms.TAG, the string "Sms", rather than an email address.
		metadata.setContactEmail(Sms.TAG);
		metadata.setShareTask(1);
		intent.putExtra("metadata", metadata.toString());
		// CLEAR_TASK only takes effect together with NEW_TASK; the pair starts the target in a
		// task emptied of its existing activities.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return intent;
	}

}
