/*
 * Shows a contact as swipeable pages. onCreate reads the Contact from the activity's intent
 * extras, titles the action bar with the contact's name when that name is non-empty, and builds
 * the pager adapter, which afterViews then attaches to the ViewPager.
 */
package sytazo.messages.ui;

import sytazo.messages.R;
import sytazo.messages.adapter.ContactDetailViewPagerAdapter;
import sytazo.messages.model.Contact;
import sytazo.messages.utils.Utils;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.contact_detail_fragment)
public class ContactDetailFragment extends ParentFragment{
    private static final String TAG = ContactDetailFragment.class.getSimpleName();

    @ViewById(R.id.viewPager)
    public ViewPager viewPager;

    private Contact contact;
    private ContactDetailViewPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            contact = (Contact)extras.get(Contact.TAG);

            final String name = contact.getName();
            if (Utils.isNotEmpty(name)) {
                getActivity().getActionBar().setTitle(name);
            }

            // Pages use the child fragment manager, so their fragments belong to this fragment
            // rather than to the activity.
            pagerAdapter = new ContactDetailViewPagerAdapter(getActivity(), getChildFragmentManager(), contact);
        }
    }

    @Override
    public String tag() {
        return TAG;
    }

    @Override
    public void afterViews() {
        super.afterViews();

        viewPager.setAdapter(pagerAdapter);
    }
}
