/*
 * List row for an Alert with a title, text, an action label and an optional cancel button.
 * createView inflates alert_item, caches the child views in a ViewHolder tag, and makes this item
 * the click listener of both buttons. Either click sends the same "alertConfirmation" event
 * through the EmailApp instance. setAlert must be called before populate.
 */
package sytazo.messages.item;

import sytazo.messages.R;
import sytazo.messages.app.EmailApp;
import sytazo.messages.model.dto.Alert;
import sytazo.messages.model.event.Event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AlertItem extends Item implements View.OnClickListener {
	private Alert alert;
	private View view;

	public AlertItem(Context context) {
		super(context);
	}

	@Override
	public void populate(View view) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();

		String title = alert.getTitle();
		viewHolder.titleView.setText(title);

		String action = alert.getAction();
		viewHolder.actionView.setText(action);

		String text = alert.getText();
		viewHolder.textView.setText(text);

		boolean cancelable = alert.isCancelable();
		// The cancel button is shown only for cancelable alerts.
		if (cancelable) {
			viewHolder.cancelView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.cancelView.setVisibility(View.GONE);
		}
	}

	@Override
	public View createView(Context context, ViewGroup parent) {
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflate.inflate(R.layout.alert_item, parent, false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.titleView = (TextView) view.findViewById(R.id.title);
		viewHolder.textView = (TextView) view.findViewById(R.id.text);
		viewHolder.actionView = (TextView) view.findViewById(R.id.action);
		viewHolder.actionView.setOnClickListener(this);
		viewHolder.cancelView = view.findViewById(R.id.cancel);
		// Both buttons share onClick, which does not check which view was clicked.
		viewHolder.cancelView.setOnClickListener(this);
		view.setTag(viewHolder);

		return view;
	}

	@Override
	public void onClick(View v) {
		// Action and cancel produce the identical event, so receivers cannot tell them apart.
		Event event = new Event("alertConfirmation");
		EmailApp.getInstance().sendEvent(event);
	}

	public Alert getAlert() {
		return alert;
	}

	public void setAlert(Alert alert) {
		this.alert = alert;
	}

	private class ViewHolder {
		public TextView titleView;
		public TextView textView;
		public TextView actionView;
		public View cancelView;
	}

}
