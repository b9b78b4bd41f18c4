/*
 * Moves and draws one enemy that bounces inside the GameBoard bounds, sharing a sprite sheet
 * loaded once from entry 5 of "/1". sizeIndex picks both the step length and the sprite set. move
 * advances along the main axis given by direction, reversing at the min/max bounds, and also
 * drifts on the other axis between the minimum and the separate drift maximum. Once stopped, move
 * does nothing and draw plays set 3 once, setting finished when it wraps. direction starts at 0
 * (up) until setDirections is called.
 */
import javax.microedition.lcdui.Graphics;

public class Enemy {
	static BitmapFont sprites = null;

	public int posX, posY;
	public int frame;
	int pad;

	/**
	 * With the 480 short side: SMALL 480 / 240 = 2, MEDIUM 480 / 120 = 4, LARGE 480 / 80 = 6
	 * pixels per move; max keeps each at least 1.
	 */
	public static final int SMALL = Math.max(
			Math.min(480, 800) / 240,
			1);

	public static final int MEDIUM = Math.max(
			Math.min(480, 800) / 120,
			1);

	public static final int LARGE = Math.max(
			Math.min(480, 800) / 80,
			1);

	public int sizeIndex;

	public int direction, driftDirection, step;
	public int delay;

	public boolean stopped, finished;

	/**
	 * Indexed by sizeIndex in draw, so sizeIndex must be 0 to 2.
	 */
	public static final int KIND_TO_SPRITE[] = { 0, 1, 2 };

	Enemy() {
		// Builds a separate default entity; this instance keeps its field defaults.
		new Enemy(0, 0, 0);
	}

	Enemy(int kind, int posX, int posY) {
		this.frame = 0;
		this.pad = 0;
		this.delay = 0;

		if (sprites == null) {
			GameBase.close();
			GameBase.open("/1");
			byte[] bitmapData = GameBase.readEntry(5);
			GameBase.close();

			sprites = new BitmapFont();

			sprites.load(bitmapData, 0);
			sprites.prepare(0, 0, 5, 0);
		}
		this.sizeIndex = kind;
		this.posX = posX;
		this.posY = posY;

		// A sizeIndex outside 0 to 2 leaves step at 0, so move never changes the position.
		switch (sizeIndex) {
		case 0:
			step = SMALL;
			break;
		case 1:
			step = MEDIUM;
			break;
		case 2:
			step = LARGE;
			break;
		}

		finished = false;
		stopped = false;
	}

	public void draw(Graphics g) {
		if (stopped) {
			g.setClip(0, 0, 480, 800);
			sprites.draw(g, 3, frame, posX, posY, 0);

			frame++;

			if (frame == sprites.getFrameCount(3)) {
				finished = true;
			}

			frame = frame % sprites.getFrameCount(3);

			return;
		}

		g.setClip(0, 0, 480, 800);
		sprites.draw(g, KIND_TO_SPRITE[sizeIndex], frame, posX,
				posY, 0);

		frame++;

		frame = frame % sprites.getFrameCount(KIND_TO_SPRITE[sizeIndex]);

	}

	public void move() {
		if (stopped) {
			return;
		}

		switch (direction) {
		case 0:
			posY -= step;

			// The bound is checked after stepping, so the enemy can end up to one step past it
			// before turning; with step 4 and minY 10, posY 12 becomes 8 and then direction flips
			// to down.
			if (posY < GameBoard.minY) {
				direction = 1;
			}
			break;
		case 1:
			posY += step;

			if (posY >= GameBoard.maxY) {
				direction = 0;
			}
			break;
		case 2:
			posX += step;

			if (posX >= GameBoard.maxX) {
				direction = 3;
			}
			break;
		case 3:
			posX -= step;

			if (posX < GameBoard.minX) {
				direction = 2;
			}
			break;
		}

		// driftDirection adds drift along the other axis: 3 moves toward the minimum, 2 toward the
		// drift maximum, and any other value means no drift.
		if (direction == 1
				|| direction == 0) {
			if (driftDirection == 3) {
				posX -= step;

				if (posX < GameBoard.minX) {
					driftDirection = 2;
				}
			} else if (driftDirection == 2) {
				posX += step;

				// Drift uses driftMaxX rather than maxX as its upper limit, while the lower limit
				// is still minX.
				if (posX >= GameBoard.driftMaxX) {
					driftDirection = 3;
				}
			}
		} else {
			if (driftDirection == 3) {
				posY -= step;

				if (posY < GameBoard.minY) {
					driftDirection = 2;
				}
			} else if (driftDirection == 2) {
				posY += step;

				if (posY >= GameBoard.driftMaxY) {
					driftDirection = 3;
				}
			}
		}
	}

	/**
	 * Sets both axes at once; driftDirection values other than 2 or 3 turn drift off.
	 */
	public void setDirections(int direction, int driftDirection) {
		this.direction = direction;

		this.driftDirection = driftDirection;
	}
}
