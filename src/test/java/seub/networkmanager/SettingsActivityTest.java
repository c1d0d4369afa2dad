/*
 * Drives SettingsActivity through its toggles and number fields and saves with the Back key. The
 * first test checks the defaults shown on empty preferences, that every edited value is persisted,
 * and that the watchdog is rescheduled with the new period. The second checks that an emptied
 * number field keeps its stored value while the other fields are still saved.
 */
package seub.networkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsActivityTest extends AppTest
{
	/**
	 * The order matches the preference keys checked in the first test, so each toggle lines up
	 * with its key.
	 */
	private static final int[] TOGGLES = {R.id.switchNotification, R.id.switchBatterie, R.id.switchMobile, R.id.switchWifi, R.id.switchScreen};
	/**
	 * Filled with 7, 8 and 9 in this order, which map to the watchdog period, the network-on time
	 * and the after-screen-off delay.
	 */
	private static final int[] NUMBERS = {R.id.editTextFreq, R.id.editTextDuree, R.id.editTextDureeScreenOff};

	private static String text(SettingsActivity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void backSavesSettingsAndRestartsService()
	{
		Robolectric.buildService(GPSService.class).create();
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// With empty preferences the screen shows defaults of 10, 2 and 3 minutes.
		assertEquals("10", text(activity, R.id.editTextFreq));
		assertEquals("2", text(activity, R.id.editTextDuree));
		assertEquals("3", text(activity, R.id.editTextDureeScreenOff));
		for (int id : TOGGLES)
		{
			assertFalse(((ToggleButton) activity.findViewById(id)).isChecked());
			((ToggleButton) activity.findViewById(id)).setChecked(true);
		}
		for (int i = 0; i < NUMBERS.length; i++)
			((TextView) activity.findViewById(NUMBERS[i])).setText(String.valueOf(7 + i));

		// Back both saves and finishes, and the save must happen even though the activity closes.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		// Runs the service restart triggered by saving, so the alarm below carries the new period.
		minutes(0);
		assertEquals(7, param().getLongValue(Param.PREFS_TIME_WATCHDOG_NORMAL_L, 0));
		assertEquals(8, param().getLongValue(Param.PREFS_TIME_NETWORK_ON_L, 0));
		assertEquals(9, param().getLongValue(Param.PREFS_TIME_NETWORK_AFTER_SCREEN_OFF_L, 0));
		for (String key : new String[]{Param.PREFS_NOTIFICATION_B, Param.PREFS_BATTERY_B, Param.PREFS_NETWORK_MOBILE_B, Param.PREFS_NETWORK_WIFI_B, Param.PREFS_SCREEN_B})
			assertTrue(key, param().getBooleanValue(key, false));
		// The new 7-minute period gives 7 × 60000 = 420000 ms.
		assertEquals(7 * 60000, alarms().peekNextScheduledAlarm().getIntervalMs());

		// A fresh activity reads the saved values back, which proves they went to the preferences
		// and not only to the old views.
		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("9", text(again, R.id.editTextDureeScreenOff));
		for (int id : TOGGLES)
			assertTrue(((ToggleButton) again.findViewById(id)).isChecked());
	}

	@Test
	public void backKeepsAnEmptyNumberAndSavesTheRest()
	{
		param().updateParam(Param.PREFS_TIME_WATCHDOG_NORMAL_L, 5);
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		((TextView) activity.findViewById(R.id.editTextFreq)).setText("");
		((ToggleButton) activity.findViewById(R.id.switchWifi)).setChecked(true);

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		// The empty field leaves the stored 5 unchanged; the other number keeps its default 3, and
		// the Wi-Fi toggle is still saved.
		assertEquals(5, param().getLongValue(Param.PREFS_TIME_WATCHDOG_NORMAL_L, 0));
		assertEquals(3, param().getLongValue(Param.PREFS_TIME_NETWORK_AFTER_SCREEN_OFF_L, 0));
		assertTrue(param().getBooleanValue(Param.PREFS_NETWORK_WIFI_B, false));
	}
}
