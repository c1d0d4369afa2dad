/*
 * Drives a home-screen widget whose two buttons broadcast back to this same provider. onUpdate
 * wires each button to a PendingIntent carrying one of two custom actions. onReceive turns those
 * actions into Tools network calls, and every other broadcast goes to the base class.
 */
package seub.networkmanager;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Widget with two buttons: ON and OFF are manual network requests (DEMANDE_MANUELLE).
 */
public class MyWidgetProvider extends AppWidgetProvider
{
	/**
	 * Both strings are matched in onReceive; changing one here changes both sender and receiver
	 * together.
	 */
	static final String ACTION_NETWORK_ON = "seub.networkmanager.NETWORK_ON";
	static final String ACTION_NETWORK_OFF = "seub.networkmanager.NETWORK_OFF";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		views.setOnClickPendingIntent(R.id.buttonOn, getButtonIntent(context, ACTION_NETWORK_ON));
		views.setOnClickPendingIntent(R.id.buttonOff, getButtonIntent(context, ACTION_NETWORK_OFF));
		// One RemoteViews object serves every widget instance, so all instances get identical
		// buttons.
		for (int appWidgetId : appWidgetIds)
			appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	private static PendingIntent getButtonIntent(Context context, String action)
	{
		Intent intent = new Intent(context, MyWidgetProvider.class);
		intent.setAction(action);
		// Both buttons use request code 0, and the differing actions alone keep the two
		// PendingIntents distinct, because intents that differ only in extras would collapse into
		// one.
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The widget passes -2 to activateNetwork and deactivateNetwork; unmatched actions,
		// including the widget update broadcast, fall to super so onUpdate still runs.
		if (ACTION_NETWORK_ON.equals(intent.getAction()))
			Tools.getInstance(context).activateNetwork(-2);
		else if (ACTION_NETWORK_OFF.equals(intent.getAction()))
			Tools.getInstance(context).deactivateNetwork(-2);
		else
			super.onReceive(context, intent);
	}
}
