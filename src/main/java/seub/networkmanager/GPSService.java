package seub.networkmanager;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.widget.Toast;

/**
 * Sticky service that owns the watchdog alarm and the screen, battery and "GPSSERVICE" receivers.
 */
public class GPSService extends Service
{
	Context m_context;
	private AlarmManagerWatchDog alarmWatchDog;

	@Override
    public IBinder onBind(Intent arg0)
	{
		return null;
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId)
	{ 
		// The system recreates the service after a kill, so onCreate and myCreate run again.
		return START_STICKY; 
	}

	// Screen receiver
	private final BroadcastReceiver ScreenReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Check action just to be on the safe side.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
			{
				Logger.getInstance(getApplicationContext()).addMessage("i", "ScreenReceiver", "SCREEN OFF");
				// mise à jour de la base de données
				// POUR ALLER PLUS VITE
				Param.getInstance(getApplicationContext()).updateParam(Param.PREFS_STATUS_SCREEN_ON_B, false);

				// m_context is set in myCreate before this receiver is registered, so it is not
				// null here.
				Param.getInstance(m_context).updateParam(Param.PREFS_DEMANDE_MANUELLE_B, false);

				// Mettre à jour l'interface pour lancer ou arreter les networks
				long lTimeNetworkOnAfterScreenOff = Param.getInstance(context).getLongValue(Param.PREFS_TIME_NETWORK_AFTER_SCREEN_OFF_L, 10);
				Tools.getInstance(getApplicationContext()).deactivateNetwork (lTimeNetworkOnAfterScreenOff);
			}
			else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
			{
				Logger.getInstance(getApplicationContext()).addMessage("i", "ScreenReceiver", "SCREEN ON");
				// mise à jour de la base de données
				// POUR ALLER PLUS VITE rien du tout
				Param.getInstance(getApplicationContext()).updateParam(Param.PREFS_STATUS_SCREEN_ON_B, true);

				boolean bScreenSwitch = Param.getInstance(getApplicationContext()).getBooleanValue(Param.PREFS_SCREEN_B, false);
				// si il faut réactiver SCREEN et que de toutes façons (normal ou manu) le screen est allumé
				if (bScreenSwitch == true)
				{
					// alors pas besoin de repousser un timer, activate sans timer
					Tools.getInstance(getApplicationContext()).activateNetwork(-1);
				}
			}
		}};

	// My Broadcast : principalement Battery
	private final BroadcastReceiver myBReceiver = new BroadcastReceiver()
	{
	    @Override
		public void onReceive(Context context, Intent intent)
		{
	    	boolean bBatteryLow = intent.getAction().equals(Intent.ACTION_BATTERY_LOW);
	    	boolean bBatteryOk = intent.getAction().equals(Intent.ACTION_BATTERY_OKAY);

	    	if (bBatteryLow == true)
	    	{
	    		Param.getInstance(m_context).updateParam(Param.PREFS_BATTERY_OK_B, false);
				Logger.getInstance(getApplicationContext()).addMessage("i", "BatteryReceiver", "Battery LOW");
				// il faudrait recevoir l'info BATTERY OK sur layer Param
				unregisterReceiver (myBReceiver);	
				registerReceiver(myBReceiver, new IntentFilter(Intent.ACTION_BATTERY_OKAY));
				registerReceiver(myBReceiver, new IntentFilter("GPSSERVICE"));
	    	}
	    	else if (bBatteryOk == true)
	    	{
	    		Param.getInstance(m_context).updateParam(Param.PREFS_BATTERY_OK_B, true);
				Logger.getInstance(getApplicationContext()).addMessage("i", "BatteryReceiver", "Battery OK");
				// il faudrait recevoir l'info BATTERY LOW sur layer Param
				unregisterReceiver (myBReceiver);	
				registerReceiver(myBReceiver, new IntentFilter(Intent.ACTION_BATTERY_LOW));
				registerReceiver(myBReceiver, new IntentFilter("GPSSERVICE"));
	    	}
	    	else
	    	{
	    		// PARAM code of the "GPSSERVICE" broadcast: 1 restarts, 5 starts and 6 stops. It
	    		// is -1 when missing, and unlisted values are ignored.
	    		int param = intent.getIntExtra("PARAM", -1);   
	    		switch (param)
	            {
	    	        // SettingsActivity sends 1 after saving, so the watchdog is rescheduled with
	    	        // the new period.
	    	        case Tools.BROADCAST_RESTART:
	    	        	// relancer sans broadcast
	    	    	   	stopLocation();
	    	    		startLocation();
	    	        	break;
	    	        case Tools.BROADCAST_START:
	    	        	// demarrer sans broadcast
	    	    		startLocation();
	    	        	break;
	    	        case Tools.BROADCAST_STOP:
	    	        	// stopper sans broadcast
	    	    		stopLocation();
	    	        	break;
	            }
	    	}
		}};

	private void startLocation()
	{
		if (Param.getInstance(m_context).getBooleanValue(Param.PREFS_NOTIFICATION_B, false))
			Toast.makeText(getApplicationContext(), "START service", Toast.LENGTH_SHORT).show();
		// The setting is in minutes. The default 2 gives 2 * 60000 = 120000 ms.
		long iTimeWatchdog = Param.getInstance(m_context).getLongValue(Param.PREFS_TIME_WATCHDOG_NORMAL_L, 2) * Tools.MINUTE;
		alarmWatchDog.ResetAlarm(m_context, iTimeWatchdog);

		if (Param.getInstance (m_context).getBooleanValue(Param.PREFS_BATTERY_B, false))
		{
	   		// The battery receiver is registered only when the battery option is on.
	   		registerReceiver(myBReceiver, new IntentFilter(Intent.ACTION_BATTERY_LOW));
   			registerReceiver(myBReceiver, new IntentFilter(Intent.ACTION_BATTERY_OKAY));
		}

		// Etudier l'état du screen au demarrage de la location: if it is off, do as SCREEN_OFF does.
		// An unknown state counts as on, as in Tools' timer: the app is started with the screen on.
		if (Param.getInstance (getApplicationContext()).getBooleanValue(Param.PREFS_STATUS_SCREEN_ON_B, true) == false)
		{
			// Mettre à jour l'interface pour lancer ou arreter les networks
			long lTimeNetworkOnAfterScreenOff = Param.getInstance (m_context).getLongValue(Param.PREFS_TIME_NETWORK_AFTER_SCREEN_OFF_L, 10);
			Tools.getInstance(getApplicationContext()).deactivateNetwork (lTimeNetworkOnAfterScreenOff);
		}
	}

	private void stopLocation()
	{
		if (Param.getInstance (m_context).getBooleanValue(Param.PREFS_NOTIFICATION_B, false))
    		Tools.getInstance(m_context).hideOneNotification (m_context, -3);
		// Undo startLocation: cancel the watchdog and drop the battery filters, keeping the
		// "GPSSERVICE" one that brings the next command.
		alarmWatchDog.CancelAlarm(m_context);
		unregisterReceiver (myBReceiver);
		registerReceiver(myBReceiver, new IntentFilter("GPSSERVICE"));
	}

	private void myCreate()
	{
    	// This must come first: startLocation and both receivers read m_context.
    	m_context = getApplicationContext();

    	// Programmer le watchdog
    	alarmWatchDog = new AlarmManagerWatchDog();
    	// SetAlarm schedules the alarm here, and startLocation's ResetAlarm then cancels and
    	// reschedules the same alarm.
    	long iTimeWatchdog = Param.getInstance(m_context).getLongValue(Param.PREFS_TIME_WATCHDOG_NORMAL_L, 2) * Tools.MINUTE;
    	alarmWatchDog.SetAlarm(m_context, iTimeWatchdog);

		startLocation();

		// Il est nécessaire de détecter différents broadcast
		IntentFilter m_FilterRestart = new IntentFilter();
		m_FilterRestart.addAction("GPSSERVICE");
		registerReceiver(myBReceiver,m_FilterRestart);

		// Force to refresh widgets
		Intent intent = new Intent(this, MyWidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// Ids of every MyWidgetProvider widget, so all of them refresh.
		int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), MyWidgetProvider.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intent);

		// Il est nécessaire de détecter ON_OFF du screen
		IntentFilter m_ScreenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		m_ScreenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(ScreenReceiver, m_ScreenFilter );
	}

	static GPSService instance;

	@Override
	public void onCreate()
	{
	    // This must be set before startService, because ForegroundEnablingService throws when
	    // instance is null.
	    instance = this;
	    Intent m_Service = new Intent(this, ForegroundEnablingService.class);
	    startService(m_Service);
		myCreate();
	} 

	@Override
	public void onDestroy()
	{ 
	    Tools.getInstance(m_context).showOneNotification (getApplicationContext(), -1, "gpsservice", "destroy");
	    
		unregisterReceiver (ScreenReceiver);
		unregisterReceiver (myBReceiver);
		alarmWatchDog.CancelAlarm(m_context);
	    // Cleared so that ForegroundEnablingService throws instead of using a destroyed service.
	    instance = null;
	    super.onDestroy();
	}
	}
