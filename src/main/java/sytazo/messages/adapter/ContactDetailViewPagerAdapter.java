/*
 * Supplies a three-page pager for one contact's detail screen. Each page is a new
 * ContactListFragment_ whose arguments carry the same contact, serialized under Contact.TAG, plus
 * a "contactListType" string that selects which list it shows. FragmentStatePagerAdapter calls
 * getItem to build pages, and getPageTitle reads the tab titles from a string-array resource.
 */
package sytazo.messages.adapter;

import sytazo.messages.R;
import sytazo.messages.model.Contact;
import sytazo.messages.ui.ContactListFragment_;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class ContactDetailViewPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private Contact contact;

    public ContactDetailViewPagerAdapter(Context context, FragmentManager fm,
            Contact contact) {
        super(fm);
        this.context = context;
        this.contact = contact;
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh Bundle per call, so pages never share an arguments object.
        Bundle args = new Bundle();
        args.putSerializable(Contact.TAG, contact);
        Fragment fragment = null;
        // Position 0 gives "emails", 1 gives "smses" and 2 gives "tasks"; any other position
        // returns null.
        switch (position) {
            case 0:
                fragment = new ContactListFragment_();
                args.putString("contactListType", "emails");
                break;
            case 1:
                fragment = new ContactListFragment_();
                args.putString("contactListType", "smses");
                break;
            case 2:
                fragment = new ContactListFragment_();
                args.putString("contactListType", "tasks");
                break;
        }
        if (fragment != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem and the length of R.array.contactDetailPagerTitles,
        // which getPageTitle indexes directly.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getResources().getStringArray(R.array.contactDetailPagerTitles)[position];
    }

}
