/*
 * Registers a new account from an email and a password entered twice. onResume binds the fields,
 * prefills email and password from the launching intent's extras and attaches the sign-up handler.
 * The handler builds signUpUrl and starts SignUpTask, which fetches it off the UI thread and turns
 * the returned Result array into a toast.
 */
package com.jaltenex.raintree;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity {

	EditText passwordInput;
	EditText emailInput;
	EditText confirmPasswordInput;
	Button   signUpButton;
	String   signUpUrl;
	JSONArray resultArray =  null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		
		
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_sign_up, menu);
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
	
	/**
	 * Views and the click listener are bound here rather than in onCreate, so on every resume they
	 * are bound again and any passed extras overwrite what the user typed.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		emailInput = (EditText)findViewById(R.id.signup_email_edittext);
		passwordInput = (EditText)findViewById(R.id.signup_password_edittext);
		confirmPasswordInput = (EditText)findViewById(R.id.signup_password_edittext1);
		
		signUpButton  = (Button)findViewById(R.id.signup);
		
		Intent intent = getIntent();
		if(intent!=null)
		{
			
			String extraEmail = intent.getStringExtra("email");
			String extraPassword = intent.getStringExtra("password");
			
			if(extraEmail!=null)
			{
				emailInput.setText(extraEmail);
			}
			
			if(extraPassword!=null)
			{
				passwordInput.setText(extraPassword);
			}
			
		}
		
		signUpButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
					
				// Sends only when both fields are non-empty and the passwords match; the name
				// parameter reuses the email. With an empty field and matching passwords, nothing
				// happens and no message is shown.
				if(emailInput.getText().length()>0 && passwordInput.getText().length()>0 && passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString()))
				{
					
					String encodedPassword = Uri.encode(passwordInput.getText().toString());
					signUpUrl  = "http://shop-api.example/signup_script.php?email="+Uri.encode(emailInput.getText().toString())+"&password="+encodedPassword+"&name="+Uri.encode(emailInput.getText().toString());
					// The password is masked before the request URL is logged
					Log.wtf("applog",signUpUrl.replace("&password="+encodedPassword, "&password=***"));
	            	new SignUpTask().execute();
	            
				}
				else if(!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString()))
				{
					Toast message = Toast.makeText(getBaseContext(), "Please enter same password in both password fields.", Toast.LENGTH_LONG);
					message.show();
				}
				
				
			}
			
		});
		
	}
	
	private class SignUpTask extends AsyncTask<String, String, JSONObject> {
		
        @Override
        protected JSONObject doInBackground(String... args) {

             // Reads the field set just before execute(); the execute() arguments play no part.
             return new JsonFetcher().fetchJson(signUpUrl);

        }

        @Override
        protected void onPostExecute(JSONObject json) {
           
        	
        	try {
        		
        		// A null result or a missing Result array throws here and ends in the generic
        		// error toast.
        		resultArray  = json.getJSONArray("Result");
	  			
	  			for(int i=0;i<resultArray.length();i++)
	  			{
	  				JSONObject result = resultArray.getJSONObject(i);
	  				
	  				String resultText   = result.getString("Result");
	  				
	  				Toast message;
	  				// Status values are matched case-insensitively; both known values clear all
	  				// three fields, and any other value is passed over without a message.
	  				if(resultText.equalsIgnoreCase("ALREADY_REG"))
	  				{
	  					emailInput.setText("");
	  					passwordInput.setText("");
	  					confirmPasswordInput.setText("");
	  					message = Toast.makeText(getBaseContext(), "Already Registered !", Toast.LENGTH_LONG);
                        message.show();
	  				}else if(resultText.equalsIgnoreCase("SUCCESS_REG"))
	  				{
	  					emailInput.setText("");
	  					passwordInput.setText("");
	  					confirmPasswordInput.setText("");
	  					message = Toast.makeText(getBaseContext(), "Successfully Registered !", Toast.LENGTH_LONG);
                        message.show();
	  				}
	  				
	  			}
        		
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getBaseContext(), "Something Went Wrong.", Toast.LENGTH_LONG).show();
			}
        	
        	
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
}
}
