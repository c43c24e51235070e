/*
 * Binds coupon rows: product name, original price struck through with a "$" prefix, discount price
 * with "$", and a product image Glide loads from its URL. Rows are reused when the list offers
 * one, and every field is set on each bind.
 */
package com.jaltenex.raintree.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaltenex.raintree.R;
import com.jaltenex.raintree.model.CouponItem;

import java.util.ArrayList;

public class CouponAdapter extends ArrayAdapter<CouponItem> {
    private final Activity activity;
    private final int layout;

    public CouponAdapter(Activity activity, Context context, int layout, ArrayList<CouponItem> items) {
        super(context, layout, items);
        this.activity = activity;
        // Kept because getView inflates the layout itself instead of using the superclass's view.
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is fine because every field below is overwritten, so no old coupon's data
        // remains.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        CouponItem item = getItem(position);
        ((TextView) row.findViewById(R.id.product_name)).setText(item.getProductName());
        TextView orgPrice = (TextView) row.findViewById(R.id.product_orgprice);
        // OR adds strike-through while keeping the other flags; setting it on each bind keeps the
        // flag on recycled rows too.
        orgPrice.setPaintFlags(orgPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        orgPrice.setText("$" + item.getOriginalPrice());
        ((TextView) row.findViewById(R.id.product_discprice)).setText("$" + item.getDiscountPrice());
        // Glide ties the load to the activity's lifecycle; loading into a reused ImageView
        // replaces any earlier request for it.
        Glide.with(activity).load(item.getProductUrl()).into((ImageView) row.findViewById(R.id.product_image));
        return row;
    }
}
