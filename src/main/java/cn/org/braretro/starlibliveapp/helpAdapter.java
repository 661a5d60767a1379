/*
 * Lists help items, each shown as its text with its drawable on the left. getView takes the
 * simple_list_item_1 row from ArrayAdapter, which is a TextView, then replaces its text and sets
 * the icon.
 */
package cn.org.braretro.starlibliveapp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Help rows: each item's icon beside its text.
 */
public class helpAdapter extends ArrayAdapter<helpItem> {

    public helpAdapter(List<helpItem> list, Context context) {
        super(context, android.R.layout.simple_list_item_1, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        helpItem item = getItem(position);
        // This overrides the text ArrayAdapter set from the item's toString.
        view.setText(item.text);
        // item.resource is a drawable id for the left side, and the zeros leave top, right and
        // bottom without drawables.
        view.setCompoundDrawablesWithIntrinsicBounds(item.resource, 0, 0, 0);
        return view;
    }
}
