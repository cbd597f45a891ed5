/*
 * Shows the device's contacts as a paged, searchable list and updates it on app events. Loading,
 * paging and searching run as serial background tasks. Each one builds a new items list and
 * contactItems, then refreshList hands a copy to the adapter on the UI thread. Scrolling to the
 * end of an unfiltered list loads the next 20 contacts. Search text of three or more characters
 * swaps in a filtered list, and clearing the text reloads the full list. The query, items,
 * contactItems and totalItemCount fields are shared by these paths, so a reload or a new search
 * resets what paging builds on.
 */
package sytazo.messages.ui;

import sytazo.messages.R;
import sytazo.messages.adapter.ItemAdapter;
import sytazo.messages.app.EmailApp;
import sytazo.messages.bean.ContactService;
import sytazo.messages.item.ContactItem;
import sytazo.messages.item.Item;
import sytazo.messages.model.event.Event;
import sytazo.messages.utils.Utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.contacts_fragment)
public class ContactsFragment extends ParentFragment implements AbsListView.OnScrollListener, SearchView.OnQueryTextListener {

    private static final String TAG = ContactsFragment.class.getSimpleName();
    @ViewById(R.id.items)
    public ListView itemsView;
    @Bean
    public ItemAdapter itemAdapter;
    /**
     * The list the adapter is filled from. Background tasks assign a new list here rather than
     * changing this one, so refreshList can copy it as it stands.
     */
    public List<Item> items = new ArrayList<Item>();
    /**
     * The contacts loaded so far: the first page plus any later pages, or a filter result. Its
     * size is the offset for the next page.
     */
    private List<ContactItem> contactItems = new ArrayList<ContactItem>();
    @Bean
    public ContactService contactService;
    @ViewById(R.id.empty)
    public View emptyView;
    @ViewById(R.id.progressContainer)
    public View progressContainerView;
    @ViewById(R.id.progress)
    public TextView progressView;
    @InstanceState
    public Parcelable parcelable;
    /**
     * The item count seen at the last paging request. onScroll asks for more only when the list's
     * count differs, and recreateList resets it to 0 so a new list can page again.
     */
    private int totalItemCount;
    /**
     * The last text passed to handleQuery. Any non-empty value stops paging, even one too short to
     * filter.
     */
    private String query;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getActionBar().setTitle(getTitle());
        // This runs once per instance, because a retained instance does not get onCreate again on
        // a configuration change.
        recreateList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Background(serial = "true")
    public void recreateList() {
        startProgress();
        // A stored search of three or more characters is applied again. handleQuery is itself a
        // serial background task, so it is queued to run after this one.
        if (shouldQuery(query)) {
            handleQuery(query);
        } else {
            totalItemCount = 0;
            final List<Item> items = new ArrayList<Item>();
            // Replaces any earlier pages or filter results with the service's full contact list.
            List<ContactItem> contactItems = contactService.getContactItems();
            this.contactItems = contactItems;
            items.addAll(contactItems);
            this.items = items;
            refreshList();
        }
        stopProgress();
    }

    @Override
    public void afterViews() {
        super.afterViews();

        itemsView.setAdapter(itemAdapter);
        itemsView.setOnScrollListener(this);
    }

    @Override
    public void onEvent(Event event) {
        super.onEvent(event);

        if (event.isEventCode("refreshContact")) {
            recreateList();
        } else if (event.isEventCode("contactCreated")) {
            // Shows a notice that new contacts exist instead of reloading. Tapping it calls
            // onProgressClick, and the next refreshList hides it.
            progressContainerView.setVisibility(View.VISIBLE);
            progressView.setText(getString(R.string.new_contacts_created));
        }
    }

    @Click(R.id.progressContainer)
    public void onProgressClick() {
        EmailApp.getInstance().sendClick("contactsProgress");
        recreateList();
    }

    @Background(serial = "true")
    public void loadNextIfNeeded() {
        startProgress();
        // Pages by offset: with 40 contacts loaded and a count of 45, this asks for 20 starting at
        // 40. Once size reaches the count, nothing is requested.
        int size = contactItems.size();
        long contactCount = contactService.getContactCount();
        if (size < contactCount) {
            List<ContactItem> nextContactItems = contactService.getContactItemsByOffsetAndLimit(size, 20);
            contactItems.addAll(nextContactItems);
            // Copies before appending, so the list that refreshList reads on the UI thread is not
            // changed in place.
            final List<Item> items = new ArrayList<Item>(this.items);
            items.addAll(nextContactItems);
            this.items = items;
            refreshList();
        }
        stopProgress();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last visible row reaches the end. Example: 20 rows, first visible 12 and
        // 8 visible give 20 >= 20, and the stored count of 0 differs, so a page loads and 20 is
        // stored. Later calls at 20 rows are ignored until the list grows.
        if (Utils.isEmpty(query) && (firstVisibleItem + visibleItemCount) >= totalItemCount && this.totalItemCount != totalItemCount) {
            this.totalItemCount = totalItemCount;
            loadNextIfNeeded();
        }
    }

    /**
     * Runs on the UI thread and does nothing until views are bound; onResume calls it again. The
     * adapter gets a snapshot, so a list that a background load puts in items shows only at the
     * next refresh.
     */
    @UiThread
    public void refreshList() {
        if (isAfterViews()) {
            progressContainerView.setVisibility(View.GONE);
            itemAdapter.clear();
            itemAdapter.addAll(new ArrayList(items));
            itemAdapter.notifyDataSetChanged();

            if (Utils.isNotEmpty(items)) {
                emptyView.setVisibility(View.GONE);
                itemsView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                itemsView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshList();
        sendDrawerPosition();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A search does not survive saving state: a non-empty query is dropped and the full list
        // is reloaded.
        if (Utils.isNotEmpty(query)) {
            query = null;
            recreateList();
        }
    }

    private void sendDrawerPosition() {
        Event event = new Event("drawerPosition");
        // 3 is the index of the contacts entry in the drawer list, which the drawer then marks as
        // selected.
        event.setValue(3);
        sendEvent(event);
    }

    @Override
    public String tag() {
        return TAG;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
    }

    @ItemClick(R.id.items)
    public void onContactClick(int position) {
        EmailApp.getInstance().sendClick("contactsContact");
        // Positions index the adapter, which holds what the list shows.
        Item item = itemAdapter.getItem(position);
        item.onItemClick();
    }

    public void onNewContactClick() {
        EmailApp.getInstance().sendClick("contactsNewContact");
        // ACTION_INSERT on the contacts URI opens a contact editor. If no installed app handles
        // it, startActivity throws and the catch shows a toast instead.
        try {
            Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getString(R.string.no_app));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.contacts_fragment, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.search_contacts));
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        handleQuery(query);
        return true;
    }

    @Background(serial = "true")
    public void handleQuery(String query) {
        startProgress();
        // Needs at least three characters. "ab" changes nothing on screen but is still stored
        // below, "abc" replaces the list with the filter result, and an empty string reloads the
        // full list.
        if (shouldQuery(query)) {
            final List<Item> items = new ArrayList<Item>();
            List<ContactItem> contactItems = contactService.getContactItemsByFilter(query);
            this.contactItems = contactItems;
            items.addAll(contactItems);
            this.items = items;
            refreshList();
        } else if (Utils.isEmpty(query)) {
            recreateList();
        }
        // Stored after the work so that recreateList and onScroll see the latest text.
        this.query = query;
        stopProgress();
    }

    private boolean shouldQuery(String query) {
        return Utils.isNotEmpty(query) && query.length() >= 3;
    }

    @Override
    public String getTitle() {
        return getString(R.string.contacts);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        handleQuery(newText);
        return true;
    }

    @Click(R.id.empty)
    public void onEmptyImageClick() {
        EmailApp.getInstance().sendClick("contactsEmpty");
        onNewContactClick();
    }
}
