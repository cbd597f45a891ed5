package sytazo.messages.utils;

import sytazo.messages.app.EmailApp;
import sytazo.messages.model.event.Event;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Collection;
import java.util.Locale;
import java.util.regex.Pattern;

public class Utils {

	private static final String TASKS_APP = "sytazo.tt";

	/**
	 * A link not already inside an anchor: not right after a quote, a tag's end or a slash.
	 */
	private static final Pattern LINK = Pattern.compile("(?<![\">/])\\b((https?://|www\\.)[^\\s<\"]+)");

	private static final Pattern EMAIL = Pattern.compile("[^@\\s;]+@[^@\\s;]+\\.[^@\\s;]+");

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static boolean isNotEmpty(String text) {
		return !isEmpty(text);
	}

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> collection) {
		return !isEmpty(collection);
	}

	public static boolean isValidEmail(String email) {
		return isNotEmpty(email) && EMAIL.matcher(email).matches();
	}

	/**
	 * The same hash always gives the same colour, dark enough for white text.
	 */
	public static int getHashColor(Context context, int hash) {
		return Color.HSVToColor(new float[] {Math.abs(hash % 360), 0.6f, 0.7f});
	}

	/**
	 * Where an attachment is saved and opened from: the public downloads folder.
	 */
	public static String getFullFile(Context context, String name) {
		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		folder.mkdirs();
		return new File(folder, name).getPath();
	}

	/**
	 * A plain-text body for the WebView: its links become anchors and its lines breaks. Running it
	 * again on its own result changes nothing.
	 */
	public static String fixLinks(String text) {
		if (text == null) {
			return null;
		}
		String html = LINK.matcher(text).replaceAll("<a href=\"$1\">$1</a>").replace("href=\"www.", "href=\"http://www.");
		return html.replace("\r\n", "<br/>").replace("\n", "<br/>");
	}

	/**
	 * True, and remembered, when interval ms have passed since the last true for this key.
	 */
	public static boolean isTime(Context context, String key, long interval) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		long now = System.currentTimeMillis();
		long last = preferences.getLong(key, 0L);
		if (now - last >= interval) {
			preferences.edit().putLong(key, now).apply();
			return true;
		}
		return false;
	}

	/**
	 * Fades the row away, then posts "animationEnd".
	 */
	public static void hideView(final View view) {
		if (view != null) {
			view.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					view.setAlpha(1f);
					EmailApp.getInstance().sendEvent(new Event("animationEnd"));
				}
			});
		}
	}

	/**
	 * A phone number formatted for display; other text as it is.
	 */
	public static String getInternationalPhone(Context context, String text) {
		if (isNotEmpty(text) && PhoneNumberUtils.isGlobalPhoneNumber(text)) {
			String formatted = PhoneNumberUtils.formatNumber(text, Locale.getDefault().getCountry());
			if (isNotEmpty(formatted)) {
				return formatted;
			}
		}
		return text;
	}

	public static boolean isTasksTogetherAppInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(TASKS_APP, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens the tasks app's store page.
	 */
	public static void downloadTasksTogether(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + TASKS_APP));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static float convertDpToPixel(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Views the file with the MIME type of its extension.
	 */
	public static Intent getFileIntent(Context context, File file) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type != null ? type : "*/*");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

}
