/*
 * Fills the navigation drawer with five fixed entries and keeps one of them marked as selected. A
 * tap stores the position and sends it as a drawerSelection event for the activity. A
 * drawerPosition event from the screen being shown moves the mark without sending anything. Entry
 * order is the position contract: 0 accounts, 1 emails, 2 SMS, 3 contacts, 4 apps.
 */
package sytazo.messages.ui;

import sytazo.messages.R;
import sytazo.messages.adapter.ItemAdapter;
import sytazo.messages.item.DrawerItem;
import sytazo.messages.item.Item;
import sytazo.messages.model.event.Event;
import sytazo.messages.utils.Constants;

import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.drawer_fragment)
public class DrawerFragment extends ParentFragment {

    private static final String TAG = DrawerFragment.class.getSimpleName();
    @ViewById(R.id.items)
    public ListView itemsView;
    @Bean
    public ItemAdapter itemAdapter;
    public List<Item> items = new ArrayList<Item>();
    /**
     * Starts at INVALID_POSITION, which resolveSelection treats as no selection, until a tap or a
     * drawerPosition event sets it.
     */
    public int selectedPosition = Constants.INVALID_POSITION;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained, and recreateList appends without clearing, so it runs only while
        // the list is empty: on a first start, and on a new instance restored from saved state.
        if (items.isEmpty()) {
            recreateList();
        }
    }

    private void recreateList() {
        // The order of these adds sets each entry's position, and EmailActivity and DrawerActivity
        // map those positions to screens in their switches.
        DrawerItem accountsItem = new DrawerItem(getActivity());
        accountsItem.setText(getString(R.string.accounts));
        items.add(accountsItem);

        DrawerItem emailsItem = new DrawerItem(getActivity());
        emailsItem.setText(getString(R.string.emails));
        items.add(emailsItem);

        DrawerItem smsesItem = new DrawerItem(getActivity());
        smsesItem.setText(getString(R.string.smses));
        items.add(smsesItem);

        DrawerItem contactsItem = new DrawerItem(getActivity());
        contactsItem.setText(getString(R.string.contacts));
        items.add(contactsItem);

        DrawerItem appsItem = new DrawerItem(getActivity());
        appsItem.setText(getString(R.string.apps));
        items.add(appsItem);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public String tag() {
        return TAG;
    }

    @Override
    public void afterViews() {
        super.afterViews();
        itemsView.setAdapter(itemAdapter);
        // Single choice mode lets setItemChecked mark one row at a time.
        itemsView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        refreshList();
    }

    private void refreshList() {
        // The adapter is rebuilt from items on each call, then resolveSelection reapplies the mark
        // for selectedPosition.
        itemAdapter.clear();
        itemAdapter.addAll(items);
        itemAdapter.notifyDataSetChanged();

        resolveSelection();
    }

    @ItemClick(R.id.items)
    public void onDrawerClick(int position) {
        selectedPosition = position;
        sendDrawerSelection(position);
        resolveSelection();
    }

    private void sendDrawerSelection(int position) {
        Event event = new Event("drawerSelection");
        event.setValue(position);
        sendEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
        if (event.isEventCode("drawerPosition")) {
            // A screen sends this when it is shown (the contacts list sends 3), so the mark
            // follows navigation that did not start with a drawer tap.
            selectedPosition = (Integer) event.getValue();
            refreshList();
        }
    }

    private void resolveSelection() {
        // Clears first so that only one entry stays marked. The position must index items, so
        // valid values run from 0 to 4.
        clearSelection();

        if (selectedPosition > Constants.INVALID_POSITION) {
            itemsView.setItemChecked(selectedPosition, true);
            Item item = items.get(selectedPosition);
            item.setChecked(true);
        }
    }

    private void clearSelection() {
        // The list view's checked rows and each item's own checked flag are separate states, so
        // both are reset.
        itemsView.clearChoices();
        for (Item item : items) {
            item.setChecked(false);
        }
    }
}
