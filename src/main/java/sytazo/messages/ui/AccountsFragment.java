/*
 * Shows the user's accounts in a list and lets several of them be selected for deletion through a
 * contextual action mode. recreateList loads the account items on a serial background thread and
 * swaps them into the items field. refreshList then pushes them to the adapter on the UI thread,
 * once the views exist. A long press turns on multiple choice and starts the action mode. While
 * the mode is active, taps toggle selection, actionAccounts mirrors the checked rows, and ending
 * the mode returns the list to no choice. The empty view and the new menu entry both open the
 * account form.
 */
package sytazo.messages.ui;

import sytazo.messages.R;
import sytazo.messages.adapter.ItemAdapter;
import sytazo.messages.app.EmailApp;
import sytazo.messages.bean.AccountService;
import sytazo.messages.bean.MailService;
import sytazo.messages.item.AccountItem;
import sytazo.messages.item.AlertItem;
import sytazo.messages.item.Item;
import sytazo.messages.model.Account;
import sytazo.messages.model.dto.Alert;
import sytazo.messages.model.event.Event;
import sytazo.messages.utils.Utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.accounts_fragment)
@OptionsMenu(R.menu.accounts_fragment)
public class AccountsFragment extends ParentFragment {
    private static final String TAG = AccountsFragment.class.getSimpleName();

    /**
     * recreateList replaces the whole list instead of editing it, so the UI thread reads either
     * the old list or the new complete one.
     */
    public List<Item> items = new ArrayList<>();
    /**
     * Accounts currently checked in the action mode; emptied whenever a new action mode starts.
     */
    public List<Account> actionAccounts = new ArrayList<>();

    @Bean
    public ItemAdapter itemAdapter;
    @Bean
    public MailService mailService;
    @Bean
    public AccountService accountService;

    @ViewById(R.id.items)
    public ListView itemsView;
    @ViewById(R.id.empty)
    public View emptyView;

    /**
     * Non-null exactly while the contextual action mode is active; onItemClick uses it to tell
     * selection taps from normal taps.
     */
    private ActionMode actionMode;
    /**
     * The delete entry of the contextual menu, captured when the mode is created so its visibility
     * can follow the selection.
     */
    private MenuItem deleteItem;

    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.accounts_fragment_context, menu);
            deleteItem = menu.findItem(R.id.delete);
            // Starts each action mode with no selected accounts, so selections from an earlier
            // mode never reach a delete.
            actionAccounts.clear();
            EmailApp.getInstance().sendAppEvent("accountsActionMode");
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean handled = false;
            switch (item.getItemId()) {
                case R.id.delete:
                    EmailApp.getInstance().sendClick("accountsActionDelete");
                    deleteActionAccounts();
                    // Ending the mode here runs onDestroyActionMode, which clears the list's
                    // choices.
                    mode.finish();
                    handled = true;
                    break;
            }
            return handled;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            clearChoiceMode();
        }
    };

    /**
     * Runs from onDestroyActionMode however the mode ends: it re-attaches the adapter, returns the
     * list to no-choice mode and drops all checked positions.
     */
    private void clearChoiceMode() {
        actionMode = null;
        itemsView.setAdapter(itemAdapter);
        itemsView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        itemsView.clearChoices();
    }

    @ItemClick(R.id.items)
    public void onItemClick(int position) {
        if (actionMode != null) {
            handleContextAction(position);
        } else {
            EmailApp.getInstance().sendClick("accountsAccount");
            itemAdapter.getItem(position).onItemClick();
        }
    }

    /**
     * In multiple-choice mode the ListView flips a row's checked state before the click callback
     * runs, so isItemChecked gives the new state. The account is added or removed to match, and
     * the contains check keeps it from being listed twice. Example: checking two accounts sets the
     * title from R.string.selected with 2; unchecking both drops the count to 0 and finishes the
     * mode.
     */
    private void handleContextAction(int position) {
        final AccountItem accountItem = (AccountItem)itemAdapter.getItem(position);
        final Account account = accountItem.getAccount();
        boolean checked = itemsView.isItemChecked(position);
        if (checked) {
            if (!actionAccounts.contains(account)) {
                actionAccounts.add(account);
            }
        } else {
            actionAccounts.remove(account);
        }
        int checkedCount = actionAccounts.size();
        if (checkedCount > 0) {
            actionMode.setTitle(getString(R.string.selected, checkedCount));
        } else {
            actionMode.finish();
        }
        resolveDeleteVisibility();

    }

    /**
     * Delete is shown by default and hidden as soon as any selected account is an SMS account. A
     * selection mixing one SMS account with mail accounts therefore offers no delete.
     */
    private void resolveDeleteVisibility() {
        deleteItem.setVisible(true);
        if (Utils.isNotEmpty(actionAccounts)) {
            for (Account account : actionAccounts) {
                if (account.isSmsAccount()) {
                    deleteItem.setVisible(false);
                }
            }
        }
    }

    @ItemLongClick(R.id.items)
    public void onAccountLongClick(int position) {
        // Multiple choice must be on before setItemChecked, because in no-choice mode the ListView
        // ignores that call.
        itemsView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // A long press during an active mode reuses that mode and only checks the pressed row.
        if (actionMode == null) {
            actionMode = getActivity().startActionMode(actionModeCallback);
        }
        itemsView.setItemChecked(position, true);
        handleContextAction(position);
    }

    /**
     * Deletes every selected account in turn, then reloads the list in the background.
     */
    private void deleteActionAccounts() {
        for (final Account account : actionAccounts) {
            accountService.delete(account);
        }
        recreateList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().getActionBar().setTitle(getTitle());

        // Restored instances skip this load; onResume reloads the list in any case.
        if (!isFromSavedInstance()) {
            recreateList();
        }

    }

    /**
     * Serial background execution makes the calls from onCreate, onResume, deletes and
     * refreshAccount events run one after another, off the UI thread.
     */
    @Background(serial = "true")
    public void recreateList() {
        final List<Item> items = new ArrayList<>();
        final List<AccountItem> accountItems = accountService.getAccountItems();
        items.addAll(accountItems);
        this.items = items;
        refreshList();
    }

    @Override
    public String getTitle() {
        return getString(R.string.accounts);
    }

    private AlertItem getAlertItem() {
        final AlertItem alertItem = new AlertItem(getActivity());
        final Alert alert = new Alert();
        alert.setAction("Ok I understand.");
        alert.setTitle("How to use it?");
        alert.setText("Well its simple. You just click on this and all the magic will happen. If you want your teeth to be clean, you have to clean them every day.");
        alertItem.setAlert(alert);
        return alertItem;
    }

    @Override
    public void afterViews() {
        super.afterViews();

        // setEmptyView lets the ListView show emptyView by itself while the adapter is empty. The
        // refresh here shows items that finished loading before the views existed.
        itemsView.setAdapter(itemAdapter);
        itemsView.setEmptyView(emptyView);
        refreshList();
    }

    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
        // An alertConfirmation hides the first row's view; a refreshAccount event reloads the
        // accounts.
        if (event.isEventCode("alertConfirmation")) {
            final View child = itemsView.getChildAt(0);
            Utils.hideView(child);
        } else if (event.isEventCode("refreshAccount")) {
            recreateList();
        }
    }

    @UiThread
    public void refreshList() {
        // Calls that arrive before the views are bound are skipped; afterViews repeats the
        // refresh.
        if (isAfterViews()) {
            itemAdapter.clear();
            itemAdapter.addAll(items);
            itemAdapter.notifyDataSetChanged();
        }
    }

    @Click(R.id.empty)
    public void onEmptyImageClick() {
        EmailApp.getInstance().sendClick("accountsEmpty");
        doNewClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        recreateList();
        sendDrawerPosition();
    }

    private void sendDrawerPosition() {
        final Event event = new Event("drawerPosition");
        event.setValue(0);
        sendEvent(event);
    }

    @OptionsItem(R.id.menu_new)
    public void onNewClick() {
        EmailApp.getInstance().sendClick("accountsNew");
        doNewClick();
    }

    private void doNewClick() {
        final Intent intent = new Intent(getActivity(), AccountFormActivity_.class);
        // If the form activity is already in the task, the activities above it are cleared instead
        // of another form being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(intent);
    }

    @Override
    public String tag() {
        return TAG;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeping the instance across configuration changes preserves items and the injected
        // beans.
        setRetainInstance(true);
    }
}
