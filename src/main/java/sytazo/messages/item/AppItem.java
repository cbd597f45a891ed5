/*
 * List row for an App, identified by its package id. populate asks the PackageManager for the
 * package's icon and label. If the package is not installed, it shows a blank icon and an
 * app_not_installed message instead, and it always shows whether access is granted. Tapping the
 * row opens AppDetailActivity_ with the app as an extra.
 */
package sytazo.messages.item;

import sytazo.messages.R;
import sytazo.messages.model.App;
import sytazo.messages.ui.AppDetailActivity_;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class AppItem extends Item {

	private App app;
	/**
	 * Taken once from the constructor's context and reused for every populate.
	 */
	private final PackageManager packageManager;

	public AppItem(Context context) {
		super(context);
		packageManager = context.getPackageManager();
	}

	@Override
	public void populate(View view) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();

		String appId = app.getAppId();

		try {
			// Throws NameNotFoundException when no installed package has this id, which leads to
			// the fallback below.
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(appId, PackageManager.GET_META_DATA);
			Drawable icon = packageManager.getApplicationIcon(applicationInfo);
			viewHolder.iconView.setImageDrawable(icon);

			String name = packageManager.getApplicationLabel(applicationInfo)
					.toString();
			viewHolder.titleView.setText(name);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

			viewHolder.iconView.setImageResource(R.drawable.ic_blank);
			// The missing package id is formatted into the app_not_installed string, so the user
			// still sees which app it is.
			String s = context.getString(R.string.app_not_installed, appId);
			viewHolder.titleView.setText(s);
		}

		// The access label depends only on the App model, whether or not the package is installed.
		if (app.hasAccess()) {
			viewHolder.accessView.setText(R.string.access_granted);
		} else {
			viewHolder.accessView.setText(R.string.access_denied);
		}

	}

	@Override
	public void onItemClick() {
		super.onItemClick();
		Intent i = new Intent(context, AppDetailActivity_.class);
		// NEW_TASK is needed because context may not be an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra(App.TAG, app);
		context.startActivity(i);
	}

	@Override
	public View createView(Context context, ViewGroup parent) {
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflate.inflate(R.layout.app_item, parent, false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.accessView = (TextView) view.findViewById(R.id.access);
		viewHolder.iconView = (ImageView) view.findViewById(R.id.icon);
		viewHolder.titleView = (TextView) view.findViewById(R.id.title);
		view.setTag(viewHolder);

		return view;
	}

	public App getApp() {
		return app;
	}

	public void setApp(App app) {
		this.app = app;
	}

	private class ViewHolder {
		public TextView titleView;
		public TextView accessView;
		public ImageView iconView;
	}

}
