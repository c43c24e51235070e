/*
 * Collects a new user's name, email, mobile number and a date of birth split into day, month and
 * year fields, checks them when the button is pressed, and sends them as query parameters to a
 * sign-up script in the background. The click handler writes the request into the shared url
 * field, and RegisterTask reads that field off the main thread. Its result handler clears the form
 * and, on a successful registration, opens RT_Login. RangeInputFilter keeps the day and month
 * fields inside their numeric bounds while the user types.
 */
package com.jaltenex.raintree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RT_Register extends AppCompatActivity {

	EditText  nameField, emailField, mobileField, dobField, dobDayField, dobMonthField, dobYearField;
	Button registerButton;

	/**
	 * RegisterTask fetches whatever url holds when it runs. onCreate sets it to the register
	 * script, and each valid click replaces it with the sign-up script plus the encoded form
	 * values.
	 */
	private String url = "", baseUrl = "http://api.spa.example/";

	JSONArray resultArray =null;
	/**
	 * Only lowercase letters are allowed after the @, so the click handler lowercases the email
	 * before this pattern is tested.
	 */
	String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rt_register);
		url = baseUrl + "register_script.php";
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Views are looked up again and the listener is attached again on every resume, so these
		// fields always point at the current layout.
		nameField = (EditText) findViewById(R.id.nameET);
		emailField = (EditText) findViewById(R.id.emailET);
		mobileField = (EditText) findViewById(R.id.mobileET );
		dobField = (EditText) findViewById(R.id.DOBET );


		dobDayField = (EditText) findViewById(R.id.DOBET1 );
		dobMonthField = (EditText) findViewById(R.id.DOBET2 );
		dobYearField = (EditText) findViewById(R.id.DOBET3 );

		// The year field gets no filter, so any digits typed there pass through unchecked.
		dobDayField.setFilters(new InputFilter[]{new RangeInputFilter(1d, 31d)});
		dobMonthField.setFilters(new InputFilter[]{new RangeInputFilter(1d, 12d)});


		registerButton = (Button) findViewById(R.id.button );
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first failing check sets the message: each later check also requires
				// doNext to still be true. The checks run in the order name, empty email, email
				// format, mobile, date of birth.
				Boolean doNext = true;
				String alertMsg = "";


				// The trimmed, lowercased email is written back into the field, so the format
				// check and the request both use the normalised text.
				emailField.setText(emailField.getText().toString().trim().toLowerCase());


				// Builds day-month-year from the three parts, for example 5, 3 and 1990 become
				// "5-3-1990". This runs before validation, so dobField is filled even when a part
				// is empty.
				dobField.setText(dobDayField.getText()+"-"+dobMonthField.getText()+"-"+dobYearField.getText());



				if (nameField.getText().length() == 0) {
					doNext = false;
					alertMsg = "Please Enter Name";

				}
				if (emailField.getText().length() == 0 && doNext == true) {
					doNext = false;
					alertMsg = "Please Enter Email";

				}

				if(emailField.getText().toString().matches(emailPattern) == false && doNext == true) {
					doNext = false;
					alertMsg = "Please Enter Valid Email";
				}

				if (mobileField.getText().length() == 0 && doNext == true) {
					doNext = false;
					alertMsg = "Please Enter Mobile Number";

				}
				if ((dobDayField.length() == 0 || dobMonthField.length() == 0 || dobYearField.length() == 0) && doNext == true) {
					doNext = false;
					alertMsg = "Please Enter Date of Birth";

				}

				if (doNext == true) {
					// Each value is passed through Uri.encode, so spaces or ampersands in a name
					// cannot split the query string.
					url = baseUrl + "signup_script.php?email="+Uri.encode(emailField.getText().toString())+
							"&mobile="+Uri.encode(mobileField.getText().toString())+
							"&name="+Uri.encode(nameField.getText().toString())+
							"&dob="+Uri.encode(dobField.getText().toString());
					new RegisterTask().execute();

				} else {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(RT_Register.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
					alertDialog.setTitle("Failed");
					alertDialog.setMessage(alertMsg);


					// Setting OK Button
					alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {


						}
					});


					// Showing Alert Message
					alertDialog.create().show();

				}
			}
		});
	}


	@Override
	protected void onStart() {
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}


	private class RegisterTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

		}

		@Override
		protected JSONObject doInBackground(String... args) {
			return new JsonFetcher().fetchJson(url);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			try {
				// The reply must hold a "Result" array whose objects each carry a "Result" string.
				// If the array is missing, an exception is thrown and the catch shows the generic
				// toast.
				resultArray = json.getJSONArray("Result");

				for (int i = 0; i < resultArray.length(); i++) {
					JSONObject c = resultArray.getJSONObject(i);

					String result = c.getString("Result");

					// The match ignores case. Any value other than the two handled here leaves the
					// form as it is and gives no message.
					if(result.equalsIgnoreCase("ALREADY_REG")){
						emailField.setText("");
						mobileField.setText("");
						nameField.setText("");
						dobField.setText("");


						Toast.makeText(getBaseContext(), "This number is already registered, please log in.", Toast.LENGTH_LONG).show();
					}
					else if(result.equalsIgnoreCase("SUCCESS_REG")){

						emailField.setText("");
						mobileField.setText("");
						nameField.setText("");
						dobField.setText("");

						Toast.makeText(getBaseContext(), "Successfully Registered !", Toast.LENGTH_LONG).show();


						// The sign-up screen stays on the back stack under RT_Login.
						Intent intent = new Intent(RT_Register.this,RT_Login.class);

						startActivity(intent);
					}



				}
			} catch (Exception e) {
				// Any parse failure, including a null reply, ends up here with a generic toast.
				e.printStackTrace();
				Toast.makeText(getBaseContext(), "Something Went Wrong.", Toast.LENGTH_LONG).show();
			}


		}
	}

	/**
	 * Used as an InputFilter: returning null keeps the user's edit, and returning "" replaces the
	 * inserted text with nothing, so the edit is dropped.
	 */
	public class RangeInputFilter implements InputFilter
	{
		private double minValue;
		private double maxValue;

		public RangeInputFilter(double minValue, double maxValue)
		{
			this.minValue = minValue;
			this.maxValue = maxValue;
		}

		private boolean inRange(double minValue, double maxValue, double input)
		{
			// The bounds may be given in either order. Both ends are inclusive, so with 1 and 31,
			// the values 1 and 31 are both accepted.
			if (maxValue > minValue)
				return input >= minValue && input <= maxValue;
			else
				return input >= maxValue && input <= minValue;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
								   int dstart, int dend)
		{
			try
			{
				// Current text with the replaced range removed, then the new input inserted at dstart
				String newValueString = dest.toString().substring(0, dstart) + dest.toString().substring(dend, dest.toString().length());
				// Example: the field holds "3" and the user types "4" at the end. newValueString
				// is "3", the parsed value is 34, and in the 1 to 31 range the edit is rejected.
				// Typing "1" instead gives 31, which is accepted.
				double newVal = Double.parseDouble(newValueString.substring(0, dstart) + source.toString() + newValueString.substring(dstart, newValueString.length()));
				if (inRange(minValue, maxValue, newVal))
					return null;
			} catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
			// Reached both for an out-of-range value and when the resulting text does not parse as
			// a number, such as a lone "-" or an empty field.
			return "";
		}
	}


}
