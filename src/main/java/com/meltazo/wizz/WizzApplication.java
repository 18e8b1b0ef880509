/*
 * Initializes Parse and its Facebook utilities when the app process starts, then saves the current
 * installation in the background so pushes can target this device.
 */
package com.meltazo.wizz;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;

public class WizzApplication extends Application {
	static final String TAG = "Wizz";
	
  @Override
  public void onCreate() {
    super.onCreate();
    Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
    ParseFacebookUtils.initialize(getString(R.string.app_id));
    ParseInstallation.getCurrentInstallation().saveInBackground();
    
  }
}
