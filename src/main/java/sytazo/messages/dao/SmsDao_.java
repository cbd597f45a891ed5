/*
 * Lazily creates and returns a single process-wide SmsDao bound to the application context.
 */
package sytazo.messages.dao;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SmsDao_ extends SmsDao {
  private Context context_;
  private static SmsDao_ instance_;

  private SmsDao_(Context context) {
    super(context);
    context_ = context;
  }

  public static SmsDao_ getInstance_(Context context) {
    if (instance_ == null) {
      // The current view-change notifier is swapped out while the instance is built and init_
      // runs, then restored for the caller.
      OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
      // The application context is used so that the long-lived instance does not hold the caller's
      // context.
      instance_ = new SmsDao_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }
    return instance_;
  }

  private void init_() {
  }

}
