/*
 * Extends SearchEmailActivity with its AndroidAnnotations wiring. On create it restores the
 * progress flag, registers with its own view-change notifier, fetches the bus bean and sets the
 * search layout. Each setContentView overload fires the notifier, and onViewChanged then binds the
 * drawer views before calling afterViews. Progress calls are posted to the main thread, the Up
 * button goes to home, and Otto events reach the class's onEvent.
 */
package sytazo.messages.ui;

import sytazo.messages.R;
import sytazo.messages.bean.BusProvider_;
import sytazo.messages.model.event.Event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchEmailActivity_
    extends SearchEmailActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler, so startProgress and stopProgress may be called from any thread and
     * still touch views on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * Beans and saved state are set before super.onCreate runs the class's own onCreate. The layout
     * is set after it, which binds the views and calls afterViews.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers this listener on whichever notifier is current. This instance's notifier
        // is made current for that call, then the previous one is restored so later registrations
        // go elsewhere.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.search_email_activity);
    }

    private void init_(Bundle savedInstanceState) {
        restoreSavedInstanceState_(savedInstanceState);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        busProvider = BusProvider_.getInstance_(this);
    }

    /**
     * Activity.findViewById is generic since API 26, so it no longer implements the plain one of
     * HasViews; this override does.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // drawerView and drawerLayout are assigned before afterViews, so afterViews can use them.
        // A missing id leaves the field null, and a non-DrawerLayout view under drawerLayout fails
        // the cast.
        drawerView = hasViews.findViewById(R.id.drawer);
        drawerLayout = ((DrawerLayout) hasViews.findViewById(R.id.drawerLayout));
        afterViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is only handled here if the class's own onOptionsItemSelected returned false for
        // the item. Unmatched ids return false.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == android.R.id.home) {
            home();
            return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        bundle_.putBoolean("progress", progress);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // No bundle on a fresh start, so progress is left as initialised.
        if (savedInstanceState == null) {
            return;
        }
        progress = savedInstanceState.getBoolean("progress");
    }

    @Override
    public void startProgress() {
        // Posted even when already on the main thread, so the call returns at once and the class's
        // method runs afterwards.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SearchEmailActivity_.super.startProgress();
            }

        }
        );
    }

    @Override
    public void stopProgress() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // Same posting as startProgress, so a start and a stop run in the order they were
                // called.
                SearchEmailActivity_.super.stopProgress();
            }

        }
        );
    }

    @Subscribe
    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
    }

}
