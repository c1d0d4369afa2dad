/*
 * Settings screen that loads the stored settings into three numeric text fields and five toggles
 * when created, and writes them back when the back key is pressed. After saving it broadcasts a
 * restart command to the location service so the new values are applied, then closes itself; other
 * keys and the menu use the default handling.
 */
package seub.networkmanager;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.ToggleButton;

public class SettingsActivity extends FragmentActivity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
        ToggleButton swNotification = (ToggleButton) findViewById(R.id.switchNotification);
        ToggleButton swBatLow = (ToggleButton) findViewById(R.id.switchBatterie);
        ToggleButton swMobile = (ToggleButton) findViewById(R.id.switchMobile);
        ToggleButton swWifi = (ToggleButton) findViewById(R.id.switchWifi);
        ToggleButton swScreen = (ToggleButton) findViewById(R.id.switchScreen);
        
		// These three fields hold, in order, the watchdog interval, the network-on duration and
		// the duration after screen off, as the keys read into them show.
		TextView tvFreq = (TextView) findViewById(R.id.editTextFreq);
		TextView tvDuree = (TextView) findViewById(R.id.editTextDuree);
		TextView tvDureeScreenOff = (TextView) findViewById(R.id.editTextDureeScreenOff);
		
	    // Numbers are read as raw text so the field shows exactly what was saved; the literals
	    // "10", "2" and "3" appear only when no value is stored yet.
	    tvFreq.setText(Param.getInstance (getApplicationContext()).getStringValue (Param.PREFS_TIME_WATCHDOG_NORMAL_L, "10"));
	    tvDuree.setText(Param.getInstance(getApplicationContext()).getStringValue (Param.PREFS_TIME_NETWORK_ON_L, "2"));
	    tvDureeScreenOff.setText(Param.getInstance(getApplicationContext()).getStringValue (Param.PREFS_TIME_NETWORK_AFTER_SCREEN_OFF_L, "3"));

	    // A toggle with no stored value shows unchecked.
	    swBatLow.setChecked(Param.getInstance(getApplicationContext()).getBooleanValue(Param.PREFS_BATTERY_B, false));
	    swNotification.setChecked(Param.getInstance(getApplicationContext()).getBooleanValue(Param.PREFS_NOTIFICATION_B, false));
	    swWifi.setChecked(Param.getInstance(getApplicationContext()).getBooleanValue(Param.PREFS_NETWORK_WIFI_B, false));
	    swMobile.setChecked(Param.getInstance(getApplicationContext()).getBooleanValue(Param.PREFS_NETWORK_MOBILE_B, false));
	    swScreen.setChecked(Param.getInstance(getApplicationContext()).getBooleanValue(Param.PREFS_SCREEN_B, false));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean b;
		// Only the back key saves; the views are looked up again because onCreate kept them in
		// locals.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{   
	        ToggleButton swNotification = (ToggleButton) findViewById(R.id.switchNotification);
	        ToggleButton swBatLow = (ToggleButton) findViewById(R.id.switchBatterie);
	        ToggleButton swMobile = (ToggleButton) findViewById(R.id.switchMobile);
	        ToggleButton swWifi = (ToggleButton) findViewById(R.id.switchWifi);
			ToggleButton swScreen = (ToggleButton) findViewById(R.id.switchScreen);
	        
			TextView tvFreq = (TextView) findViewById(R.id.editTextFreq);
			TextView tvDuree = (TextView) findViewById(R.id.editTextDuree);
			TextView tvDureeScreenOff = (TextView) findViewById(R.id.editTextDureeScreenOff);

			// Each field is parsed just before it is stored. An empty or non-numeric field keeps
			// its stored value.
			try
			{
				// Text such as "15" is stored as 15; "1.5" is rejected because parseLong takes
				// only whole numbers.
				long lWatch = Long.parseLong(tvFreq.getText().toString());
			    Param.getInstance(getApplicationContext()).updateParam (Param.PREFS_TIME_WATCHDOG_NORMAL_L, lWatch);
			}
			catch (NumberFormatException e) {}
			try
			{
				long lDuree = Long.parseLong(tvDuree.getText().toString());
			    Param.getInstance(getApplicationContext()).updateParam(Param.PREFS_TIME_NETWORK_ON_L, lDuree);
			}
			catch (NumberFormatException e) {}
			try
			{
				long lScreenOff = Long.parseLong(tvDureeScreenOff.getText().toString());
			    Param.getInstance(getApplicationContext()).updateParam(Param.PREFS_TIME_NETWORK_AFTER_SCREEN_OFF_L, lScreenOff);
			}
			catch (NumberFormatException e) {}
		    // Toggles are always written, unlike the numeric fields.
		    Param.getInstance(getApplicationContext()).updateParam (Param.PREFS_NOTIFICATION_B, swNotification.isChecked());
		    Param.getInstance(getApplicationContext()).updateParam (Param.PREFS_NETWORK_MOBILE_B, swMobile.isChecked());
		    Param.getInstance(getApplicationContext()).updateParam (Param.PREFS_NETWORK_WIFI_B, swWifi.isChecked());
		    Param.getInstance(getApplicationContext()).updateParam(Param.PREFS_SCREEN_B, swScreen.isChecked());
		    Param.getInstance(getApplicationContext()).updateParam (Param.PREFS_BATTERY_B, swBatLow.isChecked());

			// Sent after all writes so the restarted service reads the new values;
			// BROADCAST_RESTART is the value GPSService's receiver answers with stopLocation then
			// startLocation, re-arming the watchdog with the stored interval.
			Tools.getInstance (getApplicationContext()).sendMyBroadcast (Tools.ACTIVITY_GPSSERVICE, Tools.BROADCAST_RESTART);

			// Closing here and returning true keeps the default back handling from also running.
			finish();
		    b = true;	
		}
		else
			b = super.onKeyDown(keyCode, event);
	    return b;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_settings, menu);
		// Returning true makes the menu display.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The settings item is consumed without any action; other items go to the superclass.
		if (id == R.id.action_settings)
			return true;
		return super.onOptionsItemSelected(item);
	}
}
