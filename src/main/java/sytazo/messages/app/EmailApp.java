package sytazo.messages.app;

import sytazo.messages.bean.BusProvider_;
import sytazo.messages.model.event.Event;
import sytazo.messages.service.SyncMessagesService_;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

/**
 * The application. It starts the background sync, which then reschedules itself.
 */
public class EmailApp extends Application {

	private static final String TAG = EmailApp.class.getSimpleName();

	private static EmailApp instance;

	public static EmailApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		startService(new Intent(this, SyncMessagesService_.class));
	}

	public void sendEvent(Event event) {
		BusProvider_.getInstance_(this).post(event);
	}

	/**
	 * Usage reports go to an analytics service, which is not part of this build: they are logged.
	 */
	public void sendScreen(String name) {
		Log.d(TAG, "screen " + name);
	}

	public void sendClick(String name) {
		Log.d(TAG, "click " + name);
	}

	public void sendAppEvent(String name) {
		Log.d(TAG, "event " + name);
	}

}
