package seub.networkmanager;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * One-shot helper. It puts GPSService and itself in the foreground under the same notification id,
 * then drops its own foreground state and stops.
 */
public class ForegroundEnablingService extends Service 
{
    /**
     *  Puts a service in the foreground with a notification.
     *
     *  @param service The service to put in the foreground.
     */
    private static void startForeground(Service service)
    {
        Notification notification = new NotificationCompat.Builder(service)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText("Running !")
                .build();

        // Both services use id 79, so they share one notification slot.
        service.startForeground(79, notification);
    }

    @Override
    public int onStartCommand(Intent i, int f, int s)
    {	
        // GPSService.onCreate sets instance before starting this service.
        if (GPSService.instance == null)
            throw new RuntimeException(GPSService.class.getSimpleName() + " not running");

        // Disable service's Notification
        ForegroundEnablingService.startForeground(GPSService.instance);

        // Show Notification
        ForegroundEnablingService.startForeground(this);

        // Cancel this Notification, and stop the Service
        stopForeground(true);
        stopSelf();
        
        // The system does not restart this service after killing it.
        return Service.START_NOT_STICKY;
    }
    
    @Override
    public IBinder onBind(Intent i)
    {
        return null;
    }
}
