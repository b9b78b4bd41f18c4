/*
 * Plays one MIDlet run in the order of the method names, so each test starts where the one before
 * left the canvas. The a tests carry one game from stage 0 through name entry. The b and c tests
 * each start on the main menu and end there. The d tests check the rules on boards and snakes
 * built directly, driving update and select by hand, plus the high-score bytes. Screens are the
 * canvas's static screenState numbers, waited for through GameRun, while the board, score and
 * lives are static fields that the tests set to force an outcome.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The level as the canvas plays it, in one run of the MIDlet, then the level's rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {
	/**
	 * Leads through English and sound off to the main menu, so a1 begins there.
	 */
	@BeforeClass
	public static void start() {
		GameRun.start();
		GameRun.toMainMenu();
	}

	/**
	 * Gives the board the canvas plays now; b1 shows it is null again once a game is left from the
	 * pause menu.
	 */
	static GameBoard level() {
		return VampireGameCanvas.level;
	}

	/** A board of the stage with nothing on it but the snake, as the canvas would build it. */
	static GameBoard emptyBoard(int stage) {
		// The constructor places people and enemies for the stage; removing them and clearing
		// paused lets one update act only on what a test adds.
		GameBoard board = new GameBoard(stage);
		board.people.removeAllElements();
		board.enemies.removeAllElements();
		board.paused = false;
		return board;
	}

	@Test
	public void a1_playShowsTheIntroThenTheBoardWaitsForSelectAndSteers() {
		// Main menu entry 0 starts a game at stage 0 with its intro, state 16.
		GameRun.choose(0);
		GameRun.waitFor(16);
		assertEquals(0, VampireGameCanvas.stage);
		// A key on the intro goes on to the board, state 11, which starts paused and keeps the
		// head still until fire.
		GameRun.down();
		GameRun.waitFor(11);
		GameRun.sleep(300);
		assertTrue(level().paused);
		int headY = level().snake.getHeadY();
		GameRun.sleep(200);
		assertEquals(headY, level().snake.getHeadY());
		// After fire the head y is lower, so the first move is up; by the table in d7, direction 0
		// is right, 1 left, 2 up and 3 down.
		GameRun.fire();
		assertFalse(level().paused);
		assertTrue(level().snake.getHeadY() < headY);
		GameRun.action(javax.microedition.lcdui.Canvas.LEFT);
		assertEquals(1, level().snake.previousDirection);
		// a tap above the centre turns the snake up
		GameRun.tap(240, 100);
		assertEquals(2, level().snake.previousDirection);
	}

	@Test
	public void a2_aCompleteStageShowsTheBonusThenTheNextIntro() {
		GameBoard board = level();
		// Score is zeroed so that the 100 comes from the bonus alone: with no people left the
		// stage is done within a second, still in state 11, and bonusCount 2 ends as 100 before
		// the stage 1 intro.
		GameBoard.score = 0;
		board.bonusCount = 2;
		board.people.removeAllElements();
		GameRun.sleep(1000);
		assertTrue(board.ready);
		assertEquals(11, VampireGameCanvas.screenState);
		GameRun.waitFor(16, 8000);
		assertEquals(100, GameBoard.score);
		assertEquals(1, VampireGameCanvas.stage);
	}

	@Test
	public void a3_afterStageEightAllStagesDoneThenNameEntry() {
		// Raising stage to 8 while the stage 1 intro waits makes the next board the last, so
		// clearing it leads to state 18 instead of another intro; the 9 second wait covers the
		// bonus screen.
		VampireGameCanvas.stage = 8;
		GameRun.fire();
		GameRun.waitFor(11);
		level().people.removeAllElements();
		level().paused = false;
		GameRun.waitFor(18, 9000);
		// Fire on state 18 leads to state 20, where the display shows the name form instead of the
		// canvas.
		GameRun.fire();
		GameRun.waitFor(20);
		assertTrue(VampireGameCanvas.display.getCurrent() instanceof NameInputForm);
	}

	@Test
	public void a4_nameEntryRefusesABlankNameDeletesAndSavesTheRecord() {
		Display display = VampireGameCanvas.display;
		NameInputForm form = (NameInputForm) display.getCurrent();
		// A name of only spaces is refused: submit leaves the state at 20.
		form.nameField.setString("   ");
		form.commandAction(form.submitCommand, form);
		assertEquals(20, VampireGameCanvas.screenState);
		form.nameField.setString("Anna");
		// Setting text in code does not notify the form, so the change is reported by hand; after
		// it a delete command exists, and delete drops the last letter, Anna to Ann.
		form.nameField.notifyStateChanged();
		assertNotNull(form.deleteCommand);
		form.commandAction(form.deleteCommand, form);
		assertEquals("Ann", form.nameField.getString());
		form.commandAction(form.submitCommand, form);
		GameRun.waitFor(14);
		assertTrue(display.getCurrent() == VampireSnake.game);
		// The record starts with the name's bytes, and bytes 10 to 13 hold the score big-endian; a
		// score of 100 is stored as 0, 0, 0, 100.
		byte[] stored = GameBase.readFile("SnakeHighScores.rs");
		assertEquals("Ann", new String(stored, 0, 3));
		assertEquals(GameBoard.score, (stored[10] & 255) << 24 | (stored[11] & 255) << 16 | (stored[12] & 255) << 8 | stored[13] & 255);
		// The list, state 14, shows the new name, and fire goes back to the main menu.
		assertTrue(VampireGameCanvas.helpPageText.indexOf("Ann") >= 0);
		GameRun.fire();
		GameRun.waitFor(3);
	}

	@Test
	public void b1_pauseByKeyByTapAndByHidingThenContinueAndExit() {
		// Pauses one board four ways, the left soft key, a tap, hideNotify and pauseApp, each
		// reaching state 17, where entry 0 continues; entry 1 leaves to the main menu and clears
		// the board.
		GameRun.choose(0);
		GameRun.waitFor(16);
		GameRun.fire();
		GameRun.waitFor(11);
		// This fire unpauses the waiting board, so the soft key pauses a running game.
		GameRun.fire();
		GameRun.leftSoftKey();
		GameRun.waitFor(17);
		assertTrue(level().paused);
		assertNotNull(VampireGameCanvas.screenImage);
		GameRun.choose(0);
		GameRun.waitFor(11);
		assertFalse(level().paused);
		// (40, 790) is near the bottom left of the 480 by 800 screen, and a tap there pauses as
		// the left soft key does.
		GameRun.tap(40, 790);
		GameRun.waitFor(17);
		GameRun.choose(0);
		GameRun.waitFor(11);
		VampireSnake.game.hideNotify();
		GameRun.waitFor(17);
		GameRun.choose(0);
		GameRun.waitFor(11);
		VampireSnake.instance.pauseApp();
		GameRun.waitFor(17);
		GameRun.choose(1);
		GameRun.waitFor(3);
		assertEquals(null, level());
	}

	@Test
	public void b2_turningThePhoneWhileTheLevelLoadsLetsItLoadOnceUpright() {
		GameRun.choose(0);
		GameRun.waitFor(16);
		// down is taken on the press, so the phone turns with the key still held
		int down = VampireSnake.game.getKeyCode(javax.microedition.lcdui.Canvas.DOWN);
		VampireSnake.game.keyPressed(down);
		long end = System.currentTimeMillis() + 3000;
		// Spins without sleeping, up to 3 seconds, until state 11 with stateTick 0; if that never
		// comes, the asserts below fail.
		while ((VampireGameCanvas.screenState != 11 || VampireGameCanvas.stateTick != 0) && System.currentTimeMillis() < end) {
			Thread.yield();
		}
		// In landscape the board stays at state 11 with tick 0; upright again it goes on to tick
		// 513 and waits paused, and the left soft key then opens the pause menu for leaving.
		GameRun.turn(800, 480);
		VampireSnake.game.keyReleased(down);
		GameRun.sleep(300);
		assertEquals(11, VampireGameCanvas.screenState);
		assertEquals(0, VampireGameCanvas.stateTick);
		GameRun.turn(480, 800);
		GameRun.sleep(500);
		assertEquals(11, VampireGameCanvas.screenState);
		assertEquals(513, VampireGameCanvas.stateTick);
		assertTrue(level().paused);
		GameRun.leftSoftKey();
		GameRun.waitFor(17);
		GameRun.choose(1);
		GameRun.waitFor(3);
	}

	@Test
	public void c1_endlessModeStartsAtOnceAndEndsWithItsLivesInTheSecondSlot() {
		// Lives set to 0 beforehand show that entry 1, the endless mode, starts with 3 lives at
		// stage 9 and goes to the board with no intro.
		GameBoard.lives = 0;
		GameRun.choose(1);
		GameRun.waitFor(11);
		GameRun.sleep(300);
		assertEquals(9, level().stage);
		assertEquals(3, GameBoard.lives);
		GameRun.fire();
		// With one life and score 30, an enemy moved onto the head ends the game, state 19, and
		// the name entered is saved in slot 1 with 30.
		GameBoard.lives = 1;
		GameBoard.score = 30;
		Enemy enemy = (Enemy) level().enemies.elementAt(0);
		enemy.posX = level().snake.getHeadX();
		enemy.posY = level().snake.getHeadY();
		enemy.step = 0;
		GameRun.waitFor(19);
		GameRun.fire();
		GameRun.waitFor(20);
		NameInputForm form = (NameInputForm) VampireGameCanvas.display.getCurrent();
		form.nameField.setString("Eve");
		form.commandAction(form.submitCommand, form);
		GameRun.waitFor(14);
		assertEquals(30, VampireGameCanvas.readHighScoreValue(1));
		assertTrue(VampireGameCanvas.readHighScoreName(1).startsWith("Eve"));
		GameRun.fire();
		GameRun.waitFor(3);
	}

	@Test
	public void c2_aScoreThatIsNoRecordShowsTheNoRecordTextThenTheList() {
		GameRun.choose(0);
		GameRun.waitFor(16);
		GameRun.fire();
		GameRun.waitFor(11);
		// Score and lives both 0 end the game at once; 0 is no record, so getHighScoreRank gives
		// -1 and the right soft key goes on to the list.
		GameBoard.score = 0;
		GameBoard.lives = 0;
		GameRun.waitFor(19);
		GameRun.fire();
		GameRun.waitFor(20);
		assertEquals(-1, VampireGameCanvas.getHighScoreRank());
		GameRun.rightSoftKey();
		GameRun.waitFor(14, 3000);
		// the canvas sleeps a second after this key and then drops input
		GameRun.sleep(1200);
		GameRun.fire();
		GameRun.waitFor(3);
	}

	@Test
	public void d1_eatingAPersonKillsItGrowsTheSnakeAndScoresTen() {
		// A person 15 above the head is eaten by one update: it is marked dying, the score rises
		// by 10 and the snake waits to grow by growAmount; once it is finished the board has no
		// people and is ready.
		GameBoard board = emptyBoard(0);
		GameBoard.score = 0;
		Actor person = new Actor(1, board.snake.getHeadX(), board.snake.getHeadY() - 15);
		board.people.addElement(person);
		board.update();
		assertTrue(person.dying);
		assertEquals(10, GameBoard.score);
		assertEquals(Snake.growAmount, board.snake.pendingGrowth);
		person.finished = true;
		board.update();
		assertTrue(board.ready);
	}

	@Test
	public void d2_aMovingEnemyCostsALifeAndTheNextSnakeWaits() {
		// An enemy 10 above the head costs a life on one update, 2 to 1, and the board pauses with
		// a new Snake.
		GameBoard board = emptyBoard(0);
		GameBoard.lives = 2;
		Snake first = board.snake;
		Enemy enemy = new Enemy(0, first.getHeadX(), first.getHeadY() - 10);
		board.enemies.addElement(enemy);
		board.update();
		assertEquals(1, GameBoard.lives);
		assertTrue(board.paused);
		assertTrue(board.snake != first);
		// a stopped enemy is harmless
		board.paused = false;
		enemy.posX = board.snake.getHeadX();
		enemy.posY = board.snake.getHeadY();
		enemy.stopped = true;
		board.update();
		assertEquals(1, GameBoard.lives);
	}

	@Test
	public void d3_theHeadOnItsOwnBodyCostsALife() {
		GameBoard board = emptyBoard(0);
		GameBoard.lives = 3;
		Snake snake = board.snake;
		snake.segments.removeAllElements();
		// Segments run tail first: right from (100, 300) to (300, 300), up to (300, 200), left to
		// (200, 200), then down to the head at (200, 290), 10 short of the first stretch, so one
		// update puts the head on the body and lives go from 3 to 2.
		int[][] points = {{100, 300}, {300, 300}, {300, 200}, {200, 200}, {200, 290}};
		for (int i = 0; i < points.length; i++) {
			Segment s = new Segment(snake);
			s.x = points[i][0];
			s.y = points[i][1];
			snake.segments.addElement(s);
		}
		snake.direction = 3;
		snake.previousDirection = 3;
		board.update();
		assertEquals(2, GameBoard.lives);
	}

	@Test
	public void d4_aBiteStopsTheEnemiesInReachAndCountsEach() {
		GameBoard board = emptyBoard(0);
		// The near enemy is 60 across and 60 up from the head, the far one 200 across and 300 up;
		// two select calls stop only the near one and count it once.
		Enemy near = new Enemy(1, board.snake.getHeadX() + 60, board.snake.getHeadY() - 60);
		Enemy far = new Enemy(1, board.snake.getHeadX() + 200, board.snake.getHeadY() - 300);
		board.enemies.addElement(near);
		board.enemies.addElement(far);
		board.select();
		board.select();
		assertTrue(near.stopped);
		assertFalse(far.stopped);
		assertEquals(1, board.bonusCount);
	}

	@Test
	public void d5_theEndlessStageReplacesWhomItEatsAndNeverCompletes() {
		// Stage 9 is the endless stage: a person put 10 above the head is eaten and the people
		// vector grows by one, and with no people left an update still leaves the board not ready.
		GameBoard board = new GameBoard(9);
		board.paused = false;
		board.enemies.removeAllElements();
		int people = board.people.size();
		Actor person = (Actor) board.people.elementAt(0);
		person.posX = board.snake.getHeadX();
		person.posY = board.snake.getHeadY() - 10;
		board.update();
		assertEquals(people + 1, board.people.size());
		board.people.removeAllElements();
		board.update();
		assertFalse(board.ready);
	}

	@Test
	public void d6_highScoreBytesReadBackAsWritten() {
		// Bytes 0x80 and 0xC8 have the high bit set, so a read that sign-extends a byte would not
		// give this value back.
		VampireGameCanvas.writeHighScore(1, "Zoe", 0x00FF80C8);
		assertEquals(0x00FF80C8, VampireGameCanvas.readHighScoreValue(1));
		assertTrue(VampireGameCanvas.readHighScoreName(1).startsWith("Zoe"));
	}

	@Test
	public void d7_aTurnJustAfterWrappingPastAnEdgeKeepsTheHeadOnTheBoard() {
		// direction, head x and y one step short of the edge, x and y steps, the turn
		int[][] runs = {{0, GameBoard.maxX - 1, 300, 1, 0, 2}, {1, GameBoard.minX + 1, 300, -1, 0, 3},
				{2, 240, GameBoard.minY + 1, 0, -1, 0}, {3, 240, GameBoard.maxY - 1, 0, 1, 1}};
		// Each tail lies 30 behind its head, against the travel; the first update takes the head
		// past the edge, the turn follows, and five more steps must keep the head on the board.
		// Run 0 moves right from maxX - 1, tail at maxX - 31, then turns up.
		for (int i = 0; i < runs.length; i++) {
			int[] run = runs[i];
			Snake snake = new Snake();
			Segment tail = (Segment) snake.segments.firstElement();
			Segment head = (Segment) snake.segments.lastElement();
			head.x = run[1];
			head.y = run[2];
			tail.x = run[1] - 30 * run[3];
			tail.y = run[2] - 30 * run[4];
			snake.direction = run[0];
			snake.previousDirection = run[0];
			snake.update();
			snake.setDirection(run[5]);
			for (int step = 0; step < 5; step++) {
				snake.update();
			}
			assertFalse("direction " + run[0], GameBoard.outside((Segment) snake.segments.lastElement()));
		}
	}
}
