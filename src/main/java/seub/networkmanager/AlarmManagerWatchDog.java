/*
 * Repeating-alarm receiver that, on each tick, prunes the log, schedules the networks to go off
 * when both the recorded screen state and the screen switch are false, asks for the networks to be
 * on for the configured duration, then tells the main activity to refresh its log view. The three
 * alarm methods build the same broadcast PendingIntent (this receiver, request code 0), so the
 * cancel in ResetAlarm and CancelAlarm matches the alarm that SetAlarm or ResetAlarm created.
 */
package seub.networkmanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmManagerWatchDog extends BroadcastReceiver
{
	@Override
    public void onReceive(Context context, Intent intent)
	{
		// Suppression des anciens messages
		Logger.getInstance(context).deleteOldMessage();

		// ne programme l'arret que si le screen est eteint et le switch screen inactif
		boolean bScreenLight = Param.getInstance(context).getBooleanValue(Param.PREFS_STATUS_SCREEN_ON_B, false);
		boolean bScreenSwitch = Param.getInstance(context).getBooleanValue(Param.PREFS_SCREEN_B, false);

		if (bScreenLight ==false && bScreenSwitch ==false)
		{
			// a ce moment uniquement demander l'arret des networks
			Logger.getInstance(context).addMessage("i", "watchdog", "network off scheduled");
			long lTimeNetworkOnAfterScreenOff = Param.getInstance(context).getLongValue(Param.PREFS_TIME_NETWORK_AFTER_SCREEN_OFF_L, 1);
			Tools.getInstance(context).deactivateNetwork (lTimeNetworkOnAfterScreenOff);
		}

		// et demander quand meme l'arret des networks dans cette duree
		long lTimeNetworkOn = Param.getInstance(context).getLongValue(Param.PREFS_TIME_NETWORK_ON_L, 1);
		// Runs on every tick whatever the screen branch decided, after any deactivation request
		// was made.
		Tools.getInstance(context).activateNetwork (lTimeNetworkOn);

		// Mettre à jour mainactivity
		Tools.getInstance(context).sendMyBroadcast(Tools.ACTIVITY_MAINACTIVITY, Tools.BROADCAST_LOGVIEWER);
	}

	/**
	 * Cancels then re-arms, so the next tick counts from now and uses the new interval, given in
	 * milliseconds as AlarmManager expects.
	 */
	public void ResetAlarm(Context context, long interval)
	{
		Intent intent = new Intent(context, AlarmManagerWatchDog.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
		Logger.getInstance(context).addMessage("w", "watchdog", "reset");

		// RTC_WAKEUP wakes the device; the inexact alarm lets the system shift ticks to batch
		// them, with the first one near the current time.
		alarmManager.setInexactRepeating(
		AlarmManager.RTC_WAKEUP,
		System.currentTimeMillis(),
		interval,
		sender);
	}

    public void SetAlarm(Context context, long interval)
    {
        AlarmManager am=( AlarmManager )context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlarmManagerWatchDog.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        am.setInexactRepeating(
        AlarmManager.RTC_WAKEUP,
         	  System.currentTimeMillis(),
         	  interval,
                  pi);
    }

    public void CancelAlarm(Context context)
    {
        AlarmManager am=( AlarmManager )context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmManagerWatchDog.class), 0));
    }

}
