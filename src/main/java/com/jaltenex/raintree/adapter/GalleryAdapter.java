/*
 * RecyclerView adapter for the gallery grid. Each cell shows an item's title and loads its image
 * from its URL with Glide. Holders look up their two views once, and binding only fills them.
 */
package com.jaltenex.raintree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jaltenex.raintree.R;
import com.jaltenex.raintree.model.GalleryItem;

import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    private Context context;
    /**
     * Held by reference, not copied: changes the caller makes show up only after it notifies the
     * adapter.
     */
    private ArrayList<GalleryItem> items;

    public GalleryAdapter(Context context, ArrayList<GalleryItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_grid_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GalleryItem item = items.get(position);
        // Loading into a reused ImageView replaces any earlier request for that view.
        Glide.with(context).load(item.getImageUrl()).into(holder.image);
        holder.name.setText(item.getTitle());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        /**
         * View lookups happen once per holder, not on every bind.
         */
        public ViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.gallery_image);
            name = (TextView) v.findViewById(R.id.gallery_name);
        }
    }
}
