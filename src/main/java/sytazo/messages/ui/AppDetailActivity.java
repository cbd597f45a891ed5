/*
 * Hosts the app detail screen: a fresh start places an AppDetailFragment_ in the container, and
 * every creation reports this screen's name through the app.
 */
package sytazo.messages.ui;

import sytazo.messages.R;
import sytazo.messages.app.EmailApp;

import android.os.Bundle;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.app_detail_activity)
public class AppDetailActivity extends ParentActivity {

    private static final String TAG = AppDetailActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isFromSavedInstance()) {
            showFragment(R.id.container, new AppDetailFragment_());
        }

        EmailApp.getInstance().sendScreen(TAG);

    }
}
