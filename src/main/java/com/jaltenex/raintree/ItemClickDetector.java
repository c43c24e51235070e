/*
 * Turns single taps on RecyclerView rows into onItemClick calls carrying the tapped child view and
 * its adapter position. Each touch event first finds the child under the finger. The gesture
 * detector then decides whether that event completes a single tap. Only then does the listener
 * fire and the event get consumed.
 */
package com.jaltenex.raintree;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemClickDetector implements RecyclerView.OnItemTouchListener {
    private ItemClickListener listener;
    private GestureDetector gestureDetector;

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public ItemClickDetector(Context context, ItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            // The position comes from the adapter, so it matches the data index even while layout
            // changes are pending.
            listener.onItemClick(child, rv.getChildAdapterPosition(child));
            // Claiming the event stops the RecyclerView and the row from also handling that tap.
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
