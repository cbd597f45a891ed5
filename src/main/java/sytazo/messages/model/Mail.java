/*
 * Turns a javax.mail message into a stored row and reads that row back. formMessage copies the
 * first Message-ID, each address field as a ";"-joined list of bare addresses plus a separate list
 * of display names, the subject, the sent time, the top-level attachment count, the direction and
 * the seen flag. split undoes the joining for the methods that list emails, pick a sender label,
 * or find which recipient field holds the account's own address. The account is never set by
 * formMessage; updateFrom copies it from a template, and isValid checks for it.
 */
package sytazo.messages.model;

import sytazo.messages.R;
import sytazo.messages.model.dto.Metadata;
import sytazo.messages.utils.Utils;

import android.content.Intent;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;

/**
 * A mail envelope, and after a download its body and attachment names. Addresses and names are
 * joined with ";".
 */
@DatabaseTable
public class Mail extends Parent {

	public static final String TYPE_INCOMING = "incoming";
	public static final String TYPE_OUTGOING = "outgoing";
	public static final String STATE_READ = "read";
	public static final String STATE_UNREAD = "unread";

	@DatabaseField
	private String messageId;

	@DatabaseField
	private String from;

	@DatabaseField
	private String to;

	@DatabaseField
	private String cc;

	@DatabaseField
	private String bcc;

	@DatabaseField
	private String fromAlias;

	@DatabaseField
	private String toAlias;

	@DatabaseField
	private String ccAlias;

	@DatabaseField
	private String bccAlias;

	@DatabaseField
	private String subject;

	@DatabaseField
	private String body;

	@DatabaseField
	private String type;

	@DatabaseField
	private String state;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Account account;

	/**
	 * Null until a task is linked; hasTask looks only at this field.
	 */
	@DatabaseField
	private Long taskId;

	@DatabaseField
	private int attachments;

	/**
	 * Stored as one serialized value, which needs a Serializable type, so the field is an
	 * ArrayList rather than a List.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ArrayList<String> files;

	/**
	 * A Mail from a javax.mail message, or null where the message can't be read.
	 */
	public static Mail formMessage(Message message) {
		try {
			Mail mail = new Mail();
			// Only the first Message-ID header is kept; with none the id stays null and isValid
			// then fails.
			String[] messageIds = message.getHeader("Message-ID");
			if (messageIds != null && messageIds.length > 0) {
				mail.setMessageId(messageIds[0]);
			}
			Address[] from = message.getFrom();
			mail.setFrom(joinEmails(from));
			mail.setFromAlias(joinAliases(from));
			Address[] to = message.getRecipients(Message.RecipientType.TO);
			mail.setTo(joinEmails(to));
			mail.setToAlias(joinAliases(to));
			Address[] cc = message.getRecipients(Message.RecipientType.CC);
			mail.setCc(joinEmails(cc));
			mail.setCcAlias(joinAliases(cc));
			Address[] bcc = message.getRecipients(Message.RecipientType.BCC);
			mail.setBcc(joinEmails(bcc));
			mail.setBccAlias(joinAliases(bcc));
			mail.setSubject(message.getSubject());
			// Without a sent date, created stays null; no other date is used in its place.
			if (message.getSentDate() != null) {
				mail.setCreated(message.getSentDate().getTime());
			}
			mail.setAttachments(countAttachments(message));
			Folder folder = message.getFolder();
			// Direction comes only from the folder name: a folder whose name contains "Sent",
			// case-sensitive, marks the mail outgoing, and any other folder or no folder marks it
			// incoming.
			boolean sent = folder != null && folder.getName().contains("Sent");
			mail.setType(sent ? TYPE_OUTGOING : TYPE_INCOMING);
			mail.setState(message.isSet(Flags.Flag.SEEN) ? STATE_READ : STATE_UNREAD);
			return mail;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Counts only the direct body parts whose disposition is attachment, ignoring case. A
	 * single-part message counts 0, and parts inside nested multiparts are not counted.
	 */
	private static int countAttachments(Part part) throws Exception {
		int count = 0;
		if (part.isMimeType("multipart/*")) {
			Multipart multipart = (Multipart) part.getContent();
			for (int i = 0; i < multipart.getCount(); i++) {
				if (Part.ATTACHMENT.equalsIgnoreCase(multipart.getBodyPart(i).getDisposition())) {
					count++;
				}
			}
		}
		return count;
	}

	private static String joinEmails(Address[] addresses) {
		StringBuilder builder = new StringBuilder();
		if (addresses != null) {
			for (Address address : addresses) {
				// For an InternetAddress only the bare address is kept, without the personal name;
				// other address kinds fall back to their string form.
				String email = address instanceof InternetAddress ? ((InternetAddress) address).getAddress() : address.toString();
				appendJoined(builder, email);
			}
		}
		return builder.toString();
	}

	private static String joinAliases(Address[] addresses) {
		StringBuilder builder = new StringBuilder();
		if (addresses != null) {
			for (Address address : addresses) {
				if (address instanceof InternetAddress) {
					// Addresses without a personal name add nothing, so positions in the alias
					// list need not match the email list: two addresses, only the second with a
					// name, give two emails but one alias.
					appendJoined(builder, ((InternetAddress) address).getPersonal());
				}
			}
		}
		return builder.toString();
	}

	private static void appendJoined(StringBuilder builder, String value) {
		// Values that Utils.isNotEmpty rejects are skipped, and the separator goes only between
		// kept values, so a field never starts, ends or doubles with ";".
		if (Utils.isNotEmpty(value)) {
			if (builder.length() > 0) {
				builder.append(";");
			}
			builder.append(value);
		}
	}

	/**
	 * Inverse of the joining: it splits on ";", trims each piece and drops empty ones. For example
	 * " a ; ;b" gives [a, b], and input that Utils.isNotEmpty rejects gives an empty list.
	 */
	private static List<String> split(String joined) {
		List<String> values = new ArrayList<String>();
		if (Utils.isNotEmpty(joined)) {
			for (String value : joined.split(";")) {
				if (Utils.isNotEmpty(value.trim())) {
					values.add(value.trim());
				}
			}
		}
		return values;
	}

	public List<String> getEmails() {
		List<String> emails = new ArrayList<String>();
		// Collects all four fields in the order from, to, cc, bcc; duplicates are kept.
		for (String joined : Arrays.asList(from, to, cc, bcc)) {
			emails.addAll(split(joined));
		}
		return emails;
	}

	public String getFirstAliasOrEmailFrom() {
		List<String> aliases = split(fromAlias);
		// A sender display name wins over an address; if both lists are empty, the raw from value
		// is returned as it is.
		if (Utils.isNotEmpty(aliases)) {
			return aliases.get(0);
		}
		List<String> emails = split(from);
		return Utils.isNotEmpty(emails) ? emails.get(0) : from;
	}

	/**
	 * R.string.to, cc or bcc by where the account's own address stands among the recipients,
	 * else 0.
	 */
	public int getWhoResourceId() {
		// Matching is exact equality with the trimmed entries, so a difference in case misses. to
		// is checked before cc and cc before bcc, so the first field holding the address decides.
		if (account != null && Utils.isNotEmpty(account.getEmail())) {
			String email = account.getEmail();
			if (split(to).contains(email)) {
				return R.string.to;
			} else if (split(cc).contains(email)) {
				return R.string.cc;
			} else if (split(bcc).contains(email)) {
				return R.string.bcc;
			}
		}
		return 0;
	}

	public void updateFrom(Mail template) {
		// Copies only type, state and account; the envelope fields and the body keep their own
		// values.
		setType(template.getType());
		setState(template.getState());
		setAccount(template.getAccount());
	}

	public boolean isValid() {
		// A row needs a Message-ID, an account and a type, so a fresh formMessage result stays
		// invalid until it gets an account, for example through updateFrom.
		return Utils.isNotEmpty(messageId) && account != null && Utils.isNotEmpty(type);
	}

	public boolean isIncoming() {
		return TYPE_INCOMING.equals(type);
	}

	public boolean isRead() {
		return STATE_READ.equals(state);
	}

	public boolean isUnread() {
		return STATE_UNREAD.equals(state);
	}

	public boolean hasTask() {
		return taskId != null;
	}

	public Intent getViewTaskIntent() {
		Intent intent = new Intent("sytazo.tt.action.ACTION_TASK_VIEW");
		Metadata metadata = new Metadata();
		metadata.setApplication("sytazo.messages");
		// The mail's own row id goes in as contactId, and the sender label as contactName.
		metadata.setContactId(getId());
		metadata.setContactName(getFirstAliasOrEmailFrom());
		// The fixed value "mail" takes the contactEmail slot rather than a real address.
		metadata.setContactEmail("mail");
		metadata.setShareTask(1);
		intent.putExtra("metadata", metadata.toString());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Together with NEW_TASK, this starts the target in a fresh task and clears any task it
		// already had.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return intent;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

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

	public void setFromAlias(String fromAlias) {
		this.fromAlias = fromAlias;
	}

	public void setToAlias(String toAlias) {
		this.toAlias = toAlias;
	}

	public void setCcAlias(String ccAlias) {
		this.ccAlias = ccAlias;
	}

	public void setBccAlias(String bccAlias) {
		this.bccAlias = bccAlias;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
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

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public Long getTaskId() {
		return taskId;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

	public int getAttachments() {
		return attachments;
	}

	public void setAttachments(int attachments) {
		this.attachments = attachments;
	}

	public List<String> getFiles() {
		return files;
	}

	public void setFiles(ArrayList<String> files) {
		this.files = files;
	}

}
