/*
 * The main screen hosts the navigation drawer and swaps the content fragment for the chosen drawer
 * position. onCreate picks the first fragment from the selectedPosition and extraQuery extras, and
 * later drawerSelection events replace it. An ActionBarDrawerToggle receives every drawer callback
 * plus the configuration, menu and post-create hooks, which keeps the action bar indicator in
 * step. While the drawer is open, the title shows the app name and two menu items are hidden; on
 * close, the title comes from the fragment in the container. A saved preference records that the
 * drawer has been opened once, which stops it opening by itself on later starts.
 */
package sytazo.messages.ui;

import sytazo.messages.R;
import sytazo.messages.app.EmailApp;
import sytazo.messages.bean.GmailService;
import sytazo.messages.bean.MailService;
import sytazo.messages.bean.SmsService;
import sytazo.messages.model.event.Event;
import sytazo.messages.utils.Preferences;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.email_activity)
public class EmailActivity extends ParentActivity implements DrawerLayout.DrawerListener {

    @Bean
    public MailService mailService;
    @Bean
    public SmsService smsService;
    @Bean
    public GmailService gmailService;
    @ViewById(R.id.drawer)
    public View drawerView;
    @ViewById(R.id.drawerLayout)
    public DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private static final String TAG = EmailActivity.class.getSimpleName();
    /**
     * Loaded from the "drawer" preference in onCreate, and set once the drawer has opened.
     */
    boolean learned = false;
    /**
     * Defaults to 1, the emails screen, when the intent has no extras or no selectedPosition.
     */
    private int selectedPosition = 1;
    private String extraQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            selectedPosition = extras.getInt("selectedPosition", 1);
            extraQuery = extras.getString("extraQuery");
        }
        // On a fresh start the fragments are added here. A restored activity gets its fragments
        // back from the fragment manager and only needs the title.
        if (!isFromSavedInstance()) {
            showFragment(R.id.drawer, new DrawerFragment_());
            if (selectedPosition == 1) {
                EmailFragment_ emailFragment = new EmailFragment_();
                Bundle data = new Bundle();
                // Only the emails screen receives extraQuery, passed as an argument. It is null
                // when the intent had none.
                data.putString("extraQuery", extraQuery);
                emailFragment.setArguments(data);
                showFragment(R.id.container, emailFragment);
            } else {
                resolveDrawerSelection(selectedPosition);
            }
        } else {
            showTitle();
        }

        learned = Preferences.get(this, "drawer", false);
        EmailApp.getInstance().sendScreen(TAG);
    }

    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
        if (event.isEventCode("drawerSelection")) {
            int position = (Integer) event.getValue();

            resolveDrawerSelection(position);
            closeDrawer();
        } else if (event.isEventCode("gmailAuth")) {
            // The event carries a ready Intent, which is started unchanged.
            Intent intent = (Intent) event.getValue();
            startActivity(intent);
        }
    }

    private void resolveDrawerSelection(int drawerPosition) {
        // Positions 0 to 4 follow the drawer's entry order and replace the container's fragment.
        // 100 is not a drawer entry and uses addFragment for the account form. Other values leave
        // the screen unchanged.
        switch (drawerPosition) {
            case 0:
                showFragment(R.id.container, new AccountsFragment_());
                EmailApp.getInstance().sendClick("drawerAccounts");
                break;
            case 1:
                showFragment(R.id.container, new EmailFragment_());
                EmailApp.getInstance().sendClick("drawerEmails");
                break;
            case 2:
                showFragment(R.id.container, new SmsFragment_());
                EmailApp.getInstance().sendClick("drawerSmses");
                break;
            case 3:
                showFragment(R.id.container, new ContactsFragment_());
                EmailApp.getInstance().sendClick("drawerContacts");
                break;
            case 4:
                showFragment(R.id.container, new AppsFragment_());
                break;
            case 100:
                addFragment(R.id.container, new AccountFormFragment_());
                EmailApp.getInstance().sendClick("drawerAccountForm");
                break;
        }
    }

    @Override
    public void afterViews() {
        super.afterViews();
        drawerToggle = initActionBarDrawerToggle();
        drawerLayout.setDrawerListener(this);

        // The drawer opens automatically until the user has seen it once; onDrawerOpened saves
        // that flag, which includes this automatic opening (called in onPostCreate).
        if (!learned && !isFromSavedInstance()) {
            openDrawer();
        }

        drawerLayout.setDrawerListener(this);
    }

    private ActionBarDrawerToggle initActionBarDrawerToggle() {
        return new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_navigation_drawer,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
    }

    private void closeDrawer() {
        if (drawerLayout != null && isDrawerOpen()) {
            drawerLayout.closeDrawers();
        }
    }

    public boolean isDrawerOpen() {
        boolean drawerOpen = false;
        if (drawerLayout != null && drawerLayout.isDrawerOpen(drawerView)) {
            drawerOpen = true;
        }
        return drawerOpen;
    }

    private void openDrawer() {
        drawerLayout.openDrawer(drawerView);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle's indicator with the drawer's current open or closed state.
        drawerToggle.syncState();
        // A drawer opened before the first layout is marked open without onDrawerOpened.
        if (isDrawerOpen()) {
            onDrawerOpened(drawerView);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button press to open or close the drawer. Other items go to
        // the default handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        drawerToggle.onDrawerSlide(drawerView, slideOffset);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        drawerToggle.onDrawerOpened(drawerView);
        // Only the first opening writes the preference; later openings skip the save.
        if (!learned) {
            learned = true;
            Preferences.save(getApplicationContext(), "drawer", true);
        }
        getActionBar().setTitle(R.string.app_name);
        // invalidateOptionsMenu makes onPrepareOptionsMenu run again, so the menu items hide while
        // the drawer is open.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean drawerOpen = isDrawerOpen();
        // These items may be absent from the current menu, hence the null checks. Both reappear
        // when the drawer closes.
        MenuItem newItem = menu.findItem(R.id.newItem);
        if (newItem != null) {
            newItem.setVisible(!drawerOpen);
        }
        MenuItem filter = menu.findItem(R.id.filter);
        if (filter != null) {
            filter.setVisible(!drawerOpen);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        drawerToggle.onDrawerClosed(drawerView);
        showTitle();
        invalidateOptionsMenu();
    }

    private void showTitle() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Only a ParentFragment can supply a title. With none in the container, the title stays as
        // it is.
        Fragment fragment = fragmentManager.findFragmentById(R.id.container);
        if (fragment != null && fragment instanceof ParentFragment) {
            ParentFragment parentFragment = ((ParentFragment) fragment);
            String title = parentFragment.getTitle();
            getActionBar().setTitle(title);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        drawerToggle.onDrawerStateChanged(newState);
    }
}
