/*
 * Lists SMS items and offers a search box in the options menu. A query of three or more characters
 * replaces the list with matching items, and an empty query brings back the full list, which loads
 * 20 more at a time as it is scrolled to the end. recreateList, loadNextIfNeeded and handleQuery
 * share one background serial, so they never overlap. Each one builds a new items list and calls
 * refreshList, which copies it into the adapter on the UI thread. Events on the bus reload the
 * list, drop its top row, or show loading progress.
 */
package sytazo.messages.ui;

import sytazo.messages.R;
import sytazo.messages.adapter.ItemAdapter;
import sytazo.messages.app.EmailApp;
import sytazo.messages.bean.SmsService;
import sytazo.messages.item.Item;
import sytazo.messages.item.SmsItem;
import sytazo.messages.model.dto.Progress;
import sytazo.messages.model.event.Event;
import sytazo.messages.utils.Utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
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
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.sms_fragment)
public class SmsFragment extends ParentFragment implements AbsListView.OnScrollListener,
		SearchView.OnQueryTextListener {

	private static final String TAG = SmsFragment.class.getSimpleName();

	@ViewById(R.id.empty)
	public View emptyView;

	@ViewById(R.id.items)
	public ListView itemsView;

	@ViewById(R.id.progress)
	public TextView progressView;

	@Bean
	public ItemAdapter itemAdapter;

	@Bean
	public SmsService smsService;

	@ViewById(R.id.progressContainer)
	public View progressContainerView;

	/**
	 * The list total for which a page was last requested. It is reset only when the full list is
	 * reloaded.
	 */
	private int totalItemCount;
	/**
	 * The search text last typed or handled. While it is empty or null, the full list is shown and
	 * can be paged.
	 */
	private String query;
	public List<Item> items = new ArrayList<Item>();
	/**
	 * The SMS rows loaded so far. Their count is the offset of the next page.
	 */
	private List<SmsItem> smsItems = new ArrayList<SmsItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getActionBar().setTitle(getTitle());
		recreateList();
	}

	@Background(serial = "recreateSms")
	public void recreateList() {
		startProgress();
		// A stored query that qualifies re-runs the search instead of loading the full list. A
		// query such as "ab" falls through to the full list.
		if (shouldQuery(query)) {
			handleQuery(query);
		} else {
			totalItemCount = 0;
			final List<Item> items = new ArrayList<Item>();
			smsItems = smsService.getSmsItems();
			items.addAll(smsItems);
			this.items = items;
			refreshList();
		}
		stopProgress();
	}

	private boolean shouldQuery(String query) {
		// The query must be non-empty and at least three characters long, so "abc" searches and
		// "ab" does not.
		return Utils.isNotEmpty(query) && query.length() >= 3;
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
		if (event.isEventCode("alertConfirmation")) {
			View view = itemsView.getChildAt(0);
			Utils.hideView(view);
		} else if (event.isEventCode("refreshSms")) {
			recreateList();
		} else if (event.isEventCode("animationEnd")) {
			// The first entry of items is dropped and the list redrawn, after alertConfirmation
			// has hidden the top row view.
			items.remove(0);
			refreshList();
		} else if (event.isEventCode("smsProgress")) {
			// Unlike the mail list, nothing holds this banner back after a refresh.
			progressContainerView.setVisibility(View.VISIBLE);
			Progress progress = (Progress) event.getValue();
			progressView.setText(getString(R.string.loading_smses_x,
					progress.getProgressText()));
		}
	}

	@Click(R.id.progressContainer)
	public void onProgressClick() {
		EmailApp.getInstance().sendClick("smsesProgress");
		recreateList();
	}

	/**
	 * Offset is the count already loaded and the limit is 20, like the email list. Shares the
	 * "recreateSms" serial, so a page is never appended to a list that a search or reload is
	 * rebuilding.
	 */
	@Background(serial = "recreateSms")
	public void loadNextIfNeeded() {
		startProgress();
		int size = smsItems.size();
		long smsCount = smsService.getSmsCount();
		// if there are more sms
		if (size < smsCount) {
			List<SmsItem> nextSmsItems = smsService.getSmsItemsByOffsetAndLimit(
					size, 20);
			smsItems.addAll(nextSmsItems);
			final List<Item> items = new ArrayList<Item>(this.items);
			items.addAll(nextSmsItems);
			this.items = items;
			refreshList();
		}
		stopProgress();
	}

	@UiThread
	public void refreshList() {
		if (isAfterViews()) {
			progressContainerView.setVisibility(View.GONE);
			itemAdapter.clear();
			itemAdapter.addAll(new ArrayList<Item>(items));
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

	private void sendDrawerPosition() {
		Event event = new Event("drawerPosition");
		event.setValue(2);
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

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Paging runs only while query is empty. With any text, including one or two characters,
		// scrolling loads nothing more.
		if (Utils.isEmpty(query)) {
			if (firstVisibleItem + visibleItemCount >= totalItemCount
					&& this.totalItemCount != totalItemCount) {
				this.totalItemCount = totalItemCount;
				loadNextIfNeeded();
			}
		}

	}

	@ItemClick(R.id.items)
	public void onSmsClick(int position) {
		EmailApp.getInstance().sendClick("smsesSms");
		itemAdapter.getItem(position).onItemClick();
	}

	@OptionsItem(R.id.newEmail)
	public void onNewSmsClick() {
		try {
			EmailApp.getInstance().sendClick("smsesNew");
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			// The "sms:" URI opens a messaging app. If none can take it, startActivity throws and
			// a toast is shown.
			sendIntent.setData(Uri.parse("sms:"));
			startActivity(sendIntent);
		} catch (Exception e) {
			e.printStackTrace();
			showToast(getString(R.string.no_app));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// A non-empty query is dropped when state is saved, and the full list is reloaded in the
		// background.
		if (Utils.isNotEmpty(query)) {
			query = null;
			recreateList();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.sms_fragment, menu);
		((SearchView) menu.findItem(R.id.search).getActionView()).setOnQueryTextListener(this);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Submitting goes through the same path as typing, so the search rules are the same.
		handleQuery(query);
		return true;
	}

	@Background(serial = "recreateSms")
	public void handleQuery(String query) {
		if (shouldQuery(query)) {
			// A new list, so the one the UI thread may be reading is not changed under it.
			final List<Item> items = new ArrayList<Item>();
			smsItems = smsService.getSmsItemsByFilter(query);
			items.addAll(smsItems);
			this.items = items;
			refreshList();
		} else if (Utils.isEmpty(query)) {
			recreateList();
		}
		this.query = query;
	}

	@Override
	public String getTitle() {
		return getString(R.string.smses);
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// The query is stored on the UI thread before the background search runs, so onScroll
		// stops paging as soon as any text is typed.
		query = newText;
		handleQuery(newText);
		return true;
	}

	@Click(R.id.empty)
	public void onEmptyImageClick() {
		// A tap on the empty view starts a new message.
		EmailApp.getInstance().sendClick("smsesEmpty");
		onNewSmsClick();
	}

}
