/*
 * Checks that preferences round-trip by type. A later write replaces an earlier one, a stored
 * boolean reads back as the string "true", and missing keys yield the supplied default.
 */
package seub.networkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ParamTest extends AppTest
{
	@Test
	public void valuesAreReadBackByTypeOrDefault()
	{
		param().updateParam(Param.PREFS_SCREEN_B, true);
		param().updateParam(Param.PREFS_TIME_NETWORK_ON_L, 4);
		// The second write wins, so 6 is read back.
		param().updateParam(Param.PREFS_TIME_NETWORK_ON_L, 6);
		assertTrue(param().getBooleanValue(Param.PREFS_SCREEN_B, false));
		assertEquals(6, param().getLongValue(Param.PREFS_TIME_NETWORK_ON_L, 0));
		assertEquals("true", param().getStringValue(Param.PREFS_SCREEN_B, ""));
		// Nothing is stored for this key, so the caller's 12 comes back.
		assertEquals(12, param().getLongValue(Param.PREFS_TIME_WATCHDOG_NORMAL_L, 12));
		assertEquals("none", param().getStringValue(Param.PREFS_BATTERY_OK_B, "none"));
	}
}
