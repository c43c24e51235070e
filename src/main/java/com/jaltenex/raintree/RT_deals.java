/*
 * Shows deal images fetched from a deals script each time the activity resumes. DealsLoadTask
 * fetches JSON in the background and collects each deal's name and absolute image URL into two
 * parallel lists. It turns those into GalleryItem objects and binds them to a one-column
 * RecyclerView; tapping an item opens DetailActivity at that position. Pulling to refresh restarts
 * the activity, which loads again through onResume.
 */
package com.jaltenex.raintree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.jaltenex.raintree.adapter.GalleryAdapter;
import com.jaltenex.raintree.model.GalleryItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RT_deals extends AppCompatActivity {

	 RecyclerView recyclerView;
	  GalleryAdapter adapter;
	 /**
	  * Rebuilt from scratch on each successful load and passed whole to DetailActivity on a tap.
	  */
	 ArrayList<GalleryItem> items = new ArrayList<> ();
	 private ProgressBar progressBar;

	private String dealsUrl = "";
	private String baseUrl = "http://api.spa.example/";

	SwipeRefreshLayout swipeRefresh;
	JSONArray dealsArray =null;


	/**
	 * Parallel scratch lists: index i of each describes the same deal. They are filled while
	 * parsing and emptied once items is built.
	 */
	public ArrayList<String> imageUrls = new ArrayList<>();
	public ArrayList<String> imageNames = new ArrayList<>();



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rt_deals);

		progressBar = (ProgressBar)findViewById(R.id.progressBar);

		dealsUrl = baseUrl + "deals_script.php";

		swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.swipe_container);



		
		// Moves the refresh spinner down to 200 pixels from the top, where it ends when pulled.
		swipeRefresh.setProgressViewOffset(false, 0, 200);

		
		// Setup refresh listener which reloads the data by restarting the activity
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {  
	        @Override  
	        public void onRefresh() {  
	            // Relaunches with the same intent, so any extras the screen was started with are
	            // kept.
	            Intent intent = getIntent();
	    		finish();
	    		startActivity(intent);


	            
	            
	        } 
	      });  
		

	}

	@Override
	protected void onResume() {
		// Runs on every resume, so coming back from DetailActivity fetches and rebinds the list
		// again.
		new DealsLoadTask().execute();
		super.onResume();
	}


	@Override
	protected void onStart() {
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}




	private class DealsLoadTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {

			progressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();


		}

		@Override
		protected JSONObject doInBackground(String... args) {

			JsonFetcher jParser = new JsonFetcher();
            JSONObject json = null;
            // Any fetch failure is logged and turns into a null result, which onPostExecute then
            // handles in its catch.
            try {
                json = jParser.fetchJson(dealsUrl);
            } catch (Exception e) {
                Log.wtf("RT_deals_err", e.toString());
            }

            return json;


		}



		@Override
		protected void onPostExecute(JSONObject json) {

			try{
				// A null reply or a reply without a "Deals" array throws here, and the error
				// dialog is shown instead.
				dealsArray = json.getJSONArray("Deals");



				for (int i = 0; i < dealsArray.length(); i++) {
					JSONObject c = dealsArray.getJSONObject(i);


					// Storing each json item in variable
					c.getString("imageid");
					String name = c.getString("imagename");
					String url = c.getString("imageURL");
                    Log.wtf("RT_deals_url",url);

					// The reply gives a path relative to the server, so baseUrl is prefixed to
					// make a full address.
					imageUrls.add(baseUrl+url);
					imageNames.add(name);

				}


				// Cleared first so a repeated load replaces the list instead of appending to it.
				items.clear();
				for(int i=0;i<imageUrls.size();i++){
					GalleryItem item=new GalleryItem();
					item.setName(imageNames.get(i));
					item.setUrl(imageUrls.get(i));
					items.add(item);
				}

				// The scratch lists are emptied so the next load starts from zero and indexes stay
				// paired.
				imageUrls.clear();

				imageNames.clear();



				Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
				setSupportActionBar(toolbar);

				//find the recyclerview by ID that we defined earlier
				recyclerView = (RecyclerView) findViewById(R.id.list);

				//set layout manager on recyclerview
				recyclerView.setLayoutManager(new GridLayoutManager(getBaseContext(), 1));


				recyclerView.setHasFixedSize(false);


				//Create the adapter using the parameter as list we created inside this java file
				adapter=new GalleryAdapter(getBaseContext(),items);
				recyclerView.setAdapter(adapter);


				//Handling click event on recyclerview items
				recyclerView.addOnItemTouchListener(new ItemClickDetector(getBaseContext(), new ItemClickDetector.ItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						Intent intent=new Intent(RT_deals.this,DetailActivity.class);
						// The whole list goes along with the tapped position, so the detail screen
						// can page through every deal.
						intent.putParcelableArrayListExtra("data",items);
						intent.putExtra("pos",position);
						startActivity(intent);
					}
				}));




			}
			catch(Exception e){
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(RT_deals.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
				alertDialog.setTitle("Info");
				// The exception text is appended directly after "Something Went Wrong", with no
				// separator.
				alertDialog.setMessage("Something Went Wrong"+e.toString());


				// Setting OK Button
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {


						finish();


					}
				});


				// Showing Alert Message
				alertDialog.create().show();




			}

			// Runs after both the success path and the catch, so the progress bar is always hidden
			// once a load ends.
			progressBar.setVisibility(View.GONE);

		}




	}
}
