/*
 * Wires EmailFragment to its beans, its layout, its many views and the options menu, and splits
 * its work between the main thread and background tasks. onCreate turns on the options menu, looks
 * up the bus, adapter, mail, account and SMS services and restores "working" before the parent's
 * onCreate runs. Once the view exists, onViewChanged binds the list, progress, empty, filter
 * toggle, query and account views, hooks up clicks, long clicks and query edits, and calls
 * afterViews. List and progress updates are posted to the main thread, while loading, querying and
 * blockProgress run through BackgroundExecutor.
 */
package sytazo.messages.ui;

import sytazo.messages.R;
import sytazo.messages.adapter.ItemAdapter_;
import sytazo.messages.bean.AccountService_;
import sytazo.messages.bean.BusProvider_;
import sytazo.messages.bean.MailService_;
import sytazo.messages.bean.SmsService_;
import sytazo.messages.model.event.Event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.squareup.otto.Subscribe;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public final class EmailFragment_
    extends EmailFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Set by onCreateView; until then findViewById finds nothing.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-thread handler used by startProgress, stopProgress and refreshList.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the listener registered in init_ attach to this fragment's notifier; the
        // previous static notifier is restored right after.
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
        // Searches only the fragment's own view tree, not the host activity's.
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The email layout is inflated only when the parent returns no view, and it is left
        // unattached so the fragment manager can add it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.email_fragment, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The options menu is turned on before the parent's onCreate, so this fragment's menu
        // items reach onOptionsItemSelected below.
        setHasOptionsMenu(true);
        busProvider = BusProvider_.getInstance_(getActivity());
        itemAdapter = ItemAdapter_.getInstance_(getActivity());
        mailService = MailService_.getInstance_(getActivity());
        accountService = AccountService_.getInstance_(getActivity());
        smsService = SmsService_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies after the parent's onViewCreated, so the view fields are still unbound while
        // the parent's method runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static EmailFragment_.FragmentBuilder_ builder() {
        return new EmailFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        itemsView = ((ListView) hasViews.findViewById(R.id.items));
        emptyView = hasViews.findViewById(R.id.empty);
        // Each view is looked up by id; any id missing from the layout leaves its field null.
        pullToRefreshLayout = ((PullToRefreshLayout) hasViews.findViewById(R.id.pullToRefresh));
        progressView = ((TextView) hasViews.findViewById(R.id.progress));
        progressContainerView = hasViews.findViewById(R.id.progressContainer);
        emptyImageView = ((ImageView) hasViews.findViewById(R.id.emptyImage));
        // The eight ToggleButtons are only bound here; no listener is attached to them.
        incomingView = ((ToggleButton) hasViews.findViewById(R.id.incoming));
        outgoingView = ((ToggleButton) hasViews.findViewById(R.id.outgoing));
        readView = ((ToggleButton) hasViews.findViewById(R.id.read));
        unreadView = ((ToggleButton) hasViews.findViewById(R.id.unread));
        fromView = ((ToggleButton) hasViews.findViewById(R.id.from));
        toView = ((ToggleButton) hasViews.findViewById(R.id.to));
        ccView = ((ToggleButton) hasViews.findViewById(R.id.cc));
        bccView = ((ToggleButton) hasViews.findViewById(R.id.bcc));
        queryView = ((EditText) hasViews.findViewById(R.id.query));
        filterContainerView = hasViews.findViewById(R.id.filterContainer);
        accountView = ((TextView) hasViews.findViewById(R.id.account));
        {
            // The progress container, empty image, clear and search views each get a plain click
            // handler if the view exists.
            View view = hasViews.findViewById(R.id.progressContainer);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        EmailFragment_.this.onProgressClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.emptyImage);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        EmailFragment_.this.onEmptyImageClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.clear);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        EmailFragment_.this.onClearClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.search);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        EmailFragment_.this.onSearchClick();
                    }

                }
                );
            }
        }
        {
            // The list is looked up once for each kind of listener; both listeners pass only the
            // position.
            AdapterView<?> adapterView = ((AdapterView<?> ) hasViews.findViewById(R.id.items));
            if (adapterView != null) {
                adapterView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        EmailFragment_.this.onItemClick(position);
                    }

                }
                );
            }
        }
        {
            AdapterView<?> adapterView = ((AdapterView<?> ) hasViews.findViewById(R.id.items));
            if (adapterView != null) {
                adapterView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {


                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        EmailFragment_.this.onItemLongClick(position);
                        // Returning true marks the long press as consumed, whatever
                        // onItemLongClick did.
                        return true;
                    }

                }
                );
            }
        }
        {
            // The same query EditText as queryView, held final for use inside the watcher.
            final TextView view = ((TextView) hasViews.findViewById(R.id.query));
            if (view != null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Called on every change, whether typed or set from code, and passes the
                        // view rather than the new text; the before and after hooks do nothing.
                        EmailFragment_.this.onQueryTextChange(view);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                }
                );
            }
        }
        // afterViews runs after every field and listener has been set.
        afterViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as handled; it turns false only for an item the parent rejects that matches
        // neither menu id.
        boolean handled_ = true;
        if (super.onOptionsItemSelected(item)) {
            handled_ = true;
        } else {
            switch (item.getItemId()) {
                case R.id.actionNewEmail:
                    onNewEmailClick();
                    break;
                case R.id.actionFilter:
                    onFilterClick();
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
        // Otto routes posted Event objects here; the parent handles them.
        super.onEvent(event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved after the parent's state, under the key that restoreSavedInstanceState_ reads; a
        // missing key reads as false.
        outState.putBoolean("working", working);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            working = savedInstanceState.getBoolean("working");
        }
    }

    @Override
    public void startProgress() {
        // Deferred through the main handler, so startProgress, stopProgress and refreshList run on
        // the UI thread in the order they were posted, after the caller returns.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                EmailFragment_.super.startProgress();
            }

        }
        );
    }

    @Override
    public void stopProgress() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                EmailFragment_.super.stopProgress();
            }

        }
        );
    }

    @Override
    public void refreshList() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                EmailFragment_.super.refreshList();
            }

        }
        );
    }

    @Override
    public void recreateList() {
        // recreateList, loadNextIfNeeded and handleQuery share the serial key "recreateList", so
        // BackgroundExecutor runs them one after another and never at the same time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "recreateList") {


            @Override
            public void execute() {
                try {
                    EmailFragment_.super.recreateList();
                } catch (Throwable e) {
                    // Failures go to the default uncaught-exception handler, so they surface like
                    // a crash rather than vanishing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void loadNextIfNeeded() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "recreateList") {


            @Override
            public void execute() {
                try {
                    EmailFragment_.super.loadNextIfNeeded();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void blockProgress() {
        // blockProgress has its own serial key "block", so it can run while a list task is in
        // progress, but never alongside another blockProgress.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "block") {


            @Override
            public void execute() {
                try {
                    EmailFragment_.super.blockProgress();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void handleQuery(final String query) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "recreateList") {


            @Override
            public void execute() {
                try {
                    // The final query is captured and handled on the background thread, in turn
                    // with the list tasks.
                    EmailFragment_.super.handleQuery(query);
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

        public EmailFragment build() {
            // The subclass is returned behind the EmailFragment type with an empty argument
            // Bundle.
            EmailFragment_ fragment_ = new EmailFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
