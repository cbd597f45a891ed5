/*
 * Shows one requesting app and lets the user grant or revoke its access. onCreate takes an App
 * from the activity's intent extras, or builds one from an appId extra, and closes the activity if
 * neither gives a valid App. afterViews maps its saved and access state, plus the installed
 * package's icon and label, onto the views. The action button flips the access flag, broadcasts
 * the result to that app's package only, saves the App under the id of any stored record with the
 * same appId, and finishes the activity.
 */
package sytazo.messages.ui;

import sytazo.messages.R;
import sytazo.messages.app.EmailApp;
import sytazo.messages.dao.AppDao;
import sytazo.messages.model.App;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.app_detail_fragment)
public class AppDetailFragment extends ParentFragment {
    private static final String TAG = AppDetailFragment.class.getSimpleName();
    private PackageManager packageManager;
    private App app;

    @ViewById(R.id.title)
    public TextView titleView;

    @ViewById(R.id.name)
    public TextView nameView;

    @ViewById(R.id.image)
    public ImageView imageView;

    @ViewById(R.id.action)
    public Button actionButton;

    @Bean
    public AppDao appDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        packageManager = getActivity().getPackageManager();
        final Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            // A full App object in the extras wins; a bare App is built from the appId string only
            // when that object is absent.
            app = (App)extras.get(App.TAG);
            if (app == null) {
                app = new App();
                final String appId = extras.getString("appId");
                app.setAppId(appId);
            }
        }

        // No extras, or an App that fails isValid, ends the activity. onCreate still returns
        // normally, which is why mapAppToUI checks for a null app.
        if (app == null || !app.isValid()) {
            Log.w(TAG, "Invalid app " + app);
            getActivity().finish();
        }
    }

    @Override
    public void afterViews() {
        super.afterViews();
        mapAppToUI();
    }

    private void mapAppToUI() {
        if (app != null) {
            final String appId = app.getAppId();

            // Three states: saved with access offers revoke, saved without access offers grant,
            // and an unsaved request also offers grant but with its own title.
            if (app.isSaved()) {
                if (app.hasAccess()) {
                    titleView.setText(getString(R.string.you_can_revoke));
                    actionButton.setText(getString(R.string.revoke_access));
                } else {
                    titleView.setText(getString(R.string.app_no_access));
                    actionButton.setText(getString(R.string.grant_access));
                }
            } else {
                titleView.setText(getString(R.string.app_requests_access));
                actionButton.setText(getString(R.string.grant_access));
            }

            try {
                final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appId, PackageManager.GET_META_DATA);
                final Drawable icon = packageManager.getApplicationIcon(applicationInfo);
                final String name = packageManager.getApplicationLabel(applicationInfo).toString();

                imageView.setImageDrawable(icon);
                nameView.setText(name);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                imageView.setImageResource(R.drawable.ic_blank);
                nameView.setText(getString(R.string.app_not_installed, appId));
            }
        }
    }

    @Click(R.id.action)
    public void onActionClick() {
        // The button toggles on the current access flag: an app that has access is denied, and any
        // other app is granted.
        if (app.hasAccess()) {
            EmailApp.getInstance().sendClick("appAccessDenied");
            app.setAccess(App.ACCESS_DENIED);
            accessDenied();
            showToast(getString(R.string.access_denied));
        } else {
            EmailApp.getInstance().sendClick("appAccessGranted");
            app.setAccess(App.ACCESS_GRANTED);
            accessGranted();
            showToast(getString(R.string.access_granted));
        }

        final String appId = app.getAppId();
        // Copying the stored record's id gives the saved App the same id as the existing entry for
        // that appId.
        final App existingApp = appDao.findOneByProperty("appId", appId);

        if (existingApp != null) {
            final Long id = existingApp.getId();
            app.setId(id);
        }

        appDao.save(app);
        getActivity().finish();
    }

    private void accessGranted() {
        final Intent intent = new Intent("sytazo.messages.action.ACTION_ACCESS_RESULT");
        // The hash extra is sent only with a grant; setPackage limits delivery to the requesting
        // app's package.
        intent.putExtra("hash", app.getHash());
        intent.setPackage(app.getAppId());
        getActivity().sendBroadcast(intent);
    }

    private void accessDenied() {
        // The deny broadcast has no extras and, like the grant, goes to the requesting package only.
        final Intent intent = new Intent("sytazo.messages.action.ACTION_ACCESS_RESULT");
        intent.setPackage(app.getAppId());
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public String tag() {
        return TAG;
    }


}
