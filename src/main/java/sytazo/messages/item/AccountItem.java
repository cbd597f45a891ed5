/*
 * List row for one Account. createView inflates account_item, caches its child views in a
 * ViewHolder tag, and wires the settings button. populate fills in the email, a colour derived
 * from the email, an error icon and the settings button's visibility. Tapping a non-SMS account
 * opens SearchEmailActivity_, and the settings button opens AccountFormActivity_, both with the
 * account as an extra. setAccount must be called before populate or any click.
 */
package sytazo.messages.item;

import sytazo.messages.R;
import sytazo.messages.model.Account;
import sytazo.messages.ui.AccountFormActivity_;
import sytazo.messages.ui.SearchEmailActivity_;
import sytazo.messages.utils.Utils;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class AccountItem extends Item {
	private Account account;

	public AccountItem(Context context) {
		super(context);
	}

	@Override
	public void populate(View view) {
		// The tag is the ViewHolder set in createView, so the view must come from this item type's
		// createView.
		ViewHolder viewHolder = (ViewHolder) view.getTag();

		String email = account.getEmail();
		viewHolder.emailView.setText(email);

		// hashCode depends only on the text, so the same email always gets the same colour from
		// Utils.getHashColor.
		int color = Utils.getHashColor(context, email.hashCode());
		viewHolder.colorView.setBackgroundColor(color);

		if (account.hasError()) {
			viewHolder.imageView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.imageView.setVisibility(View.GONE);
		}

		if (account.isSmsAccount()) {
			// SMS accounts hide the settings button, which matches onItemClick ignoring them.
			viewHolder.settingsView.setVisibility(View.GONE);
		} else {
			viewHolder.settingsView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View createView(Context context, ViewGroup parent) {
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflate.inflate(R.layout.account_item, parent, false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.emailView = (TextView) view.findViewById(R.id.email);
		viewHolder.imageView = (ImageView) view.findViewById(R.id.image);
		viewHolder.settingsView = (ImageView) view.findViewById(R.id.settings);
		// The listener calls this item's accountForm, which reads the account field at click time.
		viewHolder.settingsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				accountForm();
			}
		});
		viewHolder.colorView = view.findViewById(R.id.color);
		view.setTag(viewHolder);

		return view;
	}

	@Override
	public void onItemClick() {
		// Taps on SMS accounts do nothing.
		if (!account.isSmsAccount()) {
			Intent i = new Intent(context, SearchEmailActivity_.class);
			i.putExtra(Account.TAG, account);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// NEW_TASK is needed to start an activity from a context that may not be an Activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

	private void accountForm() {
		Intent i = new Intent(context, AccountFormActivity_.class);
		i.putExtra(Account.TAG, account);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	private class ViewHolder {
		public TextView emailView;
		public ImageView imageView;
		public View colorView;
		public ImageView settingsView;
	}

}
