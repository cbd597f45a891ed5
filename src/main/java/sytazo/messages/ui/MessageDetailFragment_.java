/*
 * Subclass that wires up MessageDetailFragment at run time: it injects the bus and mail service,
 * inflates the layout, binds the views, inflates the options menu and routes its items. It also
 * subscribes onEvent to the Otto bus, saves the working flag, and posts progress calls to the main
 * thread. In onCreate, init_ must run before super.onCreate so the mail service is set when the
 * parent uses it. onViewCreated then triggers onViewChanged, which binds the views and calls
 * afterViews.
 */
package sytazo.messages.ui;

import sytazo.messages.R;
import sytazo.messages.bean.BusProvider_;
import sytazo.messages.bean.MailService_;
import sytazo.messages.model.event.Event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MessageDetailFragment_
    extends MessageDetailFragment
    implements HasViews, OnViewChangedListener
{


    /**
     * Root view; findViewById returns null until onCreateView has set it.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is installed while init_ registers listeners, so the
        // registration lands on it; the previous notifier is restored afterward.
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
        // A view from the parent class is used if there is one; otherwise the layout is inflated
        // without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.message_detail_fragment, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        // Registering here lets notifyViewChanged in onViewCreated call back onViewChanged on this
        // fragment.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        setHasOptionsMenu(true);
        // Singleton beans are fetched with the activity as context, and the working flag is
        // restored from saved state.
        busProvider = BusProvider_.getInstance_(getActivity());
        mailService = MailService_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, which binds the views and then runs afterViews and the first
        // render.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The builder sets an empty arguments Bundle; the fragment reads its message from the
     * activity's intent instead.
     */
    public static MessageDetailFragment_.FragmentBuilder_ builder() {
        return new MessageDetailFragment_.FragmentBuilder_();
    }

    /**
     * Looks up each annotated view in the content view and then calls afterViews.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        avatarView = ((TextView) hasViews.findViewById(R.id.avatar));
        attachmentView = ((TextView) hasViews.findViewById(R.id.attachment));
        titleView = ((TextView) hasViews.findViewById(R.id.title));
        attachmentBoxView = ((LinearLayout) hasViews.findViewById(R.id.attachmentsBox));
        bodyView = ((WebView) hasViews.findViewById(R.id.body));
        timeView = ((TextView) hasViews.findViewById(R.id.time));
        triangleView = ((ImageView) hasViews.findViewById(R.id.triangle));
        afterViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.message_detail_fragment, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent handler is asked first; false is returned only for an id that is not reply or
        // task.
        boolean handled_ = true;
        if (super.onOptionsItemSelected(item)) {
            handled_ = true;
        } else {
            switch (item.getItemId()) {
                case R.id.reply:
                    onReplyClick();
                    break;
                case R.id.task:
                    onTaskClick();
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
        // Saved under the "working" key, which restoreSavedInstanceState_ reads back.
        outState.putBoolean("working", working);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            working = savedInstanceState.getBoolean("working");
        }
    }

    @Override
    public void stopProgress() {
        // Posted to the main looper, so any thread may call it; the parent method then posts the
        // "progress" event.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MessageDetailFragment_.super.stopProgress();
            }

        });
    }

    @Override
    public void startProgress() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MessageDetailFragment_.super.startProgress();
            }

        });
    }

    /**
     * Creates instances of this subclass with an arguments Bundle that starts empty.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public MessageDetailFragment build() {
            MessageDetailFragment_ fragment_ = new MessageDetailFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
