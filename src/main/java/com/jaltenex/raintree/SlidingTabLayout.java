/*
 * Builds one tab per pager page from the adapter's page titles, inside a horizontally scrolling
 * strip. A tap on a tab moves the pager. A page change marks the new page's tab and clears the
 * rest.
 */
package com.jaltenex.raintree;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/** A row of page-title tabs for a ViewPager; the current page's tab is bold and underlined. */
public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * The only child of the scroll view; its children are all TextView tabs, as markTab expects.
     */
    private final LinearLayout strip;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        addView(strip);
    }

    /**
     * Call after the pager has its adapter. Tabs come from the count and titles at this moment, so
     * pages added later get no tab. Each call registers one more page-change listener.
     */
    public void setViewPager(final ViewPager viewPager) {
        // Clears old tabs so a second call rebuilds the strip rather than appending.
        strip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // 12 dp in pixels: at density 2.0 this is 24 px on every side.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Final copy of the index for the click listener to capture.
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad, pad, pad);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            strip.addView(tab);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markTab(position);
            }
        });
        // onPageSelected fires only on a change, so the starting page must be marked here.
        markTab(viewPager.getCurrentItem());
    }

    /**
     * Visits every tab so the previously selected one is reset as well.
     */
    private void markTab(int position) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView tab = (TextView) strip.getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            // A null family keeps the default typeface in the given style.
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            // OR sets only the underline bit; AND with its complement clears only that bit,
            // leaving other paint flags as they were.
            tab.setPaintFlags(selected ? tab.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG
                    : tab.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        }
    }
}
