/*
 * Edits an email Account through a form and registers it on sign-in. The account comes from the
 * hosting activity's intent extras or starts empty, and afterViews fills the form for a saved
 * account and wires the listeners. Form and account are kept in step by copying both ways: each
 * handler copies the fields into the account, changes the account, then writes it back to the
 * views. Unsaved accounts receive default server and port values as the email or protocol changes,
 * while saved ones keep theirs.
 */
package sytazo.messages.ui;

import sytazo.messages.R;
import sytazo.messages.app.EmailApp;
import sytazo.messages.bean.AccountService;
import sytazo.messages.bean.MailService;
import sytazo.messages.model.Account;
import sytazo.messages.model.event.Event;
import sytazo.messages.utils.Constants;
import sytazo.messages.utils.Utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.account_form_fragment)
public class AccountFormFragment extends ParentFragment {

    private static final String TAG = AccountFormFragment.class.getSimpleName();

    @Bean
    public MailService mailService;
    @Bean
    public AccountService accountService;

    @ViewById(R.id.email)
    public AutoCompleteTextView emailView;
    @ViewById(R.id.password)
    public EditText passwordView;
    @ViewById(R.id.server)
    public EditText serverView;
    @ViewById(R.id.protocols)
    public Spinner protocolsView;
    @ViewById(R.id.secured)
    public CheckBox securedView;
    @ViewById(R.id.port)
    public EditText portView;

    private ArrayAdapter<String> emailAdapter;

    /**
     * Replaced in onCreate by the account from the intent; mapExtrasToAccount leaves it non-null.
     */
    public Account account = new Account();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapExtrasToAccount(getActivity().getIntent());
        List<String> systemEmails = accountService.getSystemEmails();
        // Suggestions come from the system's email list; afterViews attaches this adapter to
        // emailView, so it must be built here first.
        emailAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, systemEmails);
    }

    private void mapExtrasToAccount(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // The extra under Account.TAG may be absent and yield null, which the check below
            // turns into a fresh Account.
            account = (Account) extras.get(Account.TAG);
        }
        if (account == null) {
            account = new Account();
        }
    }

    @Background
    public void recreateList() {
    }



    @Override
    public void afterViews() {
        super.afterViews();

        if (account.isSaved()) {
            mapAccountToUI();
        }

        // Every focus change copies the form into the account. Leaving the field on an unsaved
        // account also sets the account's default server and refreshes the form.
        emailView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mapUIToAccount();
                if (!hasFocus && !account.isSaved()) {
                    mapDefaultServerToAccount();
                    mapAccountToUI();
                }
            }
        });
        emailView.setAdapter(emailAdapter);

        securedView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mapUIToAccount();
                // Security is either SECURITY_SSL or 0. The protocol is re-applied for the current
                // spinner position, and the port is reset only for unsaved accounts, so a saved
                // account keeps its port.
                account.setSecurity(isChecked ? Account.SECURITY_SSL : 0);
                int position = protocolsView.getSelectedItemPosition();
                account.setProtocol(getActivity(), position);
                if (!account.isSaved()) {
                    account.setPort(getActivity(), position);
                }
                mapAccountToUI();
            }
        });
    }

    private void mapDefaultServerToAccount() {
        String defaultServer = account.getDefaultServer();
        account.setServer(defaultServer);
    }

    private void mapAccountToUI() {
        String email = account.getEmail();
        emailView.setText(email);

        String password = account.getPassword();
        passwordView.setText(password);

        String server = account.getServer();
        serverView.setText(server);

        int protocolPosition = account.getProtocolPosition(getActivity());
        protocolsView.setSelection(protocolPosition);

        boolean secured = account.isSsl();
        securedView.setChecked(secured);

        int port = account.getPort();
        portView.setText(port + "");
    }

    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        sendDrawerPosition();
    }

    @ItemSelect(R.id.protocols)
    public void onProtocolSelect(boolean selected, int position) {
        mapUIToAccount();
        account.setProtocol(getActivity(), position);
        if (!account.isSaved()) {
            account.setPort(getActivity(), position);
            mapDefaultServerToAccount();
        }
        mapAccountToUI();
    }

    private void sendDrawerPosition() {
        Event event = new Event("drawerPosition");
        // Sends Constants.INVALID_POSITION rather than a drawer index, on every resume.
        event.setValue(Constants.INVALID_POSITION);
        sendEvent(event);
    }

    @Click(R.id.signIn)
    public void onSignInClick() {
        // The form is copied first so validation and registration see what is on screen.
        mapUIToAccount();
        EmailApp.getInstance().sendClick("signIn");
        if (!account.hasValidEmail()) {
            emailView.setError(getString(R.string.invalid_email));
            emailView.requestFocus();
        } else if (!account.isSaved() && accountService.isExistingAccount(account)) {
            emailView.setError(getString(R.string.already_exists));
            emailView.requestFocus();
        } else {
            EmailApp.getInstance().sendAppEvent("signInProtocol_" + account.getProtocol());
            EmailApp.getInstance().sendAppEvent("signInDomain_" + account.getDomain());
            EmailApp.getInstance().sendAppEvent("signInPort_" + account.getPort());
            accountService.registerNewAccount(account);
            mailService.createMailEnvelopesSinceLastPollForAccount(account);
            getActivity().finish();
        }
    }

    private void mapUIToAccount() {
        String email = emailView.getText().toString();
        account.setEmail(email);

        String password = passwordView.getText().toString();
        account.setPassword(password);

        String server = serverView.getText().toString();
        account.setServer(server);

        String port = portView.getText().toString();
        // An empty port field leaves the port to setProtocol with the spinner position; otherwise
        // the text is parsed by Integer.valueOf and must hold a valid int.
        if (Utils.isEmpty(port)) {
            account.setProtocol(getActivity(), protocolsView.getSelectedItemPosition());
        } else {
            account.setPort(Integer.valueOf(port));
        }
    }

    @Override
    public String tag() {
        return TAG;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps this fragment, with its account, across configuration
        // changes instead of recreating it.
        setRetainInstance(true);
    }
}
