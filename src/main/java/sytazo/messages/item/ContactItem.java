/*
 * List row for a Contact. populate shows the name, a coloured avatar with the name's first
 * character, and mail and SMS counts. Below these come the contact details, joined one per line as
 * "type: value", or the details view is hidden when there are none. Mails come separately through
 * setMails rather than from the contact. A tap opens the system contacts entry when the contact
 * has neither SMS nor mails, and ContactDetailActivity_ otherwise.
 */
package sytazo.messages.item;

import sytazo.messages.R;
import sytazo.messages.model.Contact;
import sytazo.messages.model.ContactDetail;
import sytazo.messages.model.Mail;
import sytazo.messages.model.Sms;
import sytazo.messages.ui.ContactDetailActivity_;
import sytazo.messages.utils.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collection;
import java.util.List;

public class ContactItem extends Item {
	private Contact contact;
	/**
	 * Counted for display and checked on click; a null or empty list counts as no mails.
	 */
	private List<Mail> mails;

	public ContactItem(Context context) {
		super(context);
	}

	@Override
	public void populate(View view) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();

		String name = contact.getName();
		viewHolder.titleView.setText(name);

		// Requires a non-empty name: an empty name makes substring(0, 1) throw.
		viewHolder.avatarView.setText(name.substring(0, 1));

		int color = Utils.getHashColor(context, name.hashCode());
		viewHolder.avatarView.setBackgroundColor(color);

		int smsCount = 0;
		Collection<Sms> smses = contact.getSmses();
		// The SMS count stays 0 unless Utils.isNotEmpty accepts the collection, so a missing
		// collection shows 0.
		if (Utils.isNotEmpty(smses)) {
			smsCount = smses.size();
		}

		int mailsCount = 0;
		if (Utils.isNotEmpty(mails)) {
			mailsCount = mails.size();
		}
		// Formats the mail count first, then the SMS count, into the counts string.
		viewHolder.countsView.setText(context.getString(R.string.counts,
				mailsCount, smsCount));

		Collection<ContactDetail> details = contact.getDetails();
		StringBuilder builder = new StringBuilder();
		for (ContactDetail detail : details) {
			// A newline goes before every detail except the first, so two details give two lines
			// with no trailing newline.
			if (builder.length() > 0) {
				builder.append("\n");
			}
			String type = detail.getTypeString(context);
			builder.append(type).append(": ").append(detail.getValue());
		}

		// An empty builder means no details, so the body view is hidden instead of showing blank
		// text.
		if (builder.length() > 0) {
			viewHolder.subjectView.setVisibility(View.VISIBLE);
			viewHolder.subjectView.setText(builder.toString());
		} else {
			viewHolder.subjectView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick() {
		super.onItemClick();
		// With no SMS and no mails there is nothing in-app to show, so the contact is opened in
		// the system contacts app by its contact id.
		if (!contact.hasSmses() && !Utils.isNotEmpty(mails)) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
						String.valueOf(contact.getContactId()));
				intent.setData(uri);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				Toast toast = Toast.makeText(context, R.string.no_app, Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			Intent i = new Intent(context, ContactDetailActivity_.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra(Contact.TAG, contact);
			context.startActivity(i);
		}
	}

	@Override
	public View createView(Context context, ViewGroup parent) {
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflate.inflate(R.layout.contact_item, parent, false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.subjectView = (TextView) view.findViewById(R.id.body);
		viewHolder.timeView = (TextView) view.findViewById(R.id.time);
		viewHolder.avatarView = (TextView) view.findViewById(R.id.avatar);
		viewHolder.titleView = (TextView) view.findViewById(R.id.title);
		viewHolder.countsView = (TextView) view.findViewById(R.id.counts);
		view.setTag(viewHolder);
		return view;
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public List<Mail> getMails() {
		return mails;
	}

	public void setMails(List<Mail> mails) {
		this.mails = mails;
	}

	private class ViewHolder {
		public TextView subjectView;
		public TextView timeView;
		public TextView avatarView;
		public TextView titleView;
		public TextView countsView;
	}
}
