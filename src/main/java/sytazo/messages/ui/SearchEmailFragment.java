/*
 * Shows the mail items of one account that match a Filter, lets the user edit that filter with
 * toggle buttons and a query field, and loads 20 more items at a time as the list is scrolled to
 * its end. recreateList and loadNextIfNeeded query mailService on a background thread that both
 * share, so they run one after another. Each builds a new items list and then calls refreshList,
 * which copies it into the adapter on the UI thread. onEvent reacts to bus events by reloading,
 * dropping the top row, or showing a progress banner. The banner is held back for two seconds
 * after each refresh through the blocked flag.
 */
package sytazo.messages.ui;

import sytazo.messages.R;
import sytazo.messages.adapter.ItemAdapter;
import sytazo.messages.app.EmailApp;
import sytazo.messages.bean.AccountService;
import sytazo.messages.bean.MailService;
import sytazo.messages.item.Item;
import sytazo.messages.item.MailItem;
import sytazo.messages.model.Account;
import sytazo.messages.model.dto.Filter;
import sytazo.messages.model.dto.Progress;
import sytazo.messages.model.event.Event;
import sytazo.messages.utils.Utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.search_email_fragment)
@OptionsMenu(R.menu.search_email_fragment)
public class SearchEmailFragment extends ParentFragment implements
		AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener {

	private static final String TAG = SearchEmailFragment.class.getSimpleName();

	@ViewById(R.id.emptyImage)
	public ImageView emptyImageView;

	@ViewById(R.id.empty)
	public View emptyView;

	@ViewById(R.id.filterContainer)
	public View filterContainerView;

	@ViewById(R.id.items)
	public ListView itemsView;

	@ViewById(R.id.progress)
	public TextView progressView;

	@ViewById(R.id.incoming)
	public ToggleButton incomingView;

	@ViewById(R.id.outgoing)
	public ToggleButton outgoingView;

	@ViewById(R.id.read)
	public ToggleButton readView;

	@ViewById(R.id.unread)
	public ToggleButton unreadView;

	@ViewById(R.id.from)
	public ToggleButton fromView;

	@ViewById(R.id.to)
	public ToggleButton toView;

	@ViewById(R.id.cc)
	public ToggleButton ccView;

	@ViewById(R.id.bcc)
	public ToggleButton bccView;

	@ViewById(R.id.query)
	public EditText queryView;

	@ViewById(R.id.progressContainer)
	public View progressContainerView;

	@Bean
	public ItemAdapter itemAdapter;

	@Bean
	public MailService mailService;

	@Bean
	public AccountService accountService;

	/**
	 * The list total for which a page was last requested. onScroll compares against it so that
	 * each new total starts at most one loadNextIfNeeded, and recreateList resets it to 0.
	 */
	private int totalItemCount;

	/**
	 * The rows the adapter is filled from. The background methods assign a new list here instead
	 * of changing the old one.
	 */
	public List<Item> items = new ArrayList<Item>();

	/**
	 * The mail rows loaded so far. Their count is the offset of the next page.
	 */
	private List<MailItem> mailItems = new ArrayList<MailItem>();

	/**
	 * True for two seconds after each refresh. While it is set, mailProgress events do not show
	 * the banner.
	 */
	private boolean blocked;

	/**
	 * Holds the account, query and toggle flags used by every mail query. It is filled from the
	 * intent extras on first creation and from the views after that.
	 */
	private Filter filter = new Filter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only when isFromSavedInstance() is false is the account read from the activity's intent,
		// and the query then starts as that account's email address.
		if (!isFromSavedInstance()) {
			Bundle extras = getActivity().getIntent().getExtras();
			if (extras != null) {
				Account account = (Account) extras.get(Account.TAG);
				filter.setAccount(account);
				filter.setQuery(account.getEmail());
			}
		}
		// This runs in the background and may finish before the views exist. In that case
		// refreshList does nothing, and the list is filled by the refreshList call in onResume.
		recreateList();
	}

	@Background(serial = "recreateList")
	public void recreateList() {
		// With the count back at 0, the next onScroll after the reload may request a page again.
		totalItemCount = 0;
		startProgress();
		mailService.deleteNotLinked();
		// A fresh list is built here rather than clearing the old one, and it replaces items only
		// once filled; the adapter only sees it through refreshList's copy.
		final List<Item> items = new ArrayList<Item>();
		mailItems = mailService.getMailItemsByFilter(filter);
		items.addAll(mailItems);
		this.items = items;
		refreshList();
		stopProgress();
	}

	@Override
	public void afterViews() {
		super.afterViews();
		Account account = filter.getAccount();
		getActivity().getActionBar().setTitle(account.getEmail());
		itemsView.setAdapter(itemAdapter);
		itemsView.setOnScrollListener(this);
		resolveEmptyView();
		// The listeners are attached before mapFilterToUI. So each setChecked there that changes a
		// toggle calls onCheckedChanged, which writes the same value back into filter and also
		// sends a click event.
		incomingView.setOnCheckedChangeListener(this);
		outgoingView.setOnCheckedChangeListener(this);

		unreadView.setOnCheckedChangeListener(this);
		readView.setOnCheckedChangeListener(this);

		fromView.setOnCheckedChangeListener(this);
		toView.setOnCheckedChangeListener(this);

		ccView.setOnCheckedChangeListener(this);
		bccView.setOnCheckedChangeListener(this);
		mapFilterToUI();
	}

	@ItemClick(R.id.items)
	public void onItemClick(int position) {
		// The row is read from the adapter, which holds what the list shows, as items may have
		// been replaced since the adapter last copied it.
		itemAdapter.getItem(position).onItemClick();
		EmailApp.getInstance().sendClick("searchEmail");
	}

	@Click(R.id.progressContainer)
	public void onProgressClick() {
		EmailApp.getInstance().sendClick("searchProgress");
		// Tapping the progress banner starts a full reload with the current filter.
		recreateList();
	}

	/**
	 * Chooses the alert icon when the account reports an error, and the mail icon otherwise.
	 * onEmptyImageClick uses the same test to decide what a tap does.
	 */
	private void resolveEmptyView() {
		Account account = filter.getAccount();
		if (account.hasError()) {
			emptyImageView.setImageResource(R.drawable.ic_alert);
		} else {
			emptyImageView.setImageResource(R.drawable.ic_email);
		}
	}

	@Override
	public void onEvent(Event event) {
		super.onEvent(event);
		// alertConfirmation hides the first visible row view. animationEnd removes the first entry
		// of items and redraws the list.
		if (event.isEventCode("alertConfirmation")) {
			View view = itemsView.getChildAt(0);
			Utils.hideView(view);
		} else if (event.isEventCode("refreshMail")) {
			recreateList();
		} else if (event.isEventCode("animationEnd")) {
			items.remove(0);
			refreshList();
		} else if (event.isEventCode("refreshAccount")) {
			resolveEmptyView();
		} else if (event.isEventCode("mailProgress")) {
			// Progress is shown only if no refresh happened in the last two seconds.
			if (!blocked) {
				progressContainerView.setVisibility(View.VISIBLE);
				Progress progress = (Progress) event.getValue();
				mapProgressToUI(progress);
			}
		}
	}

	private void mapProgressToUI(Progress progress) {
		progressView.setText(progress.getMailProgressText(getActivity()));
		String email = progress.getEmail();
		// When the progress names an email, the list is pushed down by the banner's current
		// height. refreshList later puts the padding back to 0.
		if (Utils.isNotEmpty(email)) {
			int height = progressContainerView.getHeight();
			itemsView.setPadding(0, height, 0, 0);
		}
	}

	@Background(serial = "recreateList")
	public void loadNextIfNeeded() {
		startProgress();
		int size = mailItems.size();
		long mailCount = mailService.getMailCount();
		if (size < mailCount) {
			List<MailItem> nextMailItems = mailService.getMailItemsByFilter(
					filter, size, 20);
			mailItems.addAll(nextMailItems);
			// The new page is appended to a copy of the current rows, and the copy is then swapped
			// in.
			final List<Item> items = new ArrayList<Item>(this.items);
			items.addAll(nextMailItems);
			this.items = items;
			refreshList();
		}
		stopProgress();
	}

	@UiThread
	public void refreshList() {
		if (isAfterViews()) {
			progressContainerView.setVisibility(View.GONE);
			// blockProgress runs on its own background thread, so this call returns at once while
			// the two-second block is in force.
			blockProgress();
			itemsView.setPadding(0, 0, 0, 0);
			itemAdapter.clear();
			// The adapter gets a copy, so a list that a background load puts in items doesn't reach
			// it until the next refresh.
			itemAdapter.addAll(new ArrayList<Item>(items));
			itemAdapter.notifyDataSetChanged();
			// Whether the empty view or the list is shown depends on items, not on the adapter.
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
		// This fragment sends 1 as the drawerPosition value, and SmsFragment sends 2.
		event.setValue(1);
		sendEvent(event);
	}

	@Override
	public String tag() {
		return TAG;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The instance is kept across configuration changes, so filter, items and mailItems
		// survive them.
		setRetainInstance(true);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The last visible row must reach the end of the list, and the total must differ from the
		// one recorded. For example, 10 + 10 >= 20 with 0 recorded starts a load. Later scroll
		// events with a total of 20 do nothing until the list grows.
		if (firstVisibleItem + visibleItemCount >= totalItemCount
				&& this.totalItemCount != totalItemCount) {
			this.totalItemCount = totalItemCount;
			loadNextIfNeeded();
		}
	}

	@OptionsItem(R.id.newEmail)
	public void onNewEmailClick() {
		try {
			EmailApp.getInstance().sendClick("searchNew");
			// A plain-text send intent is offered through a chooser. If startActivity throws, for
			// example because no app can take the intent, a toast is shown instead.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			startActivity(Intent
					.createChooser(intent, getString(R.string.send_mail)));
		} catch (Exception e) {
			e.printStackTrace();
			showToast(getString(R.string.no_app));
		}
	}

	@Override
	public String getTitle() {
		return getString(R.string.emails);
	}

	@Click(R.id.empty)
	public void onEmptyImageClick() {
		Account account = filter.getAccount();
		if (account.hasError()) {
			EmailApp.getInstance().sendClick("searchEmptyError");
			// If the account has an error, a tap opens the account form with that account.
			// Otherwise it starts a new message.
			Intent intent = new Intent(getActivity(), AccountFormActivity_.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(Account.TAG, account);
			startActivity(intent);
		} else {
			EmailApp.getInstance().sendClick("searchEmptyNew");
			onNewEmailClick();
		}
	}

	@OptionsItem(R.id.filter)
	public void onFilterClick() {
		int visibility = filterContainerView.getVisibility();
		// This toggles the filter panel between visible and gone. In any other state, such as
		// INVISIBLE, it does nothing.
		if (visibility == View.VISIBLE) {
			EmailApp.getInstance().sendClick("searchFilterHide");
			filterContainerView.setVisibility(View.GONE);
		} else if (View.GONE == visibility) {
			EmailApp.getInstance().sendClick("searchFilterShow");
			filterContainerView.setVisibility(View.VISIBLE);
		}
	}

	@Background(serial = "block")
	public void blockProgress() {
		try {
			blocked = true;
			// The sleep happens on the "block" serial thread, so refreshes in quick succession
			// queue their two-second blocks one after another.
			Thread.sleep(2000);
			blocked = false;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Click(R.id.clear)
	public void onClearClick() {
		EmailApp.getInstance().sendClick("searchFilterClear");
		// The panel toggle runs first, then the filter is reset, the toggles and query are set to
		// match it, and the list is reloaded.
		onFilterClick();
		filter.clear();
		mapFilterToUI();
		recreateList();
	}

	@Click(R.id.search)
	public void onSearchClick() {
		EmailApp.getInstance().sendClick("searchSearch");
		// The filter is already kept up to date by the listeners, so a search only toggles the
		// panel and reloads.
		onFilterClick();
		recreateList();
	}

	private void mapFilterToUI() {
		if (filter.isIncoming()) {
			incomingView.setChecked(true);
		} else {
			incomingView.setChecked(false);
		}

		if (filter.isUnread()) {
			unreadView.setChecked(true);
		} else {
			unreadView.setChecked(false);
		}

		if (filter.isRead()) {
			readView.setChecked(true);
		} else {
			readView.setChecked(false);
		}

		if (filter.isOutgoing()) {
			outgoingView.setChecked(true);
		} else {
			outgoingView.setChecked(false);
		}

		if (filter.isFrom()) {
			fromView.setChecked(true);
		} else {
			fromView.setChecked(false);
		}

		if (filter.isTo()) {
			toView.setChecked(true);
		} else {
			toView.setChecked(false);
		}

		if (filter.isCc()) {
			ccView.setChecked(true);
		} else {
			ccView.setChecked(false);
		}
		if (filter.isBcc()) {
			bccView.setChecked(true);
		} else {
			bccView.setChecked(false);
		}
		String query = filter.getQuery();
		// Setting the text calls onQueryTextChange, which stores the same text back into filter.
		queryView.setText(query);
	}

	@TextChange(R.id.query)
	public void onQueryTextChange(TextView textView) {
		// Each edit updates filter.query at once. No reload happens until Search, Clear, the
		// banner or an event asks for one.
		String string = textView.getText().toString();
		filter.setQuery(string);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each toggle sets one flag of filter and sends a click event. Nothing is reloaded here.
		int id = buttonView.getId();
		switch (id) {
		case R.id.incoming:
			EmailApp.getInstance().sendClick("searchFilterIn");
			filter.setIncoming(isChecked);
			break;
		case R.id.outgoing:
			EmailApp.getInstance().sendClick("searchFilterOut");
			filter.setOutgoing(isChecked);
			break;
		case R.id.read:
			EmailApp.getInstance().sendClick("searchFilterRead");
			filter.setRead(isChecked);
			break;
		case R.id.unread:
			EmailApp.getInstance().sendClick("searchFilterUnread");
			filter.setUnread(isChecked);
			break;
		case R.id.from:
			EmailApp.getInstance().sendClick("searchFilterFrom");
			filter.setFrom(isChecked);
			break;
		case R.id.to:
			EmailApp.getInstance().sendClick("searchFilterTo");
			filter.setTo(isChecked);
			break;
		case R.id.cc:
			filter.setCc(isChecked);
			EmailApp.getInstance().sendClick("searchFilterCc");
			break;
		case R.id.bcc:
			filter.setBcc(isChecked);
			EmailApp.getInstance().sendClick("searchFilterBcc");
			break;
		}

	}

}
