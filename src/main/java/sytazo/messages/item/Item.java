package sytazo.messages.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A list row: it makes its own view and fills it.
 */
public abstract class Item {

	protected Context context;
	private boolean checked;

	public Item(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public abstract View createView(Context context, ViewGroup parent);

	public abstract void populate(View view);

	/**
	 * Nothing by default.
	 */
	public void onItemClick() {
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
