/*
 * Runs a coupon search screen: clicking the search button reads distance, mode and location mode
 * from default shared preferences, gets coordinates from GPS or from saved ZIP values, and builds
 * a search URL and a capture URL. It then starts two background tasks. CaptureDataTask sends the
 * capture request and ignores the reply. SearchResultsTask fetches the JSON results, fills the
 * coupon list, binds it to the ListView and opens a detail screen chosen by each item's type. The
 * two static URLs are the state shared between the click handler and the tasks, so they must be
 * assigned before either task is executed.
 */
package com.jaltenex.raintree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.jaltenex.raintree.adapter.CouponAdapter;
import com.jaltenex.raintree.model.CouponItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends NavDrawerActivity {
	// Declare Variables
	Button searchButton;
	EditText searchInput;
	/**
	 * Written by the click handler on the UI thread and read by SearchResultsTask on its
	 * background thread; empty until the first click.
	 */
	private static String searchUrl = "";
	private static String captureUrl = "";
	CouponAdapter adapter;
	/**
	 * Backs the adapter and is indexed by list position in the item click handler, so positions
	 * must match the order items were added.
	 */
	ArrayList<CouponItem> coupons = new ArrayList<>();
	JSONArray couponsJson = null;
	/**
	 * Stay 0 unless the GPS branch gets a fix; the ZIP branch never writes them.
	 */
	double latitude = 0;
	double longitude = 0;

	@Override
	protected int getSelectedItem() {
		// Fixed value returned to NavDrawerActivity's hook for this screen.
		return 2;
	}

	// Encodes a value for use as a URL query parameter
	private static String encodeParam(String value) {
		try {
			// Form encoding turns spaces into "+", so "pizza hut" becomes "pizza+hut". UTF-8 is a
			// charset every Java platform must support, so the fallback below is not expected to
			// run.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value.replace(" ", "%20");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		this.searchInput = (EditText) findViewById(R.id.editText);
		this.searchButton = (Button) findViewById(R.id.btnsearch);

		this.searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String city = "";
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(SearchActivity.this.getBaseContext());
				String distance = sharedPref.getString("mile", "");
				// Empty preferences fall back to a 3 distance and "closest" mode.
				if ("".equals(distance)) {
					distance = "3";
				}
				String mode = sharedPref.getString("mode", "");
				if ("".equals(mode)) {
					mode = "closest";
				}

				Geocoder geocoder = new Geocoder(SearchActivity.this.getBaseContext(), Locale.getDefault());
				try {
					// GPS is used when location_mode is "GPS" or the key is absent, so a fresh
					// install with no saved choice takes this branch.
					if (sharedPref.getString("location_mode", "").equals("GPS") || !sharedPref.contains("location_mode")) {
						GpsTracker gpsTracker = new GpsTracker(SearchActivity.this.getBaseContext());
						if (gpsTracker.canGetLocation())
							try {
								SearchActivity.this.latitude = gpsTracker.getLatitude();
								SearchActivity.this.longitude = gpsTracker.getLongitude();
								SearchActivity.searchUrl = "http://coupons.example/search_coupon.php?search=" + encodeParam(SearchActivity.this.searchInput.getText().toString()) + "&distance=" + distance + "&lat=" + String.valueOf(SearchActivity.this.latitude) + "&lng=" + String.valueOf(SearchActivity.this.longitude)+ "&mode=" + mode;
								// searchUrl is assigned before this lookup, so the search still
								// runs if the geocoder fails; an empty result list makes get(0)
								// throw, the exception is swallowed and city stays "".
								city = geocoder.getFromLocation(SearchActivity.this.latitude, SearchActivity.this.longitude, 1).get(0).getLocality();
							} catch (Exception e) {
							}
						else {
							try {
								// With no location available, the settings alert is shown and the
								// handler returns, so no URL is built and neither task starts.
								gpsTracker.showSettingsAlert();
							} catch (Exception e) {
							}
							return;
						}
					}
					else {
						// The stored ZIP strings go into the URL unchanged; if either is empty,
						// Double.valueOf throws and the outer catch skips only the city lookup,
						// because searchUrl was already assigned.
						String zipLat = sharedPref.getString("ZIP_lat", "");
						String zipLng = sharedPref.getString("ZIP_lng", "");
						SearchActivity.searchUrl = "http://coupons.example/search_coupon.php?search=" + encodeParam(SearchActivity.this.searchInput.getText().toString()) + "&distance=" + distance + "&lat=" + zipLat + "&lng=" + zipLng + "&mode=" + mode;
						city = geocoder.getFromLocation(Double.valueOf(zipLat), Double.valueOf(zipLng), 1).get(0).getLocality();
					}
				}
				catch (Exception e){
			  }
				String device_id = Settings.Secure.getString(SearchActivity.this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
				// Only spaces are escaped in device_id; city stays "" when the location lookup failed.
				SearchActivity.captureUrl = "http://coupons.example/capturedata_script.php?device_id=" + device_id.replace(" ", "%20") + "&action_performed=click" + "&name=" + encodeParam(SearchActivity.this.searchInput.getText().toString()) + "&activity_category=" + "Search" + "&location=" + Uri.encode(city);
				// Both tasks read the static URLs, which is why they are started only after the
				// assignments above.
				new CaptureDataTask().execute();
				Log.wtf("alex", SearchActivity.searchUrl);
				new SearchResultsTask().execute();
			}
		});
		((AnalyticsApplication) getApplication()).getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_store, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logs an app activation each time this screen resumes.
		AppEventsLogger.activateApp(this);
	}

	private class CaptureDataTask extends AsyncTask<String, String, String> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(String... arg0) {

			// The reply is discarded; any failure is only logged, and the "Done" result is not
			// used.
			JsonFetcher jParser = new JsonFetcher();
			try {
				jParser.fetchJson(captureUrl);
			} catch (Exception e) {
				Log.wtf("alexer", e.toString());
			}
			return "Done";

		}
	}

	// Fetch the search results and show them in the list
	private class SearchResultsTask extends AsyncTask<String, String, JSONObject> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected JSONObject doInBackground(String... arg0) {

			// Whatever fetchJson returns goes straight to onPostExecute, including a null, which
			// the catch there turns into the not-found dialog.
			return new JsonFetcher().fetchJson(searchUrl);

		}


		protected void onPostExecute(JSONObject json) {
			try {
				// Clear listview before a new search
				if (adapter != null)
					adapter.clear();

				// No response, or one without a "coupon" array, throws and shows the same "not
				// found" dialog as an empty result.
				couponsJson = json.getJSONArray("coupon");

				// For an empty array the dialog is shown and the loop below runs zero times;
				// pressing OK clears the search box.
				if (couponsJson.length() == 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
						builder.setTitle("Info");
						builder.setMessage("No Promotions, Deals and coupons found");
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							searchInput.setText("");
						}

					});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}


				// looping through all coupons
				for (int i = 0; i < couponsJson.length(); i++) {
					JSONObject c = couponsJson.getJSONObject(i);

					// Every key is read with getString, so one missing key throws JSONException,
					// ends the loop and shows the not-found dialog instead of a partial list.
					String CouponId = c.getString("CouponId");
					String CouponName = c.getString("CouponName");
					String CouponOrgPrc = c.getString("CouponOrgPrc");
					String CouponDisPrc = c.getString("CouponDisPrc");
					String CouponType = c.getString("CouponType");
					String CouponImg = c.getString("CouponImg");
					String StoreId = c.getString("StoreId");
					String StoreName = c.getString("StoreName");
					String StorePhone = c.getString("StorePhone");
					String CouponDesc = c.getString("CouponDesc");
					String type = c.getString("Type");

					// Store each result in an ArrayList
					coupons.add(new CouponItem(CouponId, CouponName, CouponOrgPrc, CouponDisPrc,
							CouponType, CouponImg, type, StoreId, StoreName, StorePhone, CouponDesc));

					// A new adapter over the same list is built on each pass; only the one from
					// the last pass is bound below.
					adapter = new CouponAdapter(SearchActivity.this, SearchActivity.this, R.layout.product_list_item, coupons);
				}

				// Locate the ListView
				ListView listView = (ListView) findViewById(R.id.store_listview);

				// Binds the Adapter to the ListView
				listView.setAdapter(adapter);

				// Capture ListView item click
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

						Intent in = null;
						// The item's type picks the detail screen: "coupon", "deal" or
						// "promotion"; any other value leaves the intent null and the click is
						// ignored.
						if(coupons.get(position).getType().equals("coupon")){
							in = new Intent(getBaseContext(), CouponActivity.class);
						}
						else if(coupons.get(position).getType().equals("deal")){
							in = new Intent(getBaseContext(), DealActivity.class);
						}
						else if(coupons.get(position).getType().equals("promotion")){
							in = new Intent(getBaseContext(), PromotionActivity.class);
						}
						if (in == null) {
							return;
						}

						// The selected item's fields are passed as extras under these keys for the
						// opened screen to read.
						in.putExtra("storeId", coupons.get(position).getStoreId());
						in.putExtra("storeName", coupons.get(position).getStoreName());
						in.putExtra("StorePhone", coupons.get(position).getStorePhone());
						in.putExtra("ProductName", coupons.get(position).getProductName());
						in.putExtra("productDetail", coupons.get(position).getProductDetail());
						in.putExtra("ProductDiscPrice", coupons.get(position).getDiscountPrice());
						in.putExtra("ProductOrgPrice", coupons.get(position).getOriginalPrice());
						in.putExtra("ProductURL", coupons.get(position).getProductUrl());
						in.putExtra("Type", coupons.get(position).getType());
						startActivity(in);
					}
				});

			} catch (Exception e) {
				AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
				builder.setTitle("Info");
				builder.setMessage("No Promotions, Deals and coupons found");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						searchInput.setText("");
					}

				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				// The stack trace is printed after the dialog is shown, so the user sees the same
				// message whatever the failure was.
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onStart() {
		// Reports the activity start to Google Analytics before calling the superclass.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}
}
