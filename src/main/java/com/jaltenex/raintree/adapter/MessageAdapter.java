/*
 * Shows each CategoryItem's name instead of its toString, and CategoryListAdapter reuses it
 * unchanged. The row resource must be a TextView at its root.
 */
package com.jaltenex.raintree.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jaltenex.raintree.model.CategoryItem;

import java.util.ArrayList;

public class MessageAdapter extends ArrayAdapter<CategoryItem> {

    public MessageAdapter(Context context, int resource, ArrayList<CategoryItem> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the row; the next line replaces its toString text with
        // the name.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }
}
