/** One point of a snake; turn names the corner drawn there (0 none). */
public class Segment {
	final Snake snake;
	public int x, y, turn;

	Segment(Snake snake) {
		this.snake = snake;
	}
}
