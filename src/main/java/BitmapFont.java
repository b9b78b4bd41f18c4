import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite sheet: one palette-indexed picture cut into frames, with sprites made of frames.
 * Data: short width, short height; byte palette count, each a byte colour count and its RGB
 * ints; short frame count, each short x, y, width, height and the offset ox, oy of its origin;
 * short sprite count, each a byte frame count and its short frame numbers; then one palette
 * index byte per pixel, row by row.
 */
public class BitmapFont {
	int width, height;
	int[][] palettes;
	short[][] frames;
	short[][] sprites;
	byte[] pixels;
	Image image;
	int shiftX, shiftY;

	public void load(byte[] data, int offset) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, offset, data.length - offset));
			width = in.readShort();
			height = in.readShort();
			palettes = new int[in.readByte()][];
			for (int p = 0; p < palettes.length; p++) {
				palettes[p] = new int[in.readUnsignedByte()];
				for (int c = 0; c < palettes[p].length; c++) {
					palettes[p][c] = in.readInt();
				}
			}
			frames = new short[in.readShort()][6];
			for (int f = 0; f < frames.length; f++) {
				for (int v = 0; v < 6; v++) {
					frames[f][v] = in.readShort();
				}
			}
			sprites = new short[in.readShort()][];
			for (int s = 0; s < sprites.length; s++) {
				sprites[s] = new short[in.readByte()];
				for (int f = 0; f < sprites[s].length; f++) {
					sprites[s][f] = in.readShort();
				}
			}
			pixels = new byte[width * height];
			in.readFully(pixels);
		} catch (IOException error) {
			System.out.println("Error reading sprites " + error);
		}
	}

	/**
	 * Makes the picture: every frame is shifted by shiftX, shiftY, colour index transparent
	 * (-1 for none) is left clear, and the colours come from the given palette.
	 */
	public void prepare(int shiftX, int shiftY, int transparent, int palette) {
		this.shiftX = shiftX;
		this.shiftY = shiftY;
		int[] rgb = new int[pixels.length];
		for (int i = 0; i < rgb.length; i++) {
			int index = pixels[i] & 0xFF;
			rgb[i] = index == transparent ? 0 : 0xFF000000 | palettes[palette][index];
		}
		image = Image.createRGBImage(rgb, width, height, true);
		pixels = null;
	}

	/** Anchor 0 places the frame by its own origin; any other anchor is a MIDP anchor. */
	public void drawFrame(Graphics g, int frame, int x, int y, int anchor) {
		short[] f = frames[frame];
		if (anchor == 0) {
			g.drawRegion(image, f[0], f[1], f[2], f[3], 0, x - f[4] + shiftX, y - f[5] + shiftY,
					Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawRegion(image, f[0], f[1], f[2], f[3], 0, x + shiftX, y + shiftY, anchor);
		}
	}

	public void draw(Graphics g, int sprite, int frame, int x, int y, int anchor) {
		drawFrame(g, sprites[sprite][frame], x, y, anchor);
	}

	public int getFrameCount(int sprite) {
		return sprites[sprite].length;
	}

	public int getWidth(int frame) {
		return frames[frame][2];
	}

	public int getHeight(int frame) {
		return frames[frame][3];
	}
}
