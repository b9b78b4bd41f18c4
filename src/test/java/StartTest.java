/*
 * A first start shows the logo, state 10, then the language menu with five entries and English at
 * string 3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void firstStartShowsLogoThenLoadingThenLanguageMenu() {
		GameRun.start();
		GameRun.waitFor(10);
		assertTrue(VampireGameCanvas.introReady);
		// the logo centred on white
		int[] pixel = new int[1];
		// The corner (0, 0) must be white and the centre (240, 400) of the 480 by 800 screen the
		// logo's colour.
		GameBase.screen.getRGB(pixel, 0, 1, 0, 0, 1, 1);
		assertEquals(0xFFFFFF, pixel[0] & 0xFFFFFF);
		GameBase.screen.getRGB(pixel, 0, 1, 240, 400, 1, 1);
		assertEquals(0xB00010, pixel[0] & 0xFFFFFF);
		GameRun.waitFor(2, 8000);
		assertEquals(5, UiUtil.menuCount);
		assertEquals("English", UiUtil.getString(3));
	}
}
