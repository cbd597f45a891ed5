/*
 * Reacts to a drawerSelection event by starting EmailActivity_ with the chosen position as the
 * selectedPosition extra, then closes the drawer. The drawer views come from the layout. When
 * drawerLayout is null, the drawer reports closed and closing does nothing.
 */
package sytazo.messages.ui;

import sytazo.messages.R;
import sytazo.messages.app.EmailApp;
import sytazo.messages.model.event.Event;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class DrawerActivity extends ParentActivity {

    @ViewById(R.id.drawer)
    public View drawerView;
    @ViewById(R.id.drawerLayout)
    public DrawerLayout drawerLayout;

    @Override
    public void onEvent(Event event) {
        super.onEvent(event);

        if (event.isEventCode("drawerSelection")) {
            int position = (Integer) event.getValue();
            resolveDrawerSelection(position);
            closeDrawer();
        }
    }

    private void resolveDrawerSelection(int drawerPosition) {
        // Positions 0 to 4 follow the drawer's entry order, and 100 opens the account form. Any
        // other value starts nothing, though the drawer still closes.
        switch (drawerPosition) {
            case 0:
                showMainActivity(drawerPosition);
                EmailApp.getInstance().sendClick("drawerAccounts");
                break;
            case 1:
                showMainActivity(drawerPosition);
                EmailApp.getInstance().sendClick("drawerEmails");
                break;
            case 2:
                showMainActivity(drawerPosition);
                EmailApp.getInstance().sendClick("drawerSmses");
                break;
            case 3:
                showMainActivity(drawerPosition);
                EmailApp.getInstance().sendClick("drawerContacts");
                break;
            case 4:
                showMainActivity(drawerPosition);
                EmailApp.getInstance().sendClick("drawerApps");
                break;
            case 100:
                showMainActivity(drawerPosition);
                EmailApp.getInstance().sendClick("drawerAccountForm");
                break;
        }
    }

    private void showMainActivity(int drawerPosition) {
        Intent i = new Intent(this, EmailActivity_.class);
        // CLEAR_TOP finishes the activities above an EmailActivity already in the task. The
        // started instance reads selectedPosition in onCreate to choose its fragment.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("selectedPosition", drawerPosition);
        startActivity(i);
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
}
