/*
 * Hosts the drawer fragment and the mail search fragment, and passes its screen name to EmailApp.
 */
package sytazo.messages.ui;

import sytazo.messages.R;
import sytazo.messages.app.EmailApp;

import android.os.Bundle;

import org.androidannotations.annotations.EActivity;

/**
 * Shows one account's mails, with the drawer. SearchEmailFragment reads the account from this
 * activity's intent.
 */
@EActivity(R.layout.search_email_activity)
public class SearchEmailActivity extends DrawerActivity {

    private static final String TAG = SearchEmailActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isFromSavedInstance is true, the fragments are not added a second time.
        if (!isFromSavedInstance()) {
            showFragment(R.id.drawer, new DrawerFragment_());
            showFragment(R.id.container, new SearchEmailFragment_());
        }
        // TAG comes from the class literal, so the name is SearchEmailActivity even when running
        // as SearchEmailActivity_.
        EmailApp.getInstance().sendScreen(TAG);
    }
}
