/*
 * Navigation-drawer row showing a text label. The checked state, read through isChecked, is
 * applied only in createView as amethyst bold or default-coloured normal text. Changing the
 * checked state therefore restyles the row only when its view is created again. populate only sets
 * the text.
 */
package sytazo.messages.item;

import sytazo.messages.R;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DrawerItem extends Item {
	private String text;
	private int iconId;

	public DrawerItem(Context context) {
		super(context);
	}

	@Override
	public void populate(View view) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();

		viewHolder.textView.setText(text);
	}

	@Override
	public View createView(Context context, ViewGroup parent) {
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflate.inflate(R.layout.drawer_item, parent, false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.textView = (TextView) view.findViewById(R.id.text);

		// The current typeface is reused so that only its style changes between bold and normal.
		Typeface typeface = viewHolder.textView.getTypeface();
		if (isChecked()) {
			viewHolder.textView.setTextColor(context.getResources().getColor(
					R.color.amethyst));
			viewHolder.textView.setTypeface(typeface, Typeface.BOLD);
		} else {
			// Unchecked rows use the platform's light-theme primary text colour.
			viewHolder.textView.setTextColor(context.getResources().getColor(
					android.R.color.primary_text_light));
			viewHolder.textView.setTypeface(typeface, Typeface.NORMAL);
		}

		view.setTag(viewHolder);

		return view;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	private class ViewHolder {
		public TextView textView;
	}

}
