/*
 * Shows a swipeable pager of gallery images that opens on one chosen item and keeps the toolbar
 * title matched to the visible page. onCreate reads the item list ("data") and start index ("pos")
 * from the launching intent, then hands that same list to SectionsPagerAdapter. The adapter makes
 * one ImageFragment per index. Each fragment gets its image URL through its argument bundle and
 * loads it into its ImageView with Glide.
 */
package com.jaltenex.raintree;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.jaltenex.raintree.model.GalleryItem;

import java.util.ArrayList;

public class DetailActivity extends AppCompatActivity {
    /**
     * Replaced in onCreate by the intent's list, which the pager adapter also holds. Page indices
     * and title lookups therefore refer to the same items.
     */
    public ArrayList<GalleryItem> items = new ArrayList<GalleryItem>();
    int position;
    Toolbar toolbar;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        toolbar = (Toolbar) findViewById(R.id.detail_toolbar);
        setSupportActionBar(toolbar);

        // getParcelableArrayListExtra returns null when the extra is absent, so the launching
        // intent must carry a non-empty list under "data" for the get calls below to work.
        items = getIntent().getParcelableArrayListExtra("data");
        // Defaults to 0 (the first item) when "pos" is missing, and must lie within the list's
        // bounds.
        position = getIntent().getIntExtra("pos", 0);

        // Set here because the page listener is added after setCurrentItem below, so it does not
        // fire for the starting page.
        setTitle(items.get(position).getTitle());

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), items);

        mViewPager = (ViewPager) findViewById(R.id.container);
        // Passing true asks ViewPager to draw pages in reverse drawing order while the transformer
        // is applied.
        mViewPager.setPageTransformer(true, new PageTransformer());
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Must come after setAdapter, because a pager with no adapter has no pages to move to.
        mViewPager.setCurrentItem(position);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // This parameter shadows the position field, so the title follows the newly
                // selected page while the field keeps the starting index.
                setTitle(items.get(position).getTitle());

            }


        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed but does nothing.
        if (id == R.id.action_settings) {
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    public static class ImageFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";
        String imageUrl;

        /**
         * Packs the index, title and URL into the argument bundle. Only the URL is read back in
         * this class.
         */
        public static ImageFragment newInstance(int sectionNumber, String imageTitle, String imageUrl) {
            ImageFragment fragment = new ImageFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            args.putString("image_title", imageTitle);
            args.putString("image_url", imageUrl);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void setArguments(Bundle args) {
            super.setArguments(args);
            imageUrl = args.getString("image_url");
        }

        /**
         * The framework needs a public no-argument constructor to recreate the fragment.
         */
        public ImageFragment() {

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_detail, container, false);

            ImageView imageView = (ImageView) rootView.findViewById(R.id.detail_image);

            // fetching image
            RequestBuilder<Drawable> requestBuilder;
            // Binding the load to the host activity lets Glide cancel it with that activity's
            // lifecycle.
            requestBuilder = Glide.with(getActivity()).load(imageUrl);
            // Requests a preview at a tenth of full size, which is shown until the full image
            // arrives.
            requestBuilder.thumbnail(0.1F);
            requestBuilder.into(imageView);

            return rootView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();

        }
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the FragmentManager, so getItem runs only
     * for positions that have no fragment yet.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public ArrayList<GalleryItem> items = new ArrayList<GalleryItem>();

        public SectionsPagerAdapter(FragmentManager fm, ArrayList<GalleryItem> data) {
            super(fm);
            // Stores the caller's list itself, so getCount and the titles reflect that exact list.
            this.items = data;
        }

        @Override
        public Fragment getItem(int position) {
            return ImageFragment.newInstance(position, items.get(position).getTitle(), items.get(position).getImageUrl());
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return items.get(position).getTitle();
        }
    }
}
