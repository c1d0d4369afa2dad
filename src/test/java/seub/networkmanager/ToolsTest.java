/*
 * Checks that mobile data is switched through an su command only when no network is connected. A
 * connected default network makes activation do nothing, and a missing one makes the command run.
 */
package seub.networkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.Test;

public class ToolsTest extends AppTest
{
	@Test
	public void activationSwitchesMobileDataThroughSuOnlyWhenDisconnected() throws Exception
	{
		// SU_LOG must name a writable path in the test environment; the file starts absent so any
		// content comes from this run.
		Path suLog = Paths.get(System.getenv("SU_LOG"));
		Files.deleteIfExists(suLog);
		param().updateParam(Param.PREFS_NETWORK_MOBILE_B, true);
		param().updateParam(Param.PREFS_NETWORK_WIFI_B, true);

		// Robolectric's default network is connected: nothing is switched
		Tools.getInstance(app).activateNetwork(-1);
		assertFalse(wifi.isWifiEnabled());

		noNetwork();
		Tools.getInstance(app).activateNetwork(-1);
		// The command's output may appear after activateNetwork returns, so the loop polls for up
		// to 100 × 50 ms = 5 s.
		for (int i = 0; i < 100 && !Files.exists(suLog); i++)
			Thread.sleep(50);
		// Exactly one line is expected, so the connected call above must not have issued a
		// command.
		assertEquals(Collections.singletonList("svc data enable"), Files.readAllLines(suLog));
	}
}
