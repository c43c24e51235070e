/*
 * Subclasses call setContentView as usual. Their layout is inflated into the content frame of a
 * drawer shell, and the drawer list is wired up. A subclass overrides getSelectedItem to highlight
 * its own entry, and can use findToolbar to get the shell's toolbar.
 */
package com.jaltenex.raintree;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

/** Puts each screen's layout beside a drawer leading to Home, Settings and Search. */
public class NavDrawerActivity extends AppCompatActivity {
    /**
     * Indexed by the tapped row position, so it must stay in the same order and length as the
     * "Home", "Settings", "Search" labels below.
     */
    private static final Class<?>[] SCREENS = {HomeActivity.class, SettingsActivity.class, SearchActivity.class};

    protected int getSelectedItem() {
        // -1 means no entry is highlighted; subclasses return 0, 1 or 2 to match SCREENS.
        return -1;
    }

    protected Toolbar findToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Sets the shell layout first; the subclass layout is then inflated into content_frame
        // with attachToRoot true, so it becomes a child of that frame.
        super.setContentView(R.layout.activity_nav_drawer);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.content_frame), true);
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        final ListView navList = (ListView) findViewById(R.id.nav_list);
        navList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1,
                new String[]{"Home", "Settings", "Search"}));
        navList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        navList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawer.closeDrawers();
                // Starts the chosen screen without finishing this one, so Back returns here.
                startActivity(new Intent(NavDrawerActivity.this, SCREENS[position]));
            }
        });
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Single-choice mode leaves whatever row was last tapped checked. Re-checking this
                // screen's row on every open puts the highlight back where it belongs.
                if (getSelectedItem() >= 0) {
                    navList.setItemChecked(getSelectedItem(), true);
                }
            }
        });
    }
}
