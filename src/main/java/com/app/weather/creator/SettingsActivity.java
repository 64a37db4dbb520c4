/*
 * Shows the preference screen loaded from the preferences XML in full screen, and turns the Back
 * key into a RESULT_OK result with an empty intent before finishing.
 */
package com.app.weather.creator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.WindowManager;

public class SettingsActivity extends PreferenceActivity 
{
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);        
        setScreen();        
    }   
    
    private void setScreen() 
    {
        addPreferencesFromResource(R.xml.preferences);//Do actual load
    }       
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){		   
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	Activity parent = getParent();
	    	Intent resultValue = new Intent();
	    	 
	    	// When the activity is embedded in a parent activity, the result is set on the parent,
	    	// since that is the activity its caller receives results from.
	    	if (parent == null) {
	    		setResult(Activity.RESULT_OK, resultValue);
	    	}else{
	    		parent.setResult(Activity.RESULT_OK, resultValue);
	    	}
	    	finish();

	        // Returning true consumes Back so the default handling does not run as well.
	        return true;
	    }
	
	    return super.onKeyDown(keyCode, event);
	}
}
