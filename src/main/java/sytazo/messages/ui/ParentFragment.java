/*
 * Base fragment that registers on the shared bus only while resumed, keeps a working flag in
 * instance state, and posts "progress" events for the hosting activity to display. Subclasses
 * override onEvent and must supply tag().
 */
package sytazo.messages.ui;

import sytazo.messages.R;
import sytazo.messages.bean.BusProvider;
import sytazo.messages.model.event.Event;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;

@EFragment
public abstract class ParentFragment extends Fragment {

    /**
     * Set to true once views are bound; read through isAfterViews.
     */
    private boolean afterViews;

    public boolean fromSavedInstance;

    @Bean
    public BusProvider busProvider;

    @InstanceState
    public boolean working;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // True when the fragment is re-created from saved state.
        fromSavedInstance = savedInstanceState != null;
        // Lets subclasses add items to the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        busProvider.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration in onResume and unregistration in onPause limit event delivery to the
        // resumed period.
        busProvider.register(this);
    }

    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }


    /**
     * Empty default handler that subclasses override.
     */
    @Subscribe
    public void onEvent(Event event) {
    }

    @UiThread
    public void startProgress() {
        // Posts a "progress" event on the shared bus; ParentActivity turns such events into its
        // progress indicator.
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

    /**
     * Default title is the app name.
     */
    public String getTitle() {
        return getString(R.string.app_name);
    }

    @AfterViews
    public void afterViews() {
        afterViews = true;
    }

    public void sendEvent(Event event) {
        busProvider.post(event);
    }

    public boolean isFromSavedInstance() {
        return fromSavedInstance;
    }

    public boolean isWorking() {
        return working;
    }

    public abstract String tag();

    public boolean isAfterViews() {
        return afterViews;
    }

}
