/*
 * Subclass of AccountFormFragment that carries out the wiring its annotations ask for. onCreate
 * injects the bus provider and service beans and restores the "working" flag before the parent's
 * onCreate runs. onCreateView inflates account_form_fragment, and onViewCreated triggers
 * onViewChanged, which binds the view fields, attaches the sign-in and protocol listeners and
 * finally calls afterViews. It also routes Otto events to onEvent, moves progress calls onto the
 * main thread and runs recreateList on a background executor.
 */
package sytazo.messages.ui;

import sytazo.messages.R;
import sytazo.messages.bean.AccountService_;
import sytazo.messages.bean.BusProvider_;
import sytazo.messages.bean.MailService_;
import sytazo.messages.model.event.Event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.squareup.otto.Subscribe;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AccountFormFragment_ extends AccountFormFragment implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The shared notifier is swapped for this fragment's own during init_, so
        // registerOnViewChangedListener attaches here; the previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ must run first because the parent's onCreate already calls accountService.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View findViewById(int id) {
        // Returns null until onCreateView has produced the content view.
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to inflating the form layout when the parent supplies no view.
            contentView_ = inflater.inflate(R.layout.account_form_fragment, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        busProvider = BusProvider_.getInstance_(getActivity());
        mailService = MailService_.getInstance_(getActivity());
        accountService = AccountService_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AccountFormFragment_.FragmentBuilder_ builder() {
        return new AccountFormFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        protocolsView = ((Spinner) hasViews.findViewById(R.id.protocols));
        serverView = ((EditText) hasViews.findViewById(R.id.server));
        securedView = ((CheckBox) hasViews.findViewById(R.id.secured));
        portView = ((EditText) hasViews.findViewById(R.id.port));
        emailView = ((AutoCompleteTextView) hasViews.findViewById(R.id.email));
        passwordView = ((EditText) hasViews.findViewById(R.id.password));
        {
            View view = hasViews.findViewById(R.id.signIn);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AccountFormFragment_.this.onSignInClick();
                    }

                }
                );
            }
        }
        {
            AdapterView<?> adapterView = ((AdapterView<?> ) hasViews.findViewById(R.id.protocols));
            if (adapterView != null) {
                adapterView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        AccountFormFragment_.this.onProtocolSelect(false, (-1));
                    }

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        AccountFormFragment_.this.onProtocolSelect(true, position);
                    }

                }
                );
            }
        }
        // afterViews runs last so every field it touches is already bound.
        afterViews();
    }

    @Subscribe
    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the inherited working flag, which restoreSavedInstanceState_ reads back during
        // onCreate.
        outState.putBoolean("working", working);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            working = savedInstanceState.getBoolean("working");
        }
    }

    public void startProgress() {
        // Posting to a main-looper Handler lets callers on any thread start or stop progress; the
        // parent's method then runs on the UI thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                AccountFormFragment_.super.startProgress();
            }

        }
        );
    }

    public void stopProgress() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                AccountFormFragment_.super.stopProgress();
            }

        }
        );
    }

    public void recreateList() {
        // Runs the parent's recreateList on a background thread with empty id and serial and zero
        // delay; any Throwable is handed to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    AccountFormFragment_.super.recreateList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Holds fragment arguments for build, which creates an AccountFormFragment_ and attaches the
     * bundle; no builder method adds to it, so the fragment gets an empty argument bundle.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public AccountFormFragment build() {
            AccountFormFragment_ fragment_ = new AccountFormFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
