/*
 * Lays out message_detail_activity, puts a new MessageDetailFragment_ into R.id.container when
 * isFromSavedInstance() is false, and then reports the screen by name.
 */
package sytazo.messages.ui;

import sytazo.messages.R;
import sytazo.messages.app.EmailApp;

import android.os.Bundle;

import org.androidannotations.annotations.EActivity;

/**
 * Hosts MessageDetailFragment, which reads the mail or SMS from this activity's intent.
 */
@EActivity(R.layout.message_detail_activity)
public class MessageDetailActivity extends ParentActivity {

    private static final String TAG = MessageDetailActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isFromSavedInstance()) {
            showFragment(R.id.container, new MessageDetailFragment_());
        }

        // TAG names this class, not the generated subclass, so the report is the debug log line
        // "screen MessageDetailActivity"; sendScreen only logs it.
        EmailApp.getInstance().sendScreen(TAG);
    }
}
