/*
 * Shows the list of mail messages, with paging, a search box, a filter panel of toggle buttons,
 * pull-to-refresh and a progress bar, and handles taps on rows and on the empty-list image.
 * recreateList, loadNextIfNeeded and handleQuery run on one serial background queue, so a rebuild,
 * a page load and a search never overlap. Each of them builds a new list, puts it in items and
 * then calls refreshList, which copies that list into the adapter on the UI thread. Events from
 * elsewhere in the app trigger rebuilds, account checks and progress display. The filter is edited
 * live by the toggles and the query box but only applied on the next rebuild.
 */
package sytazo.messages.ui;

import sytazo.messages.R;
import sytazo.messages.adapter.ItemAdapter;
import sytazo.messages.app.EmailApp;
import sytazo.messages.bean.AccountService;
import sytazo.messages.bean.MailService;
import sytazo.messages.bean.SmsService;
import sytazo.messages.item.Item;
import sytazo.messages.item.MailItem;
import sytazo.messages.item.SmsItem;
import sytazo.messages.model.Account;
import sytazo.messages.model.Mail;
import sytazo.messages.model.Sms;
import sytazo.messages.model.dto.Filter;
import sytazo.messages.model.dto.Progress;
import sytazo.messages.model.event.Event;
import sytazo.messages.utils.Utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@EFragment(R.layout.email_fragment)
public class EmailFragment extends ParentFragment implements SearchView.OnQueryTextListener, CompoundButton.OnCheckedChangeListener, AbsListView.OnScrollListener {
    private static final String TAG = EmailFragment.class.getSimpleName();

    @Bean
    public ItemAdapter itemAdapter;

    @ViewById(R.id.items)
    public ListView itemsView;

    @ViewById(R.id.empty)
    public View emptyView;

    @Bean
    public MailService mailService;

    @Bean
    public AccountService accountService;

    @Bean
    public SmsService smsService;

    /**
     * The list that refreshList last copied, or will next copy, into the adapter. It is replaced
     * with a new list rather than changed in place, so the UI thread never sees a list that a
     * background task is still filling.
     */
    public List<Item> items = new ArrayList<Item>();

    /**
     * The mail part of the shown list. Its size is the offset from which loadNextIfNeeded fetches
     * the next page.
     */
    private List<MailItem> mailItems = new ArrayList<MailItem>();

    @ViewById(R.id.pullToRefresh)
    public PullToRefreshLayout pullToRefreshLayout;

    @ViewById(R.id.progress)
    public TextView progressView;

    @ViewById(R.id.progressContainer)
    public View progressContainerView;

    @ViewById(R.id.emptyImage)
    public ImageView emptyImageView;

    /**
     * Set by resolveEmptyView and read by onEmptyImageClick, so the image and its tap action
     * follow the same account state.
     */
    private Account okAccount;

    private Account errorAccount;

    @ViewById(R.id.incoming)
    public ToggleButton incomingView;

    @ViewById(R.id.outgoing)
    public ToggleButton outgoingView;

    @ViewById(R.id.unread)
    public ToggleButton unreadView;

    @ViewById(R.id.read)
    public ToggleButton readView;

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

    @ViewById(R.id.filterContainer)
    public View filterContainerView;

    /**
     * The current search text. While it is non-empty, even at one or two characters, onScroll does
     * no paging.
     */
    private String query;

    /**
     * The filter panel writes this as toggles and text change, and recreateList and
     * loadNextIfNeeded read it.
     */
    private Filter filter = new Filter();

    /**
     * The list size that last started a page load, kept so that each size starts at most one load;
     * recreateList resets it to 0.
     */
    private int totalItemCount;

    /**
     * True for two seconds after each refreshList, while mailProgress events are ignored.
     */
    private boolean blocked;

    @ViewById(R.id.account)
    public TextView accountView;

    /**
     * Taken from the fragment arguments only on a fresh start, not when restored from saved state.
     */
    private String extraQuery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar title comes from getTitle, which is the emails string.
        getActivity().getActionBar().setTitle(getTitle());
        if (!isFromSavedInstance()) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                extraQuery = arguments.getString("extraQuery");
                // Searched for as a query typed into the search view is.
                query = extraQuery;
            }
        }
        // Queued here, before the views exist; refreshList skips the UI work until isAfterViews is
        // true, and onResume repaints afterwards.
        recreateList();
    }

    @Background(serial = "recreateList")
    public void recreateList() {
        // Resetting to 0 lets onScroll page again even if the rebuilt list has the same size as
        // the old one.
        totalItemCount = 0;
        // A search of three or more characters, such as extraQuery from the arguments, is run
        // instead of the filtered list. handleQuery is queued as its own task on the same serial
        // queue.
        if (shouldQuery(query)) {
            handleQuery(query);
        } else {
            startProgress();
            // Cleanup runs before the query, so the list is read after the deletions.
            mailService.deleteNotLinked();
            final List<Item> items = new ArrayList<Item>();
            // Replaces the earlier pages: the rebuilt list starts from the first page, which
            // resets the offset that loadNextIfNeeded uses.
            mailItems = mailService.getMailItemsByFilter(filter);
            smsService.getSmsItems();
            items.addAll(mailItems);
            this.items = items;
            refreshList();
            stopProgress();
        }
    }

    @Override
    public void afterViews() {
        super.afterViews();
        // The adapter and scroll listener must be set after the views are injected, so this runs
        // here rather than in onCreate.
        itemsView.setAdapter(itemAdapter);
        itemsView.setOnScrollListener(this);
        resolveEmptyView();
        // Pulling the list starts a poll for new mail on every account and an update of unread
        // state; this listener does not rebuild the list itself.
        ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable().listener(new OnRefreshListener() {

            @Override
            public void onRefreshStarted(View view) {
                mailService.createMailsSinceLastPollForAllAccounts();
                mailService.updateUnreadMailsForAllAccounts();
            }

        }).setup(pullToRefreshLayout);

        // All eight toggles share onCheckedChanged, which tells them apart by view id.
        incomingView.setOnCheckedChangeListener(this);
        outgoingView.setOnCheckedChangeListener(this);
        unreadView.setOnCheckedChangeListener(this);
        readView.setOnCheckedChangeListener(this);
        fromView.setOnCheckedChangeListener(this);
        toView.setOnCheckedChangeListener(this);
        ccView.setOnCheckedChangeListener(this);
        bccView.setOnCheckedChangeListener(this);
    }

    @ItemClick(R.id.items)
    public void onItemClick(final int position) {
        // The row is read from the adapter, which holds what the list shows, as items may have
        // been replaced by a rebuild or search since.
        Item item = itemAdapter.getItem(position);
        item.onItemClick();
        EmailApp.getInstance().sendClick("emailsEmail");
    }

    @ItemLongClick(R.id.items)
    public void onItemLongClick(final int position) {
        // The order of this array sets the dialog indexes: 0 is reply and 1 is create task, as the
        // switch below expects.
        final CharSequence[] items = {getString(R.string.reply), getString(R.string.create_task)};
        EmailApp.getInstance().sendClick("emailsEmailLong");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.choose_action));
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The position indexes the adapter, not the dialog's local items array, which
                // shadows the field of the same name.
                MailItem mailItem = (MailItem) itemAdapter.getItem(position);
                switch (which) {
                case 0:
                    onReplyClick(mailItem);
                    break;
                case 1:
                    onTaskClick(mailItem);
                    break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * If the tasks app is installed, a mail or SMS already linked to a task opens that task by id;
     * otherwise the model's own intent creates a new task. If the app is missing, or starting
     * either activity throws, the user is sent to download it.
     */
    private void onTaskClick(Item item) {
        EmailApp.getInstance().sendClick("emailsTask");
        if (Utils.isTasksTogetherAppInstalled(getActivity())) {
            Mail mail = null;
            Sms sms = null;
            if (item instanceof MailItem) {
                mail = ((MailItem) item).getMail();
            } else if (item instanceof SmsItem) {
                sms = ((SmsItem) item).getSms();
            }
            Long id = null;
            if (mail != null) {
                id = mail.getTaskId();
            } else if (sms != null) {
                id = sms.getTaskId();
            }
            if (id != null) {
                try {
                    EmailApp.getInstance().sendClick("emailsTaskView");
                    // FLAG_ACTIVITY_NEW_TASK starts the task view in its own task stack.
                    Intent intent = new Intent("sytazo.tt.action.ACTION_TASK_VIEW");
                    intent.putExtra("id", id);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    Utils.downloadTasksTogether(getActivity());
                }
            } else {
                EmailApp.getInstance().sendClick("emailsTaskNew");
                Intent intent = null;
                if (mail != null) {
                    intent = mail.getViewTaskIntent();
                } else if (sms != null) {
                    intent = sms.getViewTaskIntent();
                }

                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Utils.downloadTasksTogether(getActivity());
                }
            }
        } else {
            EmailApp.getInstance().sendAppEvent("emailsTasksDownload");
            Utils.downloadTasksTogether(getActivity());
        }
    }

    /**
     * For mail, a plain-text send intent is addressed to the sender with semicolons removed and
     * reuses the subject; for SMS, a SENDTO intent uses an smsto: URI built from the address. Any
     * exception from starting the activity is logged and shown as the cant_reply toast.
     */
    private void onReplyClick(Item item) {
        Intent intent = null;
        if (item instanceof MailItem) {
            EmailApp.getInstance().sendClick("emailsReplyMail");
            Mail mail = ((MailItem) item).getMail();
            if (mail != null) {
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {mail.getFrom().replace(";", "")});
                intent.putExtra(Intent.EXTRA_SUBJECT, mail.getSubject());
            }
        } else if (item instanceof SmsItem) {
            EmailApp.getInstance().sendClick("emailsReplySms");
            Sms sms = ((SmsItem) item).getSms();
            if (sms != null) {
                Uri smsUri = Uri.parse("smsto:" + sms.getAddress());
                intent = new Intent(Intent.ACTION_SENDTO, smsUri);
            }
        }
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getString(R.string.cant_reply));
        }
    }

    /**
     * Tapping the progress bar forces a full rebuild, which also hides the bar through
     * refreshList.
     */
    @Click(R.id.progressContainer)
    public void onProgressClick() {
        EmailApp.getInstance().sendClick("emailsProgress");
        recreateList();
    }

    /**
     * The icon is chosen by priority: an account in error wins over a working one, and no account
     * at all shows the add-person icon.
     */
    private void resolveEmptyView() {
        okAccount = accountService.getEmailAccountByError(Account.NO_ERROR);
        errorAccount = accountService.getEmailAccountByError(Account.ERROR_GENERAL);
        if (errorAccount != null) {
            emptyImageView.setImageResource(R.drawable.ic_alert);
        } else if (okAccount != null) {
            emptyImageView.setImageResource(R.drawable.ic_email);
        } else {
            emptyImageView.setImageResource(R.drawable.ic_social_add_person);
        }
    }

    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
        if (event.isEventCode("alertConfirmation")) {
            // getChildAt(0) is the first row currently on screen, which is not always adapter
            // position 0 once the list is scrolled.
            View view = itemsView.getChildAt(0);
            Utils.hideView(view);
        } else if (event.isEventCode("refreshMail")) {
            recreateList();
        } else if (event.isEventCode("refreshAccount")) {
            resolveEmptyView();
        } else if (event.isEventCode("mailProgress") && !blocked) {
            pullToRefreshLayout.setRefreshing(true);
            progressContainerView.setVisibility(View.VISIBLE);
            Progress progress = (Progress) event.getValue();
            mapProgressToUI(progress);
        }
    }

    private void mapProgressToUI(Progress progress) {
        progressView.setText(progress.getMailProgressText(getActivity()));
        String email = progress.getEmail();
        if (Utils.isNotEmpty(email)) {
            // The list is pushed down by the progress container's current height so the bar does
            // not cover the top rows; refreshList sets the padding back to zero.
            int height = progressContainerView.getHeight();
            itemsView.setPadding(0, height, 0, 0);
            accountView.setVisibility(View.VISIBLE);
            accountView.setText(email);
        } else {
            accountView.setVisibility(View.GONE);
        }
    }

    /**
     * Appends the next page of up to 20 mails after the ones already loaded. Sharing the
     * recreateList serial queue keeps a page load from running at the same time as a rebuild.
     */
    @Background(serial = "recreateList")
    public void loadNextIfNeeded() {
        startProgress();
        int size = mailItems.size();
        long mailCount = mailService.getMailCount();
        // Worked example: with 20 loaded and 45 in total, pages come from offsets 20 and 40,
        // giving 40 and then 45, after which this check stops further loads.
        if (size < mailCount) {
            List<MailItem> nextMailItems = mailService.getMailItemsByFilter(filter, size, 20);
            mailItems.addAll(nextMailItems);
            // The existing items are copied into a new list before the page is appended, so the
            // adapter's data is never changed from this background thread.
            final List<Item> items = new ArrayList<Item>(this.items);
            items.addAll(nextMailItems);
            this.items = items;
            refreshList();
        }
        stopProgress();
    }

    /**
     * Runs on the UI thread because background tasks call it. It hides the progress bar, starts
     * the progress block, resets the padding, stops the refresh spinner and refills the adapter.
     */
    @UiThread
    public void refreshList() {
        // Background work queued from onCreate can finish before the views are injected; in that
        // case only items is kept, and onResume repaints it later.
        if (isAfterViews()) {
            progressContainerView.setVisibility(View.GONE);
            // blockProgress runs on its own serial queue, so calls made close together queue one
            // after another, and each keeps the flag on for another two seconds.
            blockProgress();
            itemsView.setPadding(0, 0, 0, 0);
            pullToRefreshLayout.setRefreshing(false);
            itemAdapter.clear();
            // The adapter gets a copy, so a list that a background page load puts in items stays
            // out of the adapter until the next refreshList.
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

    // Ignores incoming progress events for a short while after a refresh
    @Background(serial = "block")
    public void blockProgress() {
        // The sleep occupies only the block queue's thread, never the UI thread or the
        // recreateList queue.
        try {
            blocked = true;
            Thread.sleep(2000);
            blocked = false;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Repaints from the kept items, for example after the views were recreated while the
        // instance was retained.
        refreshList();
        sendDrawerPosition();
    }

    private void sendDrawerPosition() {
        Event event = new Event("drawerPosition");
        // Drawer entry 1 is reported each time this screen comes to the front.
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
        // The instance, with its items, filter and query, is kept across configuration changes
        // instead of being rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The parameter shadows the field. Example: with 20 rows, first visible 15 and 5 visible,
        // 15 + 5 >= 20 and the stored count is 0, so a load starts and 20 is stored; later scroll
        // events at 20 rows are ignored until the list grows.
        if (Utils.isEmpty(query) && firstVisibleItem + visibleItemCount >= totalItemCount && this.totalItemCount != totalItemCount) {
            this.totalItemCount = totalItemCount;
            loadNextIfNeeded();
        }
    }

    @OptionsItem(R.id.actionNewEmail)
    public void onNewEmailClick() {
        EmailApp.getInstance().sendClick("emailsNew");
        try {
            // The send intent carries no address or subject, and the chooser lets the user pick a
            // mail app; no app at all leads to the no_app toast.
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getString(R.string.send_mail)));
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getString(R.string.no_app));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The rebuild is queued in the background and reads query when it runs; clearing it first
        // makes the retained list come back unfiltered.
        if (Utils.isNotEmpty(query)) {
            query = null;
            recreateList();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.email_fragment, menu);
        ((SearchView) menu.findItem(R.id.search).getActionView()).setOnQueryTextListener(this);
    }

    /**
     * The search runs on the background queue; returning true marks the submit as handled.
     */
    @Override
    public boolean onQueryTextSubmit(final String query) {
        handleQuery(query);
        return true;
    }

    /**
     * Searches mail by text with the given query, ignoring the filter panel, and sets query when
     * it finishes.
     */
    @Background(serial = "recreateList")
    public void handleQuery(final String query) {
        startProgress();
        // Queries of one or two characters take neither branch: the list stays as it was, but
        // query is still stored, which turns off paging.
        if (shouldQuery(query)) {
            final List<Item> items = new ArrayList<Item>();
            mailItems = mailService.getMailItemsByFilter(query);
            items.addAll(mailItems);
            this.items = items;
            refreshList();
        } else if (Utils.isEmpty(query)) {
            recreateList();
        }
        this.query = query;
        stopProgress();
    }

    /**
     * Example: null, "" and "ab" return false; "abc" returns true.
     */
    private boolean shouldQuery(String query) {
        return Utils.isNotEmpty(query) && query.length() >= 3;
    }

    @Override
    public String getTitle() {
        return getString(R.string.emails);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // query is set at once on the UI thread, so onScroll stops paging before the background
        // search lands.
        query = newText;
        handleQuery(newText);
        return true;
    }

    @Click(R.id.emptyImage)
    public void onEmptyImageClick() {
        // Tapping the image uses the same priority as resolveEmptyView: fix the failing account,
        // write a new mail, or add a first account.
        if (errorAccount != null) {
            EmailApp.getInstance().sendClick("emailsEmptyError");
            Intent intent = new Intent(getActivity(), AccountFormActivity_.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(Account.TAG, errorAccount);
            startActivity(intent);
        } else if (okAccount != null) {
            EmailApp.getInstance().sendClick("emailsEmptyNew");
            onNewEmailClick();
        } else {
            EmailApp.getInstance().sendClick("emailsEmpty");
            Intent intent = new Intent(getActivity(), AccountFormActivity_.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @OptionsItem(R.id.actionFilter)
    public void onFilterClick() {
        EmailApp.getInstance().sendClick("emailsFilter");
        int visibility = filterContainerView.getVisibility();
        // Only VISIBLE and GONE are swapped; any other visibility is left as it is.
        if (visibility == View.VISIBLE) {
            filterContainerView.setVisibility(View.GONE);
        } else if (View.GONE == visibility) {
            filterContainerView.setVisibility(View.VISIBLE);
        }
    }

    @Click(R.id.clear)
    public void onClearClick() {
        EmailApp.getInstance().sendClick("emailsFilterClear");
        onFilterClick();
        // The panel is toggled before the filter is reset, so clearing an open panel closes it.
        filter.clear();
        // Pushing the cleared state into the toggles fires onCheckedChanged for each button whose
        // state changes, which writes the same values back into the filter.
        mapFilterToUI();
        recreateList();
    }

    /**
     * Toggles the panel and rebuilds the list with the filter as the toggles and query box have
     * left it.
     */
    @Click(R.id.search)
    public void onSearchClick() {
        EmailApp.getInstance().sendClick("emailsSearch");
        onFilterClick();
        recreateList();
    }

    /**
     * Makes every toggle and the query box match the filter. setText on the query box re-enters
     * onQueryTextChange(TextView), which writes the shown text back into the filter.
     */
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
        queryView.setText(query);
    }

    /**
     * Each change of the filter's text box is copied into the filter at once, but the list is not
     * rebuilt until a search, clear or other rebuild.
     */
    @TextChange(R.id.query)
    public void onQueryTextChange(TextView textView) {
        String text = textView.getText().toString();
        filter.setQuery(text);
    }

    /**
     * Each toggle id maps to one filter flag; the list is not rebuilt here, only the filter is
     * updated and the click is reported.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        switch (id) {
        case R.id.incoming:
            filter.setIncoming(isChecked);
            EmailApp.getInstance().sendClick("emailsFilterIn");
            break;

        case R.id.outgoing:
            filter.setOutgoing(isChecked);
            EmailApp.getInstance().sendClick("emailsFilterOut");
            break;

        case R.id.read:
            filter.setRead(isChecked);
            EmailApp.getInstance().sendClick("emailsFilterRead");
            break;

        case R.id.unread:
            filter.setUnread(isChecked);
            EmailApp.getInstance().sendClick("emailsFilterUnread");
            break;

        case R.id.from:
            filter.setFrom(isChecked);
            EmailApp.getInstance().sendClick("emailsFilterFrom");
            break;

        case R.id.to:
            filter.setTo(isChecked);
            EmailApp.getInstance().sendClick("emailsFilterTo");
            break;

        case R.id.cc:
            filter.setCc(isChecked);
            EmailApp.getInstance().sendClick("emailsFilterCc");
            break;

        case R.id.bcc:
            filter.setBcc(isChecked);
            EmailApp.getInstance().sendClick("emailsFilterBcc");
            break;
        }
    }
}
