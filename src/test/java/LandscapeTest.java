/*
 * Turning the screen to 800 by 480 on the language menu sets stateTick to 512 and keeps state 2,
 * and fire then ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class LandscapeTest {
	@Test
	public void landscapeShowsTheNoticeAndAKeyEndsTheMidlet() {
		GameRun.start();
		GameRun.waitFor(2, 8000);
		GameRun.turn(800, 480);
		GameRun.sleep(500);
		assertEquals(512, VampireGameCanvas.stateTick);
		assertEquals(2, VampireGameCanvas.screenState);
		GameRun.fire();
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof VampireSnake);
	}
}
