/*
 * Binds a widget instance and drives its buttons. ON enables Wi-Fi and records a manual request.
 * That request makes an automatic deactivation (code -1) leave Wi-Fi on, while the OFF button,
 * code -2, still turns it off.
 */
package seub.networkmanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class MyWidgetProviderTest extends AppTest
{
	@Test
	public void buttonsAreManualNetworkRequests()
	{
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Binding the id makes the shadow run onUpdate, so view 7 carries the button
		// PendingIntents.
		widgets.bindAppWidgetId(7, new ComponentName(app, MyWidgetProvider.class));
		noNetwork();
		param().updateParam(Param.PREFS_NETWORK_WIFI_B, true);
		Robolectric.buildService(GPSService.class).create();
		minutes(0);

		View view = widgets.getViewFor(7);
		view.findViewById(R.id.buttonOn).performClick();
		minutes(0);
		assertTrue(wifi.isWifiEnabled());
		assertTrue(param().getBooleanValue(Param.PREFS_DEMANDE_MANUELLE_B, false));
		// Code -1 does not override the manual request set by the ON button, so Wi-Fi stays on.
		Tools.getInstance(app).deactivateNetwork(-1);
		assertTrue(wifi.isWifiEnabled());

		view.findViewById(R.id.buttonOff).performClick();
		minutes(0);
		assertFalse(wifi.isWifiEnabled());
	}
}
