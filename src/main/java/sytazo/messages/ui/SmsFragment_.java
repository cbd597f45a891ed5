/*
 * Extends SmsFragment with view binding, bean injection and threading for the SMS list. onCreate
 * registers with its own view-change notifier, injects the bus, adapter and SMS beans and restores
 * the working flag. After onCreateView keeps the root, onViewCreated fires the notifier, and
 * onViewChanged binds four views, attaches click and row listeners and calls afterViews. View
 * updates are posted to the main thread, while list loading and queries run in order on one
 * BackgroundExecutor serial.
 */
package sytazo.messages.ui;

import sytazo.messages.R;
import sytazo.messages.adapter.ItemAdapter_;
import sytazo.messages.bean.BusProvider_;
import sytazo.messages.bean.SmsService_;
import sytazo.messages.model.event.Event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SmsFragment_
    extends SmsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root from onCreateView; every findViewById search is limited to it.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current so that init_ registers on it, then restores the
        // previous one after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null before onCreateView, so early lookups return null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager attaches the returned view to
            // container. A non-null view from super takes precedence.
            contentView_ = inflater.inflate(R.layout.sms_fragment, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Needed for onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
        busProvider = BusProvider_.getInstance_(getActivity());
        itemAdapter = ItemAdapter_.getInstance_(getActivity());
        smsService = SmsService_.getInstance_(getActivity());
        // Restored before super.onCreate, so the class's onCreate sees the saved working flag.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires once the root exists, so onViewChanged can bind the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SmsFragment_.FragmentBuilder_ builder() {
        return new SmsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null and skips the matching listener
        // below.
        emptyView = hasViews.findViewById(R.id.empty);
        itemsView = ((ListView) hasViews.findViewById(R.id.items));
        progressView = ((TextView) hasViews.findViewById(R.id.progress));
        progressContainerView = hasViews.findViewById(R.id.progressContainer);
        {
            View view = hasViews.findViewById(R.id.progressContainer);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SmsFragment_.this.onProgressClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.empty);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SmsFragment_.this.onEmptyImageClick();
                    }

                }
                );
            }
        }
        {
            AdapterView<?> adapterView = ((AdapterView<?> ) hasViews.findViewById(R.id.items));
            if (adapterView != null) {
                adapterView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only the tapped row's position is passed to onSmsClick.
                        SmsFragment_.this.onSmsClick(position);
                    }

                }
                );
            }
        }
        // Called last, after all views and listeners are set.
        afterViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true. It is only cleared when neither super nor the newEmail case takes the item.
        boolean handled_ = true;
        if (super.onOptionsItemSelected(item)) {
            handled_ = true;
        } else {
            switch (item.getItemId()) {
                // The item with id newEmail starts onNewSmsClick.
                case R.id.newEmail:
                    onNewSmsClick();
                    break;
                default:
                    handled_ = false;
                    break;
            }
        }
        return handled_;
    }

    @Subscribe
    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "working", the key restoreSavedInstanceState_ reads.
        outState.putBoolean("working", working);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            working = savedInstanceState.getBoolean("working");
        }
    }

    @Override
    public void startProgress() {
        // Posted even from the main thread, so the class's method always runs later on the UI
        // thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SmsFragment_.super.startProgress();
            }

        }
        );
    }

    @Override
    public void stopProgress() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SmsFragment_.super.stopProgress();
            }

        }
        );
    }

    @Override
    public void refreshList() {
        // Posted because background tasks call it, and the list view may only be changed on the
        // main thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SmsFragment_.super.refreshList();
            }

        }
        );
    }

    @Override
    public void recreateList() {
        // Serial "recreateSms" is shared by recreateList, loadNextIfNeeded and handleQuery. The
        // three run one at a time in submit order, so a query waits for any load queued before it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "recreateSms") {


            @Override
            public void execute() {
                try {
                    SmsFragment_.super.recreateList();
                } catch (Throwable e) {
                    // A Throwable is handed to the default uncaught exception handler with the
                    // worker thread rather than being lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void loadNextIfNeeded() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "recreateSms") {


            @Override
            public void execute() {
                try {
                    SmsFragment_.super.loadNextIfNeeded();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void handleQuery(final String query) {
        // query is final so the background task can capture it. The search runs off the main
        // thread, after earlier tasks on the same serial.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "recreateSms") {


            @Override
            public void execute() {
                try {
                    SmsFragment_.super.handleQuery(query);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public SmsFragment build() {
            SmsFragment_ fragment_ = new SmsFragment_();
            // Every fragment built by one builder gets the same args_ Bundle instance.
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
