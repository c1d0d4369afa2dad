/*
 * Shows the stored log in a scrolling text view and keeps it current. It reloads whenever a
 * broadcast arrives on the ACTIVITY_MAINACTIVITY action carrying the BROADCAST_LOGVIEWER value. It
 * also starts GPSService on creation and opens SettingsActivity from the options menu.
 */
package seub.networkmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Main screen: shows the log, reloads it on the "MAINACTIVITY" broadcast, and starts GPSService.
 */
public class MainActivity extends FragmentActivity
{
	// Reloads the log when the watchdog or Tools asks for it
	private final BroadcastReceiver logReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The -1 default means an intent without PARAM never matches, and any other PARAM
			// value, such as BROADCAST_RESTART, leaves the text unchanged.
			if (intent.getIntExtra("PARAM", -1) == Tools.BROADCAST_LOGVIEWER)
				showLog();
		}};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		((TextView) findViewById(R.id.textViewLog)).setMovementMethod(new ScrollingMovementMethod());
		// Fills the view once before the receiver exists, so the first screen is not blank until a
		// broadcast comes.
		showLog();

		// Paired with unregisterReceiver in onDestroy; registering elsewhere without moving the
		// unregister would leak or double-register the receiver.
		registerReceiver(logReceiver, new IntentFilter(Tools.ACTIVITY_MAINACTIVITY));
		// Starting an already running service only delivers a new start command, so recreating the
		// activity does not create a second GPSService.
		startService(new Intent(this, GPSService.class));
	}

	private void showLog()
	{
		TextView tvLog = (TextView) findViewById(R.id.textViewLog);
		// Passing the application context matters because the Logger singleton keeps the first
		// context it receives, and an activity context would stay referenced after the activity is
		// destroyed.
		tvLog.setText(Logger.getInstance(getApplicationContext()).getMessages());
	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(logReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.action_settings)
		{
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
