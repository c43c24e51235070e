/*
 * Binds store rows: name, address, distance in miles, a star rating, hours and pickup text. Rows
 * are reused when offered, and every field is set on each bind.
 */
package com.jaltenex.raintree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jaltenex.raintree.R;
import com.jaltenex.raintree.model.StoreItem;

import java.util.ArrayList;

public class StoreListAdapter extends ArrayAdapter<StoreItem> {
    private final int layout;

    public StoreListAdapter(Context context, int layout, ArrayList<StoreItem> stores) {
        super(context, layout, stores);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row is fine because every field below is set again.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        // getRating must hold a decimal number such as "4.5"; otherwise parseFloat throws and the
        // row cannot be bound.
        StoreItem store = getItem(position);
        ((TextView) row.findViewById(R.id.store_name)).setText(store.getStoreName());
        ((TextView) row.findViewById(R.id.store_address)).setText(store.getAddress());
        ((TextView) row.findViewById(R.id.store_distance)).setText(store.getDistance() + " mi");
        ((RatingBar) row.findViewById(R.id.store_rating)).setRating(Float.parseFloat(store.getRating()));
        ((TextView) row.findViewById(R.id.store_hours)).setText(store.getHop());
        ((TextView) row.findViewById(R.id.store_pickup)).setText("Pickup: " + store.getPickup());
        return row;
    }
}
