package com.syrirel.live_dataActivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.syrirel.setupActivities.LanguageActivity;

import java.util.Locale;

public class SplashScreenActivity extends Activity 
{
	/**
	 * Static so other screens can read the choice. It is reloaded from preferences in onCreate.
	 */
	public static int Language_Selection;
	public static int Phase_Selection;
	
	public static final String Selected_Language = "Selected_Language";
	public static final String Selected_Phase = "Selected_Phase";
	
	SharedPreferences prefs;
	
    // Splash screen timer
	
    protected final int _splashTime = 1500; //time to display the splash screen in ms
 
    private Thread splashTread;
    private Context splashScreenContext;
    
 
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.splash);
            // Keeps the display awake while the splash is shown.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            
            splashScreenContext = this;
    		prefs = PreferenceManager.getDefaultSharedPreferences(splashScreenContext);
    		// Must run before the splash thread starts, because the thread reads
    		// Language_Selection to pick the next screen.
    		updateUIFromPreferences();
            
            // thread for displaying the SplashScreen
            splashTread = new Thread() 
            {
                    @Override
                    public void run() 
                    {
                            try 
                            {
                                    // Inside run(), "this" is the thread object itself, the same
                                    // monitor that onTouchEvent notifies on. A touch therefore
                                    // ends the wait before _splashTime elapses.
                                    synchronized(this) 
                                    {
                                            // Wait given period of time or exit on touch
                                            wait(_splashTime);
                                    }
 
                            }    	
                            catch(InterruptedException ex)
                            {                    
                            }
 
                            // This code runs on the splash thread, not the UI thread. The splash
                            // activity finishes before the next screen is started.
                            finish();
 
                            // Run next activity
                            Intent intent = new Intent();
                            // The locale is applied here, before the next activity starts, so that
                            // activity loads strings in the chosen language.
                            Language_Select();
                            
                            // -1 is the default used when no language has been saved, so the user
                            // is sent to choose one first.
                            if (Language_Selection == -1)
                            {
                            	intent.setClass(SplashScreenActivity.this, LanguageActivity.class);
                            }
                            else
                            {
                            	intent.setClass(SplashScreenActivity.this, MainActivity.class);
                            }
                            
                            startActivityForResult(intent, 1);
                    }
            };
 
            splashTread.start();
    }
 
    /**
     * Processes touch events
     */
    @Override
    public boolean onTouchEvent(MotionEvent evt) 
    {
            // Only ACTION_DOWN wakes the wait, so one touch skips the splash once. After the
            // thread has finished, the notify has no effect.
            if(evt.getAction() == MotionEvent.ACTION_DOWN) 
            {
                    // Holding splashTread's monitor is required for notifyAll and matches the
                    // monitor used by the wait in run().
                    synchronized(splashTread)
                    {
                            splashTread.notifyAll();
                    }
            }
            
            return true;
    }
    
	/**
	 * Maps values 0 to 7 to a locale and applies it to the process default and to this context's
	 * resources. Any other value, including -1, leaves the locale unchanged.
	 */
	public void Language_Select()
	{
		if (Language_Selection == 0)
		{
			Locale locale = Locale.US;			
	   	 	Locale.setDefault(locale);
	   	 	Configuration config = new Configuration();
	   	 	config.locale = locale;
	   	 	splashScreenContext.getResources().updateConfiguration(config,splashScreenContext.getResources().getDisplayMetrics());	 		
			
	   	 	Language_Selection = 0;
			Log.v("TAG", "English US Language Selected" );
		}
		else if (Language_Selection == 1)
		{
			//instantiate one Locale object with the language code for the language you want to insantiate
	   	 	Locale locale = new Locale("values"); // especify to english
	   	 	//Places default our locale instance
	   	 	Locale.setDefault(locale);
	   	 	//Inicializes objects from configuration
	   	 	Configuration config = new Configuration();
	   	 	//adds locale to configuration object
	   	 	config.locale = locale;
	   	 	//Updates language configuration
	   	 	splashScreenContext.getResources().updateConfiguration(config,splashScreenContext.getResources().getDisplayMetrics());	        
			
			Log.v("TAG", "Englisgh Language Selected" );
		}
		else if (Language_Selection == 2)
		{
			//Instantiates one Locale object with the language code for the language you want to insantiate
			Locale locale = new Locale("de"); // especify to german
			//Places default our locale instance
			Locale.setDefault(locale);
	   	 	//Inicializes objects from configuration
	   	 	Configuration config = new Configuration();
	   	 	//adds locale to configuration object
	   	 	config.locale = locale;
	   	 	//Updates language configuration
	   	 	splashScreenContext.getResources().updateConfiguration(config,splashScreenContext.getResources().getDisplayMetrics());
			Log.v("TAG", "Deutsch Language Selected" );
		}
		else if (Language_Selection == 3)
		{
			//instantiate one Locale object with the language code for the language you want to insantiate
	   	 	Locale locale = new Locale("fr"); // especify to french
	   	 	//Places default our locale instance
	   	 	Locale.setDefault(locale);
	   	 	//Inicializes objects from configuration
	   	 	Configuration config = new Configuration();
	   	 	//adds locale to configuration object
	   	 	config.locale = locale;
	   	 	//Updates language configuration
	   	 	splashScreenContext.getResources().updateConfiguration(config,splashScreenContext.getResources().getDisplayMetrics());			
			Log.v("TAG", "Francais Language Selected" );
		}
		else if (Language_Selection == 4)
		{
			//instantiate one Locale object with the language code for the language you want to insantiate
	   	 	Locale locale = new Locale("es"); // especify to spanish
	   	 	//Places default our locale instance
	   	 	Locale.setDefault(locale);
	   	 	//Inicializes objects from configuration
	   	 	Configuration config = new Configuration();
	   	 	//adds locale to configuration object
	   	 	config.locale = locale;
	   	 	//Updates language configuration
	   	 	splashScreenContext.getResources().updateConfiguration(config,splashScreenContext.getResources().getDisplayMetrics());			
			Log.v("TAG", "Espanol Language Selected" );
		}
		else if (Language_Selection == 5)
		{
			//instantiate one Locale object with the language code for the language you want to insantiate
	   	 	Locale locale = new Locale("ja"); // especify to japanese
	   	 	//Places default our locale instance
	   	 	Locale.setDefault(locale);
	   	 	//Inicializes objects from configuration
	   	 	Configuration config = new Configuration();
	   	 	//adds locale to configuration object
	   	 	config.locale = locale;
	   	 	//Updates language configuration
	   	 	splashScreenContext.getResources().updateConfiguration(config,splashScreenContext.getResources().getDisplayMetrics());			
			Log.v("TAG", "Chinese Language Selected" );
		}
		else if (Language_Selection == 6)
		{
			//instantiate one Locale object with the language code for the language you want to insantiate
	   	 	Locale locale = new Locale("it"); // especify to italian
	   	 	//Places default our locale instance
	   	 	Locale.setDefault(locale);
	   	 	//Inicializes objects from configuration
	   	 	Configuration config = new Configuration();
	   	 	//adds locale to configuration object
	   	 	config.locale = locale;
	   	 	//Updates language configuration
	   	 	splashScreenContext.getResources().updateConfiguration(config,splashScreenContext.getResources().getDisplayMetrics());			
			Log.v("TAG", "Italiano Language Selected" );
		}
		else if (Language_Selection == 7)
		{
			//instantiate one Locale object with the language code for the language you want to insantiate
	   	 	Locale locale = new Locale("ru"); // especify to russian
	   	 	//Places default our locale instance
	   	 	Locale.setDefault(locale);
	   	 	//Inicializes objects from configuration
	   	 	Configuration config = new Configuration();
	   	 	//adds locale to configuration object
	   	 	config.locale = locale;
	   	 	//Updates language configuration
	   	 	splashScreenContext.getResources().updateConfiguration(config,splashScreenContext.getResources().getDisplayMetrics());			
			Log.v("TAG", "Pycckkn Language Selected" );
		}
	}
	
	/**
	 * The (short) cast means stored values outside the 16-bit range wrap before they are widened
	 * back to int. Language defaults to -1, meaning unset, and phase defaults to 1.
	 */
	void updateUIFromPreferences()
	{
		Language_Selection = (short) prefs.getInt(Selected_Language, -1);
		Phase_Selection = (short) prefs.getInt(Selected_Phase, 1);
	}
    
}
