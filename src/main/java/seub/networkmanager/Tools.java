package seub.networkmanager;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Singleton that switches Wi-Fi and mobile data, shows notifications and sends broadcasts. Delay
 * convention in the network methods: -2 is a manual request, -1 acts at once, a positive value is
 * a number of minutes.
 */
class Tools
{
    //seconde, minute et heure en millisecondes
    static final int SECONDE=1000;
    static final int MINUTE=60*1000;
    static final int HEURE=60*60*1000;

    static final String ACTIVITY_MAINACTIVITY="MAINACTIVITY";
    static final String ACTIVITY_GPSSERVICE="GPSSERVICE";

    static final int BROADCAST_RESTART=1;
    static final int BROADCAST_START=5;
    static final int BROADCAST_STOP=6;
    static final int BROADCAST_LOGVIEWER=10;

    //instance singletone
    private static Tools m_tools=null;

    //contexte ayant déclenché l'objet
    private Context m_context;

    private int m_notificationId;

    // Off timer of the last timed activation
    private Handler m_networkOnTimer;

    //constructeur prive car singletone
    private Tools()
    {
    }

    //getInstance de l'objet singletone
    static Tools getInstance(Context _context)
    {
        // Only the first caller's context is kept for the life of the process; contexts passed on
        // later calls are ignored. Notification ids start at 1.
        if (m_tools==null)
        {
            m_tools=new Tools();
            m_tools.m_notificationId=1;
            m_tools.m_context=_context;
        }
        return(m_tools);
    }

    //executer une commande su
    private static boolean executeCommandViaSu(String option, String command)
    {
        boolean success = false;
        String su = "su";
        // Tries "su" from the PATH, then /system/xbin/su, then /system/bin/su, and stops at the
        // first exec that throws no IOException. Success only means the process started: its exit
        // code is never read.
        for (int i=0; i < 3; i++)
        {
            //Default "su" command executed successfully, don't try alternates.
            if (success == true) break;

            // On i == 0 the plain "su" is kept; once success is true the next iteration breaks
            // before changing the path.
            if (i == 1) su = "/system/xbin/su";
            else if (i == 2) su = "/system/bin/su";

            try
            {
                Runtime.getRuntime().exec(new String[]{su, option, command});
                success = true;
            }
            catch (IOException e)
            {
                success = false;
            }
        }
        return success;
    }

    private static void setMobileLollipop(boolean state)
    {
        String command;
        if (state==true)
        {
            command="svc data enable";
        }
        else
        {
            command="svc data disable";
        }
        executeCommandViaSu("-c", command);
    }

    //activation du reseau
    void activateNetwork(long lDelaiMinutes)
    {
        // The manual flag is stored before the connectivity check, so it is set even when the
        // network is already up.
        if (lDelaiMinutes==-2) //c'est une demande manuelle
        {
            //mise à jour DEMANDE_MANUELLE
            Param.getInstance(m_context).updateParam("DEMANDE_MANUELLE",true);
            //ajout d'un log
            Logger.getInstance(m_context).addMessage("w","activateNetwork","MANUAL network ON");
        }

        //si le reseau est déjà connecté on n'active pas
        if (isNetworkAvailable()==false)
        {
            //si la batterie est LOW et qu'une demande d'activation réseau auto est lancée on n'active pas
            boolean bBatteryOk = Param.getInstance(m_context).getBooleanValue("BATTERY_OK", true);
            // Negative delays (manual or immediate) turn the network on regardless of battery;
            // only zero or positive requests are blocked by a false BATTERY_OK.
            if (lDelaiMinutes<0)
            {
                setWifiEnabled(true);
                setMobileDataEnabled(true);
            }
            else if (bBatteryOk==true)
            {
                setWifiEnabled(true);
                setMobileDataEnabled(true);
            }
            else
            {
                //ajout d'un log
                Logger.getInstance(m_context).addMessage("w","activateNetwork","Network disabled (Battery LOW)");
                sendMyBroadcast(ACTIVITY_MAINACTIVITY, BROADCAST_LOGVIEWER);
                return;
            }


            // Only a positive delay schedules an automatic shutdown, e.g. 15 gives MINUTE * 15 =
            // 900000 ms. Zero and negative delays leave the network on. Each activation removes
            // the timer of the one before, so that it does not cut this one short.
            if (m_networkOnTimer != null) m_networkOnTimer.removeCallbacksAndMessages(null);
            if (lDelaiMinutes > 0) //activation pour une durée déterminée
            {
                showOneNotification(m_context, -4, "Network", "network ON during " + lDelaiMinutes + " minutes");
                //ajout d'un log
                Logger.getInstance(m_context).addMessage("w", "activateNetwork", "network ON during " + lDelaiMinutes + " minutes");

                // Handler() binds to the calling thread's Looper, so this must be called from a
                // thread that has one.
                final Handler myHandler = new Handler();
                m_networkOnTimer = myHandler;
                myHandler.postDelayed(new Runnable()
								  {
									  @Override
									  public void run()
									  {
										  // -1 turns the network off at once, but still gives way
										  // to DEMANDE_MANUELLE.
										  deactivateNetwork(-1);
                                          hideOneNotification(m_context, -4);
									  }
								  }, MINUTE * lDelaiMinutes);
            }
            else
            {
                //ajout d'un log
                Logger.getInstance(m_context).addMessage("w", "activateNetwork", "network ON");
                showOneNotification(m_context, -4, "Network", "network ON");
            }
        }

        sendMyBroadcast(ACTIVITY_MAINACTIVITY, BROADCAST_LOGVIEWER);
    }

    //désactivation du réseau
    void deactivateNetwork(long lDelaiMinutes)
    {
        if (lDelaiMinutes==-2) //c'est une demande manuelle
        {
            Param.getInstance(m_context).updateParam("DEMANDE_MANUELLE",false);
            //ajout d'un log
            Logger.getInstance(m_context).addMessage("w","activateNetwork","MANUAL network OFF");
        }

        //ne pas couper le réseau si mise en place manuelle
        boolean b=Param.getInstance(m_context).getBooleanValue("DEMANDE_MANUELLE",false);
        // While DEMANDE_MANUELLE is true, every automatic deactivation is skipped, timers
        // included. Only a manual call with -2 clears the flag.
        if (b==false)
        {
            if (lDelaiMinutes<0)//desactivation dans la foulée
            {
                //ajout d'un log
                Logger.getInstance(m_context).addMessage("w", "deactivateNetwork", "automatique network OFF now");

                setMobileDataEnabled(false);
                setWifiEnabled(false);
                hideOneNotification(m_context, -4);
                sendMyBroadcast(ACTIVITY_MAINACTIVITY, BROADCAST_LOGVIEWER);
            }
            else //desactivation dans X minutes
            {
                //ajout d'un log
                Logger.getInstance(m_context).addMessage("w", "deactivateNetwork", "automatique network OFF in " + lDelaiMinutes + " minutes");

                final Handler myHandler = new Handler();
                myHandler.postDelayed(new Runnable()
                                      {
                                          @Override
                                          public void run()
                                          {
                                              hideOneNotification(m_context, -4);

                                              //ne pas couper le réseau si screen on
                                              boolean screen_status = Param.getInstance(m_context).getBooleanValue("STATUS_SCREEN_ON", true);
                                              boolean screen_param = Param.getInstance(m_context).getBooleanValue("SCREEN_ENABLE",true);
                                              // Both parameters default to true when unset. The
                                              // screen check only cancels when the delay is
                                              // greater than 0. With a delay of 0 the network is
                                              // cut even with the screen on.
                                              if ( (screen_status==true) && (screen_param==true) && (lDelaiMinutes>0))
                                              {
                                                  //ajout d'un log
                                                  Logger.getInstance(m_context).addMessage("w", "deactivateNetwork", "automatique network OFF canceled: screen on");
                                                  sendMyBroadcast(ACTIVITY_MAINACTIVITY, BROADCAST_LOGVIEWER);
                                              }
                                              else
                                              {
                                                  //ne pas couper le réseau si mise en place manuelle
                                                  boolean b = Param.getInstance(m_context).getBooleanValue("DEMANDE_MANUELLE", false);
                                                  if (b == false) {
                                                      setMobileDataEnabled(false);
                                                      setWifiEnabled(false);
                                                  }
                                                  //ajout d'un log
                                                  Logger.getInstance(m_context).addMessage("w", "deactivateNetwork", "network OFF");
                                                  sendMyBroadcast(ACTIVITY_MAINACTIVITY, BROADCAST_LOGVIEWER);
                                              }
                                          }
                                      }, MINUTE * lDelaiMinutes);
                sendMyBroadcast(ACTIVITY_MAINACTIVITY, BROADCAST_LOGVIEWER);
            }
        }
    }

    //activation du réseau wifi
    private void setWifiEnabled(boolean enabled)
    {
        // Nothing happens unless NETWORK_WIFI_ENABLE has been set to true.
        boolean isWifiEnable = Param.getInstance(m_context).getBooleanValue("NETWORK_WIFI_ENABLE", false);
        if (isWifiEnable==true)
        {
            WifiManager wm = (WifiManager) m_context.getSystemService(Context.WIFI_SERVICE);
            wm.setWifiEnabled(enabled);
        }
    }

    //etat du réseau
    boolean isNetworkAvailable()
    {
        ConnectivityManager cm = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnected());
    }

    //activation du réseau mobile
    private void setMobileDataEnabled(boolean enabled)
    {
        boolean isMobileEnable = Param.getInstance(m_context).getBooleanValue("NETWORK_MOBILE_ENABLE", false);
        if (isMobileEnable==true)
        {
            try
            {
                final ConnectivityManager conman = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Calls the hidden setMobileDataEnabled(boolean) on ConnectivityManager's mService
                // field through reflection. Any failure is printed and ignored.
                final Class conmanClass = Class.forName(conman.getClass().getName());
                final Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
                iConnectivityManagerField.setAccessible(true);
                final Object iConnectivityManager = iConnectivityManagerField.get(conman);
                final Class iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
                if (iConnectivityManagerClass != null) {
                    final Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
                    if (setMobileDataEnabledMethod != null) {
                        setMobileDataEnabledMethod.setAccessible(true);
                        setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Always runs as well, whether or not the reflection call worked, using "svc data"
            // through su.
            setMobileLollipop(enabled);
        }
    }

    /**
     * The action string names the target; the code goes in the "PARAM" int extra. Nothing is sent
     * if no context was stored.
     */
    void sendMyBroadcast(String _action,  int _param)
    {
        //envoi d'un broadcast
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(_action);
        broadcastIntent.putExtra("PARAM",_param);
        if (m_context!=null)
        {
            m_context.sendBroadcast(broadcastIntent);
        }
    }

    void showOneNotification(Context _context, int _id, String _titre, String _message)
    {
        boolean b= Param.getInstance(m_context).getBooleanValue("NOTIFICATION_ENABLE",false);
        if (b==true)
        {
            boolean bOnGoing=false;
            int notifId=_id;
            int notifIcon=R.mipmap.ic_launcher;

            // -1 takes the next auto-incremented id with ic_go, -2 shows nothing, -3 uses the
            // fixed id 77, -4 uses 78. Any other value is used as the id as is.
            if (_id==-1) //incrementation automatique du n° de notification
            {
                notifId=m_notificationId;
                m_notificationId++;
                notifIcon=R.mipmap.ic_go;
            }
            else if (_id==-2) //pas de notification
            {
                return;
            }
            else if (_id==-3) //desactivation GPS
            {
                notifId=77;
                notifIcon=R.mipmap.ic_launcher;
            }
            else if (_id==-4) //network
            {
                notifId=78;
                notifIcon=R.mipmap.ic_launcher;
            }

            //creation d'une notification
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(_context)
                            .setWhen(System.currentTimeMillis())
                            .setUsesChronometer(true)
                            .setSmallIcon(notifIcon)
                            .setContentTitle(_titre)
                            .setContentText(_message);

            //notification permanente ou pas
            notificationBuilder.setOngoing(bOnGoing);

            // creation d'une instance de notification
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(_context);

            //affichage d'une notification
            notificationManager.notify(notifId, notificationBuilder.build());
        }
    }

    //cache une notification
    void hideOneNotification(Context _context, int _id)
    {
        // Only the fixed ids 77, 78 and 79 can be cancelled here. Auto-incremented ids stay
        // visible. NOTIFICATION_ENABLE is not checked here.
        if (_id==-3) //cache notification GPS
        {
            NotificationManagerCompat.from(_context).cancel(77);
        }
        if (_id==-4) //cache notification Network
        {
            NotificationManagerCompat.from(_context).cancel(78);
        }
        if (_id==79) //cache notification 79
        {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(_context);
            notificationManager.cancel(79);
        }
    }
}
