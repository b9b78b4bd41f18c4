/*
 * Keeps a snake as an ordered list of points, tail first and head last, where each neighbouring
 * pair is joined by a straight horizontal or vertical span. update moves the head by speed pixels
 * on each call. It adds a point at each turn, at each screen-edge wrap and on each very long span,
 * and it pulls the tail toward the next point unless growth is pending. paint draws each span as a
 * clipped body sprite from one shared sprite sheet, then adds corner, head and tail sprites.
 * setDirection only stores a request, which update applies on its next call and then records in
 * previousDirection.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/*
 * Class for the Snake
 * he is made of many Segments and graphics with some sort of offset
 * Snake moves in its current direction (0 right, 1 left, 2 up, 3 down)
 * 
 */

public class Snake {
	public static final int minScreen = Math.min(176, 220);
	/**
	 * With minScreen 176, 240/176 is 1 and the remainder 64 is below 88, so the divisor is 1 and
	 * growAmount is 26/1 = 26.
	 */
	public static final int growAmount = Math.max(240 > Snake.minScreen ? 26 / (240 / Snake.minScreen + (240 % Snake.minScreen >= Snake.minScreen / 2 ? 1 : 0))
			: 26 * (Snake.minScreen / 240 + (Snake.minScreen % 240 >= 120 ? 1 : 0)), 1);
	/**
	 * The same scaling gives 3/1 = 3, which is at least 2, so defaultSpeed is 3 pixels per update.
	 */
	public static final int defaultSpeed = Math.max(240 > Snake.minScreen ? 3 / (240 / Snake.minScreen + (240 % Snake.minScreen >= Snake.minScreen / 2 ? 1 : 0))
			: 3 * (Snake.minScreen / 240 + (Snake.minScreen % 240 >= 120 ? 1 : 0)), 2);
	/**
	 * Holds Segment points in order from tail (index 0) to head (last). update and paint both need
	 * at least two points.
	 */
	Vector segments = null;
	/**
	 * Loaded by the first Snake and shared by every later one.
	 */
	static BitmapFont spriteSheet = null;
	int direction = 0;
	/**
	 * The direction used by the last update. Turn detection and reversal checks compare against
	 * this, not the stored direction.
	 */
	int previousDirection = 0;
	int segmentSize = 0;
	/**
	 * Pixels of tail movement still to be skipped. It can go slightly negative, and the overshoot
	 * is carried into the next grow.
	 */
	int pendingGrowth = 0;
	int speed = 0;

	/*
	 * Generates Snake
	 * 
	 */

	Snake() {
		if (spriteSheet == null) {

			GameBase.close();
			GameBase.open("/1");
			byte[] data = GameBase.readEntry(2);
			GameBase.close();
			spriteSheet = new BitmapFont();
			spriteSheet.load(data, 0);
			spriteSheet.prepare(0, 0, -1, 0);

		}

		// Puts the tail at the bottom edge and the head 26 pixels above it, matching growAmount,
		// with the snake moving up.
		segments = new Vector();
		Segment s1 = new Segment(this);
		s1.x = GameBoard.minX+GameBoard.boardWidth/2;
		s1.y = GameBoard.maxY-1;
		segments.addElement(s1);
		s1 = new Segment(this);
		s1.x = GameBoard.minX+GameBoard.boardWidth/2;
		s1.y = GameBoard.maxY-27;
		segments.addElement(s1);
		direction = 2;
		previousDirection = 2;
		// Frame 5 is the upward head, and its size sets the thickness of the clip band for each
		// body span.
		segmentSize = spriteSheet.getWidth(5);
		speed = defaultSpeed;
	}

	/*
	 * Paints Segments at right location, clipping each one to the span between it and the next segment
	 * 
	 */

	public void paint(Graphics g) {

		// Set from the first span (tail to next point), so it picks the tail sprite.
		int tailDir = 2;

		/*
		 * paintsOneSegement
		 * 
		 */

		for (int i = 0; i < segments.size() - 1; i++) {
			Segment s1 = (Segment) segments.elementAt(i);
			Segment s2 = (Segment) segments.elementAt(i + 1);
			// A span whose starting point is off screen is skipped. This hides the span that joins
			// an old head past one edge to the point wrapped onto the opposite edge.
			if (s1.x > GameBoard.maxX || s1.x < GameBoard.minX || s1.y < GameBoard.minY
					|| s1.y > GameBoard.maxY)
				continue;
			// Equal y means a horizontal span. The body frame is drawn from the left end and
			// clipped to the band between the two points, so only that length shows.
			if (s1.y == s2.y) {
				if (s1.x >= s2.x) {
					g.setClip(s2.x, s2.y-segmentSize/2, s1.x-s2.x, segmentSize);
					spriteSheet.drawFrame(g, 1, s2.x, s2.y, 0);
					// Restores a clip covering the full 480 by 800 screen before the next sprite
					// is drawn.
					g.setClip(0, 0, 480, 800);
					if (i == 0)
						tailDir = 1;
				}
				else {
					g.setClip(s1.x, s1.y-segmentSize/2, s2.x-s1.x, segmentSize);
					spriteSheet.drawFrame(g, 1, s1.x, s1.y, 0);
					g.setClip(0, 0, 480, 800);
					
					if (i == 0)
						tailDir = 0;
				}
			}
			else {
				if (s1.y >= s2.y) {
					g.setClip(s2.x-segmentSize/2, s2.y, segmentSize, s1.y-s2.y);
					spriteSheet.drawFrame(g, 0, s2.x, s2.y, 0);
					g.setClip(0, 0, 480, 800);
					if (i == 0)
						tailDir = 2;
				}
				else {
					g.setClip(s1.x-segmentSize/2, s1.y, segmentSize, s2.y-s1.y);
					spriteSheet.drawFrame(g, 0, s1.x, s1.y, 0);
					g.setClip(0, 0, 480, 800);

					if (i == 0)
						tailDir = 3;
				}
			}
			// corner sprite where the snake turned
			if (s1.turn > 0)
				spriteSheet.drawFrame(g, 5 + s1.turn, s1.x, s1.y, 0);
		}

		/*
		 * EndsPaintingOneSegment
		 */

		Segment s = (Segment) segments.lastElement();

		/*
		 * StartsPaintingSnakesHead
		 */

		switch (direction) {
		case 0:
			spriteSheet.drawFrame(g, 4, s.x, s.y, 0);
			break;
		case 1:
			spriteSheet.drawFrame(g, 3, s.x, s.y, 0);
			break;
		case 2:
			spriteSheet.drawFrame(g, 5, s.x, s.y, 0);
			break;
		case 3:
			spriteSheet.drawFrame(g, 2, s.x, s.y, 0);
			break;
		}
		/*
		 *  EndsPaintingSnakesHead
		 *  
		 */
		/*
		 * StartsPaintingSnakesTail
		 * 
		 */

		s = (Segment) segments.firstElement();
		// Tail frames 10 to 13 match the direction of the first span, worked out in the loop.
		switch (tailDir) {
		case 0:
			spriteSheet.drawFrame(g, 12, s.x, s.y, 0);

			break;
		case 1:
			spriteSheet.drawFrame(g, 13, s.x, s.y, 0);

			break;
		case 2:
			spriteSheet.drawFrame(g, 10, s.x, s.y, 0);

			break;
		case 3:
			spriteSheet.drawFrame(g, 11, s.x, s.y, 0);

			break;
		}

		/*
		 * EndsPaintingSnakesTail
		 */

	}

	/*
	 * Updates Snakes and it's segments we have maintained speed wrt screen size
	 * 
	 * 
	 */

	public void update() {
		Segment s = (Segment) segments.firstElement();
		Segment head = (Segment) segments.lastElement();
		// Each turn code names a corner shape, so two opposite turns through the same corner share
		// it. For example, up then right and left then down are both 1, drawn as frame 5+turn.
		if (previousDirection != direction) {
			switch (direction) {
			case 0:
				if (previousDirection == 2)
					head.turn = 1;
				else if (previousDirection == 3)
					head.turn = 4;
				break;
			case 1:
				
				if (previousDirection == 2)
					head.turn = 2;
				else if (previousDirection == 3)
					head.turn = 3;
				break;
			case 2:
				
				if (previousDirection == 1)
					head.turn = 4;
				else if (previousDirection == 0)
					head.turn = 3;
				break;
			case 3:
				if (previousDirection == 1)
					head.turn = 1;
				else if (previousDirection == 0)
					head.turn = 2;

				break;
			}
			// The old head stays behind as the corner point, and a new point at the same spot
			// becomes the moving head.
			Segment s1 = new Segment(this);
			s1.x = head.x;
			s1.y = head.y;
			segments.addElement(s1);
			head = s1;
			
		}
		// The point just behind the head, used to measure how long the current span is.
		Segment beforeHead = (Segment) segments.elementAt(segments.size() - 2);
		switch (direction) {
		case 0:
			head.x += speed;

			// After passing the right edge, a point is added at the left edge and a new head one
			// step beyond it, on the board. The head then keeps moving from the left side.
			if (head.x > GameBoard.maxX) {
				Segment s1 = new Segment(this);
				s1.x = GameBoard.minX;
				s1.y = head.y;
				segments.addElement(s1);

				s1 = new Segment(this);
				s1.x = GameBoard.minX+speed;
				s1.y = head.y;
				segments.addElement(s1);

			}
			else if (Math.abs(head.x - beforeHead.x) > 370) {
				// Once the head is more than 370 pixels from the point behind it, a new point
				// splits the span.
				Segment s1 = new Segment(this);
				s1.y = head.y;
				s1.x = head.x;
				segments.addElement(s1);

			}
			break;
		case 1:

			head.x -= speed;
			if (head.x < GameBoard.minX) {
					Segment s1 = new Segment(this);
					s1.x = GameBoard.maxX;
					s1.y = head.y;
					segments.addElement(s1);

					s1 = new Segment(this);
					s1.x = GameBoard.maxX-speed;
					s1.y = head.y;
					segments.addElement(s1);

				
			}
			else if (Math.abs(head.x - beforeHead.x) > 370) {
				Segment s1 = new Segment(this);
				s1.y = head.y;
				s1.x = head.x;
				segments.addElement(s1);

			}
			break;
		case 2:
		
			head.y -= speed;
			if (head.y < GameBoard.minY) {
					Segment s1 = new Segment(this);
					s1.y = GameBoard.maxY;
					s1.x = head.x;
					segments.addElement(s1);

					s1 = new Segment(this);
					s1.y = GameBoard.maxY-speed;
					s1.x = head.x;
					segments.addElement(s1);

			
			}
			else if (Math.abs(head.y - beforeHead.y) > 370) {
				Segment s1 = new Segment(this);
				s1.y = head.y;
				s1.x = head.x;
				segments.addElement(s1);

			}
			break;
		case 3:
			
			head.y += speed;
			if (head.y > GameBoard.maxY) {
					Segment s1 = new Segment(this);
					s1.y = GameBoard.minY;
					s1.x = head.x;
					segments.addElement(s1);

					s1 = new Segment(this);
					s1.y = GameBoard.minY + speed;
					s1.x = head.x;
					segments.addElement(s1);

				
			}
			else if (Math.abs(head.y - beforeHead.y) > 370) {
				Segment s1 = new Segment(this);
				s1.y = head.y;
				s1.x = head.x;

				segments.addElement(s1);

			}
			break;
		}
		previousDirection = direction;
		// Growth holds the tail still. With speed 3, a grow of 26 holds it for 9 updates (26 down
		// to -1) while the head moves 27 pixels.
		if (pendingGrowth > 0) {
			pendingGrowth -= speed;
		} else {
			// An off-screen tail, left behind by a wrap, is dropped at once instead of being
			// moved.
			if (s.x <= GameBoard.maxX && s.x >= GameBoard.minX && s.y >= GameBoard.minY && s.y <= GameBoard.maxY) {
				boolean removeSeg = false;
				Segment sn = (Segment) segments.elementAt(1);
				if (s.x == sn.x) {
					if (s.y >= sn.y) {

						s.y -= speed;
						if (s.y <= sn.y)
							removeSeg = true;
					} else {

						s.y += speed;
						if (s.y >= sn.y)
							removeSeg = true;
					}
					if (removeSeg || s.x > GameBoard.maxX || s.x < GameBoard.minX
							|| s.y < GameBoard.minY || s.y > GameBoard.maxY) {
						// Once the tail reaches or passes the next point, or leaves the screen,
						// that next point becomes the tail. Its turn is cleared so no corner
						// sprite is drawn there.
						segments.removeElementAt(0);
						sn.turn = 0;
					}
				} else {
					if (s.x >= sn.x) {

						s.x -= speed;
						if (s.x <= sn.x)
							removeSeg = true;
					} else {

						s.x += speed;
						if (s.x >= sn.x)
							removeSeg = true;
					}
					if (removeSeg || s.x > GameBoard.maxX || s.x < GameBoard.minX
							|| s.y < GameBoard.minY || s.y > GameBoard.maxY) {
						segments.removeElementAt(0);
						sn.turn = 0;
					}
				}

			} else {
				segments.removeElementAt(0);
			}

		}

	}

	/*
	 * Sets the direction unless it is the reverse of the last direction moved
	 * Right left up down ->0,1,2,3 respectively
	 */
	
	public void setDirection(int direction) {
		 // Compared with previousDirection so that two key presses between updates cannot reverse
		 // the snake. For example, moving up, left then down: down is refused because
		 // previousDirection is still 2. Values outside 0 to 3 are ignored.
		 if (direction==1&&previousDirection!=0||direction==0&&previousDirection!=1||direction==3&&previousDirection!=2||direction==2&&previousDirection!=3){
			this.direction = direction;
		 }
	}

	public void grow() {
		// Growth is added to any amount still pending, so eating several times quickly stacks the
		// extra length.
		pendingGrowth += growAmount;
	}

	public int getHeadX() {
		return ((Segment) segments.lastElement()).x;
	}

	public int getHeadY() {
		return ((Segment) segments.lastElement()).y;
	}

	public int getTailX() {
		return ((Segment) segments.firstElement()).x;
	}

	public int getTailY() {
		return ((Segment) segments.firstElement()).y;
	}
}
