/*
 * Shows one message, either an SMS or a mail read from the hosting activity's intent extras, and
 * finishes the activity when neither is present. onCreate reads the message and asks the mail
 * service to download and refresh the mail. afterViews sets up the web view and calls
 * mapMessageToUI, which fills the header, direction arrow, HTML body, date and attachment rows.
 * Bus events can replace the held message and re-render it, or open an attachment once its
 * download ends. The options menu builds a reply intent, or opens or creates a linked task in a
 * separate tasks app, falling back to Utils.downloadTasksTogether.
 */
package sytazo.messages.ui;

import sytazo.messages.R;
import sytazo.messages.app.EmailApp;
import sytazo.messages.bean.MailService;
import sytazo.messages.model.Contact;
import sytazo.messages.model.Mail;
import sytazo.messages.model.Sms;
import sytazo.messages.model.event.Event;
import sytazo.messages.utils.Utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.message_detail_fragment)
@OptionsMenu(R.menu.message_detail_fragment)
public class MessageDetailFragment extends ParentFragment {

    /**
     * Used as the log tag and returned by tag().
     */
    private static final String TAG = MessageDetailFragment.class.getSimpleName();

    @Bean
    public MailService mailService;

    @ViewById(R.id.title)
    public TextView titleView;

    @ViewById(R.id.time)
    public TextView timeView;

    @ViewById(R.id.body)
    public WebView bodyView;

    @ViewById(R.id.attachmentsBox)
    public LinearLayout attachmentBoxView;

    @ViewById(R.id.attachment)
    public TextView attachmentView;

    @ViewById(R.id.avatar)
    public TextView avatarView;

    @ViewById(R.id.triangle)
    public ImageView triangleView;

    /**
     * If both are set, mapMessageToUI renders the SMS, while the reply and task handlers use the
     * mail; onEvent can replace either field.
     */
    private Mail mail;

    private Sms sms;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras come from the activity's intent, not from the fragment arguments: the SMS is
        // under Sms.TAG and the mail is under "mail".
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            sms = (Sms) bundle.get(Sms.TAG);
            mail = (Mail) bundle.get("mail");
        }

        // With no message the activity finishes, and the return skips the mail service calls
        // below.
        if (sms == null && mail == null) {
            Log.w(TAG, "Message null");
            getActivity().finish();
            return;
        }

        // The mail is downloaded first and then refreshed; onEvent re-renders whenever a
        // "refreshMail" event carries a Mail.
        mailService.downloadMail(mail);
        mailService.refreshMail(mail);
    }

    @Override
    public void afterViews() {
        super.afterViews();

        // JavaScript stays off for the HTML body; images load automatically, and pinch zoom works
        // with the on-screen zoom buttons hidden.
        bodyView.getSettings().setJavaScriptEnabled(false);
        bodyView.getSettings().setLoadsImagesAutomatically(true);
        bodyView.getSettings().setBuiltInZoomControls(true);
        bodyView.getSettings().setDisplayZoomControls(false);

        // afterViews runs after the views are bound, so the fields used below are set.
        mapMessageToUI();
    }

    /**
     * Rebuilds the whole view from the current mail or sms fields; it runs again on each refresh
     * event, so the attachment box is cleared before rows are added.
     */
    private void mapMessageToUI() {
        String title = null;
        String body = null;
        Long created = null;
        // An SMS title is the linked contact's name when a contact exists, and otherwise the raw
        // address.
        if (sms != null) {
            title = sms.getAddress();

            Contact contact = sms.getContact();
            if (contact != null) {
                title = contact.getName();
            }

            body = sms.getBody();
            created = sms.getCreated();
        } else if (mail != null) {
            created = mail.getCreated();
            title = mail.getFirstAliasOrEmailFrom();
            body = mail.getBody();
        }

        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getActivity());
        // Only the date is shown, in the device's locale date format.
        // Null while the activity closes for want of a message.
        String time = created != null ? dateFormat.format(created) : null;

        // The header changes only when the title is non-empty; for "Anna" the avatar shows "A" on
        // a color derived from the title's hash, so a given title always gets the same color.
        if (Utils.isNotEmpty(title)) {
            titleView.setText(title);
            avatarView.setText(title.substring(0, 1));
            int color = Utils.getHashColor(getActivity(), title.hashCode());
            avatarView.setBackgroundColor(color);

            // For mail, the arrow's rotation shows the recipient role: bcc 90, cc 270, to 180
            // degrees; any other id leaves the rotation as it was.
            triangleView.setImageResource(R.drawable.trianlge);
            if (mail != null) {
                int whoResourceId = mail.getWhoResourceId();
                switch (whoResourceId) {
                    case R.string.bcc:
                        triangleView.setRotation(90);
                        break;
                    case R.string.cc:
                        triangleView.setRotation(270);
                        break;
                    case R.string.to:
                        triangleView.setRotation(180);
                        break;
                }
            } else {
                // An incoming SMS turns the arrow 180 degrees; other SMS types keep the current
                // rotation.
                if (sms != null && "incoming".equals(sms.getType())) {
                    triangleView.setRotation(180);
                }
            }
        }

        if (Utils.isNotEmpty(body)) {
            bodyView.loadDataWithBaseURL("email://", body, "text/html", "utf-8", null);
        }

        // A null time clears the date text.
        timeView.setText(time);

        if (mail != null) {
            // Attachment rows exist only for mail; with no files the box is hidden.
            List<String> files = mail.getFiles();
            if (Utils.isNotEmpty(files)) {
                attachmentBoxView.setVisibility(View.VISIBLE);
                attachmentBoxView.removeAllViews();
                for (final String file : files) {
                    final TextView textView = new TextView(getActivity());
                    // Each row copies the layout params of the attachment template view from the
                    // layout, and 16 dp is converted to pixels for the icon padding.
                    textView.setLayoutParams(attachmentView.getLayoutParams());
                    textView.setText(file);
                    textView.setGravity(Gravity.CENTER);
                    float px = Utils.convertDpToPixel(16, getActivity());
                    textView.setCompoundDrawablePadding((int) px);
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_attachment_dark, 0, 0, 0);
                    // The view id is the file name's hash, so two attachments with the same name
                    // get the same id.
                    textView.setId(file.hashCode());
                    textView.setVisibility(View.VISIBLE);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row text is the file name: an existing local file opens at once;
                            // otherwise a download starts, and the "attachmentDownloadFinish"
                            // event opens the file later.
                            String fileName = textView.getText().toString();
                            File file = new File(Utils.getFullFile(getActivity(), fileName));
                            if (file.exists()) {
                                openFile(file);
                                EmailApp.getInstance().sendClick("messageOpenFile");
                            } else {
                                EmailApp.getInstance().sendAppEvent("messageDownloadAttachment");
                                mailService.downloadAttachment(mail, fileName);
                            }
                        }
                    });

                    attachmentBoxView.addView(textView);
                }
            } else {
                attachmentBoxView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Any exception from startActivity, such as no app to handle the file intent, is caught and
     * shown as the file_not_open toast.
     */
    private void openFile(File file) {
        Intent fileIntent = Utils.getFileIntent(getActivity(), file);
        try {
            startActivity(fileIntent);
        } catch (Exception e) {
            showToast(getString(R.string.file_not_open));
            e.printStackTrace();
        }
    }

    /**
     * Events arrive only while the fragment is registered on the bus, from onResume to onPause in
     * ParentFragment.
     */
    @Override
    public void onEvent(Event event) {
        super.onEvent(event);

        if (event.isEventCode("refreshMail")) {
            Object value = event.getValue();
            // A value of any other type is ignored, so the current message stays on screen.
            if (value != null && value instanceof Mail) {
                this.mail = (Mail) value;
                mapMessageToUI();
            }
        } else if (event.isEventCode("refreshSms")) {
            Object value = event.getValue();
            if (value != null && value instanceof Sms) {
                sms = (Sms) value;
                mapMessageToUI();
            }
        } else if (event.isEventCode("attachmentDownloadFinish")) {
            // The progress indicator stops before the downloaded file opens; the event value is
            // taken as the file name.
            stopProgress();
            String fileName = (String) event.getValue();
            openFile(new File(Utils.getFullFile(getActivity(), fileName)));
        }
    }

    /**
     * A mail reply uses ACTION_SEND with the sender and subject; an SMS reply uses ACTION_SENDTO
     * with an "smsto:" URI built from the address.
     */
    @OptionsItem(R.id.reply)
    public void onReplyClick() {
        Intent intent = null;
        if (mail != null) {
            EmailApp.getInstance().sendClick("messageReplyEmail");
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String sender = mail.getFrom().replace(";", "");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{sender});
            intent.putExtra(Intent.EXTRA_SUBJECT, mail.getSubject());
        } else if (sms != null) {
            EmailApp.getInstance().sendClick("messageReplySms");
            Uri uri = Uri.parse("smsto:" + sms.getAddress());
            intent = new Intent(Intent.ACTION_SENDTO, uri);
        }

        // If no activity can be started, a cant_reply toast is shown.
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getString(R.string.cant_reply));
        }
    }

    /**
     * Without the tasks app it goes to the download step; with a task id it views that task;
     * otherwise it starts the message's new-task intent. A failure to start either intent also
     * falls back to the download step.
     */
    @OptionsItem(R.id.task)
    public void onTaskClick() {
        EmailApp.getInstance().sendClick("messageTask");
        boolean installed = Utils.isTasksTogetherAppInstalled(getActivity());
        if (installed) {

            Long taskId = null;
            if (mail != null) {
                taskId = mail.getTaskId();
            } else if (sms != null) {
                taskId = sms.getTaskId();
            }

            if (taskId != null) {
                try {
                    EmailApp.getInstance().sendClick("messageTaskView");
                    Intent intent = new Intent("sytazo.tt.action.ACTION_TASK_VIEW");
                    intent.putExtra("id", taskId);
                    // NEW_TASK starts the tasks app's activity in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    Utils.downloadTasksTogether(getActivity());
                }
            } else {

                EmailApp.getInstance().sendClick("messageTaskNew");

                Intent viewTaskIntent = null;
                if (mail != null) {
                    viewTaskIntent = mail.getViewTaskIntent();
                } else if (sms != null) {
                    viewTaskIntent = sms.getViewTaskIntent();
                }

                try {
                    startActivity(viewTaskIntent);
                } catch (Exception e) {
                    Utils.downloadTasksTogether(getActivity());
                }
            }
        } else {
            EmailApp.getInstance().sendAppEvent("messageDownloadTasks");
            Utils.downloadTasksTogether(getActivity());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps this fragment instance, and with it the mail and sms fields, across configuration
        // changes.
        setRetainInstance(true);
    }

    @Override
    public String tag() {
        return TAG;
    }
}
