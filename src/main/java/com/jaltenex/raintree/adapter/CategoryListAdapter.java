package com.jaltenex.raintree.adapter;

import android.content.Context;

import com.jaltenex.raintree.model.CategoryItem;

import java.util.ArrayList;

/** The gallery categories, one name a row: the same rows as the messages. */
public class CategoryListAdapter extends MessageAdapter {

    public CategoryListAdapter(Context context, int resource, ArrayList<CategoryItem> items) {
        super(context, resource, items);
    }
}
