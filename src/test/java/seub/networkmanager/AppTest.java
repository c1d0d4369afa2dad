/*
 * Supplies each Robolectric test with a fresh application state and small helpers. Before every
 * test it clears the Param, Logger and Tools singletons by reflection and nulls
 * GPSService.instance, so prior contexts and databases are dropped. It then turns Wi-Fi off. The
 * helpers reach the preferences, the connectivity, notification and alarm shadows, and the
 * main-looper clock.
 */
package seub.networkmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Base of the tests: the singletons start anew, with an empty database and Wi-Fi off, in each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
	Application app;
	WifiManager wifi;

	@Before
	public void resetSingletons() throws Exception
	{
		// Fields are looked up by name, so renaming any of these static fields makes every test
		// fail here with NoSuchFieldException.
		for (String[] f : new String[][]{{"Param", "monInstance"}, {"Logger", "monInstance"}, {"Tools", "m_tools"}})
		{
			Field field = Class.forName("seub.networkmanager." + f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		GPSService.instance = null;
		app = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Every test starts with Wi-Fi disabled, so an enabled result can only come from the code
		// under test.
		wifi.setWifiEnabled(false);
	}

	Param param()
	{
		return Param.getInstance(app);
	}

	void noNetwork()
	{
		// A null active network makes the app see no connection, the case in which activation
		// actually switches the network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	NotificationManager notifications()
	{
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	ShadowAlarmManager alarms()
	{
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	void minutes(double m)
	{
		// The time is truncated to whole seconds, for example 0.1 minutes gives 6 s and 2.9 gives
		// 174 s; minutes(0) runs only tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds((long) (m * 60)));
	}
}
