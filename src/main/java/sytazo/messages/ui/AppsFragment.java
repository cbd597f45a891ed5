/*
 * Lists the apps known to AppService. recreateList loads the items on a serial background thread,
 * and refreshList copies them into the adapter on the UI thread once the views exist, switching
 * between the list and the empty view by hand. Tapping a row hands the click to that item's own
 * onItemClick.
 */
package sytazo.messages.ui;

import sytazo.messages.R;
import sytazo.messages.adapter.ItemAdapter;
import sytazo.messages.app.EmailApp;
import sytazo.messages.bean.AppService;
import sytazo.messages.item.AppItem;
import sytazo.messages.item.Item;
import sytazo.messages.model.event.Event;
import sytazo.messages.utils.Utils;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.apps_fragment)
public class AppsFragment extends ParentFragment {
    private static final String TAG = AppsFragment.class.getSimpleName();

    public List<Item> items = new ArrayList<>();

    @Bean
    public ItemAdapter itemAdapter;
    @Bean
    public AppService appService;


    @ViewById(R.id.items)
    public ListView itemsView;
    @ViewById(R.id.empty)
    public View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().getActionBar().setTitle(getTitle());
        // Loads on every creation and again in onResume, so a fresh screen queues two serial
        // loads.
        recreateList();
    }

    @Background(serial = "true")
    public void recreateList() {
        final List<Item> items = new ArrayList<>();
        final List<AppItem> appItems = appService.getAppItems();
        items.addAll(appItems);
        this.items = items;
        refreshList();
    }

    @Override
    public void afterViews() {
        super.afterViews();
        itemsView.setAdapter(itemAdapter);
    }

    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
    }

    @UiThread
    public void refreshList() {
        // Skipped until the views are bound. afterViews only attaches the adapter, so the list
        // first fills when a later load finishes, such as the one from onResume.
        if (isAfterViews()) {
            itemAdapter.clear();
            itemAdapter.addAll(items);
            itemAdapter.notifyDataSetChanged();

            // No setEmptyView is used here, so visibility is switched by hand: with no apps the
            // empty view shows and the list is gone.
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
        recreateList();
        sendDrawerPosition();
    }

    private void sendDrawerPosition() {
        final Event event = new Event("drawerPosition");
        // Each resume announces drawer position 4.
        event.setValue(4);
        sendEvent(event);
    }

    @Override
    public String tag() {
        return TAG;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps items across configuration changes.
        setRetainInstance(true);
    }

    @ItemClick(R.id.items)
    public void onAppClick(int position) {
        EmailApp.getInstance().sendClick("appsApp");
        itemAdapter.getItem(position).onItemClick();
    }

    @Click(R.id.empty)
    public void onEmptyImageClick() {
    }

    @Override
    public String getTitle() {
        return getString(R.string.apps);
    }
}
