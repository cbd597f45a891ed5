/*
 * Renders one mail as a list row and opens its detail screen on click. createView inflates the row
 * layout and caches its child views in a ViewHolder stored as the view's tag. populate reads that
 * tag back and fills the cached views from the mail given to setMail, so setMail must run before
 * populate or onItemClick. The row shows subject, date, an account color stripe, a sender initial
 * with a hash-derived color, attachment and task markers, and a recipient-role label with a
 * rotated triangle. A click hands the whole mail to MessageDetailActivity_ as an intent extra.
 */
package sytazo.messages.item;

import sytazo.messages.R;
import sytazo.messages.model.Account;
import sytazo.messages.model.Mail;
import sytazo.messages.ui.MessageDetailActivity_;
import sytazo.messages.utils.Utils;
import sytazo.messages.view.ForegroundLinearLayout;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;

public class MailItem extends Item {

	private Mail mail;

	public MailItem(Context context) {
		super(context);
	}

	@Override
	public View createView(Context context, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with attachToRoot false, so parent only supplies layout params and the view is
		// returned unattached for the list to add itself.
		View view = inflater.inflate(R.layout.mail_item, parent, false);
		ViewHolder holder = new ViewHolder();
		// The root of mail_item is cast directly, so the layout's root element must be a
		// ForegroundLinearLayout or this throws ClassCastException.
		holder.container = (ForegroundLinearLayout) view;
		holder.subjectView = (TextView) view.findViewById(R.id.subject);
		holder.colorView = view.findViewById(R.id.color);
		holder.imageView = view.findViewById(R.id.image);
		holder.taskView = view.findViewById(R.id.task);
		holder.triangleView = (ImageView) view.findViewById(R.id.triangle);
		holder.timeView = (TextView) view.findViewById(R.id.time);
		holder.avatarView = (TextView) view.findViewById(R.id.avatar);
		holder.titleView = (TextView) view.findViewById(R.id.title);
		holder.whoView = (TextView) view.findViewById(R.id.who);
		// populate casts this tag back, so only views created here may be passed to it.
		view.setTag(holder);
		return view;
	}

	@Override
	public void populate(View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
		String subject = mail.getSubject();
		holder.subjectView.setText(subject);
		// Follows the device's locale date format and shows the date only, not the time of day.
		DateFormat df = android.text.format.DateFormat.getDateFormat(getContext());
		String time = df.format(mail.getCreated());
		holder.timeView.setText(time);
		Account account = mail.getAccount();
		// A mail without an account hides the stripe with GONE, so it takes no space and a
		// recycled row does not keep an earlier color.
		if (account != null) {
			holder.colorView.setVisibility(View.VISIBLE);
			String email = account.getEmail();
			// Equal emails give equal hash codes, so every mail of one account gets the same
			// stripe color; email must be non-null here or hashCode throws.
			int color = Utils.getHashColor(context, email.hashCode());
			holder.colorView.setBackgroundColor(color);
		} else {
			holder.colorView.setVisibility(View.GONE);
		}
		String from = mail.getFirstAliasOrEmailFrom();
		holder.titleView.setText(from);
		// Both branches set foreground and selection, so a recycled row never keeps the previous
		// mail's unread look.
		if (mail.isUnread()) {
			holder.container.setForeground(context.getResources().getDrawable(R.drawable.list_pressed_email));
			holder.container.setSelected(true);
		} else {
			holder.container.setForeground(context.getResources().getDrawable(R.drawable.selectable_background_email));
			holder.container.setSelected(false);
		}
		// The sender text must be non-empty; an empty string makes substring throw
		// StringIndexOutOfBoundsException.
		holder.avatarView.setText(from.substring(0, 1));
		int color = Utils.getHashColor(context, from.hashCode());
		holder.avatarView.setBackgroundColor(color);
		int attachments = mail.getAttachments();
		if (attachments > 0) {
			holder.imageView.setVisibility(View.VISIBLE);
		} else {
			holder.imageView.setVisibility(View.GONE);
		}
		Long taskId = mail.getTaskId();
		if (taskId != null) {
			holder.taskView.setVisibility(View.VISIBLE);
		} else {
			holder.taskView.setVisibility(View.GONE);
		}
		int who = mail.getWhoResourceId();
		// Label and triangle are reset first, so when who is 0 a recycled row shows neither.
		holder.whoView.setVisibility(View.GONE);
		holder.triangleView.setImageDrawable(null);
		if (who != 0) {
			holder.whoView.setVisibility(View.VISIBLE);
			holder.whoView.setText(who);
			holder.triangleView.setImageResource(R.drawable.trianlge);
			// The role sets the direction: to gives 180 degrees, cc 270 and bcc 90; any other
			// non-zero resource keeps whatever rotation the view already had.
			switch (who) {
				case R.string.to:
					holder.triangleView.setRotation(180);
					break;
				case R.string.cc:
					holder.triangleView.setRotation(270);
					break;
				case R.string.bcc:
					holder.triangleView.setRotation(90);
					break;
			}
		}

	}

	@Override
	public void onItemClick() {
		super.onItemClick();
		Intent intent = new Intent(context, MessageDetailActivity_.class);
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// putExtra only accepts an object here if Mail is Serializable or Parcelable.
		intent.putExtra("mail", mail);
		context.startActivity(intent);
	}

	private String getWho(Mail mail, Account account) {
		return null;
	}

	/**
	 * Holds the row's child views, looked up once in createView.
	 */
	private class ViewHolder {
		public ForegroundLinearLayout container;
		public TextView subjectView;
		public View colorView;
		public View imageView;
		public TextView timeView;
		public ImageView triangleView;
		public TextView avatarView;
		public TextView titleView;
		public TextView whoView;
		public View taskView;
	}

	public Mail getMail() {
		return mail;
	}

	public void setMail(Mail mail) {
		this.mail = mail;
	}

}
