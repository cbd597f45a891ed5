/*
 * Shows one contact's emails, SMS messages or tasks, as chosen by the contactListType argument.
 * recreateList builds the list on a serial background thread, and refreshList puts it into the
 * adapter on the UI thread. Scrolling to the end calls loadNextIfNeeded, which for SMS lists
 * appends the next page of 20.
 */
package sytazo.messages.ui;

import sytazo.messages.R;
import sytazo.messages.adapter.ItemAdapter;
import sytazo.messages.app.EmailApp;
import sytazo.messages.bean.MailService;
import sytazo.messages.bean.SmsService;
import sytazo.messages.item.Item;
import sytazo.messages.item.MailItem;
import sytazo.messages.item.SmsItem;
import sytazo.messages.model.Contact;
import sytazo.messages.model.event.Event;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.contact_list_fragment)
public class ContactListFragment extends ParentFragment implements AbsListView.OnScrollListener {
    private static final String TAG = ContactListFragment.class.getSimpleName();

    public List<Item> items = new ArrayList<>();
    private List<MailItem> mailItems = new ArrayList<>();
    private List<SmsItem> smsItems = new ArrayList<>();
    private String listType;
    private Contact contact;

    @Bean
    public ItemAdapter itemAdapter;
    @Bean
    public MailService mailService;
    @Bean
    public SmsService smsService;

    @ViewById(R.id.items)
    public ListView itemsView;

    private int totalItemCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with arguments holding contactListType and the Contact
        // under Contact.TAG, because getArguments is used without a null check.
        final Bundle arguments = getArguments();
        listType = arguments.getString("contactListType");
        contact = (Contact)arguments.get(Contact.TAG);

        recreateList();
    }

    @Override
    public String tag() {
        return TAG;
    }

    @Background(serial = "true")
    public void recreateList() {
        final List<Item> items = new ArrayList<>();

        // An unknown list type leaves the list empty. Tasks list all mail tasks first, then all
        // SMS tasks.
        if ("emails".equals(listType)) {

            mailItems = mailService.getMailItemsByContact(contact);
            items.addAll(mailItems);

        } else if ("smses".equals(listType)) {

            smsItems = smsService.getSmsItemsByContact(contact);
            items.addAll(smsItems);

        } else if ("tasks".equals(listType)) {

            final List<MailItem> mailTaskItems = mailService.getMailTasksItemsByContact(contact);
            final List<SmsItem> smsTaskItems = smsService.getSmsTasksItemsByContact(contact);
            items.addAll(mailTaskItems);
            items.addAll(smsTaskItems);

        }
        this.items = items;
        refreshList();
    }

    @ItemClick(R.id.items)
    public void onItemClick(int position) {
        EmailApp.getInstance().sendClick("contactsContact");
        itemAdapter.getItem(position).onItemClick();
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
        if (event.isEventCode("refreshMail")) {
            recreateList();
        }
    }


    @Background(serial = "true")
    public void loadNextIfNeeded() {
        startProgress();

        // For any list type but SMS both values stay 0, so nothing is loaded. Example: with 20 of
        // 45 SMS shown, the call fetches offset 20, limit 20, reaching 40. The next fetch at
        // offset 40 returns the last 5, and at 45 of 45 the check fails.
        int itemsSize = 0;
        long itemsCount = 0;

        if ("smses".equals(listType)) {
            itemsSize = smsItems.size();
            itemsCount = smsService.getSmsCountByContact(contact);
        }

        if (itemsSize < itemsCount) {
            if ("smses".equals(listType)) {
                final List<SmsItem> moreSmsItems = smsService.getSmsItemsByContactAndOffsetAndLimit(contact, itemsSize, 20);
                smsItems.addAll(moreSmsItems);
                // A new list is built and swapped in, so the UI thread never reads items while it
                // is growing.
                final List<Item> items = new ArrayList<>(this.items);
                items.addAll(moreSmsItems);
                this.items = items;
            }
            refreshList();
        }

        stopProgress();
    }

    @UiThread
    public void refreshList() {
        if (isAfterViews()) {
            itemAdapter.clear();
            itemAdapter.addAll(items);
            itemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Resuming only redraws the current items; reloads come from onCreate or a refreshMail event.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last row comes into view, but only once per list size, because the field
        // remembers the total that last triggered a load. Repeated scroll callbacks at 20 rows
        // queue one load, and the next trigger waits until the list has grown.
        if (firstVisibleItem + visibleItemCount >= totalItemCount && this.totalItemCount != totalItemCount) {
            this.totalItemCount = totalItemCount;
            loadNextIfNeeded();
        }
    }
}
