/*
 * Connects DrawerFragment to its beans, its layout and its single list view. onCreate looks up the
 * bus provider and the item adapter and restores the "working" flag before the parent's onCreate
 * runs. After onCreateView inflates the drawer layout, onViewCreated binds the list, routes item
 * clicks to onDrawerClick and calls afterViews. startProgress and stopProgress are queued to the
 * main thread instead of running in the caller.
 */
package sytazo.messages.ui;

import sytazo.messages.R;
import sytazo.messages.adapter.ItemAdapter_;
import sytazo.messages.bean.BusProvider_;
import sytazo.messages.model.event.Event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DrawerFragment_
    extends DrawerFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the root view from onCreateView; findViewById returns null while it is unset.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is replaced only for the span of init_ and the parent's onCreate, so
        // the registration in init_ lands on this fragment's own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating the drawer layout, unattached, when the parent supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.drawer_fragment, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        busProvider = BusProvider_.getInstance_(getActivity());
        itemAdapter = ItemAdapter_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewChanged runs only now, after the view exists and the parent's onViewCreated has
        // returned.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DrawerFragment_.FragmentBuilder_ builder() {
        return new DrawerFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both lookups use the same id; if it is absent from the layout, itemsView stays null and
        // no click listener is set.
        itemsView = ((ListView) hasViews.findViewById(R.id.items));
        {
            AdapterView<?> adapterView = ((AdapterView<?> ) hasViews.findViewById(R.id.items));
            if (adapterView != null) {
                adapterView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only the position reaches the parent, counted as the list reports it.
                        DrawerFragment_.this.onDrawerClick(position);
                    }

                }
                );
            }
        }
        afterViews();
    }

    @Subscribe
    @Override
    public void onEvent(Event event) {
        // Otto calls this for each posted Event while the fragment is registered on the bus; the
        // parent does the work.
        super.onEvent(event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only working is kept across recreation; the restore step reads the same key and gets
        // false when it is absent.
        outState.putBoolean("working", working);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            working = savedInstanceState.getBoolean("working");
        }
    }

    @Override
    public void startProgress() {
        // Posting defers the parent's startProgress to the main thread, so it runs after the
        // current call returns.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                DrawerFragment_.super.startProgress();
            }

        }
        );
    }

    @Override
    public void stopProgress() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                DrawerFragment_.super.stopProgress();
            }

        }
        );
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public DrawerFragment build() {
            // build returns the subclass with an empty argument Bundle, so the lifecycle overrides
            // above take effect.
            DrawerFragment_ fragment_ = new DrawerFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
