/*
 * Exercises GPSService end to end through the Robolectric shadows. The tests cover the watchdog
 * alarm and the foreground handoff on creation, and the notification left on destruction. They
 * check the START, STOP and RESTART broadcast commands, and screen on and off events combined with
 * the after-screen-off delay. The last test shows the low-battery flag blocking automatic
 * activation until the battery recovers.
 */
package seub.networkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

public class GPSServiceTest extends AppTest
{
	@Test
	public void startSchedulesWatchdogAndGoesForeground()
	{
		param().updateParam(Param.PREFS_TIME_WATCHDOG_NORMAL_L, 5);
		param().updateParam(Param.PREFS_NOTIFICATION_B, true);
		ServiceController<GPSService> controller = Robolectric.buildService(GPSService.class).create();
		// The watchdog period is stored in minutes and scheduled in milliseconds: 5 × 60000 =
		// 300000.
		assertEquals(5 * 60000, alarms().peekNextScheduledAlarm().getIntervalMs());
		assertEquals("START service", ShadowToast.getTextOfLatestToast());

		// Creating GPSService starts ForegroundEnablingService; running that service's start
		// command is what puts GPSService in the foreground with notification 79.
		Intent foreground = shadowOf(app).getNextStartedService();
		Robolectric.buildService(ForegroundEnablingService.class, foreground).create().startCommand(0, 1);
		assertEquals(79, shadowOf(controller.get()).getLastForegroundNotificationId());
		assertFalse(shadowOf(controller.get()).isForegroundStopped());

		// Destroying the service leaves a notification with id 1, titled "gpsservice" and using
		// the ic_go icon.
		controller.destroy();
		Notification destroyed = shadowOf(notifications()).getNotification(1);
		assertEquals("gpsservice", shadowOf(destroyed).getContentTitle());
		assertEquals(R.mipmap.ic_go, destroyed.getSmallIcon().getResId());
	}

	@Test
	public void commandsStartAndStop()
	{
		param().updateParam(Param.PREFS_NOTIFICATION_B, true);
		param().updateParam(Param.PREFS_BATTERY_B, true);
		Robolectric.buildService(GPSService.class).create();
		Tools.getInstance(app).showOneNotification(app, -3, "GPS", "on");
		// Clears the START toast shown at creation, so the null check below sees only what STOP
		// produces.
		ShadowToast.reset();

		// STOP must clear notification 77, show no toast and cancel the watchdog alarm.
		Tools.getInstance(app).sendMyBroadcast(Tools.ACTIVITY_GPSSERVICE, Tools.BROADCAST_STOP);
		minutes(0);
		assertNull(shadowOf(notifications()).getNotification(77));
		assertNull(ShadowToast.getLatestToast());
		assertNull(alarms().peekNextScheduledAlarm());
		// After STOP a low-battery broadcast leaves PREFS_BATTERY_OK_B untouched, which shows the
		// battery receiver is no longer active.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
		minutes(0);
		assertTrue(param().getBooleanValue(Param.PREFS_BATTERY_OK_B, true));

		// START shows its toast again and schedules a new watchdog alarm.
		Tools.getInstance(app).sendMyBroadcast(Tools.ACTIVITY_GPSSERVICE, Tools.BROADCAST_START);
		minutes(0);
		assertEquals("START service", ShadowToast.getTextOfLatestToast());
		assertNotNull(alarms().peekNextScheduledAlarm());

		// a battery event keeps the commands coming
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
		minutes(0);
		// A battery event received between START and STOP must not stop STOP from cancelling the
		// alarm.
		Tools.getInstance(app).sendMyBroadcast(Tools.ACTIVITY_GPSSERVICE, Tools.BROADCAST_STOP);
		minutes(0);
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void startOrRestartTurnsNetworkOffOnlyWithTheScreenOff()
	{
		param().updateParam(Param.PREFS_NETWORK_WIFI_B, true);
		// With the saved screen status on and PREFS_SCREEN_B off, the delay elapses and Wi-Fi
		// stays enabled.
		param().updateParam(Param.PREFS_STATUS_SCREEN_ON_B, true);
		param().updateParam(Param.PREFS_SCREEN_B, false);
		param().updateParam(Param.PREFS_TIME_NETWORK_AFTER_SCREEN_OFF_L, 3);
		wifi.setWifiEnabled(true);
		Robolectric.buildService(GPSService.class).create();
		minutes(3);
		assertTrue(wifi.isWifiEnabled());

		param().updateParam(Param.PREFS_STATUS_SCREEN_ON_B, false);
		// Once the status reads screen off, RESTART re-arms the delay, and Wi-Fi goes off when it
		// expires.
		Tools.getInstance(app).sendMyBroadcast(Tools.ACTIVITY_GPSSERVICE, Tools.BROADCAST_RESTART);
		minutes(3);
		assertFalse(wifi.isWifiEnabled());
	}

	@Test
	public void screenOffTurnsNetworkOffUnlessScreenIsOnAgain()
	{
		param().updateParam(Param.PREFS_NETWORK_WIFI_B, true);
		param().updateParam(Param.PREFS_SCREEN_B, true);
		param().updateParam(Param.PREFS_TIME_NETWORK_AFTER_SCREEN_OFF_L, 3);
		param().updateParam(Param.PREFS_DEMANDE_MANUELLE_B, true);
		noNetwork();
		wifi.setWifiEnabled(true);
		Robolectric.buildService(GPSService.class).create();

		// SCREEN_OFF at once clears both the screen-on status and the manual-request flag, and
		// starts the 3-minute countdown.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		minutes(2.9);
		assertFalse(param().getBooleanValue(Param.PREFS_STATUS_SCREEN_ON_B, true));
		assertFalse(param().getBooleanValue(Param.PREFS_DEMANDE_MANUELLE_B, true));
		assertTrue(wifi.isWifiEnabled());
		// 2.9 + 0.1 minutes reaches the 3-minute delay exactly, and Wi-Fi turns off.
		minutes(0.1);
		assertFalse(wifi.isWifiEnabled());

		// With no network connected, SCREEN_ON re-enables Wi-Fi immediately.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		minutes(0);
		assertTrue(param().getBooleanValue(Param.PREFS_STATUS_SCREEN_ON_B, false));
		assertTrue(wifi.isWifiEnabled());

		// the screen is on again before the delay: the network stays on
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		minutes(1);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		minutes(3);
		assertTrue(wifi.isWifiEnabled());
	}

	@Test
	public void lowBatteryRefusesAutomaticActivation()
	{
		param().updateParam(Param.PREFS_BATTERY_B, true);
		param().updateParam(Param.PREFS_NETWORK_WIFI_B, true);
		param().updateParam(Param.PREFS_NOTIFICATION_B, true);
		noNetwork();
		Robolectric.buildService(GPSService.class).create();

		// BATTERY_LOW is only honoured when PREFS_BATTERY_B is true, and it stores false in
		// PREFS_BATTERY_OK_B.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
		minutes(0);
		assertFalse(param().getBooleanValue(Param.PREFS_BATTERY_OK_B, true));
		// The watchdog refuses activation, logs the battery reason and posts no network-on
		// notification (id 78).
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		minutes(0);
		assertFalse(wifi.isWifiEnabled());
		assertTrue(Logger.getInstance(app).getMessages().contains("Network disabled (Battery LOW)"));
		assertNull(shadowOf(notifications()).getNotification(78));

		// BATTERY_OKAY restores the flag, so the next watchdog alarm enables Wi-Fi.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
		minutes(0);
		assertTrue(param().getBooleanValue(Param.PREFS_BATTERY_OK_B, false));
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		minutes(0);
		assertTrue(wifi.isWifiEnabled());
	}
}
