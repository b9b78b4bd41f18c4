import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

public class LandscapeTest {
	@Test
	public void landscapeShowsTheNoticeAndAKeyEndsTheMidlet() {
		GameRun.start();
		GameRun.waitFor(2, 8000);
		((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, 800, 480));
		MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
		GameRun.sleep(500);
		assertEquals(512, VampireGameCanvas.stateTick);
		assertEquals(2, VampireGameCanvas.screenState);
		GameRun.fire();
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof VampireSnake);
	}
}
