/*
 * Image-only list row. createView inflates image_item and caches its ImageView in a ViewHolder
 * tag. populate shows the drawable resource stored by setImageId.
 */
package sytazo.messages.item;

import sytazo.messages.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AccountsItem extends Item {
	/**
	 * Drawable resource id, 0 until setImageId is called.
	 */
	private int imageId;

	public AccountsItem(Context context) {
		super(context);
	}

	@Override
	public void populate(View view) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();

		// The tag must be the ViewHolder set in createView.
		viewHolder.imageView.setImageResource(imageId);
	}

	@Override
	public View createView(Context context, ViewGroup parent) {
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflate.inflate(R.layout.image_item, parent, false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.imageView = (ImageView) view.findViewById(R.id.image);
		view.setTag(viewHolder);

		return view;
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	private class ViewHolder {
		public ImageView imageView;
	}

}
