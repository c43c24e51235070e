/*
 * Shows and stores the store-search settings (sort mode, search distance and location source) in
 * the default SharedPreferences. onCreate reads a GPS fix and sets up the location dialog, the
 * sort check boxes, the distance seek bar with its drawn scale and the reset text, then restores
 * saved values. onResume fills the location label either from the saved ZIP city or from a fresh
 * GPS fix. The handlers share the keys mode (closest/newest), mile (seek bar progress as a
 * string), location_mode (GPS or ZIP) and ZIP_lat, ZIP_lng, ZIP_city. The ZIP path sets the static
 * zipUrl before starting ZipLookupTask, which reads it on its worker thread.
 */
package com.jaltenex.raintree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsActivity extends NavDrawerActivity {

	EditText locationInput;
	TextView locationLabel;
	AlertDialog locationDialog;
	ImageView searchButton;
	CheckBox closestCheck;
	CheckBox newestCheck;
	SeekBar distanceBar;
	ImageView gpsButton;
	RelativeLayout locationLayout;
	TextView resetButton;
	/**
	 * Assigned only near the end of onCreate, yet every settings-writing listener uses it; this
	 * works because those listeners run only after onCreate has returned.
	 */
	SharedPreferences preferences = null;
	/**
	 * Static so that the URL built in the dialog's OK handler is the one
	 * ZipLookupTask.doInBackground fetches; it must be set before execute() is called.
	 */
	private static String zipUrl = "";
	JSONArray storesArray = null;
	/**
	 * Written by each GPS read in this class; the ZIP lookup keeps its coordinates in preferences
	 * instead of these fields.
	 */
	double latitude = 0;
	double longitude = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
	    initialize();
	    locationLabel = (TextView)findViewById(R.id.txtlocation1);

		AnalyticsApplication analyticsApp = (AnalyticsApplication)getApplication();
		analyticsApp.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
		
		// A fix taken here is only cached in the fields; without location access the tracker's
		// settings prompt is shown instead.
		GpsTracker gpsTracker = new GpsTracker(SettingsActivity.this);
		if(gpsTracker.canGetLocation()){
			
			this.latitude  = gpsTracker.getLatitude();
			this.longitude = gpsTracker.getLongitude();
		
		}
		else{
			gpsTracker.showSettingsAlert();
		}

		
		locationLayout = (RelativeLayout)findViewById(R.id.locationlayout);
		
		// Each tap on the location row builds a fresh dialog, so locationInput and gpsButton
		// always point at the views of the dialog currently shown.
		locationLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {

				AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
				LayoutInflater inflater = getLayoutInflater();
				View dialogView = inflater.inflate(R.layout.dialog_location, null);
				// Inflate and set the layout for the dialog
				// Pass null as the parent view because its going in the dialog layout
				locationInput = (EditText)dialogView.findViewById(R.id.location);
				gpsButton  = (ImageView)dialogView.findViewById(R.id.iv_gps);
				
				builder.setView(dialogView)
				// Add action buttons
				       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				           @Override
				           public void onClick(DialogInterface dialog, int id) {
				        	   
				        	   // An empty entry does nothing beyond the dialog closing on OK;
				        	   // otherwise the text is URL-encoded into the query so spaces or
				        	   // symbols in the ZIP cannot break the request.
				        	   if(locationInput.getText().length()>0){
				        		   zipUrl  = "http://www.shop-api.example/getlatlonbyzipcode.php?zip="+Uri.encode(locationInput.getText().toString()); 
					        	   
					        	   new ZipLookupTask().execute();

				        	   }
				        	   
				        	   
				           }
				       });
			
				locationDialog = builder.create();
				locationDialog.show();
				
				// The listener is attached after show(), on the view inflated into the live
				// dialog; location_mode is committed as GPS before the fix is read, so that choice
				// sticks even if geocoding fails.
				gpsButton.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						
						SharedPreferences.Editor editor = preferences.edit();
		    			editor.putString("location_mode","GPS");
		    			editor.commit();
						GpsTracker gpsTracker = new GpsTracker(SettingsActivity.this.getBaseContext());
						if(gpsTracker.canGetLocation()){
							
							latitude  = gpsTracker.getLatitude();
							longitude = gpsTracker.getLongitude();
							Geocoder geocoder = new Geocoder(SettingsActivity.this.getBaseContext(), Locale.getDefault());
							try {
								 
								// Reverse geocoding asks for a single address; an empty result
								// makes get(0) throw, which lands in the catch below, only logs
								// and leaves the label unchanged.
								List<Address> listAddresses = geocoder.getFromLocation(latitude, longitude,1);
								String city = listAddresses.get(0).getLocality();

								locationLabel.setText(city);
								AlertDialog.Builder builder  = new AlertDialog.Builder(SettingsActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
							    builder.setTitle("Success");
							    builder.setMessage("Your location has been changed to "+city);
							    
							    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			 						
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Confirming closes the whole settings screen, not just
										// the alert.
										finish();
									}
								});
							    
							 
							    AlertDialog alertDialog = builder.create();
							    alertDialog.show();
								
							} catch (Exception e) {
								
								Log.wtf("applog", e.toString());
							}
							
						}else{
							gpsTracker.showSettingsAlert();
						}
						
							// Reached after both branches, so the entry dialog is closed behind
							// the result alert or the settings alert.
							SettingsActivity.this.locationDialog.dismiss();
						
						
					}
			
				});
				
			}
			
		});
		
		
		
		
		searchButton = (ImageView)findViewById(R.id.header_btnsearch);
		
		searchButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				Intent intent  = new Intent(SettingsActivity.this.getBaseContext(), SearchActivity.class);
				SettingsActivity.this.startActivity(intent);
				
			}
			
		});
		
		closestCheck = (CheckBox)findViewById(R.id.closestcheck);
		// The two boxes act as a radio pair: clicking either forces it checked and clears the
		// other, so tapping the already checked box cannot uncheck it, and the choice is saved
		// under mode.
		closestCheck.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				closestCheck.setChecked(true);
				newestCheck.setChecked(false);
				
				SharedPreferences.Editor editor = preferences. edit();
				editor.putString("mode","closest");
				editor.commit();
				

				
			}
			
		});
		
		newestCheck = (CheckBox)findViewById(R.id.newestcheck);
		newestCheck.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				closestCheck.setChecked(false);
				newestCheck.setChecked(true);
				
				SharedPreferences.Editor editor = preferences.edit();

				editor.putString("mode","newest");
				editor.commit();
			}
			
		});
		
		
		// Restores the saved sort mode; when mode is missing or holds another value, both boxes
		// keep their layout state.
		SharedPreferences pref = PreferenceManager.
                getDefaultSharedPreferences(this);
		String mode  = pref.getString("mode", "");
		
		
		if(mode.equals("newest"))
		{
			closestCheck.setChecked(false);
			newestCheck.setChecked(true);
			
		}
		
		if(mode.equals("closest"))
		{
			closestCheck.setChecked(true);
			newestCheck.setChecked(false);
		}
		
		Display display = getWindowManager().getDefaultDisplay(); 
		Point size = new Point();
		display.getSize(size);
		// Worked example: a 1080 px wide screen gives width 1075 and value 215, the pixel step
		// between scale marks.
		int width  = size.x-5; 
		
	    int value  = width/5; 
		
		distanceBar = (SeekBar)findViewById(R.id.seekBar);
		// Five steps give progress values 0 to 5, which is the range stored under mile.
		distanceBar.setMax(5);
		
		
        // Draws the distance scale used as the seek bar's background
        Bitmap bitmap = Bitmap.createBitmap(width, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap); 
        Paint paint = new Paint(); 
        paint.setColor(Color.RED); 
        paint.setStyle(Paint.Style.STROKE); 
        paint.setStrokeWidth(1); 
        
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
        textPaint.setColor(Color.rgb(61, 61, 61)); 
        textPaint.setTextSize(22);

        
        // Each pass writes label i at the current x, advances x by value and draws a tick at the
        // new x. With value 215, label 0 sits at 0 with a tick at 215, and label 1 at 207 with a
        // tick at 430. The 8, 11 or 14 px left shift makes each label start a little before the
        // tick drawn on the previous pass.
        int x = 0; 
        
        for(int i = 0; i < value; ++i)
        { 
            if(i == 0){
                canvas.drawText(Integer.toString(i), x, 90, textPaint); 
                x+=(value);
                canvas.drawLine(x, 45, x, 10, paint);
                
            }
            else if(i > 9)
            {
                canvas.drawText(Integer.toString(i), x-14, 90, textPaint); 
                x+=(value);
                canvas.drawLine(x, 45, x, 10, paint);
            }else if(i == 5)
            {
                Log.wtf("seekbar", String.valueOf(value));
                canvas.drawText(Integer.toString(i), x-11, 90, textPaint); 
                x+=(value);
                canvas.drawLine(x-164, 45, x-164, 10, paint);
                
            }
            else
            {
                canvas.drawText(Integer.toString(i), x-8, 90, textPaint); 
                x+=(value);
                canvas.drawLine(x, 45, x, 10, paint);
            }
        } 
        
        // The drawn scale replaces the seek bar's progress drawable, so the bar shows the scale in
        // place of a filled track.
        BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
		distanceBar.setProgressDrawable(bd);
		
		// Set here, after the check-box listeners were attached but before any of them can fire.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing mile value falls back to 3, which matches the reset default below.
        String distance  = pref.getString("mile", "");
        if(distance.isEmpty())
        {
        	distance = "3";
        }
        distanceBar.setProgress(Integer.valueOf(distance));
        // The listener is attached after the restoring setProgress, so restoring the saved value
        // does not write it back.
        distanceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1,boolean arg2) {
				
					// Every change, including reset's setProgress(3) when that moves the bar, is
					// committed at once as a string, so mile holds 0 to 5.
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("mile", String.valueOf(arg0.getProgress()));
					editor.commit();
					
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				
			}
		});
        
        
    	resetButton=   (TextView)findViewById(R.id.txtreset);
        
        resetButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					
				
				// Reset refreshes the label from GPS and restores closest, distance 3 and GPS mode
				// in both the UI and preferences, then leaves via the success dialog. The ZIP_*
				// keys stay as they are, but location_mode GPS makes onResume ignore them.
				GpsTracker gpsTracker = new GpsTracker(SettingsActivity.this.getBaseContext());
				if(gpsTracker.canGetLocation()){
					
					latitude  = gpsTracker.getLatitude();
					longitude = gpsTracker.getLongitude();
					gpsTracker.showCity(locationLabel);
					
				}else{
					gpsTracker.showSettingsAlert();
				}
				
				
				closestCheck.setChecked(true);
				newestCheck.setChecked(false);
				
				
	        	distanceBar.setProgress(3);
				
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("mode","closest");
				editor.putString("mile","3");
	        	editor.putString("location_mode","GPS");

				editor.commit();
				
				AlertDialog.Builder builder  = new AlertDialog.Builder(SettingsActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
			    builder.setTitle("Success");
			    builder.setMessage("Default settings loaded successfully !");
			    
			    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	 						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			    
			 
			    AlertDialog alertDialog = builder.create();
			    alertDialog.show();
	        	
				
			}
		});
        
        
	  
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_settings, menu);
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
	protected void onStart() 
	{
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();   
		GpsTracker gpsTracker = new GpsTracker(SettingsActivity.this.getBaseContext());
		SharedPreferences preferences = PreferenceManager.
                getDefaultSharedPreferences(SettingsActivity.this.getBaseContext());
		
		Log.wtf("applog", preferences.getString("location_mode", ""));
		
		// ZIP_city is shown only when location_mode exists and is not GPS; a missing key or a GPS
		// value takes the live fix, whose city is requested through showCity with the label.
		if(!preferences.getString("location_mode", "").equals("GPS") && preferences.contains("location_mode"))
		{
			locationLabel.setText(preferences.getString("ZIP_city", ""));
		}else if(gpsTracker.canGetLocation()){
			
			latitude  = gpsTracker.getLatitude();
			longitude = gpsTracker.getLongitude();
			gpsTracker.showCity(locationLabel);
			
		}else{
			gpsTracker.showSettingsAlert();
		}
		
		AppEventsLogger.activateApp(this);
		
	}
	
	/**
	 * Fetches the ZIP lookup in the background and applies it on the UI thread; the URL comes from
	 * the static zipUrl, not from execute() arguments.
	 */
	private class ZipLookupTask extends AsyncTask<String, String, JSONObject> {
		
        @Override
        protected JSONObject doInBackground(String... args) {

            JSONObject json;
            JsonFetcher jParser = new JsonFetcher();
            
             // A fetch failure is logged and turned into a null result, which onPostExecute
             // handles through its catch.
             try{
            	 json = jParser.fetchJson(zipUrl);
             }catch(Exception e){
            	 json = null;
            	 Log.wtf("applogger", e.toString());
             }
            
             
            
             return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
        
	  		try {
	  			
	  			// A null result or a missing Stores array throws here and reaches the catch, which
	  			// shows the error alert; OK on that alert also closes the screen.
	  			storesArray  = json.getJSONArray("Stores");
	  			
	  			for(int i=0;i<storesArray.length();i++)
	  			{
	  				JSONObject storesObject  = storesArray.getJSONObject(i);
	  				
	  				String city   = storesObject.getString("city");
	  				String lat    = storesObject.getString("lat");
	  				String lon    = storesObject.getString("lng");
	  				String status = storesObject.getString("status");
	  				
	  				
	  				// Each entry switches location_mode to ZIP and saves its coordinates and city.
	  				// With several entries, each one overwrites the same keys and opens its own
	  				// dialog, so the last entry's values remain.
	  				SharedPreferences.Editor editor = preferences.edit();

	  				editor.putString("location_mode","ZIP");
	  				editor.putString("ZIP_lat",lat);
	  				editor.putString("ZIP_lng",lon);
	  				editor.putString("ZIP_city",city);
	  				
	  				locationLabel.setText(city);
	  				AlertDialog.Builder builder  = new AlertDialog.Builder(SettingsActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
				    builder.setTitle("Success");
				    builder.setMessage("Your location has been changed to "+city);
				    
				    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		 						
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
				    
				 
				    AlertDialog alertDialog = builder.create();
				    alertDialog.show();
					
					
	  				// The commit follows the dialog's show(); onResume reads these keys when the
	  				// screen comes back.
	  				editor.commit();
	  				
	  			}
	  			
	  			
	  	
	  		} catch (Exception e) {
			    
	  			AlertDialog.Builder builder  = new AlertDialog.Builder(SettingsActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
			    builder.setTitle("Error");
			    builder.setMessage("Please check your internet and GPS settings");
			    
			    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	 						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			    
			 
			    AlertDialog alertDialog = builder.create();
			    alertDialog.show();
			}
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
	}
	
	private void initialize()
	{
	}
	
	
}
