import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One stage: the snake, the people it eats and the enemies it avoids or bites, on a board that
 * fills the screen above the score bar. Stage 9 is the endless mode.
 */
public class GameBoard {
	public static int score = 0;
	public static int lives = 3;
	public static final int boardX = 0;
	public static final int boardY = 0;
	public static final int boardWidth = 480;
	public static final int boardHeight = 800;
	public static final int bottomBarHeight = 40;
	/** Where the snake, people and enemies move; a margin keeps them whole on the screen. */
	public static final int minX = 20;
	public static final int maxX = boardWidth - 20;
	public static final int minY = 20;
	public static final int maxY = boardHeight - bottomBarHeight - 20;
	public static final int driftMaxX = maxX;
	public static final int driftMaxY = maxY;
	/** How far from the head a bite stops enemies. */
	static final int BITE_REACH = 80;
	static final int PERSON_SIZE = 24;

	public boolean paused = true;
	public boolean ready = false;
	public int bonusCount = 0;
	final int stage;
	Snake snake;
	Vector people = new Vector();
	Vector enemies = new Vector();
	final Random random;
	int tick = 0;

	public GameBoard(int stage) {
		this.stage = stage;
		random = new Random(stage);
		snake = new Snake();
		int peopleCount = stage == 9 ? 6 : 4 + stage;
		for (int i = 0; i < peopleCount; i++) {
			addPerson(i % 3);
		}
		int enemyCount = stage == 9 ? 4 : 1 + stage / 2;
		for (int i = 0; i < enemyCount; i++) {
			// The snake starts at the bottom in the middle, so enemies start in the upper half.
			Enemy enemy = new Enemy(Math.min(i + stage / 4, 2), place(minX, maxX), place(minY, maxY / 2));
			enemy.setDirections(random.nextInt(4), 2 + random.nextInt(3));
			enemies.addElement(enemy);
		}
		if (stage == 9) {
			lives = 3;
		}
	}

	int place(int from, int to) {
		return from + random.nextInt(to - from);
	}

	void addPerson(int kind) {
		Actor person = new Actor(kind, place(minX, maxX), place(minY, maxY - 100));
		person.setDirection(random.nextInt(4));
		people.addElement(person);
	}

	public void steer(int direction) {
		snake.setDirection(direction);
	}

	/** Bites: every moving enemy within reach of the head stops and counts as a bonus. */
	public void select() {
		for (int i = 0; i < enemies.size(); i++) {
			Enemy enemy = (Enemy) enemies.elementAt(i);
			if (!enemy.stopped && near(enemy.posX, enemy.posY, snake.getHeadX(), snake.getHeadY(), BITE_REACH + 1)) {
				enemy.stopped = true;
				enemy.frame = 0;
				++bonusCount;
			}
		}
	}

	public void reset() {
		paused = true;
	}

	public void start() {
		paused = false;
		GameBase.setFrameDelay(30);
	}

	public void update() {
		if (paused || ready) {
			return;
		}
		++tick;
		snake.update();
		int headX = snake.getHeadX();
		int headY = snake.getHeadY();
		for (int i = people.size() - 1; i >= 0; i--) {
			Actor person = (Actor) people.elementAt(i);
			if (person.finished) {
				people.removeElementAt(i);
			} else if (!person.dying && near(person.posX, person.posY, headX, headY, (snake.segmentSize + PERSON_SIZE) / 2)) {
				person.dying = true;
				person.frame = 0;
				snake.grow();
				score += 10;
				if (stage == 9) {
					addPerson(person.kind);
				}
			} else if (tick % 3 == 0) {
				walk(person);
			}
		}
		for (int i = enemies.size() - 1; i >= 0; i--) {
			Enemy enemy = (Enemy) enemies.elementAt(i);
			if (enemy.finished) {
				enemies.removeElementAt(i);
				continue;
			}
			enemy.move();
			if (!enemy.stopped && near(enemy.posX, enemy.posY, headX, headY, (snake.segmentSize + 16 + 8 * enemy.sizeIndex) / 2)) {
				loseLife();
				return;
			}
		}
		if (bitesItself()) {
			loseLife();
			return;
		}
		ready = stage != 9 && people.isEmpty();
	}

	/** People walk straight on and turn back at the edges. */
	void walk(Actor person) {
		person.move();
		if (person.posY < minY) {
			person.setDirection(1);
		} else if (person.posY > maxY) {
			person.setDirection(0);
		} else if (person.posX > maxX) {
			person.setDirection(3);
		} else if (person.posX < minX) {
			person.setDirection(2);
		}
	}

	static boolean near(int x, int y, int otherX, int otherY, int reach) {
		return Math.abs(x - otherX) < reach && Math.abs(y - otherY) < reach;
	}

	/**
	 * True when the head lies on a span of the body. The two spans that meet the head's span are
	 * left out, and so are spans that start off the board, as Snake.paint leaves them out.
	 */
	boolean bitesItself() {
		int headX = snake.getHeadX();
		int headY = snake.getHeadY();
		int half = snake.segmentSize / 2;
		for (int i = 0; i < snake.segments.size() - 3; i++) {
			Segment a = (Segment) snake.segments.elementAt(i);
			Segment b = (Segment) snake.segments.elementAt(i + 1);
			if (outside(a)) {
				continue;
			}
			if (headX > Math.min(a.x, b.x) - half && headX < Math.max(a.x, b.x) + half
					&& headY > Math.min(a.y, b.y) - half && headY < Math.max(a.y, b.y) + half) {
				return true;
			}
		}
		return false;
	}

	static boolean outside(Segment s) {
		return s.x < minX || s.x > maxX || s.y < minY || s.y > maxY;
	}

	/** With lives left a new snake starts, and the board waits for select again. */
	void loseLife() {
		--lives;
		if (lives > 0) {
			snake = new Snake();
			paused = true;
		}
	}

	public void paint(Graphics g) {
		g.setClip(0, 0, boardWidth, boardHeight);
		g.setColor(0x203018);
		g.fillRect(boardX, boardY, boardWidth, boardHeight - bottomBarHeight);
		for (int i = 0; i < people.size(); i++) {
			((Actor) people.elementAt(i)).draw(g);
		}
		for (int i = 0; i < enemies.size(); i++) {
			((Enemy) enemies.elementAt(i)).draw(g);
		}
		snake.paint(g);
		g.setClip(0, 0, boardWidth, boardHeight);
		g.setColor(0);
		g.fillRect(0, boardHeight - bottomBarHeight, boardWidth, bottomBarHeight);
		UiUtil.drawText("" + score, g, boardWidth, 10, boardHeight - bottomBarHeight / 2, Graphics.LEFT | Graphics.VCENTER);
		UiUtil.drawText("x " + lives, g, boardWidth, boardWidth - 10, boardHeight - bottomBarHeight / 2, Graphics.RIGHT | Graphics.VCENTER);
	}

	/** A picture of the board as it stands, shown behind the pause menu. */
	public Image createBackground() {
		Image picture = Image.createImage(boardWidth, boardHeight);
		paint(picture.getGraphics());
		return picture;
	}

	/** Frees the sprite sheets; the next board loads them again. */
	public void release() {
		people.removeAllElements();
		enemies.removeAllElements();
		Actor.sprites = null;
		Enemy.sprites = null;
		Snake.spriteSheet = null;
	}
}
