/*
 * Lays out contact_detail_activity, puts a new ContactDetailFragment_ into R.id.container when
 * isFromSavedInstance() is false, and then reports the screen by name.
 */
package sytazo.messages.ui;

import sytazo.messages.R;
import sytazo.messages.app.EmailApp;

import android.os.Bundle;

import org.androidannotations.annotations.EActivity;

/**
 * Hosts ContactDetailFragment, which reads the contact from this activity's intent.
 */
@EActivity(R.layout.contact_detail_activity)
public class ContactDetailActivity extends ParentActivity {

    private static final String TAG = ContactDetailActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isFromSavedInstance()) {
            showFragment(R.id.container, new ContactDetailFragment_());
        }

        // TAG names this class, not the generated subclass, so the report is the debug log line
        // "screen ContactDetailActivity"; sendScreen only logs it.
        EmailApp.getInstance().sendScreen(TAG);
    }
}
