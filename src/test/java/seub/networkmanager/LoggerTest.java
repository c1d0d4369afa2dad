/*
 * Checks that a screen-off event reaches the log as "tag: message" text, and that pruning removes
 * only rows older than a day while keeping new ones.
 */
package seub.networkmanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoggerTest extends AppTest
{
	@Test
	public void screenOffIsLogged()
	{
		Robolectric.buildService(GPSService.class).create();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		minutes(0);
		assertTrue(Logger.getInstance(app).getMessages().contains("ScreenReceiver: SCREEN OFF"));
	}

	@Test
	public void deleteOldMessageDropsOnlyMessagesOlderThanADay()
	{
		Logger logger = Logger.getInstance(app);
		logger.addMessage("i", "test", "new message");
		ContentValues old = new ContentValues();
		// The row is written straight to the table because addMessage always stamps the current
		// time; 48 hours puts it well past the one-day limit.
		old.put("date", System.currentTimeMillis() - 48L * Tools.HEURE);
		old.put("type", "i");
		old.put("tag", "test");
		old.put("message", "old message");
		logger.getWritableDatabase().insert("TMESSAGES", null, old);

		logger.deleteOldMessage();
		String messages = logger.getMessages();
		assertTrue(messages.contains("new message"));
		assertFalse(messages.contains("old message"));
	}
}
