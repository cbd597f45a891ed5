/*
 * Base activity that keeps a progress flag in step with "progress" events on the shared bus and
 * shows it as the window's indeterminate progress indicator. The activity is registered on the bus
 * only between onResume and onPause. It also offers helpers to show toasts, post events and swap
 * fragments, and the home item finishes the activity.
 */
package sytazo.messages.ui;

import sytazo.messages.bean.BusProvider;
import sytazo.messages.model.event.Event;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;

@EActivity
public abstract class ParentActivity extends FragmentActivity {

    /**
     * Saved and restored as instance state, so the indicator survives re-creation.
     */
    @InstanceState
    public boolean progress;

    @Bean
    public BusProvider busProvider;

    /**
     * Set once views are bound; read through isAfterViews.
     */
    public boolean afterViews;

    public boolean fromSavedInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before super.onCreate sets up the window, or the
        // request fails.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        fromSavedInstance = savedInstanceState != null;
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        setThemeColor();
    }

    private void setThemeColor() {
    }

    /**
     * Only the "progress" code is handled; its value is unboxed to a boolean.
     */
    @Subscribe
    public void onEvent(Event event) {
        if (event.isEventCode("progress")) {
            progress = (boolean) event.getValue();
            mapProgressToUI();
        }
    }

    /**
     * Shows the restored progress state once the views exist.
     */
    @AfterViews
    public void afterViews() {
        afterViews = true;
        mapProgressToUI();
    }

    private void mapProgressToUI() {
        setProgressBarIndeterminateVisibility(progress);
    }

    public boolean isAfterViews() {
        return afterViews;
    }

    public boolean isFromSavedInstance() {
        return fromSavedInstance;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration starts in onResume and stops in onPause, so events posted while paused are
        // not delivered here.
        busProvider.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        busProvider.unregister(this);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void sendEvent(Event event) {
        busProvider.post(event);
    }

    @OptionsItem(android.R.id.home)
    public void home() {
        finish();
    }

    public void showFragment(int layoutId, Fragment fragment) {
        // Replaces without the back stack; addFragment below adds to it, so Back returns to the
        // previous fragment. Both commit even after state has been saved, at the risk of losing
        // the change.
        getSupportFragmentManager().beginTransaction().replace(layoutId, fragment, null).commitAllowingStateLoss();
    }

    public void addFragment(int layoutId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(layoutId, fragment, null).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Event helpers.
     */

    @UiThread
    public void startProgress() {
        // Sets the flag only through the bus, so this activity's onEvent updates the indicator
        // while it is registered.
        Event event = new Event("progress");
        event.setValue(true);
        sendEvent(event);
    }

    @UiThread
    public void stopProgress() {
        Event event = new Event("progress");
        event.setValue(false);
        sendEvent(event);
    }
}
