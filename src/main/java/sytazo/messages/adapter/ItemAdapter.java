/*
 * Shows Item objects in a list, letting each item build and fill its own row view, and posts a
 * "listEnd" event on the injected bus whenever the last row is rendered. This lets listeners react
 * when the end of the list is reached.
 */
package sytazo.messages.adapter;

import sytazo.messages.bean.BusProvider;
import sytazo.messages.item.Item;
import sytazo.messages.model.event.Event;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collection;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class ItemAdapter extends ArrayAdapter<Item> {

    @Bean public BusProvider busProvider;
    private Context context;

    public ItemAdapter(Context context) {
        // Starts with an empty list, so rows come only through add or addAll.
        super(context, android.R.id.text1, new ArrayList<Item>());
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Ignores convertView: every call asks the item to create a new view and then populate it.
        Item item = getItem(position);
        View view = item.createView(context, parent);
        item.populate(view);
        // Notify listeners once the last item is being shown
        if (getCount() > 0 && position == getCount()-1) {
            Event event = new Event("listEnd");
            busProvider.post(event);
        }
        return view;
    }

    @Override
    public void addAll(Collection<? extends Item> collection) {
        // Adds items one at a time through ArrayAdapter.add.
        for (Item item : collection) {
            add(item);
        }
    }

}
