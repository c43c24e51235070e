/*
 * Shows each MainCategoryItem's category name instead of its toString. The row resource must have
 * a TextView as its root, because the superclass view is cast to one.
 */
package com.jaltenex.raintree.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jaltenex.raintree.model.MainCategoryItem;

import java.util.ArrayList;

public class MainMenuAdapter extends ArrayAdapter<MainCategoryItem> {

    public MainMenuAdapter(Context context, int resource, ArrayList<MainCategoryItem> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the row and fills it from toString; the next line
        // overwrites that text.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getCategoryName());
        return view;
    }
}
