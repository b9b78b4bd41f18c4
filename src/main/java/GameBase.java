import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The frame loop, the off-screen image, resource packs and records under the game's canvas.
 * A pack is an int entry count, an int length per entry, then the entries' bytes.
 */
public abstract class GameBase extends Canvas implements Runnable {
	static GameBase instance = null;
	public static Graphics graphics = null;
	static Image screen = null;
	static int screenWidth = 0;
	static int screenHeight = 0;
	static int frameDelay = 1000 / 15;
	static boolean fullScreen = false;
	static boolean doubleBuffered = false;
	static boolean keysEnabled = false;
	public static int animFrame = 0;
	public static int animTick = 0;
	/** Packs kept in memory by loadResource, by name. */
	static Hashtable packs = new Hashtable();
	/** The entries of the pack that open made current. */
	static byte[][] entries = null;

	public GameBase(Object midlet, Object display) {
		instance = this;
		((Display) display).setCurrent(this);
	}

	public abstract void renderFrame();

	public abstract void onIdle();

	/** Draws a frame while the canvas is shown and idles otherwise, at the rate setFrameDelay set. */
	public void run() {
		for (;;) {
			long start = System.currentTimeMillis();
			if (isShown()) {
				renderFrame();
				repaint();
				// Without double buffering the next frame waits until this one is on the screen.
				if (!doubleBuffered) {
					serviceRepaints();
				}
			} else {
				onIdle();
			}
			++animFrame;
			++animTick;
			long rest = frameDelay - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(rest > 0 ? rest : 1);
			} catch (InterruptedException ignored) {
			}
		}
	}

	protected void paint(Graphics g) {
		if (screen != null) {
			g.drawImage(screen, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** The base canvas takes keys itself only when enabled; the game's canvas handles its own. */
	protected void keyPressed(int keyCode) {
		if (keysEnabled) {
			UiUtil.pressCommand(keyCode);
		}
	}

	protected void keyReleased(int keyCode) {
		if (keysEnabled) {
			UiUtil.clearInput();
		}
	}

	/** A turned screen wider or higher than the off-screen image gets an image that covers it. */
	protected void sizeChanged(int width, int height) {
		if (screen != null && (width > screenWidth || height > screenHeight)) {
			setScreenWidth(Math.max(width, screenWidth));
			setScreenHeight(Math.max(height, screenHeight));
			createScreenGraphics();
		}
	}

	/** Keys held while hidden are dropped. */
	public void onHide() {
		UiUtil.clearInput();
		UiUtil.resetInputState();
	}

	/** The whole off-screen image is shown again. */
	public void onShow() {
		repaint();
	}

	public static void setFrameDelay(int framesPerSecond) {
		frameDelay = 1000 / framesPerSecond;
	}

	public static void setScreenWidth(int width) {
		screenWidth = width;
	}

	public static void setScreenHeight(int height) {
		screenHeight = height;
	}

	public static void setFullScreen(boolean full) {
		fullScreen = full;
		instance.setFullScreenMode(full);
	}

	public static void setDoubleBuffered(boolean buffered) {
		doubleBuffered = buffered;
	}

	public static void setKeysEnabled(boolean enabled) {
		keysEnabled = enabled;
	}

	/** Makes the persistent off-screen image the frames are drawn into. */
	public static Graphics createScreenGraphics() {
		screen = Image.createImage(screenWidth, screenHeight);
		graphics = screen.getGraphics();
		return graphics;
	}

	/** Keeps a pack in memory, so that open does not read it again. */
	public static void loadResource(String name) {
		packs.put(name, readPack(name));
	}

	public static void open(String name) {
		entries = (byte[][]) packs.get(name);
		if (entries == null) {
			entries = readPack(name);
		}
	}

	public static byte[] readEntry(int index) {
		return entries[index];
	}

	public static void close() {
		entries = null;
	}

	static byte[][] readPack(String name) {
		try {
			DataInputStream in = new DataInputStream(GameBase.class.getResourceAsStream(name));
			byte[][] pack = new byte[in.readInt()][];
			for (int i = 0; i < pack.length; i++) {
				pack[i] = new byte[in.readInt()];
			}
			for (int i = 0; i < pack.length; i++) {
				in.readFully(pack[i]);
			}
			in.close();
			return pack;
		} catch (Exception error) {
			System.out.println("Error reading " + name + " " + error);
			return null;
		}
	}

	/** The first record of the named record store, or null when there is none. */
	public static byte[] readFile(String name) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, false);
			try {
				return store.getNumRecords() > 0 ? store.getRecord(1) : null;
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception error) {
			return null;
		}
	}

	public static void writeFile(String name, byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception error) {
			System.out.println("Error writing " + name + " " + error);
		}
	}
}
