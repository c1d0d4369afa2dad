/*
 * Launches MainActivity and checks that it starts GPSService. The log view reloads only for the
 * LOGVIEWER broadcast value, and the settings menu item opens SettingsActivity.
 */
package seub.networkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest
{
	@Test
	public void launchShowsLogAndOpensSettings()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(GPSService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		TextView log = (TextView) activity.findViewById(R.id.textViewLog);
		Logger.getInstance(app).addMessage("i", "test", "hello screen");
		// A RESTART value on the same action must not reload the view, so the new message is
		// absent until LOGVIEWER is sent.
		app.sendBroadcast(new Intent(Tools.ACTIVITY_MAINACTIVITY).putExtra("PARAM", Tools.BROADCAST_RESTART));
		minutes(0);
		assertFalse(log.getText().toString().contains("hello screen"));
		app.sendBroadcast(new Intent(Tools.ACTIVITY_MAINACTIVITY).putExtra("PARAM", Tools.BROADCAST_LOGVIEWER));
		minutes(0);
		assertTrue(log.getText().toString().contains("hello screen"));

		// clickMenuItem returns what onOptionsItemSelected returned, which is true for
		// action_settings.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
