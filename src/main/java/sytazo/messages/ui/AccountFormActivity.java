/*
 * Hosts the drawer and account form fragments and reports the screen name to EmailApp on every
 * creation.
 */
package sytazo.messages.ui;

import sytazo.messages.R;
import sytazo.messages.app.EmailApp;

import android.os.Bundle;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.account_form_activity)
public class AccountFormActivity extends DrawerActivity {


    private static final String TAG = AccountFormActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments are added only when isFromSavedInstance() is false, so a recreated activity
        // does not add them a second time.
        if (!isFromSavedInstance()) {
            showFragment(R.id.drawer, new DrawerFragment_());
            showFragment(R.id.container, new AccountFormFragment_());
        }
        EmailApp.getInstance().sendScreen(TAG);
    }
}
