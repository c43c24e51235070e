/*
 * Lists the integers 0 to 24 through a ThrobberAdapter and keeps the same adapter across a
 * configuration change. It returns the adapter from onRetainNonConfigurationInstance and picks it
 * up again in onCreate.
 */
package com.jaltenex.raintree;

import android.app.ListActivity;
import android.os.Bundle;

import java.util.ArrayList;

public class EndlessAdapterDemo extends ListActivity {
    public Object onRetainNonConfigurationInstance() {
        return(getListAdapter());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        ThrobberAdapter adapter=
                (ThrobberAdapter)getLastNonConfigurationInstance();

        if (adapter==null) {
            ArrayList<Integer> list=new ArrayList<Integer>();

            for (int i=0;i<25;i++) {
                list.add(i);
            }

            adapter=new ThrobberAdapter(this, list);
        }
        else {
            // A retained adapter keeps its list, so it is only restarted through startThrobber
            // instead of being rebuilt.
            adapter.startThrobber();
        }

        setListAdapter(adapter);
    }
}
