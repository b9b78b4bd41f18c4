/*
 * Makes the game's resources from res/: run as `java res/MakeResources.java res OUTPUT_DIR` (the
 * build does this). Packs /0 texts, /1 sprite sheets, /2 images and /5 sounds, and logo.png.
 * The art is blank placeholder art, flat single-colour shapes; the sounds are silent MIDI.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;

public class MakeResources {
	static final String[] LANGUAGES = {"en", "de", "it", "fr", "es"};

	public static void main(String[] args) throws Exception {
		File res = new File(args[0]);
		File out = new File(args[1]);
		out.mkdirs();
		List<byte[]> texts = new ArrayList<>();
		for (String language : LANGUAGES) {
			texts.add(texts(new File(res, "text/" + language + ".txt")));
		}
		writePack(new File(out, "0"), texts);
		writePack(new File(out, "1"), List.of(people(), new byte[0], snake(), new byte[0], panel(), enemies()));
		writePack(new File(out, "2"), List.of(png(480, 800, 0x301040, 0, 0), png(480, 800, 0x102040, 0, 0),
				new byte[0], new byte[0], new byte[0], png(480, 800, 0x000000, 0xB00010, 300), png(360, 40, 0x301040, 0, 0)));
		writePack(new File(out, "5"), List.of(midi(1), midi(1), midi(2), midi(4)));
		Files.write(new File(out, "logo.png").toPath(), png(160, 160, 0xB00010, 0, 0));
	}

	/** Lines id=text; \n stands for a line break. Ids not given are blank. */
	static byte[] texts(File file) throws IOException {
		String[] texts = new String[63];
		java.util.Arrays.fill(texts, "");
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			int at = line.indexOf('=');
			texts[Integer.parseInt(line.substring(0, at))] = line.substring(at + 1).replace("\\n", "\n");
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		data.writeShort(texts.length);
		for (String text : texts) {
			data.writeUTF(text);
		}
		return bytes.toByteArray();
	}

	/** An int entry count, an int length per entry, then the entries. */
	static void writePack(File file, List<byte[]> entries) throws IOException {
		try (DataOutputStream data = new DataOutputStream(new FileOutputStream(file))) {
			data.writeInt(entries.size());
			for (byte[] entry : entries) {
				data.writeInt(entry.length);
			}
			for (byte[] entry : entries) {
				data.write(entry);
			}
		}
	}

	/** A flat background with an optional centred disc. */
	static byte[] png(int width, int height, int colour, int discColour, int disc) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(colour));
		g.fillRect(0, 0, width, height);
		g.setColor(new Color(discColour));
		g.fillOval((width - disc) / 2, (height - disc) / 2, disc, disc);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}

	/** A MIDI file of the given length in seconds with no notes. */
	static byte[] midi(int seconds) throws Exception {
		Sequence sequence = new Sequence(Sequence.PPQ, 24);
		// The default tempo of 120 beats a minute makes 48 ticks a second.
		sequence.createTrack().add(new MidiEvent(new MetaMessage(0x2F, new byte[0], 0), seconds * 48L));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		MidiSystem.write(sequence, 0, bytes);
		return bytes.toByteArray();
	}

	/** A sprite sheet in the format BitmapFont reads, frames packed in rows 512 wide. */
	static class Sheet {
		final int[] palette;
		final List<int[]> frames = new ArrayList<>();
		final List<int[]> sprites = new ArrayList<>();
		final List<byte[]> pixels = new ArrayList<>();

		Sheet(int... palette) {
			this.palette = palette;
		}

		/** A frame of one colour, or of a disc of it on the clear index; returns its number. */
		int frame(int width, int height, int originX, int originY, int colour, int clear) {
			byte[] p = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					double dx = x + 0.5 - width / 2.0, dy = y + 0.5 - height / 2.0;
					boolean in = clear < 0 || dx * dx + dy * dy <= width * width / 4.0;
					p[y * width + x] = (byte) (in ? colour : clear);
				}
			}
			frames.add(new int[] {width, height, originX, originY});
			pixels.add(p);
			return frames.size() - 1;
		}

		void sprite(int... frameNumbers) {
			sprites.add(frameNumbers);
		}

		byte[] bytes() throws IOException {
			int width = 512, x = 0, y = 0, rowHeight = 0;
			int[][] at = new int[frames.size()][];
			for (int f = 0; f < frames.size(); f++) {
				int[] frame = frames.get(f);
				if (x + frame[0] > width) {
					x = 0;
					y += rowHeight;
					rowHeight = 0;
				}
				at[f] = new int[] {x, y};
				x += frame[0];
				rowHeight = Math.max(rowHeight, frame[1]);
			}
			int height = y + rowHeight;
			byte[] picture = new byte[width * height];
			for (int f = 0; f < frames.size(); f++) {
				int[] frame = frames.get(f);
				for (int row = 0; row < frame[1]; row++) {
					System.arraycopy(pixels.get(f), row * frame[0], picture, (at[f][1] + row) * width + at[f][0], frame[0]);
				}
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(bytes);
			data.writeShort(width);
			data.writeShort(height);
			data.writeByte(1);
			data.writeByte(palette.length);
			for (int colour : palette) {
				data.writeInt(colour);
			}
			data.writeShort(frames.size());
			for (int f = 0; f < frames.size(); f++) {
				int[] frame = frames.get(f);
				for (int value : new int[] {at[f][0], at[f][1], frame[0], frame[1], frame[2], frame[3]}) {
					data.writeShort(value);
				}
			}
			data.writeShort(sprites.size());
			for (int[] sprite : sprites) {
				data.writeByte(sprite.length);
				for (int frame : sprite) {
					data.writeShort(frame);
				}
			}
			data.write(picture);
			return bytes.toByteArray();
		}
	}

	/** Sprite 0 dying (red, shrinking), then 1 + 4 * kind + direction, two frames each. */
	static byte[] people() throws IOException {
		Sheet sheet = new Sheet(0xC00000, 0xF0D0A0, 0x4060E0, 0x40C040);
		sheet.sprite(sheet.frame(24, 24, 12, 12, 0, -1), sheet.frame(16, 16, 8, 8, 0, -1), sheet.frame(8, 8, 4, 4, 0, -1));
		for (int kind = 0; kind < 3; kind++) {
			int walk = sheet.frame(24, 24, 12, 12, 1 + kind, -1);
			int step = sheet.frame(22, 24, 11, 12, 1 + kind, -1);
			for (int direction = 0; direction < 4; direction++) {
				sheet.sprite(walk, step);
			}
		}
		return sheet.bytes();
	}

	/** Frames 0, 1 body strips, 2-5 heads, 6-9 corners, 10-13 tails; 20 thick. */
	static byte[] snake() throws IOException {
		Sheet sheet = new Sheet(0x8020A0, 0xE040E0, 0x601880);
		sheet.frame(20, 400, 10, 0, 0, -1);
		sheet.frame(400, 20, 0, 10, 0, -1);
		for (int head = 0; head < 4; head++) {
			sheet.frame(20, 20, 10, 10, 1, -1);
		}
		for (int corner = 0; corner < 4; corner++) {
			sheet.frame(20, 20, 10, 10, 0, -1);
		}
		for (int tail = 0; tail < 4; tail++) {
			sheet.frame(20, 20, 10, 10, 2, -1);
		}
		return sheet.bytes();
	}

	/** Frames 0 top, 1 bottom, 2 middle row of the text panel, 400 wide; index 1 is clear. */
	static byte[] panel() throws IOException {
		Sheet sheet = new Sheet(0x200818, 0x000000);
		for (int part = 0; part < 3; part++) {
			sheet.frame(400, 20, 0, 0, 0, -1);
		}
		return sheet.bytes();
	}

	/** Sprites 0-2 enemies by size, 3 stopping; discs on clear index 5. */
	static byte[] enemies() throws IOException {
		Sheet sheet = new Sheet(0xFFA000, 0xFF6000, 0xFF2020, 0x909090, 0x606060, 0x000000);
		for (int size = 0; size < 3; size++) {
			int d = 16 + 8 * size;
			sheet.sprite(sheet.frame(d, d, d / 2, d / 2, size, 5), sheet.frame(d - 2, d - 2, d / 2 - 1, d / 2 - 1, size, 5));
		}
		sheet.sprite(sheet.frame(24, 24, 12, 12, 3, 5), sheet.frame(16, 16, 8, 8, 4, 5), sheet.frame(8, 8, 4, 4, 4, 5));
		return sheet.bytes();
	}
}
