/*
 * Shows the store categories from a string-array resource as a plain list. A tap on a row does two
 * things. It saves that category name in the default shared preferences under "category", and it
 * opens StoreActivity with the same name as the "category" extra. newInstance puts the section
 * number into the arguments bundle under "section".
 */
package com.jaltenex.raintree;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

public class CategoryFragment extends Fragment {
    public interface FragmentInteractionListener {
    }

    /**
     * Values passed through setArguments are kept when the framework re-creates the fragment,
     * which does not happen to constructor parameters.
     */
    public static CategoryFragment newInstance(int section) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putInt("section", section);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        // Final so the click listener can index it; row position matches array index because the
        // adapter shows this array in order.
        final String[] categories = getResources().getStringArray(R.array.store_categories);
        ListView list = (ListView) view.findViewById(R.id.category_list);
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, categories));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the click does not wait on storage.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                        .putString("category", categories[position]).apply();
                Intent intent = new Intent(getActivity(), StoreActivity.class);
                intent.putExtra("category", categories[position]);
                startActivity(intent);
            }
        });
        return view;
    }
}
