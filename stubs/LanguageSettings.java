/*
 * Stand-in for the publisher's extra-screen module, which is not part of this project (see
 * README). It gives the game the members it calls: a main-menu entry with a label in the game's
 * language, a screen (state 21) that names itself, and soft keys that lead back to the main menu.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class LanguageSettings {
	static boolean ready = false;
	static int placement = 0;
	static int width = 0;
	static int height = 0;
	static String language = "EN";
	static String label = "";
	static final String[] CODES = {"EN", "DE", "IT", "FR", "SP"};
	static final String[] LABELS = {"More", "Mehr", "Altro", "Plus", "M\u00e1s"};

	public static void init(MIDlet midlet, java.util.Hashtable settings, int screenWidth, int screenHeight, boolean touch) {
		placement = Integer.parseInt((String) settings.get("placement"));
		width = screenWidth;
		height = screenHeight;
		ready = true;
	}

	public static boolean isLanguageSet() {
		return ready;
	}

	public static int getLanguageMode() {
		return placement;
	}

	public static void setLanguage(String code) {
		language = code;
	}

	public static String getLanguageLabel() {
		for (int i = 0; i < CODES.length; i++) {
			if (CODES[i].equals(language)) {
				return LABELS[i];
			}
		}
		return LABELS[0];
	}

	/** 0: the screen has content to open, so the game shows an OK key too. */
	public static int getStatus() {
		return 0;
	}

	/** Takes the label again, in the language set last. */
	public static void refresh() {
		label = getLanguageLabel();
	}

	public static void paint(Graphics g) {
		g.setClip(0, 0, width, height);
		g.setColor(0x102040);
		g.fillRect(0, 0, width, height);
		UiUtil.setFontStyle(1);
		UiUtil.drawText(label, g, width, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
	}

	/** Either soft key, pressed or tapped, leads back to the main menu. */
	public static void handleCommand() {
		VampireGameCanvas.handleSoftKeyTouch();
		if (UiUtil.isKeyDown(-6) || UiUtil.isKeyDown(-7)) {
			VampireGameCanvas.changeState(3);
		}
	}

	/** Nothing of this stand-in runs in the background, so there is nothing to pause. */
	public static void onPause() {
	}
}
