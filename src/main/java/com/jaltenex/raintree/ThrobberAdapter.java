/*
 * A list of numbers that grows as it scrolls. The adapter reports one more row than it holds. When
 * the list asks for that last row, the adapter spins a throbber in it and starts a background
 * task. The task appends the next 25 consecutive integers, and addAll then redraws the list, which
 * pushes the pending row down so showing it again loads another batch. The loading flag keeps only
 * one task running at a time.
 */
package com.jaltenex.raintree;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/** The numbers, then a pending row with a spinning throbber; showing that row loads the next 25. */
public class ThrobberAdapter extends ArrayAdapter<Integer> {
    /**
     * The most recently bound pending row, which startThrobber animates.
     */
    private View pendingView;
    /**
     * True from starting a task until its onPostExecute; both are on the main thread, so no
     * locking is needed.
     */
    private boolean loading;

    public ThrobberAdapter(Context context, ArrayList<Integer> list) {
        super(context, android.R.layout.simple_list_item_1, list);
    }

    @Override
    public int getCount() {
        // The extra position past the data is the pending row.
        return super.getCount() + 1;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types stop the ListView handing a number row to the pending row or the reverse,
        // so a non-null convertView at the last position is always a throbber layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < super.getCount() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < super.getCount()) {
            return super.getView(position, convertView, parent);
        }
        pendingView = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.throbber_row, parent, false);
        startThrobber();
        if (!loading) {
            loading = true;
            // Example: holding 0..24 gives next = 25 and a batch of 25..49; an empty list starts
            // at 0.
            final int next = super.getCount() == 0 ? 0 : getItem(super.getCount() - 1) + 1;
            new AsyncTask<Void, Void, ArrayList<Integer>>() {
                @Override
                protected ArrayList<Integer> doInBackground(Void... params) {
                    ArrayList<Integer> more = new ArrayList<Integer>();
                    for (int i = next; i < next + 25; i++) {
                        more.add(i);
                    }
                    return more;
                }

                @Override
                protected void onPostExecute(ArrayList<Integer> more) {
                    loading = false;
                    // addAll notifies the list, which then rebuilds its rows, including the
                    // pending row.
                    addAll(more);
                }
            }.execute();
        }
        return pendingView;
    }

    public void startThrobber() {
        if (pendingView != null) {
            // Pivot at half width and height of the view itself, so it spins about its centre, one
            // turn per 600 ms, repeating without end.
            RotateAnimation rotate = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(600);
            rotate.setRepeatCount(Animation.INFINITE);
            pendingView.findViewById(R.id.throbber).startAnimation(rotate);
        }
    }
}
