/*
 * Checks the watchdog alarm path. With no network connected and Wi-Fi selected, firing the
 * service's scheduled alarm enables Wi-Fi and posts notification 78. Wi-Fi then stays on for
 * exactly PREFS_TIME_NETWORK_ON_L minutes.
 */
package seub.networkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AlarmManagerWatchDogTest extends AppTest
{
	@Test
	public void tickTurnsNetworkOnForTimeNetworkOn()
	{
		param().updateParam(Param.PREFS_TIME_NETWORK_ON_L, 4);
		param().updateParam(Param.PREFS_TIME_NETWORK_AFTER_SCREEN_OFF_L, 7);
		param().updateParam(Param.PREFS_NETWORK_WIFI_B, true);
		param().updateParam(Param.PREFS_NOTIFICATION_B, true);
		noNetwork();
		Robolectric.buildService(GPSService.class).create();

		// The alarm comes from GPSService.create; firing it by hand stands in for the system
		// waking the watchdog.
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		minutes(0);
		assertTrue(wifi.isWifiEnabled());
		Notification notification = shadowOf(notifications()).getNotification(78);
		assertEquals("network ON during 4 minutes", shadowOf(notification).getContentText());

		// 3.9 minutes is 234 seconds, still under the 4-minute window; the next 0.1 minute (6 s)
		// reaches 240 s and Wi-Fi goes off. The 7-minute screen-off delay plays no part here.
		minutes(3.9);
		assertTrue(wifi.isWifiEnabled());
		minutes(0.1);
		assertFalse(wifi.isWifiEnabled());
	}
}
