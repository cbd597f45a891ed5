/*
 * Renders one SMS as a list row and opens its conversation on click. createView caches the row's
 * child views in a ViewHolder tag, and populate fills them from the Sms given to setSms, which
 * must be set first. The title prefers the contact name, falls back to the raw address, and is
 * then passed through Utils.getInternationalPhone. The avatar letter comes from the untransformed
 * title, but its color comes from the hash of the transformed one. A click tries the system
 * conversation view for the thread, and if that throws it falls back to MessageDetailActivity_.
 */
package sytazo.messages.item;

import sytazo.messages.R;
import sytazo.messages.model.Contact;
import sytazo.messages.model.Sms;
import sytazo.messages.ui.MessageDetailActivity_;
import sytazo.messages.utils.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;

public class SmsItem extends Item {

	private Sms sms;

	public SmsItem(Context context) {
		super(context);
	}

	@Override
	public View createView(Context context, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.sms_item, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.bodyView = (TextView) view.findViewById(R.id.body);
		holder.timeView = (TextView) view.findViewById(R.id.time);
		holder.avatarView = (TextView) view.findViewById(R.id.avatar);
		holder.titleView = (TextView) view.findViewById(R.id.title);
		holder.triangleView = (ImageView) view.findViewById(R.id.triangle);
		holder.taskView = view.findViewById(R.id.task);
		view.setTag(holder);
		return view;
	}

	@Override
	public void populate(View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
		String body = sms.getBody();
		holder.bodyView.setText(body);
		DateFormat df = android.text.format.DateFormat.getDateFormat(getContext());
		String time = df.format(sms.getCreated());
		holder.timeView.setText(time);
		// Starts null, so both a missing contact and a contact with an empty name fall through to
		// the address.
		String title = null;
		Contact contact = sms.getContact();
		if (contact != null) {
			title = contact.getName();
		}
		if (Utils.isEmpty(title)) {
			title = sms.getAddress();
		}
		String internationalPhone = Utils.getInternationalPhone(context, title);
		// Comparing constant-first means a null type counts as outgoing; both branches set image
		// and rotation so a recycled row does not keep the old direction.
		if (Sms.TYPE_INCOMING.equals(sms.getType())) {
			holder.triangleView.setImageResource(R.drawable.trianlge);
			holder.triangleView.setRotation(180);
		} else {
			holder.triangleView.setImageResource(R.drawable.trianlge);
			holder.triangleView.setRotation(0);
		}
		holder.titleView.setText(internationalPhone);
		// Uses title rather than internationalPhone, so a contact shows its name's initial; title
		// must be non-empty or substring throws.
		holder.avatarView.setText(title.substring(0, 1));
		Long taskId = sms.getTaskId();
		if (taskId != null) {
			holder.taskView.setVisibility(View.VISIBLE);
		} else {
			holder.taskView.setVisibility(View.GONE);
		}
		// Coloring by the transformed phone keeps one number's color the same across rows.
		int color = Utils.getHashColor(context, internationalPhone.hashCode());
		holder.avatarView.setBackgroundColor(color);
	}

	private class ViewHolder {
		public TextView bodyView;
		public TextView timeView;
		public TextView avatarView;
		public TextView titleView;
		public ImageView triangleView;
		public View taskView;
	}

	@Override
	public void onItemClick() {
		super.onItemClick();
		// Catches any failure to start the view, for example ActivityNotFoundException when no app
		// handles the conversation URI; the fallback sends the Sms itself under the key Sms.TAG.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("content://mms-sms/conversations/" + sms.getThreadId()));
			context.startActivity(intent);
		} catch (Exception e) {
			Intent intent = new Intent(context, MessageDetailActivity_.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(Sms.TAG, sms);
			context.startActivity(intent);
		}
	}

	public Sms getSms() {
		return sms;
	}

	public void setSms(Sms sms) {
		this.sms = sms;
	}

}
