/*
 * Keeps the static state the game's screens share: the current language's texts, the loaded fonts,
 * menu, overlay and soft-key layout, and pointer and key input. Drawing text runs through wrapText
 * and then split, and the anchor places the whole block of lines. loadFont(n) has to run before
 * any text is drawn or measured in style n, because each fonts slot stays null until then. Key
 * codes wait in keys until clearInput, and the pointer fields are read through isPressedIn and
 * isReleasedIn.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Texts, system fonts, wrapped text, images and input for the game's screens. Text entry i of
 * pack "/0" is language i: a short count, then each text as UTF.
 */
public class UiUtil {
	/**
	 * Empty until setLanguage succeeds, so getString gives "" for every id before that.
	 */
	public static String[] texts = new String[0];
	/**
	 * Indexed by style, 0 or 1; a slot is null until loadFont fills it.
	 */
	static Font[] fonts = new Font[2];
	static int fontStyle = 1;

	public static Graphics screenGraphics = null;
	public static boolean screenDirty = false;

	public static int[] menuItemIds = null;
	public static int menuCount = 0;
	public static int menuIndex = 0;
	public static int menuWidth = 360;
	public static int menuItemHeight = 0;
	public static int menuItemStep = 0;
	public static boolean menuReady = false;
	public static boolean menuDirty = false;
	public static boolean menuItemsDirty = false;

	public static boolean overlayReady = false;
	public static boolean overlayDirty = false;
	public static int overlayWidth = 480;
	public static int overlayHeight = 800;

	public static boolean softKeysReady = false;
	public static boolean softKeysDirty = false;
	public static String softKeyLeftText = "";
	public static String softKeyMiddleText = "";
	public static String softKeyRightText = "";
	public static boolean softKeyLeftHeld = false;
	public static boolean softKeyRightHeld = false;
	public static int softKeyWidth = 160;
	public static int softKeyBand = 0;
	public static int softKeyY = 0;
	public static int softKeyMiddleX = 160;
	public static int softKeyRightX = 478;

	public static int pointerX = -1;
	public static int pointerY = -1;
	public static boolean pointerHeld = false;
	public static boolean pointerWasReleased = false;
	public static boolean pointerDragging = false;
	/** Codes pressed and not yet taken. */
	static Hashtable keys = new Hashtable();

	public static void setLanguage(int language) {
		try {
			GameBase.open("/0");
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(GameBase.readEntry(language)));
			// The entry's bytes are already in hand, so the pack can be closed before they are
			// parsed.
			GameBase.close();
			String[] read = new String[in.readShort()];
			for (int i = 0; i < read.length; i++) {
				read[i] = in.readUTF();
			}
			// Texts go into a local array first, so a failed read keeps the previous language
			// whole.
			texts = read;
		} catch (Exception error) {
			System.out.println("Error reading texts " + error);
		}
	}

	public static String getString(int id) {
		// An id out of range gives "" rather than an exception.
		return id >= 0 && id < texts.length ? texts[id] : "";
	}

	/** Loads font n (1 large bold, 0 plain) and makes it current. */
	public static void loadFont(int n) {
		fonts[n] = Font.getFont(Font.FACE_PROPORTIONAL, n == 1 ? Font.STYLE_BOLD : Font.STYLE_PLAIN,
				n == 1 ? Font.SIZE_LARGE : Font.SIZE_MEDIUM);
		fontStyle = n;
	}

	public static void setFontStyle(int style) {
		fontStyle = style;
	}

	public static int getFontStyle() {
		return fontStyle;
	}

	public static int getFontHeight(int style) {
		return fonts[style].getHeight();
	}

	public static int getLineHeight() {
		return fonts[fontStyle].getHeight();
	}

	public static void drawText(String text, Graphics g, int width, int x, int y, int anchor) {
		drawTextAnimated(text, g, width, x, y, anchor, 1000, 2);
	}

	/**
	 * Draws text wrapped at width, at most lineLimit lines, placed by the MIDP anchor bits as one
	 * block. The counter (-4 to 2) pulses the colour from dark red to white; 2 is plain white.
	 */
	public static void drawTextAnimated(String text, Graphics g, int width, int x, int y, int anchor,
			int lineLimit, int counter) {
		Font font = fonts[fontStyle];
		String[] lines = split(wrapText(text, width, lineLimit));
		int top = y;
		if ((anchor & Graphics.VCENTER) != 0) {
			// Three lines of 20 pixels centred on y = 780 start at top = 780 - 30 = 750.
			top = y - lines.length * font.getHeight() / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			top = y - lines.length * font.getHeight();
		}
		int across = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
		// Counter 2 gives shade 255, pure white; counter -4 gives 255 - 180 = 75, colour 0xFF4B4B.
		int shade = 255 - (2 - counter) * 30;
		g.setFont(font);
		g.setColor(0xFF0000 | shade << 8 | shade);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], x, top + i * font.getHeight(),
					Graphics.TOP | (across == 0 ? Graphics.LEFT : across));
		}
	}

	/** Sets the clip to the rectangle that is about to be redrawn. */
	public static void clipTo(Graphics g, int x, int y, int width, int height) {
		g.setClip(x, y, width, height);
	}

	/** Breaks text into lines of at most width pixels in the current font, keeping its own breaks. */
	public static String wrapText(String text, int width, int lineLimit) {
		Font font = fonts[fontStyle];
		StringBuffer out = new StringBuffer();
		int lines = 1;
		int lineStart = 0;
		int lastSpace = -1;
		// The loop stops once lines passes lineLimit, so the text after that is never looked at.
		for (int i = 0; i < text.length() && lines <= lineLimit; i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				out.append(c);
				lineStart = out.length();
				lastSpace = -1;
				++lines;
				continue;
			}
			out.append(c);
			if (c == ' ') {
				lastSpace = out.length() - 1;
			} else if (font.substringWidth(out.toString(), lineStart, out.length() - lineStart) > width
					&& lastSpace > lineStart) {
				// Swapping the space for a line break keeps out's length, so lineStart and later
				// indices stay valid.
				out.setCharAt(lastSpace, '\n');
				lineStart = lastSpace + 1;
				lastSpace = -1;
				++lines;
			}
		}
		String wrapped = out.toString();
		// With lineLimit 2 and "a\nb\nc", the loop stops after the second break, giving "a\nb\n",
		// and the cut at its last break leaves "a\nb".
		return lines > lineLimit ? wrapped.substring(0, wrapped.lastIndexOf('\n')) : wrapped;
	}

	static String[] split(String text) {
		// There is always one line more than there are breaks, so "" gives one empty line and a
		// trailing break gives an empty last line.
		String[] lines = new String[countLines(text)];
		int start = 0;
		for (int i = 0; i < lines.length; i++) {
			int end = text.indexOf('\n', start);
			lines[i] = text.substring(start, end < 0 ? text.length() : end);
			start = end + 1;
		}
		return lines;
	}

	static int countLines(String text) {
		int lines = 1;
		for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1)) {
			++lines;
		}
		return lines;
	}

	public static int countPages(String text, int linesPerPage) {
		// A ceiling division: 5 lines at 2 a page make 3 pages.
		return (countLines(text) + linesPerPage - 1) / linesPerPage;
	}

	/** The offset where the page after the one starting at start begins. */
	public static int nextPageBreak(String text, int start, int linesPerPage) {
		int index = start;
		for (int line = 0; line < linesPerPage; line++) {
			index = text.indexOf('\n', index) + 1;
			// indexOf gave -1, so the text ends inside this page and the page runs to its end.
			if (index == 0) {
				return text.length();
			}
		}
		return index;
	}

	public static int measureText(String text, int width, int lineHeight) {
		// A limit of 1000 lines lets the whole text wrap before its lines are counted.
		return countLines(wrapText(text, width, 1000)) * lineHeight;
	}

	public static String replacePlaceholder(String text, String placeholder, String value) {
		int at = text.indexOf(placeholder);
		while (at >= 0) {
			text = text.substring(0, at) + value + text.substring(at + placeholder.length());
			// The search starts again after the inserted value, so a value that holds the
			// placeholder is not replaced a second time.
			at = text.indexOf(placeholder, at + value.length());
		}
		return text;
	}

	public static Image loadImage(String pack, int index) {
		GameBase.open(pack);
		byte[] data = GameBase.readEntry(index);
		GameBase.close();
		return Image.createImage(data, 0, data.length);
	}

	public static Image loadIcon(String name) {
		try {
			// The name is looked up from the root of the application's resources; any failure
			// gives null instead of an exception.
			return Image.createImage("/" + name);
		} catch (Exception error) {
			return null;
		}
	}

	/** Lets the memory of the images a screen dropped be taken back. */
	public static void releaseAll() {
		System.gc();
	}

	/** Takes a code; the keypad's directions and select also count as 777 to 781. */
	public static void pressCommand(int code) {
		// The raw code and its command both stay in keys, so a check for either one sees the
		// press; KEY_NUM2 and -1 both give 777.
		keys.put(new Integer(code), Boolean.TRUE);
		int command = 0;
		switch (code) {
		case -1:
		case Canvas.KEY_NUM2:
			command = 777;
			break;
		case -2:
		case Canvas.KEY_NUM8:
			command = 778;
			break;
		case -3:
		case Canvas.KEY_NUM4:
			command = 779;
			break;
		case -4:
		case Canvas.KEY_NUM6:
			command = 780;
			break;
		case -5:
		case Canvas.KEY_NUM5:
			command = 781;
			break;
		}
		if (command != 0) {
			keys.put(new Integer(command), Boolean.TRUE);
		}
	}

	public static boolean isKeyDown(int code) {
		return keys.containsKey(new Integer(code));
	}

	public static boolean isAnyKeyDown() {
		// A pointer release counts as a key press, so a tap can stand in for a key.
		return !keys.isEmpty() || pointerWasReleased;
	}

	public static void clearInput() {
		// pointerHeld and the drag and soft-key flags are kept here; resetInputState is the method
		// that clears them.
		keys.clear();
		pointerWasReleased = false;
	}

	public static void resetInputState() {
		pointerHeld = false;
		pointerWasReleased = false;
		pointerDragging = false;
		softKeyLeftHeld = false;
		softKeyRightHeld = false;
	}

	public static boolean isPressedIn(int x, int y, int width, int height) {
		return pointerHeld && inside(x, y, width, height);
	}

	public static boolean isReleasedIn(int x, int y, int width, int height) {
		return pointerWasReleased && inside(x, y, width, height);
	}

	static boolean inside(int x, int y, int width, int height) {
		// The rectangle is half-open: x counts and x + width does not, so the starting pointer
		// value of -1 lies outside any rectangle at 0 or more.
		return pointerX >= x && pointerX < x + width && pointerY >= y && pointerY < y + height;
	}
}
