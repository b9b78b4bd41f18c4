/*
 * Animates one player-side actor on a 480x800 clip, sharing a single sprite sheet across all
 * instances; the first constructor call loads it from entry 0 of "/1" through GameBase. Each tick
 * the caller runs move, which shifts the position by speed in the current direction, then draw,
 * which shows the walking set for kind and direction. When dying is set, move does nothing and
 * draw plays set 0 once, raising finished when it wraps.
 */
import javax.microedition.lcdui.Graphics;

public class Actor {

	static BitmapFont sprites = null;

	/**
	 * Integer step in pixels: 800 / 120 = 6, kept at least 1.
	 */
	public static final int MOVE_STEP = Math.max(Math.max(480, 800) / 120,
			1);

	public int kind, posX, posY, direction, frame, baseFrame;

	public boolean dying, finished;
	public int speed;

	public int frameOffset;

	Actor() {
		// Builds a separate default actor; this instance keeps its field defaults.
		new Actor(0, 0, 0);
	}

	Actor(int kind, int posX, int posY) {
		if (sprites == null) {
			GameBase.close();
			GameBase.open("/1");
			byte[] bitmapData = GameBase.readEntry(0);
			GameBase.close();

			sprites = new BitmapFont();
			sprites.load(bitmapData, 0);
			sprites.prepare(0, 0, -1, 0);
		}

		this.kind = kind;
		this.posX = posX;
		this.posY = posY;

		switch (this.kind) {
		case 0:
			this.frameOffset = 0;
			baseFrame = 0;
			break;
		}
		frame = 0;
		finished = false;
		dying = false;
		speed = MOVE_STEP;
	}

	public void setDirection(int direction) {
		this.direction = direction;

		baseFrame = frameOffset + this.direction;

	}

	public void draw(Graphics g) {
		if (dying) {
			g.setClip(0, 0, 480, 800);
			sprites.draw(g, 0, frame, posX, posY, 0);

			frame++;

			// Tested before the modulo so finished is set on exactly the tick the last frame was
			// drawn.
			if (frame == sprites.getFrameCount(0)) {
				finished = true;
			}

			frame = frame % sprites.getFrameCount(0);

			return;
		}

		switch (kind) {
		case 0:
		case 1:
		case 2:
			g.setClip(0, 0, 480, 800);
			// Set 0 is the death animation, and each kind owns four direction sets after it; kind
			// 1 facing direction 2 uses 1 + 4 + 2 = 7.
			sprites.draw(g, 1 + 4 * kind + direction, frame, posX,
					posY, 0);
			frame++;
			frame = frame % sprites.getFrameCount(1 + 4 * kind + direction);

			break;
		}
	}

	public void move() {
		if (dying) {
			return;
		}

		switch (kind) {
		case 0:
		case 1:
		case 2:
			switch (direction) {
			case 0:
				posY -= speed;
				break;
			case 1:
				posY += speed;
				break;
			case 2:
				posX += speed;
				break;
			case 3:
				posX -= speed;
				break;
			}
			break;
		}
	}

}
