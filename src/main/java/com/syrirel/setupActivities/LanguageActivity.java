/*
 * Lets the user choose a display language and a phase-naming scheme, saves the choice, and
 * restarts the app. onCreate restores the radio buttons and the static SplashScreenActivity
 * selection indices from default shared preferences through updateUIFromPreferences. Language
 * buttons only mark themselves checked, while phase buttons write Macros.Selected_phase_info and
 * Phase_Selection straight away. Confirming OK runs languageChange, savePreferences and
 * storePrevDeviceInfoinFile in that order. It then closes the Bluetooth socket, resets the shared
 * Macros flags and relaunches the app's launch activity when both selections are set.
 */
package com.syrirel.setupActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.Macros;
import com.syrirel.jni.l2cap.NativeL2Cap;
import com.syrirel.live_dataActivities.MainActivity;
import com.syrirel.live_dataActivities.R;
import com.syrirel.live_dataActivities.SplashScreenActivity;
import com.syrirel.view_logic.TopExceptionHandler;

import java.io.OutputStreamWriter;
import java.util.Locale;

public class LanguageActivity extends	Activity implements RadioGroup.OnCheckedChangeListener,FPVConstants{

	/**
	 * Static fields for the ten radio buttons; onCreate, savePreferences and
	 * updateUIFromPreferences each look them up again from the current layout, so they refer to
	 * this activity's views before being read.
	 */
	private static RadioButton abcRadioButton,l1l2l3RadioButton,englishUSRadioButton ,englishRadioButton , deutschRadioButton,
	francaisRadioButton,espanolRadioButton,chineseRadioButton,italianoRadioButton, pyccknnRadioButton;
	/**
	 * Native wrapper whose closesoc is called when a connected device must be dropped before a
	 * restart or on destroy.
	 */
	private NativeL2Cap bt=new NativeL2Cap();
	private String TAG="LanguageActivity";
	/**
	 * Read in onDestroy to decide whether to close the socket; the code in this class only assigns
	 * it false.
	 */
	private boolean restartFlag=false;
	/**
	 * The activity itself, used for resources, preferences, file output and the package's launch
	 * intent.
	 */
	private Context languageContext=this;
	private SharedPreferences prefs;


	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.language);
		Log.v(TAG, "on create method called");
		// The default uncaught-exception handler applies to every thread of the process, not only
		// this activity.
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(languageContext));

		Spinner spinner = (Spinner) findViewById(R.id.spinner);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,R.layout.custom_spinner);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		EditText spinnerEditText = (EditText) findViewById(R.id.spinner_edit);
		// The field shows Macros.Spinnerestore only while a device is connected; the field and
		// spinner are then disabled, so they are display-only here.
		if(Macros.deviceconnected)
		{
			spinnerEditText.setText(Macros.Spinnerestore);
		}
		else
		{
			spinnerEditText.setText("");
		}
		spinnerEditText.setEnabled(false);
		spinnerEditText.setInputType(InputType.TYPE_NULL);
		spinner.setEnabled(false);

		// prefs must be assigned before updateUIFromPreferences, which reads every saved value
		// from it.
		prefs = PreferenceManager.getDefaultSharedPreferences(languageContext);
		updateUIFromPreferences();

		Button cancelButton = (Button)findViewById(R.id.Cancel_btn);
		cancelButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				restartFlag=false;

				// Language_Selection is set to 0 on a first run by the default branch of
				// updateUIFromPreferences, so Phase_Selection is usually what is still -1 there;
				// in that case Cancel just closes this screen.
				if((SplashScreenActivity.Language_Selection!=-1)&&(SplashScreenActivity.Phase_Selection!=-1))
				{
					Intent intent = new Intent(LanguageActivity.this, SetupActivity.class);
					// Request code 1; onActivityResult finishes this activity too when
					// SetupActivity returns result code 0.
					startActivityForResult(intent, 1);
				}
				else
				{
					finish();
				}

			}
		});


		englishUSRadioButton = (RadioButton)findViewById(R.id.EnglishUS_radio_button);
		englishRadioButton = (RadioButton)findViewById(R.id.English_radio_button);
		deutschRadioButton = (RadioButton)findViewById(R.id.Deutsch_radio_button);
		francaisRadioButton = (RadioButton)findViewById(R.id.Francais_radio_button);
		espanolRadioButton = (RadioButton)findViewById(R.id.Espanol_radio_button);
		chineseRadioButton = (RadioButton)findViewById(R.id.Chinese_radio_button);
		italianoRadioButton = (RadioButton)findViewById(R.id.Italiano_radio_button);
		pyccknnRadioButton = (RadioButton)findViewById(R.id.Pyccknn_radio_button);

		abcRadioButton = (RadioButton)findViewById(R.id.phase_radio_button1);
		l1l2l3RadioButton = (RadioButton)findViewById(R.id.phase_radio_button2);

		// Language buttons share radioListener and phase buttons share radioListener2; no locale
		// is applied until OK is confirmed.
		englishUSRadioButton.setOnClickListener(radioListener);
		englishRadioButton.setOnClickListener(radioListener);
		deutschRadioButton.setOnClickListener(radioListener);
		francaisRadioButton.setOnClickListener(radioListener);
		espanolRadioButton.setOnClickListener(radioListener);
		chineseRadioButton.setOnClickListener(radioListener);
		italianoRadioButton.setOnClickListener(radioListener);
		pyccknnRadioButton.setOnClickListener(radioListener);

		abcRadioButton.setOnClickListener(radioListener2);
		l1l2l3RadioButton.setOnClickListener(radioListener2);

		Button okButton =(Button)findViewById(R.id.Ok_btn);
		okButton.setOnClickListener(new View.OnClickListener() 
		{
		@Override
		public void onClick(View v) 
		{
		AlertDialog.Builder alertbox = new AlertDialog.Builder(LanguageActivity.this);
		alertbox.setIcon(R.drawable.harald);
		alertbox.setTitle("PowerView");
		alertbox.setMessage(LanguageActivity.this.getString(R.string.Are_you_sure_to_restart_Power_View));

		alertbox.setPositiveButton(LanguageActivity.this.getString(R.string.Yes), new DialogInterface.OnClickListener() 
			{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
		
				// languageChange must run first because it sets Language_Selection, which
				// savePreferences writes. The device file must be written while
				// Macros.deviceconnected is still true, since it is cleared below.
				languageChange();
				savePreferences();
				storePrevDeviceInfoinFile();

				Macros.Spinnerestore = "";
				// The socket is closed only when a device is connected, then the shared flags are
				// reset so the restarted app starts without a connection.
				if(Macros.deviceconnected)
				{
				bt.closesoc();
				}
				Macros.deviceconnected =false;
				Macros.Application_start =true;
				Macros.clocktimezone = true;
				// If either selection is still -1, the dialog simply closes: the locale has
				// already been applied and the preferences saved, but no restart happens.
				if((SplashScreenActivity.Language_Selection!=-1)&&(SplashScreenActivity.Phase_Selection!=-1))
				{
					
					Intent i = languageContext.getPackageManager().getLaunchIntentForPackage( languageContext.getPackageName() );
					// CLEAR_TOP with NEW_TASK clears activities above the launch activity so the
					// app comes back at its start screen in the new language.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					finish();
				}
				}
			});
			
			alertbox.setNegativeButton(LanguageActivity.this.getString(R.string.No), new DialogInterface.OnClickListener() 
			{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
			restartFlag= false;
			}
			});
			
				AlertDialog alertDialog = alertbox.create();
				alertDialog.show();
				// Fixed 500 by 300 pixel dialog; the size is applied after show so it overrides
				// the default window layout.
				int width = 500; int height = 300; 
				alertDialog.getWindow().setLayout(width,height);
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{

	}
	/**
	 * Only checks the clicked language button; the choice becomes effective in languageChange when
	 * OK is confirmed.
	 */
	private View.OnClickListener radioListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// Keep the clicked language button checked
			RadioButton rb = (RadioButton) v;

			switch(rb.getId())
			{
			case R.id.EnglishUS_radio_button:
				englishUSRadioButton.setChecked(true);
				break;
			case R.id.English_radio_button:
				englishRadioButton.setChecked(true);
				break;
			case R.id.Deutsch_radio_button:
				deutschRadioButton.setChecked(true);
				break;
			case R.id.Francais_radio_button:
				francaisRadioButton.setChecked(true);
				break;
			case R.id.Espanol_radio_button:
				espanolRadioButton.setChecked(true);
				break;
			case R.id.Chinese_radio_button:
				chineseRadioButton.setChecked(true);
				break;
			case R.id.Italiano_radio_button:
				italianoRadioButton.setChecked(true);
				break;
			case R.id.Pyccknn_radio_button:
				pyccknnRadioButton.setChecked(true);
				break;
			}
		}
	};
	
	/**
	 * Applies the phase choice at once, before OK. phase_radio_button1 gives Selected_phase_info
	 * false and Phase_Selection 0; any other id, here only phase_radio_button2, gives true and 1.
	 */
	private View.OnClickListener radioListener2 = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// Store the phase naming chosen by the clicked button
			RadioButton rb = (RadioButton) v;

			switch(rb.getId())
			{
			case R.id.phase_radio_button1:
				Macros.Selected_phase_info = false;
				SplashScreenActivity.Phase_Selection = 0;
				break;
			default:
				Macros.Selected_phase_info = true;
				SplashScreenActivity.Phase_Selection = 1;
				break;
			}
		}
	};
	/**
	 * Tests the buttons in a fixed order and applies the first one checked. It sets the JVM
	 * default locale, updates the resource configuration so later getString calls use the new
	 * language, and records an index from 0 to 7. Example: with the Deutsch button checked, it
	 * applies Locale "de" and Language_Selection becomes 2. If no button is checked, nothing
	 * changes.
	 */
	private void languageChange()
	{
		if (englishUSRadioButton.isChecked()) 
		{
			Locale locale = Locale.US; 
			Locale.setDefault(locale); 
			Configuration config = new Configuration();
			config.locale = locale;
			languageContext.getResources().updateConfiguration(config,languageContext.getResources().getDisplayMetrics());
			SplashScreenActivity.Language_Selection = 0;
			Log.v("TAG","English US Language Selected");

		}
		else if (englishRadioButton.isChecked()) 
		{
			Locale locale = new Locale("values"); 
			Locale.setDefault(locale); 
			Configuration config = new Configuration();
			config.locale = locale;
			languageContext.getResources().updateConfiguration(config,languageContext.getResources().getDisplayMetrics());
			SplashScreenActivity.Language_Selection = 1;
			Log.v("TAG","Englisgh Language Selected");

		} 

		else if (deutschRadioButton.isChecked()) 
		{
			Locale locale = new Locale("de"); 
			Locale.setDefault(locale); 
			Configuration config = new Configuration();
			config.locale = locale;
			languageContext.getResources().updateConfiguration(config,languageContext.getResources().getDisplayMetrics());
			SplashScreenActivity.Language_Selection = 2;
			Log.v("TAG","Deutsch Language Selected");
		} 

		else if (francaisRadioButton.isChecked()) 
		{
			Locale locale = new Locale("fr"); 
			Locale.setDefault(locale); 
			Configuration config = new Configuration();
			config.locale = locale;
			languageContext.getResources().updateConfiguration(config,languageContext.getResources().getDisplayMetrics());
			SplashScreenActivity.Language_Selection = 3;
			Log.v("TAG","Francais Language Selected");
		} 
		else if (espanolRadioButton.isChecked()) 
		{
			Locale locale = new Locale("es"); 
			Locale.setDefault(locale); 
			Configuration config = new Configuration();
			config.locale = locale;
			languageContext.getResources().updateConfiguration(config, languageContext.getResources().getDisplayMetrics());
			SplashScreenActivity.Language_Selection = 4;
			Log.v("TAG","Espanol Language Selected");
		} 
		else if (chineseRadioButton.isChecked()) 
		{
			Locale locale = new Locale("ja"); 
			Locale.setDefault(locale); 
			Configuration config = new Configuration();
			config.locale = locale;
			languageContext.getResources().updateConfiguration(config, languageContext.getResources().getDisplayMetrics());
			SplashScreenActivity.Language_Selection = 5;
			Log.v("TAG","Chinese Language Selected");
		} 
		else if (italianoRadioButton.isChecked()) 
		{
			Locale locale = new Locale("it"); 
			Locale.setDefault(locale); 
			Configuration config = new Configuration();
			config.locale = locale;
			languageContext.getResources().updateConfiguration(config,languageContext.getResources().getDisplayMetrics());
			SplashScreenActivity.Language_Selection = 6;
			Log.v("TAG","Italiano Language Selected");
		} 
		else if (pyccknnRadioButton.isChecked()) 
		{
			Locale locale = new Locale("ru"); 
			Locale.setDefault(locale); 
			Configuration config = new Configuration();
			config.locale = locale;
			languageContext.getResources().updateConfiguration(config,languageContext.getResources().getDisplayMetrics());
			SplashScreenActivity.Language_Selection = 7;
			Log.v("TAG","Pycckkn Language Selected");
		}
	}


	/**
	 * Stores one boolean per radio button plus the two static indices. commit writes
	 * synchronously, so the values are on disk before the app is relaunched.
	 */
	private void savePreferences()
	{
		englishUSRadioButton = (RadioButton)findViewById(R.id.EnglishUS_radio_button);
		englishRadioButton = (RadioButton)findViewById(R.id.English_radio_button);
		deutschRadioButton = (RadioButton)findViewById(R.id.Deutsch_radio_button);
		francaisRadioButton = (RadioButton)findViewById(R.id.Francais_radio_button);
		espanolRadioButton = (RadioButton)findViewById(R.id.Espanol_radio_button);
		chineseRadioButton = (RadioButton)findViewById(R.id.Chinese_radio_button);
		italianoRadioButton = (RadioButton)findViewById(R.id.Italiano_radio_button);
		pyccknnRadioButton = (RadioButton)findViewById(R.id.Pyccknn_radio_button);
		abcRadioButton = (RadioButton)findViewById(R.id.phase_radio_button1);
		l1l2l3RadioButton = (RadioButton)findViewById(R.id.phase_radio_button2);

		boolean engUSChecked = englishUSRadioButton.isChecked();
		boolean engChecked = englishRadioButton.isChecked();
		boolean deutChecked = deutschRadioButton.isChecked();
		boolean franChecked = francaisRadioButton.isChecked();
		boolean espanChecked = espanolRadioButton.isChecked();
		boolean chinChecked = chineseRadioButton.isChecked();
		boolean italChecked = italianoRadioButton.isChecked();
		boolean pyccChecked = pyccknnRadioButton.isChecked();

		boolean phase_ABCChecked = abcRadioButton.isChecked();
		boolean phase_L1L2L3Checked = l1l2l3RadioButton.isChecked();

		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean("PREF_ENGUS_RADIO", engUSChecked);
		editor.putBoolean("PREF_ENG_RADIO", engChecked);
		editor.putBoolean("PREF_DEUT_RADIO", deutChecked);
		editor.putBoolean("PREF_FRAN_RADIO", franChecked);
		editor.putBoolean("PREF_ESPAN_RADIO", espanChecked);
		editor.putBoolean("PREF_CHIN_RADIO", chinChecked);
		editor.putBoolean("PREF_ITAL_RADIO", italChecked);
		editor.putBoolean("PREF_PYCC_RADIO", pyccChecked);

		editor.putBoolean("PREF_ABC_RADIO", phase_ABCChecked);
		editor.putBoolean("PREF_L1L2L3_RADIO", phase_L1L2L3Checked);

		// Both indices come from the static fields, so languageChange and radioListener2 must have
		// updated them before this call.
		editor.putInt("Selected_Language", SplashScreenActivity.Language_Selection);
		editor.putInt("Selected_Phase", SplashScreenActivity.Phase_Selection);
		editor.commit();
	}

	/**
	 * Missing keys default to false for buttons and -1 for indices, so on a first run no button is
	 * checked and both indices start at -1.
	 */
	private void updateUIFromPreferences() 
	{
		englishUSRadioButton = (RadioButton)findViewById(R.id.EnglishUS_radio_button);
		englishRadioButton = (RadioButton)findViewById(R.id.English_radio_button);
		deutschRadioButton = (RadioButton)findViewById(R.id.Deutsch_radio_button);
		francaisRadioButton = (RadioButton)findViewById(R.id.Francais_radio_button);
		espanolRadioButton = (RadioButton)findViewById(R.id.Espanol_radio_button);
		chineseRadioButton = (RadioButton)findViewById(R.id.Chinese_radio_button);
		italianoRadioButton = (RadioButton)findViewById(R.id.Italiano_radio_button);
		pyccknnRadioButton = (RadioButton)findViewById(R.id.Pyccknn_radio_button);

		abcRadioButton = (RadioButton)findViewById(R.id.phase_radio_button1);
		l1l2l3RadioButton = (RadioButton) findViewById(R.id.phase_radio_button2);

		boolean engUSChecked = prefs.getBoolean("PREF_ENGUS_RADIO", false);
		boolean engChecked = prefs.getBoolean("PREF_ENG_RADIO", false);
		boolean deutChecked = prefs.getBoolean("PREF_DEUT_RADIO", false);
		boolean franChecked = prefs.getBoolean("PREF_FRAN_RADIO", false);
		boolean espanChecked = prefs.getBoolean("PREF_ESPAN_RADIO", false);
		boolean chinChecked = prefs.getBoolean("PREF_CHIN_RADIO", false);
		boolean italChecked = prefs.getBoolean("PREF_ITAL_RADIO", false);
		boolean pyccChecked = prefs.getBoolean("PREF_PYCC_RADIO", false);
		boolean phase_ABCChecked = prefs.getBoolean("PREF_ABC_RADIO", false);
		boolean phase_L1L2L3Checked = prefs.getBoolean("PREF_L1L2L3_RADIO", false);

		// Saved values range from -1 to 7, so narrowing the int to short keeps them unchanged.
		SplashScreenActivity.Language_Selection = (short) prefs.getInt("Selected_Language",-1);
		SplashScreenActivity.Phase_Selection = (short) prefs.getInt("Selected_Phase",-1);

		englishUSRadioButton.setChecked(engUSChecked);
		englishRadioButton.setChecked(engChecked);
		deutschRadioButton.setChecked(deutChecked);
		francaisRadioButton.setChecked(franChecked);
		espanolRadioButton.setChecked(espanChecked);
		chineseRadioButton.setChecked(chinChecked);
		italianoRadioButton.setChecked(italChecked);
		pyccknnRadioButton.setChecked(pyccChecked);

		// getCheckedRadioButtonId returns -1 when nothing in the group is checked. English US is
		// then checked and applied at once, which sets Language_Selection to 0 even before
		// anything is saved.
		RadioGroup languageGroup = (RadioGroup) findViewById(R.id.radiogroup1);
		// Default to English (US) when no language is selected
		if (languageGroup.getCheckedRadioButtonId() == -1) 
		{
			englishUSRadioButton.setChecked(true);
			languageChange();
		}
		// Phase buttons get no default; when neither preference is true, both stay unchecked and
		// Phase_Selection keeps whatever was loaded above.
		abcRadioButton.setChecked(phase_ABCChecked);
		l1l2l3RadioButton.setChecked(phase_L1L2L3Checked);
	}

	
	/**
	 * Public with a View parameter, so it matches the signature a layout's onClick attribute
	 * needs; it only closes the screen.
	 */
	public	void closeActivity(View v)
	{
		finish();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// The socket is closed on destroy only when restartFlag is set.
		if(restartFlag)
		{
			bt.closesoc();
		}
		finish();
	}
	@Override
	public void onBackPressed()
	{
		// Back reports RESULT_OK to the caller instead of the default cancelled result.
		setResult(RESULT_OK);
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Result code 0 is RESULT_CANCELED, which SetupActivity also returns when closed by Back
		// without setting a result. This activity then finishes as well, so the user does not land
		// back here.
		if (resultCode == 0) 
		{
			finish();
		}
	}

	/**
	 * Only acts while a device is connected. For each index below MainActivity.device_count it
	 * writes three CRLF-terminated lines: Odindevice[i], odin[i], and password_arr[i] converted
	 * with String.valueOf. Example: with device_count 2, the file holds six lines. Any Throwable
	 * is caught and ignored, so the OK handler continues with the restart whether or not the write
	 * succeeded.
	 */
	public void storePrevDeviceInfoinFile()
	{
		try 
		{
			if(Macros.deviceconnected)
			{
				// MODE_PRIVATE replaces the previous contents of the file named by NOTES rather
				// than appending.
				OutputStreamWriter out = new OutputStreamWriter(openFileOutput(NOTES, Context.MODE_PRIVATE));
				try {
				for (int i = 0; i < MainActivity.device_count; i++)
				{
					out.write(MainActivity.Odindevice[i]);
					Log.v(TAG,MainActivity.Odindevice[i]);
					out.write("\r\n");
					out.write(MainActivity.odin[i]);
					Log.v(TAG,MainActivity.odin[i]);
					out.write("\r\n");
					String password_value = String.valueOf(MainActivity.password_arr[i]);
					out.write(password_value);
					out.write("\r\n");
				}
				} finally {
				// The finally block closes the writer even when a write throws partway through the
				// loop.
				out.close();
				}
			}
		}
		catch (Throwable t) {}
	}
}
