import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/** Starts the MIDlet under MicroEmulator's Headless launcher in this JVM and plays it by its handlers. */
class GameRun {
	static void start() {
		Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "480", "800", "--propertiesjad",
				"target/VampireSnake.jad", "--appclassloader", "system", "VampireSnake"});
	}

	static VampireGameCanvas game() {
		return VampireSnake.game;
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for the screen state, failing after the timeout. */
	static void waitFor(int state, long timeout) {
		long end = System.currentTimeMillis() + timeout;
		while (VampireGameCanvas.screenState != state) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("state " + VampireGameCanvas.screenState + ", expected " + state);
			}
			sleep(20);
		}
		sleep(150);
	}

	static void waitFor(int state) {
		waitFor(state, 5000);
	}

	/** Presses and releases a raw key code, a frame or so apart. */
	static void key(int code) {
		game().keyPressed(code);
		sleep(150);
		game().keyReleased(code);
		sleep(250);
	}

	static void action(int gameAction) {
		key(game().getKeyCode(gameAction));
	}

	static void up() {
		action(Canvas.UP);
	}

	static void down() {
		action(Canvas.DOWN);
	}

	static void fire() {
		action(Canvas.FIRE);
	}

	static void leftSoftKey() {
		key(-6);
	}

	static void rightSoftKey() {
		key(-7);
	}

	static void tap(int x, int y) {
		game().pointerPressed(x, y);
		sleep(150);
		game().pointerReleased(x, y);
		sleep(250);
	}

	/** Turns the phone: the screen takes the new size and the canvas is told of it. */
	static void turn(int width, int height) {
		((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, width, height));
		MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
	}

	/** Chooses the entry at position index of the menu on the screen. */
	static void choose(int index) {
		while (UiUtil.menuIndex != index) {
			down();
		}
		fire();
	}

	/** From a first start: English, sound off, past the title screen to the main menu. */
	static void toMainMenu() {
		waitFor(2, 8000);
		fire();
		waitFor(9);
		rightSoftKey();
		waitFor(1);
		fire();
		waitFor(3);
	}
}
