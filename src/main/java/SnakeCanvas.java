/*
 * Runs a 208 by 208 pixel Snake game on a MIDP canvas as a state machine keyed by the integer
 * screen. Each tick, stepFrame runs updateScreen for input and screen changes, then paintScreen to
 * draw into the shared back buffer. All state is static and shared: screen, subState and frame
 * choose what runs, and the dirty flags in GameUi decide which of the background, menu, softkeys
 * and overlay are redrawn. Device key and pointer callbacks only record input in GameUi; the
 * update handlers read it, act on it and clear it with resetKeys. Screen changes go through
 * setScreen, which releases the old screen's resources and resets frame so the new screen's
 * one-time setup runs on its next paint. High scores and the chosen language are kept in record
 * stores through BaseCanvas, with scores packed into a fixed byte layout.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Relies on BaseCanvas for the back buffer, frame rate, resource packs and record-store access
 * used throughout; all game state is static so the static screen handlers can reach it without an
 * instance.
 */
public class SnakeCanvas extends BaseCanvas {

	public static boolean running;
	public static Display display;
	/**
	 * Raw code of the last key pressed, stored before mapping; it starts at -99 before any key
	 * arrives.
	 */
	public static int lastKeyCode = -99;
	/**
	 * Cleared by each press and set again by its release; keyReleased ignores a release when this
	 * is already true, so each press yields at most one release action.
	 */
	public static boolean keyHandled = true;
	static int pointerMode = 0;

	// common
	public static int screen = 0;
	public static int pendingScreen = -1;
	/**
	 * Screen active before the last setScreen; restoreScreen returns to it.
	 */
	public static int previousScreen = 0;
	/**
	 * Only screen 0 reads it, to step through startup.
	 */
	public static int subState = 0;
	/**
	 * Set to 0 by setScreen; setup blocks in paintScreen run when it is 0 or 512 and then bump it.
	 * restoreScreen sets 512 to rerun them, and screen 11 also uses -99, 1 and 513 as step
	 * markers.
	 */
	public static int frame = 0;

	/**
	 * Languages 0 to 4 in the order EN, DE, IT, FR, SP set by selectLanguage; it indexes
	 * loadingTexts and the five-entry language code arrays, so it must stay in that range.
	 */
	public static int languageIndex = 0;

	/**
	 * Time the current level was first seen completed; screen 11's setup resets it to -1, and any
	 * value of 0 or less means not yet stamped.
	 */
	public static long levelEndTime = -1L;

	/**
	 * Next step advanceSetup will run; goes 0, 1, 2 and then stays past the last case.
	 */
	private static int setupStep = 0;

	// Screens
	public static MenuScreen menuScreen = null;
	/**
	 * Running game model, created on screen 11's frame 0 and disposed at level end, game over or
	 * exit from the pause menu.
	 */
	public static SnakeGame snakeGame = null;
	/**
	 * Level passed to SnakeGame and used to pick title text 30 + level; 0 to 8 form the main run
	 * and 9 is the single-level mode from main menu item 1.
	 */
	public static int level = 0;

	/**
	 * Logo image: the cached logo.png during loading, image 5 of pack "/2" on screen 1.
	 */
	public static Image logoImage = null;
	/**
	 * Gates paintLogo, paintLoading, handleLogoInput and updateLoading; they all return at once
	 * when it is false.
	 */
	public static boolean logoVisible = false;
	/**
	 * True only until the first logo or loading paint, so the screen is cleared once per logo
	 * screen.
	 */
	public static boolean needsRedraw = true;
	/**
	 * Start of the 2000 ms loading wait; 0 means paintLoading has not stamped it yet.
	 */
	public static long logoStartTime = 0L;
	public static Image bannerImage = null;
	/**
	 * Y of the pulsing prompt on screen 1; startLogoScreen sets it one line above the bottom, e.g.
	 * 208 - 16 = 192 for 16-pixel lines.
	 */
	public static int promptY = 156;

	public static Image helpImage = null;
	public static Image titleImage = null;
	public static Image panelImage = null;

	/**
	 * Labels set by drawSoftkeys; an empty string hides that key, and once paintSoftkeyBar copies
	 * it into GameUi it also disables that key's touch area.
	 */
	public static String leftSoftkey = "";
	public static String rightSoftkey = "";
	public static String centerSoftkey = "";

	public static Image leftSoftkeyIcon = null;
	public static Image rightSoftkeyIcon = null;
	public static Image centerSoftkeyIcon = null;
	/**
	 * When true, paintSoftkeyBar draws the matching icon in place of each label.
	 */
	public static boolean softkeyIcons = false;

	// softkey panel
	public static int panelY = 0;
	public static int panelWidth = 0;
	public static int panelHeight = 0;
	/**
	 * Cleared at the end of every paintScreen; screens 18 and 19 jump straight to name entry when
	 * it is set.
	 */
	public static boolean repaintPending = false;

	public static Image gameOverImage = null;
	public static final String noYesLabels[] = {"NO", "YES"};
	/**
	 * Text ids passed to GameUi.getText; selectMainMenuItem acts on the position, not the id, so
	 * reordering this array changes what each entry does.
	 */
	public static final int mainMenuItems[] = {8, 10, 13, 12};

	// -464 marks the entry whose label comes from ExtraScreen
	public static final int mainMenuItemsWithExtra[] = {8, 10, 13, -464, 12};

	/**
	 * Text ids; position i selects language index i in selectLanguage.
	 */
	public static final int languageMenuItems[] = {3, 4, 5, 6, 7};

	/**
	 * Position 0 continues the game and position 1 leaves it, see selectPauseItem.
	 */
	public static final int pauseMenuItems[] = {39, 12};
	/**
	 * Positions open screens 14, 5, 2, 9 and 15 in that order, see selectSettingsItem.
	 */
	public static final int settingsMenuItems[] = {40, 9, 42, 11, 41};
	public static boolean soundLoaded = false;
	public static final String yesNoLabels[] = {"YES", "NO"};
	/**
	 * Return to the settings menu when leaving the current screen
	 */
	public static boolean fromSettings = false;

	// images
	public static Image itemImage = null;
	public static Image thumbImage = null;
	/**
	 * Backdrop shared by most screens, loaded on demand from pack "/2" and released by
	 * leaveScreen, clearMenu and startLevel, so code reloads it wherever it finds null.
	 */
	public static Image gameImage = null;
	public static Image overlayImage = null;
	/**
	 * Placement and size of gameImage as a menu backdrop; setMenu fills these from the image,
	 * while boardY stays 0 in this class.
	 */
	public static int boardX = 0;
	public static int boardY = 0;
	public static int boardWidth = 0;
	public static int boardHeight = 0;
	public static int menuGap = 10;
	public static int menuLineHeight = 16;
	/**
	 * leftMargin below is derived from this width.
	 */
	public static int menuTextWidth = 156;

	public static int centerY = 104;
	/**
	 * (208 - 156) / 2 = 26. Static fields initialise in textual order, so derived values like this
	 * use the fields above as they stand at class load; later changes to menuTextWidth do not
	 * update them.
	 */
	public static int leftMargin = (208 - menuTextWidth) / 2;
	public static int topHeight = 52;
	public static int boardLimit = 220;
	public static int screenSize = 200;
	/**
	 * (208 - 220) / 2 = -6, so a boardLimit wider than the screen gives a negative offset; offsetY
	 * is (208 - 200) / 2 = 4.
	 */
	public static int offsetX = (208 - boardLimit) / 2;
	public static int offsetY = (208 - screenSize) / 2;

	/**
	 * 26 + 10 = 36, and indentY is 52 + 10 = 62.
	 */
	public static int indentX = leftMargin + 10;
	public static int indentY = topHeight + 10;

	/**
	 * When true, menus and backgrounds are filled black instead of drawing gameImage, and setMenu
	 * loads no image; clearMenu resets it.
	 */
	public static boolean blackBackground = false;

	/**
	 * True between initHelp and stopHelp; paintHelp and scrollHelp do nothing otherwise.
	 */
	public static boolean helpReady = false;
	/**
	 * paintHelp redraws only while this is set and clears it afterwards.
	 */
	public static boolean helpDirty = false;
	public static String helpText = null;
	public static int pageStart = 0;
	public static int pageEnd = 0;
	/**
	 * Start offset in helpBody of each page; its length is the page count, and helpPage indexes it
	 * from 1.
	 */
	public static int[] helpPageOffsets;
	/**
	 * Wrapped, upper-cased help or info text, or on screen 14 the score table, shown page by page
	 * by paintHelp.
	 */
	public static String helpBody;
	/**
	 * Width and limit passed to GameUi.wrapText; linesPerPage drives the page split.
	 */
	public static int helpWidth = 138;
	public static int helpLineLimit = 1000;
	public static int linesPerPage = 7;
	/**
	 * Substring bounds of the visible page, recomputed from helpPage by initHelp and scrollHelp.
	 */
	public static int helpPageStart = 0;
	public static int helpPageEnd = 0;
	public static int helpPage = 0;
	/**
	 * Stays 0 until updateLoading's first load step sets 1; after that each paintLoading call adds
	 * one, and updateLoading leaves the loading screen at 10.
	 */
	public static int loadingProgress = 0;
	/**
	 * Screen entered after loading: 2 (language menu) when no language is saved, otherwise 9.
	 */
	public static int loadedScreen = 2;
	/**
	 * Indexed by languageIndex, one entry per language.
	 */
	public static final String loadingTexts[] = {
		"LOADING", "LOADING", "Caricamento", "Chargement", "Cargando"
	};
	/**
	 * Effect level for drawPulsingText, moving one step per call between -4 and 2; shared by every
	 * pulsing text.
	 */
	public static int blinkCounter = 0;
	public static boolean blinkUp = true;
	static boolean introDone = false;
	/**
	 * Sound choice made on screen 9; every menu and game-over sound start here checks it. Entering
	 * screen 9 clears it until a choice is made.
	 */
	public static boolean soundEnabled = false;

	/**
	 * Dialog frame sprites, loaded lazily by paintHelp and paintLevelIntro and dropped by
	 * leaveScreen.
	 */
	static SpriteSheet frameSheet = null;
	/**
	 * Name typed on screen 20, at most 10 characters.
	 */
	public static String playerName = "";

	// Name insertion
	static int keyTimer = 0;
	/**
	 * Next letter to use in the current key's row of keypadLetters.
	 */
	static int letterIndex = 0;
	/**
	 * Row of the last key used for a letter, -1 before any.
	 */
	static int lastKeyDigit = -1;
	/**
	 * Row n holds the letters of keypad key n + 1 and ends with that digit; key 0 has no row.
	 */
	static final String keypadLetters[][] = {
		{".", "!", "?", "@", "1"},
		{"a", "b", "c", "2"},
		{"d", "e", "f", "3"},
		{"g", "h", "i", "4"},
		{"j", "k", "l", "5"},
		{"m", "n", "o", "6"},
		{"p", "q", "r", "s", "7"},
		{"t", "u", "v", "8"},
		{"w", "x", "y", "z", "9"}
	};
	// Top Scores
	private static ScoreScreen scoreScreen = null;
	/**
	 * Slot a new best would fill on screen 20: 0 for the main run, 1 for level 9, -1 when the
	 * score is not a new best.
	 */
	private static int selectedSlot = -1;

	public static int nameLength = 10;   // maximum characters in a name
	public static int scoreLength = 4;   // bytes per stored score
	public static int slotCount = 2;     // number of saved records
	/**
	 * Record store name for the packed score slots.
	 */
	public static String highScoreFile = "SnakeHighScores.rs";
	/**
	 * 2 * (10 + 4) = 28 bytes: slot s keeps its name at s * 14 and its score at s * 14 + 10. It is
	 * sized once at class load.
	 */
	public static byte[] recordBuffer = new byte[slotCount * (nameLength + scoreLength)];
	/**
	 * Record store holding one byte, the language index.
	 */
	public static String settingsFile = "SnakeSettings.rs";
	/**
	 * Cleared when a level ends or the game is lost.
	 */
	static SpriteSheet gameFont = null;
	static int spareX = 0;
	static int spareY = 0;
	static int spareCount = 0;

	/**
	 * Passes both arguments to BaseCanvas, then sets up the fixed 208 by 208 screen, frame rate
	 * and sound through initSystem before setting variant 0.
	 */
	public SnakeCanvas(Object canvas, Object graphic)
	{
		super(canvas, graphic);
		initSystem();
		BaseCanvas.variant = 0;
	}

	/**
	 * Marks the game running, then starts a new thread that runs this canvas.
	 */
	public void startGame()
	{
		running = true;
		(new Thread(this)).start();
	}

	/**
	 * Direction keys and 2, 4, 6, 8, 5 act at once on press so movement reacts without delay;
	 * every other key waits for keyReleased. Clearing keyHandled arms the release that follows.
	 */
	public void keyPressed(int keyCode)
	{
		SnakeCanvas.lastKeyCode = keyCode;

		int internalKey = mapKey(keyCode);

		// directions and the numeric pad act on press
		if (internalKey == -2 || internalKey == -1 ||
				internalKey == -3 || internalKey == -4 ||
				internalKey == KEY_NUM2 || internalKey == KEY_NUM4 ||
				internalKey == KEY_NUM6 || internalKey == KEY_NUM8 || internalKey == KEY_NUM5)
		{
			GameUi.pressKey(internalKey);
		}

		keyHandled = false;
	}

	/**
	 * For the keys already delivered by keyPressed the release only clears the pressed state; any
	 * other key, such as softkeys -6 and -7, is delivered now. Example: the left softkey does
	 * nothing on press and queues -6 once on release.
	 */
	public void keyReleased(int keyCode)
	{
		if (keyHandled)
			return;

		int internalKey = mapKey(keyCode);

		// the remaining keys act on release
		if (internalKey == -2 || internalKey == -1 ||
				internalKey == -3 || internalKey == -4 ||
				internalKey == KEY_NUM2 || internalKey == KEY_NUM4 ||
				internalKey == KEY_NUM6 || internalKey == KEY_NUM8 || internalKey == KEY_NUM5)
		{
			GameUi.resetKeys();
		}
		else
			GameUi.pressKey(internalKey);

		keyHandled = true;
	}

	public void keyRepeated(int keyCode)
	{
	}

	/**
	 * A drag keeps the pointer down and updates its position, so hover checks such as
	 * handlePointer follow the finger.
	 */
	public void pointerDragged(int X, int Y)
	{
		GameUi.pointerX = X;
		GameUi.pointerY = Y;
		GameUi.dragging = true;
		GameUi.pointerDown = true;
		GameUi.pointerUp = false;

		pointerMode = 3;
	}

	public void pointerPressed(int X, int Y)
	{
		GameUi.pointerX = X;
		GameUi.pointerY = Y;
		GameUi.pointerDown = true;
		GameUi.pointerUp = false;
	}

	/**
	 * Records where the pointer lifted and clears the down and drag flags.
	 */
	public void pointerReleased(int X, int Y)
	{
		GameUi.pointerX = X;
		GameUi.pointerY = Y;
		GameUi.pointerUp = true;
		GameUi.pointerDown = false;
		GameUi.dragging = false;
	}

	/**
	 * Set screen state and screen frame to 0
	 * @param newScreen
	 */
	public static final void setScreen(int newScreen)
	{
		// Clearing keys and touches stops the input that caused the switch from acting again on
		// the new screen.
		GameUi.resetKeys();
		GameUi.clearTouch();
		// leaveScreen must run while screen still holds the old id, because it switches on it to
		// free that screen's resources.
		leaveScreen(newScreen);
		frame = 0;
		previousScreen = screen;
		screen = newScreen;
		subState = 0;
		pendingScreen = -1;
	}

	/**
	 * Set screen state and current screen sub state
	 * @param state
	 */
	public static final void setSubState(int state)
	{
		frame = 0;
		subState = state;
	}

	/**
	 * Returns to the screen before the last switch and is used when leaving help and info pages;
	 * screen 4 always goes back to the main menu. Setting frame to 512 after setScreen makes the
	 * target's setup block run again, and the dirty flags force softkeys and overlay to repaint.
	 */
	public static final void restoreScreen()
	{
		if (screen == 4) {
			previousScreen = 3;
		}
		setScreen(previousScreen);
		frame = 512;
		GameUi.softkeysDirty = true;
		GameUi.overlayDirty = true;
	}

	/**
	 * Stop setup
	 */
	public static final void finishIntro()
	{
		// advanceSetup ignores its argument and acts on setupStep, so two calls are needed to pass
		// both cases; any later call does nothing.
		advanceSetup(0);
		advanceSetup(1);

		introDone = true;
	}

	/**
	 * Advance initialization step
	 */
	public static final void advanceSetup(int step)
	{
		// Each case runs once and moves setupStep on; the default covers every later call.
		switch (setupStep) {
			case 0:
				GameUi.initResources(1);
				GameUi.initResources(0);
				GameUi.initResources(1);
				nextSetupStep();
				break;
			case 1:
				GameUi.setLanguage(languageIndex);
				nextSetupStep();
				break;
			default:
				break;
		}
	}

	public static final void nextSetupStep() { setupStep++; }

	/**
	 * Clears the whole device canvas, which may be larger than the 208 by 208 game area, to black;
	 * the clip is widened first so an earlier clip does not limit the fill.
	 */
	public void clearScreen(Graphics g)
	{
		g.setClip(0, 0, getWidth(), getHeight());
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	/**
	 * Paints the current screen into g once per tick after updateScreen. Most cases run a setup
	 * block when frame is 0 (fresh from setScreen) or 512 (from restoreScreen) and bump frame so
	 * it runs once, then repaint only the layers their dirty flags allow.
	 */
	public void paintScreen(Graphics g)
	{
		switch (screen) {
			case 1:
				// needsRedraw is true only on the first logo paint, so the screen is cleared and
				// the tune started once.
				if (needsRedraw)
				{
					clearScreen(g);
					// Start Sound
					try {
						if (soundEnabled)
							SoundPlayer.play(0, 3, 0, 100, 1);
					}
					catch (Throwable t) { System.out.println("Error Playing sound " + t); }
				}
				paintLogo(g);
				break;
			case 2:
				// language menu
				if (frame == 0 || frame == 512) {
					frame++;

					GameUi.setFont(1);
					setMenu(languageMenuItems);
					drawSoftkeys("", GameUi.getText(0), "", false);

					clearScreen(g);
				}

				// Setting all three flags every frame makes the language menu redraw fully each
				// tick instead of only its selected row.
				GameUi.softkeysDirty = true;
				GameUi.backgroundDirty = true;
				GameUi.menuDirty = true;

				paintMenu(g);
				paintOverlay(g);
				paintSoftkeys(g);
				break;
			case 3:
				if (frame == 0 || frame == 512) {
					frame++;
					int[] menuItems = mainMenuItems;
					if (ExtraScreen.isActive() && ExtraScreen.getPlacement() == 1)
						menuItems = mainMenuItemsWithExtra;
					setMenu(menuItems);
					clearScreen(g);
					paintBackground(g);
					drawSoftkeys("", GameUi.getText(0), "", false);
					GameUi.setFont(1);

					BaseCanvas.setFrameRate(15);
					/* Play Menu Sound */
					try {
						// Starts the tune only when sound 0 is not already playing, so coming back
						// to the menu keeps a running tune going.
						if (!SoundPlayer.isPlaying(0) && soundEnabled)
							SoundPlayer.play(0, 3, 0, 100, 1);
					} catch (Throwable t) { System.out.println("Error Playing sound " + t); }
				}
				// repaint every frame while the extra entry is shown
				if (ExtraScreen.isActive()) {
					GameUi.menuDirty = true;
					GameUi.backgroundDirty = true;
					GameUi.softkeysDirty = true;
				}
				paintOverlay(g);
				paintMenu(g);
				paintSoftkeys(g);
				break;
			case 5:
			case 14:
			case 15:
				if (frame == 0) {
					frame++;
					GameUi.setFont(0);
					// Screen 14 shows the score table with a single centre OK key; screens 5 and
					// 15 get back and next keys for paging.
					if (screen != 14)
						drawSoftkeys(GameUi.getText(1), "", GameUi.getText(2), false);
					else
						drawSoftkeys("", GameUi.getText(0), "", false);
					initHelp();
					clearScreen(g);
					if (gameImage == null) {
						gameImage = GameUi.loadImage("/2", 0);
					}
				}
				// The score table is repainted every frame; help and info pages repaint only when
				// scrollHelp sets helpDirty.
				if (screen == 14)
				{
					GameUi.backgroundDirty = true;
					GameUi.softkeysDirty = true;
					helpDirty = true;
				}
				paintBackground(g);
				GameUi.setFont(0);
				paintHelp(g);
				paintOverlay(g);
				paintSoftkeys(g);
				break;
			case 9:
				if (frame == 0 || frame == 512)
				{
					frame++;
					// Sound stays off while the choice is shown; handleSoftkeyTouch turns it on
					// for the left softkey.
					soundEnabled = false;
					clearScreen(g);
					if (gameImage == null)
						gameImage = GameUi.loadImage("/2", 0);
					GameUi.setFont(1);
					GameUi.backgroundDirty = true;
					GameUi.backgroundVisible = true;
					drawSoftkeys(GameUi.getText(14), "", GameUi.getText(15), false);
				}
				GameUi.softkeysDirty = true;
				GameUi.backgroundDirty = true;
				paintBackground(g);
				GameUi.drawText(GameUi.getText(11), g, 208, 104, 104, Graphics.HCENTER);
				paintSoftkeys(g);
				break;
			case 10:
				if (needsRedraw) clearScreen(g);
				paintLoading(g);
				break;
			case 11:
				// Screen 11 steps through frame values: -99 shows text 62 over the backdrop and
				// drops gameImage, 0 creates SnakeGame for level and jumps to 512, and from 512 on
				// the game is painted with frame held at 513, which pauseGame tests with frame >
				// 512. The early steps break out, so each takes its own tick.
				if (frame == 0 || frame == 512 || frame == -99)
				{
					if (frame == -99)
					{
						clearScreen(g);
						gameImage = GameUi.loadImage("/2", 0);
						GameUi.backgroundDirty = true;
						paintBackground(g);
						GameUi.setFont(1);
						GameUi.drawText(GameUi.getText(62), g, 208, 104, 104, Graphics.HCENTER | Graphics.VCENTER);
						frame = 0;
						gameImage = null;
						break;
					}
					GameUi.setFont(0);
					levelEndTime = -1L;
					if (frame == 0)
					{
						snakeGame = new SnakeGame(level);
						frame = 512;
						break;
					}
					frame++;
				}
				frame = 513;
				// Painting stops once lives run out.
				if (SnakeGame.lives > 0) {
					snakeGame.paint(g);
				}
				if (snakeGame != null && snakeGame.levelCompleted)
				{
					BaseCanvas.setFrameRate(15);
					// levelEndTime is stamped on the first completed frame; the bonus texts stay
					// up while less than 6000 ms have passed.
					if (levelEndTime <= 0L) {
						levelEndTime = System.currentTimeMillis();
					}
					// show the level bonus for six seconds
					if (System.currentTimeMillis() - levelEndTime < 6000L)
					{
						drawPulsingText(GameUi.getText(56), g, GameUi.itemWidth, 104, 104, Graphics.HCENTER | Graphics.VCENTER);
						GameUi.drawText(GameUi.getText(57) + " " + snakeGame.bonusCount + " x 50",
								g, 208, 104, 104 + 2 * GameUi.getLineHeight(), Graphics.HCENTER | Graphics.VCENTER);
					}
					else
					{
						// Bonus example: 7 collected bonuses add 7 * 50 = 350 once, since the
						// screen switches away in the same step.
						SnakeGame.score += snakeGame.bonusCount * 50;
						SoundPlayer.stopAll();
						// Level 8 is the last level of the main run and level 9 is the
						// single-level mode, so finishing either leads to the final screen 18 and
						// not to another level intro.
						if (level == 8 || level == 9) {
							setScreen(18);
						} else {
							level++;
							setScreen(16);
						}
						snakeGame.dispose();
						gameFont = null;
					}
				}
				if (snakeGame != null && SnakeGame.lives <= 0)
				{
					// Out of lives stops all sound and opens the game-over screen 19.
					SoundPlayer.stopAll();
					setScreen(19);
					snakeGame.dispose();
					gameFont = null;
				}
				break;
			case 13:
				if (frame == 0 || frame == 512)
				{
					frame++;
					setMenu(settingsMenuItems);
					clearScreen(g);
					paintBackground(g);
					drawSoftkeys(GameUi.getText(0), "", GameUi.getText(1), false);
					GameUi.setFont(1);
					BaseCanvas.setFrameRate(15);
				}
				paintOverlay(g);
				paintMenu(g);
				paintSoftkeys(g);
				break;
			case 16:
				if (frame == 0 || frame == 512)
				{
					frame++;
					// The level intro loads image 1 of pack "/2" as its backdrop rather than the
					// shared image 0.
					gameImage = GameUi.loadImage("/2", 1);
					GameUi.backgroundDirty = true;
					GameUi.backgroundVisible = true;
					GameUi.setFont(0);
				}
				paintLevelIntro(g);
				break;
			// A pause menu for the game logic
			case 17:
				if (frame == 0 || frame == 512)
				{
					frame++;
					// setMenu runs while screen is 17, so with gameImage null it uses snakeGame's
					// snapshot as the pause backdrop.
					setMenu(pauseMenuItems);
					clearScreen(g);
					paintBackground(g);
					drawSoftkeys("", GameUi.getText(0), "", false);
					GameUi.setFont(1);
					BaseCanvas.setFrameRate(15);
					// Entering the pause menu pauses the model; selectPauseItem later resumes or
					// disposes it.
					snakeGame.pause();
				}
				paintOverlay(g);
				paintMenu(g);
				paintSoftkeys(g);
				break;
			case 18:
			case 19:
				/**
				 * Level end
				 */
				if (frame == 0 || frame == 512)
				{
					frame++;
					if (gameImage == null)
						gameImage = GameUi.loadImage("/2", 0);
					GameUi.backgroundDirty = true;
					GameUi.backgroundVisible = true;
					clearScreen(g);
					drawSoftkeys("", GameUi.getText(2), "", false);
					GameUi.setFont(1);
					BaseCanvas.setFrameRate(15);

					try {
						// Only the game-over screen 19 plays its tune, and only when sound 0 is
						// idle.
						if (soundEnabled && !SoundPlayer.isPlaying(0) && screen == 19)
							SoundPlayer.play(0, 2, 1, 100, 1);
					} catch (Throwable t) { System.out.println("Error Playing sound " + t); }
				}

				if (repaintPending)
				{
					GameUi.backgroundDirty = true;
					GameUi.backgroundVisible = true;
					clearScreen(g);
					paintBackground(g);
					setScreen(20);
					break;
				}
				paintBackground(g);
				paintOverlay(g);
				// Text 46 for a finished run (18), 47 for game over (19).
				int resultTextId = 46;
				if (screen == 19) {
					resultTextId = 47;
				}
				GameUi.drawText(GameUi.getText(resultTextId), g, 208, 104, 104, Graphics.HCENTER | Graphics.VCENTER);
				paintSoftkeys(g);
				break;
			// Name entry
			case 20:
				if (frame == 0 || frame == 512)
				{
					frame++;
					selectedSlot = -1;
					// a new best score for the mode being played
					if (SnakeGame.score > readScore(0) && level != 9) {
						selectedSlot = 0;
					}
					else if (SnakeGame.score > readScore(1) && level == 9) {
						selectedSlot = 1;
					}

					gameImage = GameUi.loadImage("/2", 0);
					GameUi.backgroundDirty = true;
					GameUi.backgroundVisible = true;
					clearScreen(g);
					drawSoftkeys("", "", GameUi.getText(2), false);
					GameUi.setFont(1);

					BaseCanvas.setFrameRate(15);
					playerName = "";
				}
				// The left softkey (text 1, which deletes a letter) appears only while there is a
				// name to delete; comparing with the current label switches it once rather than
				// every frame.
				if ((playerName.length() > 0) && leftSoftkey.equals("") && selectedSlot >= 0) {
					drawSoftkeys(GameUi.getText(1), "", GameUi.getText(2), false);
					GameUi.backgroundDirty = true;
				} else if ((playerName.length() <= 0) && !leftSoftkey.equals("") && selectedSlot >= 0) {
					drawSoftkeys("", "", GameUi.getText(2), false);
					GameUi.backgroundDirty = true;
				}
				paintBackground(g);
				GameUi.setFont(1);
				if (selectedSlot < 0) {
					GameUi.drawText(GameUi.getText(51), g, 208, 104, 52, Graphics.HCENTER | Graphics.VCENTER);
				} else {
					GameUi.drawText(GameUi.getText(52), g, 208, 104, 52, Graphics.HCENTER | Graphics.VCENTER);
					GameUi.setFont(1);
					GameUi.drawText(GameUi.getText(48), g, 208, 104, 104, Graphics.HCENTER | Graphics.VCENTER);
					GameUi.setFont(0);
					// restore the background behind the name line
					g.drawRegion(gameImage, 0, 104 + 2 * GameUi.getFontHeight(1) - GameUi.getFontHeight(0) / 2, 208,
							GameUi.getFontHeight(0), 0, 0, 104 + 2 * GameUi.getFontHeight(1) - GameUi.getFontHeight(0) / 2, 0);
					String textToDraw = playerName;
					// blinking cursor
					if (BaseCanvas.tickCount % 5 > 2) {
						// The cursor shows on ticks where tickCount % 5 is 3 or 4, two of every
						// five.
						textToDraw = textToDraw + "/";
					}
					// The name starts 5/2 line heights left of centre, e.g. 104 - 40 = 64 for
					// 16-pixel lines, on the row two large-font heights below the middle.
					GameUi.drawText(textToDraw, g, 208, 104 - 5 * GameUi.getLineHeight() / 2,
							104 + 2 * GameUi.getFontHeight(1), Graphics.VCENTER | Graphics.LEFT);
				}

				paintSoftkeys(g);
				break;

			case 21:
				if (frame == 0 || frame == 512) {
					frame++;
					// The left OK key is offered only while ExtraScreen reports state 0; the right
					// key (text 1) is always shown.
					if (ExtraScreen.getState() == 0) {
						drawSoftkeys(GameUi.getText(0), "", GameUi.getText(1), false);
					}
					else {
						drawSoftkeys("", "", GameUi.getText(1), false);
					}
					GameUi.softkeysDirty = true;
					ExtraScreen.show();
				}
				ExtraScreen.paint(g);
				// ExtraScreen paints every frame, so the softkeys are marked dirty again each tick
				// to stay on top.
				GameUi.softkeysDirty = true;
				paintSoftkeys(g);
				break;

			case 22:
				if (frame == 0 || frame == 512)
				{
					frame++;
					clearScreen(g);
					if (gameImage == null)
						gameImage = GameUi.loadImage("/2", 0);
					GameUi.setFont(1);
					GameUi.backgroundDirty = true;
					GameUi.backgroundVisible = true;
					// Exit confirmation: the left softkey (text 60) quits through screen 8 and the
					// right one (text 61) returns to the main menu, see handleSoftkeyTouch.
					drawSoftkeys(GameUi.getText(60), "", GameUi.getText(61), false);
				}
				paintBackground(g);
				GameUi.drawText(GameUi.getText(59), g, 208, 104, 104, Graphics.HCENTER);
				paintSoftkeys(g);
				break;
			default:
				break;
		}

		// Cleared after every paint, so a set flag is acted on within one frame.
		repaintPending = false;
	}

	/**
	 * Update actions for the current screen
	 */
	public static void updateScreen()
	{
		switch (screen) {
			case 0:
				switch (subState) {
					// Screen 0 loads the logo and moves to loading screen 10 in the same call;
					// subState values other than 0 and 1 return without switching.
					case 0:
						loadLogo();
						setSubState(1);
						break;
					case 1:
						break;
					default:
						return;
				}
				GameUi.resetKeys();
				setScreen(10);
				break;
			case 1:
				handleLogoInput();
				break;
			case 2:
				handleMenuInput();
				break;
			case 3:
				handleMenuInput();
				break;
			case 5:
			case 15:
				handleSoftkeyTouch();
				scrollHelp();
				break;
			case 8:
				// Screen 8 ends the MIDlet.
				VampireSnake.instance.notifyDestroyed();
				break;
			case 9:
			case 22:
				handleSoftkeyTouch();
				break;
			case 10:
				updateLoading();
				break;
			case 11:
				handleGameInput();
				break;
			case 13:
				handleMenuInput();
				break;
			case 14:
				handleSoftkeyTouch();
				// Keys not used by handleSoftkeyTouch are discarded so they do not pile up on the
				// score screen.
				GameUi.resetKeys();
				break;
			case 16:
				startLevel();
				break;
			case 17:
				handleMenuInput();
				handleSoftkeyTouch();
				break;
			case 18:
			case 19:
				handleSoftkeyTouch();
				break;
			case 20:
				handleNameEntry();
				handleSoftkeyTouch();
				break;
			case 21:
				ExtraScreen.update();
				break;
			default:
				break;
		}
	}

	/**
	 * Release resources before switching to new screen
	 * @param newScreen
	 */
	public final static void leaveScreen(int newScreen)
	{
		switch (screen)
		{
			case 1:
				hideLogo();
				break;
			case 3:
			case 17:
				gameImage = null;
				itemImage = null;
				break;
			case 5:
			case 14:
			case 15:
				// stopHelp keeps paintHelp and scrollHelp idle until initHelp runs again.
				stopHelp();
				frameSheet = null;
				break;
			case 9:
				gameImage = null;
				break;
			case 10:
				unloadLogo();
				break;
			case 16:
				frameSheet = null;
				break;
			case 20:
				scoreScreen = null;
				break;
			default:
				break;
		}
	}

	/**
	 * Initialize logo loading at startup.
	 */
	public final static void startLogoScreen() {
		logoImage = GameUi.loadImage("/2", 5);
		logoVisible = true;
		needsRedraw = true;
		logoStartTime = System.currentTimeMillis();
		promptY = 208 - GameUi.getLineHeight();
	}

	/**
	 * Load the logo bitmap shown while loading.
	 */
	public final static void loadLogo()
	{
		// Read image or fail
		if (LogoCache.image == null) {
			try { LogoCache.image = Image.createImage(VampireSnake.instance.getClass().getResourceAsStream("logo.png")); }
			catch (Exception ex) {}
		}

		logoImage = LogoCache.image;

		logoVisible = true;

		needsRedraw = true;

		logoStartTime = 0L;
	}

	/**
	 * Release resources used by this screen.
	 */
	public final static void hideLogo()
	{
		logoVisible = false;
		logoImage = null;
		GameUi.freeMemory();
	}

	/**
	 * Release resources used by this screen.
	 */
	public final static void unloadLogo()
	{
		logoVisible = false;
		logoImage = null;
		LogoCache.image = null;
		GameUi.freeMemory();
	}

	/**
	 * Repaint the logo on the backbuffer.
	 */
	public final static void paintLogo(Graphics g)
	{
		if (!logoVisible) return;

		GameUi.setClip(g, 0, 0, 208, 208);

		g.drawImage(logoImage, 0, 0, 0);

		GameUi.setFont(1);
		drawPulsingText(GameUi.getText(17), g, (GameUi.itemWidth * 3) / 4, 104, promptY, Graphics.HCENTER | Graphics.VCENTER);
		needsRedraw = false;
	}

	/**
	 * Repaint the loading screen on the backbuffer.
	 */
	public final static void paintLoading(Graphics g)
	{
		if (!logoVisible) return;
		if (loadingProgress >= 1)
		{
			paintBackground(g);
			GameUi.drawText(loadingTexts[languageIndex], g, 208, 104, 104, Graphics.HCENTER);
			loadingProgress += 1;
			return;
		}

		GameUi.setClip(g, 0, 0, 208, 208);
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 208, 208);
		g.drawImage(logoImage, 104, 104, Graphics.HCENTER | Graphics.VCENTER);

		needsRedraw = false;

		if (logoStartTime == 0L)
			logoStartTime = System.currentTimeMillis();
	}

	/**
	 * Logo screen input: continue on fire or tap.
	 */
	public final static void handleLogoInput()
	{
		if (!logoVisible) return;

		if (GameUi.isKeyPressed(781) || GameUi.isScreenTapped())
		{
			GameUi.resetKeys();
			if (ExtraScreen.isActive() && ExtraScreen.getPlacement() == 0)
				setScreen(21);
			else
				setScreen(3);
		}
	}

	/**
	 * Stores the three labels and lays out the bar; the labels are drawn later by paintSoftkeys.
	 * With icons, each non-empty label picks an icon by matching it against texts 1, 2, 0 and 9,
	 * so a label matching none keeps its previous icon.
	 */
	public static final void drawSoftkeys(String left, String center, String right, boolean icons)
	{
		leftSoftkey = left;
		rightSoftkey = right;
		centerSoftkey = center;
		softkeyIcons = icons;
		if (icons) {
			if (!leftSoftkey.equals("")) {
				if (leftSoftkey.equals(GameUi.getText(1))) {
					leftSoftkeyIcon = GameUi.loadImageFile("softkey_Icon_Back.png");
				}
				if (leftSoftkey.equals(GameUi.getText(2))) {
					leftSoftkeyIcon = GameUi.loadImageFile("softkey_Icon_Next.png");
				}
				if (leftSoftkey.equals(GameUi.getText(0))) {
					leftSoftkeyIcon = GameUi.loadImageFile("softkey_Icon_Ok.png");
				}
				if (leftSoftkey.equals(GameUi.getText(9))) {
					leftSoftkeyIcon = GameUi.loadImageFile("softkey_Icon_Help.png");
				}
			}
			if (!centerSoftkey.equals("")) {
				if (centerSoftkey.equals(GameUi.getText(1))) {
					centerSoftkeyIcon = GameUi.loadImageFile("softkey_Icon_Back.png");
				}
				if (centerSoftkey.equals(GameUi.getText(2))) {
					centerSoftkeyIcon = GameUi.loadImageFile("softkey_Icon_Next.png");
				}
				if (centerSoftkey.equals(GameUi.getText(0))) {
					centerSoftkeyIcon = GameUi.loadImageFile("softkey_Icon_Ok.png");
				}
				if (centerSoftkey.equals(GameUi.getText(9))) {
					centerSoftkeyIcon = GameUi.loadImageFile("softkey_Icon_Help.png");
				}
			}
			if (!rightSoftkey.equals("")) {
				if (rightSoftkey.equals(GameUi.getText(1))) {
					rightSoftkeyIcon = GameUi.loadImageFile("softkey_Icon_Back.png");
				}
				if (rightSoftkey.equals(GameUi.getText(2))) {
					rightSoftkeyIcon = GameUi.loadImageFile("softkey_Icon_Next.png");
				}
				if (rightSoftkey.equals(GameUi.getText(0))) {
					rightSoftkeyIcon = GameUi.loadImageFile("softkey_Icon_Ok.png");
				}
				if (rightSoftkey.equals(GameUi.getText(9))) {
					rightSoftkeyIcon = GameUi.loadImageFile("softkey_Icon_Help.png");
				}
			}
		}
		layoutSoftkeys();
	}

	/**
	 * softkeyHeight is the large font height plus 5, e.g. 17 for a 12-pixel font, which puts
	 * softkeyY at 191; the right label is right-aligned at x 206.
	 */
	public static final void layoutSoftkeys()
	{
		if (panelImage == null) {
			panelWidth = 208;
			panelHeight = 25;
			panelY = 208 - panelHeight;
		}
		GameUi.softkeyWidth = 69;
		GameUi.softkeyHeight = GameUi.getFontHeight(1) + 5;
		GameUi.rightSoftkeyX = 206;
		GameUi.softkeyY = 208 - GameUi.softkeyHeight;
		GameUi.softkeysDirty = true;
		GameUi.softkeysVisible = true;
	}

	public static final void paintSoftkeys(Graphics g)
	{
		paintSoftkeyBar(g, leftSoftkey, centerSoftkey, rightSoftkey, softkeyIcons);
	}

	/**
	 * Copies the labels into GameUi, where handleSoftkeyPointer reads them, then redraws only if
	 * the bar is dirty and visible. The large font is used for drawing and the previous font
	 * restored, so callers keep theirs.
	 */
	public static final void paintSoftkeyBar(Graphics g, String left, String center, String right, boolean icons)
	{
		GameUi.leftLabel = left;
		GameUi.rightLabel = right;
		GameUi.centerLabel = center;
		if (GameUi.softkeysDirty && GameUi.softkeysVisible) {
			GameUi.softkeysDirty = false;
			int previousFont = GameUi.getFont();
			GameUi.setFont(1);
			// Each label then narrows the clip to the softkey row before it draws.
			GameUi.setClip(g, 0, 208 - panelHeight, panelWidth, panelHeight);
			if (left != null && !left.equals("")) {
				if (!icons) {
					GameUi.setClip(g, 0, GameUi.softkeyY, 208, GameUi.softkeyHeight);
					GameUi.drawText(left, g, 208, 2, GameUi.softkeyY + GameUi.softkeyHeight / 2, Graphics.VCENTER | Graphics.LEFT);
				} else if (leftSoftkeyIcon != null) {
					g.drawImage(leftSoftkeyIcon, 2 + GameUi.softkeyWidth / 2, GameUi.softkeyY + GameUi.softkeyHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
			if (right != null && !right.equals("")) {
				if (!icons) {
					GameUi.setClip(g, 0, GameUi.softkeyY, 208, GameUi.softkeyHeight);
					GameUi.drawText(right, g, 208, GameUi.rightSoftkeyX, GameUi.softkeyY + GameUi.softkeyHeight / 2, Graphics.VCENTER | Graphics.RIGHT);
				} else if (rightSoftkeyIcon != null) {
					g.drawImage(rightSoftkeyIcon, GameUi.rightSoftkeyX + GameUi.softkeyWidth / 2, GameUi.softkeyY + GameUi.softkeyHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
			if (center != null && !center.equals("")) {
				if (!icons) {
					GameUi.setClip(g, 0, GameUi.softkeyY, 208, GameUi.softkeyHeight);
					GameUi.drawText(center, g, 208, GameUi.centerSoftkeyX + GameUi.softkeyWidth / 2, GameUi.softkeyY + GameUi.softkeyHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				} else if (centerSoftkeyIcon != null) {
					g.drawImage(centerSoftkeyIcon, GameUi.centerSoftkeyX + GameUi.softkeyWidth / 2, GameUi.softkeyY + GameUi.softkeyHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
			GameUi.setFont(previousFont);
		}
	}

	/** Check and setScreen on softkey input **/
	public static final void handleSoftkeyTouch()
	{
		if (!GameUi.softkeysVisible)
			return;

		handleSoftkeyPointer();

		if (GameUi.isKeyPressed(-6))
		{
			switch (screen)
			{
				case 5:
				case 15:
					// On help pages the left key becomes key 779 for scrollHelp, which
					// updateScreen calls right after this, so it pages back in the same tick.
					GameUi.pressKey(779);
					break;
				case 9:
					// Turning sound on loads the four sound entries of pack "/5" and starts sound
					// 0; a failure only prints a message.
					soundEnabled = true;

					/* Load UI sounds */
					try {
						SoundPlayer.load("/5", 1);
						SoundPlayer.load("/5", 0);
						SoundPlayer.load("/5", 2);
						SoundPlayer.play(0, 1, 1, 100, 1);
						SoundPlayer.load("/5", 3);
					}
					catch (Throwable t) { System.out.println("Error loading sound " + t); }

					// From settings the choice just returns there; on first start it goes on with
					// the startup path below.
					if (fromSettings) {
						setScreen(13);
						fromSettings = false;
						/* Play Menu Sound */
						try {
							SoundPlayer.play(0, 3, 0, 100, 1);
						} catch (Throwable t) { System.out.println("Error Playing sound " + t); }
						break;
					}
					// First-start path: load scores, set up ExtraScreen with the two-letter code
					// for languageIndex, then show the logo prompt. The right key takes the same
					// path with sound off.
					loadHighScores();

					ExtraScreen.init(VampireSnake.instance, AppConfig.values, 208, 208, true);

					if (ExtraScreen.isActive())
						ExtraScreen.setLanguage((new String[]{"EN", "DE", "IT", "FR", "SP"})[languageIndex]);

					startLogoScreen();
					setScreen(1);
					break;
				case 13:
					// In settings the left softkey acts as the select key 781 on the highlighted
					// entry.
					GameUi.pressKey(781);
					break;
				case 20:
					try {
						// The left softkey deletes the last letter; on an empty name substring
						// throws and the name stays empty.
						playerName = playerName.substring(0, playerName.length() - 1);
					} catch (Exception ex) {}
					GameUi.resetKeys();
					break;
				case 22:
					setScreen(8);
					break;
				default:
					break;
			}
		}
		else if (GameUi.isKeyPressed(-7))
		{
			switch (screen)
			{
				case 5:
				case 15:
					GameUi.pressKey(780);
					break;
				case 9:
					/* Unload UI sounds */
					soundEnabled = false;
					try {
						SoundPlayer.unload(1);
						SoundPlayer.unload(0);
						SoundPlayer.unload(2);
						SoundPlayer.unload(3);
					}
					catch (Throwable t) { System.out.println("Error unloading sounds " + t); }

					if (fromSettings) {
						setScreen(13);
						fromSettings = false;
						SoundPlayer.stopAll();
						break;
					}
					loadHighScores();

					ExtraScreen.init(VampireSnake.instance, AppConfig.values, 208, 208, true);

					if (ExtraScreen.isActive())
						ExtraScreen.setLanguage((new String[]{"EN", "DE", "IT", "FR", "SP"})[languageIndex]);

					startLogoScreen();
					setScreen(1);
					break;
				case 13:
					setScreen(3);
					break;
				case 20:
					// A new best is saved only with a non-blank name, and without a qualifying
					// slot the key goes straight to the scores; with a slot but a blank name only
					// the one-second pause follows.
					if ((selectedSlot >= 0) && playerName.trim().length() > 0) {
						saveScore(selectedSlot, playerName, SnakeGame.score);
						BaseCanvas.saveRecord(highScoreFile, recordBuffer);
						setScreen(14);
					} else if (selectedSlot < 0) {
						setScreen(14);
					}
					// Blocks this call for one second before clearing keys.
					try { Thread.sleep(1000L); } catch (Exception e) {}
					GameUi.resetKeys();
					break;
				case 22:
					setScreen(3);
					break;
				default:
					break;
			}
		}
		else if (GameUi.isKeyPressed(-5))
		{
			switch (screen)
			{
				case 14:
					if (fromSettings) {
						setScreen(13);
						fromSettings = false;
						break;
					}
					setScreen(3);
					break;
				case 18:
					// After a finished level 0 to 7 the centre key opens the next level intro;
					// after level 8 or 9 level resets to 0 and name entry follows.
					if (level != 8 && level != 9) {
						level++;
						setScreen(16);
						break;
					}
					level = 0;
					setScreen(20);
					break;
				case 19:
					setScreen(20);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Draws gameOverImage once per overlay invalidation, clipped to the overlay size.
	 */
	public static final void paintOverlay(Graphics g)
	{
		if (!GameUi.overlayDirty || !GameUi.overlayVisible)
			return;

		GameUi.overlayDirty = false;
		GameUi.setClip(g, 0, 0, GameUi.overlayWidth, GameUi.overlayHeight);
		g.drawImage(gameOverImage, 0, 0, 0);
	}

	/**
	 * Installs a menu of text ids with the first entry selected and prepares its backdrop. Row
	 * spacing is the large font height plus 6, e.g. 14 + 6 = 20.
	 */
	public static void setMenu(int[] menuItemIds)
	{
		GameUi.menuDirty = true;
		GameUi.menuSelection = 0;
		GameUi.menuItems = menuItemIds;
		GameUi.menuCount = menuItemIds.length;

		// A backdrop is chosen only when none is loaded and black is off; an existing gameImage,
		// such as one left by the previous screen, is reused as is.
		if (gameImage == null && !blackBackground) {
			// the pause menu shows the current game behind it
			if (screen == 17 && snakeGame != null) {
				gameImage = snakeGame.getSnapshot();
			} else {
				gameImage = GameUi.loadImage("/2", 0);
			}

			boardWidth = gameImage.getWidth();
			boardHeight = gameImage.getHeight();
			// Centres the backdrop, e.g. a 176-pixel wide image gets boardX (208 - 176) / 2 = 16.
			boardX = (208 - boardWidth) / 2;

			GameUi.backgroundVisible = true;
		}

		GameUi.backgroundDirty = true;
		// spacing between menu items (line size), in pixels
		GameUi.itemHeight = GameUi.getFontHeight(1);
		GameUi.itemSpacing = GameUi.itemHeight + 6;
		// Input from before the menu appeared is dropped.
		GameUi.resetKeys();
		GameUi.clearTouch();
		GameUi.menuVisible = true;
	}

	/**
	 * Hides the menu and releases its images and backdrop, also turning blackBackground off.
	 */
	public static void clearMenu()
	{
		GameUi.menuVisible = false;
		GameUi.menuItems = null;
		itemImage = null;
		gameImage = null;
		GameUi.backgroundVisible = false;
		blackBackground = false;
		GameUi.freeMemory();
	}

	/**
	 * Rows are stacked around the screen centre. Example: 4 entries with itemHeight 14 give a
	 * block of 4 * 20 - 6 = 74, so itemY = 104 - 37 = 67 and row i starts at 67 + 20 * i. When the
	 * menu is not dirty only the selected row is repainted each frame so its text can pulse; a
	 * dirty menu redraws every row.
	 */
	public final static void paintMenu(Graphics g)
	{
		String menuText = null;
		Image itemBackImage = null;

		if (!GameUi.menuVisible) return;
		// paintBackground draws only when backgroundDirty is set, so a full redraw needs both
		// flags.
		paintBackground(g);

		final int itemX = 104 - (GameUi.itemWidth / 2);
		final int itemY = 104 - ((GameUi.menuCount * (GameUi.itemHeight + 6)) - 6) / 2;

		if (!GameUi.menuDirty)
		{
			// only the selected item is redrawn
			if (GameUi.menuItems[GameUi.menuSelection] == -464)
				menuText = ExtraScreen.getMenuLabel();
			else
				menuText = GameUi.getText(GameUi.menuItems[GameUi.menuSelection]);

			itemBackImage = itemImage;

			GameUi.setClip(g, boardX, boardY, boardWidth, boardHeight);

			if (blackBackground)
			{
				// The row strip is refilled black or restored from the backdrop to erase the
				// previous pulse step before drawing again.
				g.setColor(0);
				g.fillRect(0, itemY + (GameUi.menuSelection * GameUi.itemSpacing), 208, GameUi.itemHeight);
			}
			else
				g.drawRegion(gameImage, 0, itemY + (GameUi.menuSelection * GameUi.itemSpacing), 208, GameUi.itemHeight, 0, 0,
						itemY + (GameUi.menuSelection * GameUi.itemSpacing), 0);

			if (itemBackImage != null)
			{
				g.drawImage(itemBackImage, itemX, itemY + (GameUi.menuSelection * GameUi.itemSpacing), 0);
			}

			drawPulsingText(
				menuText,
				g,
				156,
				itemX + (GameUi.itemWidth / 2),
				itemY + (GameUi.menuSelection * GameUi.itemSpacing) + (GameUi.itemHeight / 2),
				Graphics.HCENTER | Graphics.VCENTER
			);
			return;
		}

		if (ExtraScreen.isActive() && screen == 3) {
		}

		// The clip spans all rows: itemSpacing * menuCount minus the trailing 6-pixel gap.
		GameUi.setClip(g, 0, itemY, 208, GameUi.itemSpacing * GameUi.menuCount - 6);
		for (int i_ = 0; i_ < GameUi.menuCount; i_++)
		{
			itemBackImage = itemImage;

			if (itemBackImage != null)
			{
				g.drawImage(itemBackImage, itemX, itemY + (i_ * GameUi.itemSpacing), 0);
			}

			String menuItemTxt;
			if (GameUi.menuItems[i_] == -464)
				menuItemTxt = ExtraScreen.getMenuLabel();
			else
				menuItemTxt = GameUi.getText(GameUi.menuItems[i_]);

			if (i_ == GameUi.menuSelection)
				// current item
				drawPulsingText(
					menuItemTxt,
					g,
					156,
					itemX + (GameUi.itemWidth / 2),
					itemY + (i_ * GameUi.itemSpacing) + (GameUi.itemHeight / 2),
					Graphics.HCENTER | Graphics.VCENTER
				);
			else
				GameUi.drawText(
					menuItemTxt,
					g,
					156,
					itemX + (GameUi.itemWidth / 2),
					itemY + (i_ * GameUi.itemSpacing) + (GameUi.itemHeight / 2),
					Graphics.HCENTER | Graphics.VCENTER
				);
		}

		GameUi.menuDirty = false;
	}

	/**
	 * Draws the backdrop, black or gameImage at boardX and boardY, once per backgroundDirty;
	 * gameImage must be loaded whenever blackBackground is false.
	 */
	public final static void paintBackground(Graphics g)
	{
		if (!GameUi.backgroundVisible) return;

		if (GameUi.backgroundDirty)
		{
			if (blackBackground) {
				GameUi.setClip(g, 0, 0, 208, 208);
				g.setColor(0);
				g.fillRect(0, 0, 208, 208);
			}
			else
			{
				GameUi.setClip(g, 0, 0, 208, 208);
				g.drawImage(gameImage, boardX, boardY, 0);
			}
			GameUi.backgroundDirty = false;
		}
	}

	/**
	 * Key 777 moves the selection up and 778 down, wrapping at both ends (up from 0 goes to
	 * menuCount - 1); key 781 runs the entry for the current screen. Each key that acts is reset,
	 * so later passes of the loop find nothing; with no menu key the softkeys are checked instead.
	 */
	public final static void handleMenuInput()
	{
		if (!GameUi.menuVisible) return;

		// Pointer hover and taps are turned into selection changes and key presses first, so the
		// same pass handles them.
		handlePointer();

		for (int i_ = 0; i_ < GameUi.menuCount; i_++)
		{
			// wrapping menu
			if (GameUi.isKeyPressed(777))
			{
				GameUi.menuSelection = (GameUi.menuSelection == 0) ? GameUi.menuCount - 1 : (GameUi.menuSelection - 1);
				GameUi.menuDirty = true;
				GameUi.backgroundDirty = true;
				GameUi.softkeysDirty = true;
				GameUi.resetKeys();
			}
			else if (GameUi.isKeyPressed(778))
			{
				GameUi.menuSelection = (GameUi.menuSelection == GameUi.menuCount - 1) ? 0 : (GameUi.menuSelection + 1);
				GameUi.menuDirty = true;
				GameUi.backgroundDirty = true;
				GameUi.softkeysDirty = true;
				GameUi.resetKeys();
			}
			else if (GameUi.isKeyPressed(781))
			{
				switch (screen)
				{
					case 2:
						selectLanguage();
						break;
					case 3:
						selectMainMenuItem();
						break;
					case 13:
						selectSettingsItem();
						break;
					case 17:
						selectPauseItem();
						break;
					default:
						break;
				}
				GameUi.resetKeys();
			}
			// handle keys for softkey control
			else
			{
				handleSoftkeyTouch();
			}
		}
	}

	/**
	 * Select action for current item and set next Screen
	 */
	public final static void selectMainMenuItem()
	{
		switch (GameUi.menuSelection)
		{
			case 0:
				level = 0;
				SnakeGame.score = 0;
				SnakeGame.lives = 3;
				setScreen(16);
				SoundPlayer.stopAll(); // Stop last sound
				break;
			case 1:
				level = 9;
				SnakeGame.score = 0;
				setScreen(11);
				frame = -99;
				SoundPlayer.stopAll(); // Stop last sound
				break;
			case 2:
				setScreen(13);
				break;
			case 3:
				if (ExtraScreen.isActive() && ExtraScreen.getPlacement() == 1) {
					setScreen(21);
					break;
				}
				// falls through
			case 4:
				// The last entry opens ExtraScreen for placement 2, otherwise the exit
				// confirmation 22.
				if (ExtraScreen.isActive() && ExtraScreen.getPlacement() == 2) {
					setScreen(21);
				} else {
					setScreen(22);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Scores, language and sound set fromSettings so they come back here; help and info return
	 * through restoreScreen.
	 */
	public final static void selectSettingsItem()
	{
		switch (GameUi.menuSelection)
		{
			case 0:
				fromSettings = true;
				setScreen(14);
				break;
			case 1:
				setScreen(5);
				break;
			case 2:
				fromSettings = true;
				setScreen(2);
				break;
			case 3:
				fromSettings = true;
				setScreen(9);
				GameUi.menuDirty = true;
				break;
			case 4:
				setScreen(15);
				break;
			default:
				break;
		}
	}

	/**
	 * Applies the chosen language to GameUi and ExtraScreen and saves it as a one-byte record,
	 * which updateLoading reads to skip this menu on later starts.
	 */
	public final static void selectLanguage()
	{
		String tempLanguage = "EN";
		switch (GameUi.menuSelection)
		{
			case 0:
				languageIndex = 0;
				tempLanguage = "EN";
				break;
			case 1:
				languageIndex = 1;
				tempLanguage = "DE";
				break;
			case 2:
				languageIndex = 2;
				tempLanguage = "IT";
				break;
			case 3:
				languageIndex = 3;
				tempLanguage = "FR";
				break;
			case 4:
				languageIndex = 4;
				tempLanguage = "SP";
				break;
			default:
				break;
		}
		// Set language
		GameUi.setLanguage(languageIndex);

		if (ExtraScreen.isActive())
			ExtraScreen.setLanguage(tempLanguage);

		// save it in the record store
		byte[] languageSavings = {(byte) languageIndex};
		BaseCanvas.saveRecord(settingsFile, languageSavings);
		if (fromSettings) {
			setScreen(13);
			fromSettings = false;
		}
		else
			setScreen(9);
	}

	/**
	 * Pause menu: continue or leave the game
	 */
	public final static void selectPauseItem()
	{
		switch (GameUi.menuSelection)
		{
			// continue the game
			case 0:
				setScreen(11);
				frame = 1;

				GameUi.setFont(0);
				clearMenu();
				snakeGame.resume();
				break;
			// Exit
			case 1:
				snakeGame.dispose();
				snakeGame = null;
				setScreen(3);
				if (blackBackground)
					clearMenu();
				break;
			default:
				break;
		}
	}

	/**
	 * Uses the same row geometry as paintMenu. Hovering over a row selects it, and tapping a row
	 * queues KEY_NUM5 as a key press.
	 */
	public final static void handlePointer() {

		int itemX = 104 - (GameUi.itemWidth / 2);
		int itemY = 104 - ((GameUi.menuCount * (GameUi.itemHeight + 6)) - 6) / 2;

		for (int i_ = 0; i_ < GameUi.menuCount; i_++)
		{
			if (GameUi.isPointerOver(itemX, itemY + (i_ * GameUi.itemSpacing), GameUi.itemWidth, GameUi.itemHeight)
					&& GameUi.menuSelection != i_)
			{
				GameUi.menuSelection = i_;
				GameUi.menuDirty = true;
				GameUi.backgroundDirty = true;
				GameUi.softkeysDirty = true;
			}

			if (GameUi.isTapped(itemX, itemY + (i_ * GameUi.itemSpacing), GameUi.itemWidth, GameUi.itemHeight))
			{
				GameUi.pressKey(KEY_NUM5);
				GameUi.backgroundDirty = true;
				GameUi.softkeysDirty = true;
			}
		}
	}

	/** Translate taps on the softkey bar into softkey presses **/
	public static final void handleSoftkeyPointer()
	{
		if (GameUi.leftLabel != null && !GameUi.leftLabel.equals("")) {
			if (GameUi.isPointerOver(2, GameUi.softkeyY - GameUi.softkeyHeight, GameUi.softkeyWidth, 2 * GameUi.softkeyHeight)) {
				GameUi.leftPressed = true;
				GameUi.rightPressed = false;
				GameUi.softkeysDirty = true;
			}
			if (GameUi.isTapped(2, GameUi.softkeyY - GameUi.softkeyHeight, GameUi.softkeyWidth, 2 * GameUi.softkeyHeight)) {
				GameUi.leftPressed = false;
				GameUi.rightPressed = false;
				GameUi.softkeysDirty = true;
				GameUi.pressKey(-6);
				return;
			}
		}
		if (GameUi.rightLabel != null && !GameUi.rightLabel.equals("")) {
			if (GameUi.isPointerOver(GameUi.rightSoftkeyX - GameUi.softkeyWidth, GameUi.softkeyY - GameUi.softkeyHeight,
					GameUi.softkeyWidth, 2 * GameUi.softkeyHeight)) {
				GameUi.leftPressed = false;
				GameUi.rightPressed = true;
				GameUi.softkeysDirty = true;
			}
			if (GameUi.isTapped(GameUi.rightSoftkeyX - GameUi.softkeyWidth, GameUi.softkeyY - GameUi.softkeyHeight,
					GameUi.softkeyWidth, 2 * GameUi.softkeyHeight)) {
				GameUi.leftPressed = false;
				GameUi.rightPressed = false;
				GameUi.softkeysDirty = true;
				GameUi.pressKey(-7);
			}
		}
		if (GameUi.centerLabel != null && !GameUi.centerLabel.equals("")) {
			if (GameUi.isPointerOver(GameUi.centerSoftkeyX, GameUi.softkeyY - GameUi.softkeyHeight, GameUi.softkeyWidth, 2 * GameUi.softkeyHeight)) {
				GameUi.softkeysDirty = true;
			}
			if (GameUi.isTapped(GameUi.centerSoftkeyX, GameUi.softkeyY - GameUi.softkeyHeight, GameUi.softkeyWidth, 2 * GameUi.softkeyHeight)) {
				GameUi.softkeysDirty = true;
				GameUi.pressKey(-5);
			}
		}
	}

	/**
	 * Init help text and its page offsets
	 */
	public final static void initHelp()
	{
		System.out.println("initHelp");
		helpText = "El blog moderno es una evoluci\u00f3n de los diarios en l\u00ednea donde la gente escrib\u00eda sobre su vida personal, como si fuesen un diario \u00edntimo pero en red. Las p\u00e1ginas abiertas Webring inclu\u00edan a miembros de la comunidad de diarios en l\u00ednea. Justin Hall, quien escribi\u00f3 desde 1994 su blog personal, mientras era estudiante de la Universidad de Swarthmore, es reconocido generalmente como uno de los primeros blogueros.Tambi\u00e9n hab\u00eda otras formas de diarios online. Un ejemplo era el diario del programador de juegos John Carmack, publicado mediante el protocolo Finger. Los sitios web, como los sitios corporativos y las p\u00e1ginas web personales, ten\u00edan y todav\u00eda tienen a menudo secciones sobre noticias o novedades, a menudo en la p\u00e1gina principal y clasificados por fecha. Uno de los primeros precursores de un blog fue el sitio web personal de Kibo, actualizado mediante USENET.Los primeros blogs eran simplemente componentes actualizados de sitios web comunes. Sin embargo, la evoluci\u00f3n de las herramientas que facilitaban la producci\u00f3n y mantenimiento de art\u00edculos web publicados y ordenados de forma cronol\u00f3gica hizo que el proceso de publicaci\u00f3n pudiera dirigirse hacia muchas m\u00e1s personas, y no necesariamente con conocimientos t\u00e9cnicos. \u00daltimamente, esto ha llevado a que en la actualidad existan diversos tipos de formas de publicar blogs. Por ejemplo, el uso de alg\u00fan tipo de software basado en navegador es hoy en d\u00eda un aspecto com\u00fan del blogging. Los blogs pueden ser almacenados mediante servicios de alojamiento de blogs dedicados o pueden ser utilizados mediante software para blogs como Blogger o LiveJournal, o mediante servicios de alojamiento web corrientes como DreamHost.El t\u00e9rmino weblog fue acu\u00f1ado por Jorn Barger el 17 de diciembre de 1997. La forma corta, blog, fue acu\u00f1ada por Peter Merholz, quien dividi\u00f3 la palabra weblog en la frase we blog en la barra lateral de su blog Peterme.com en abril o mayo de 1999.2 3 4 R\u00e1pidamente fue adoptado tanto como nombre y verbo (asumiendo bloguear como editar el weblog de alguien o a\u00f1adir un mensaje en el weblog de alguien).Tras un comienzo lento, los blogs ganaron popularidad r\u00e1pidamente: el sitio Xanga, lanzado en 1996, s\u00f3lo ten\u00eda 100 diarios en 1997, pero m\u00e1s de 50.000.000 en diciembre de 2005. El uso de blogs se difundi\u00f3 durante 1999 y los siguientes a\u00f1os, siendo muy popularizado durante la llegada casi simult\u00e1nea de las primeras herramientas de alojamiento de blogs:Open Diary lanzado en octubre de 1998, pronto creci\u00f3 hasta miles de diarios online. Open Diary innov\u00f3 en los comentarios de los lectores, siendo el primer blog comunitario donde los lectores pod\u00edan a\u00f1adir comentarios a las entradas de los blogs.Brad Fitzpatrick comenz\u00f3 LiveJournal en marzo de 1999.Andrew Smales cre\u00f3 Pitas.com en julio de 1999 como una alternativa m\u00e1s f\u00e1cil para mantener una p\u00e1gina de noticias en un sitio web, seguido de Diaryland en septiembre de 1999, centr\u00e1ndose m\u00e1s en la comunidad de diarios personales.5Evan Williams y Meg Hourihan (Pyra Labs) lanzaron Blogger.com en agosto de 1999 (adquirido por Google en febrero de 2003)El blogging combinaba la p\u00e1gina web personal con herramientas para poder enlazar con otras p\u00e1ginas m\u00e1s f\u00e1cilmente \u2014 en concreto permalinks, blogrolls y trackbacks. Esto, junto a los motores de b\u00fasqueda de weblogs permiti\u00f3 a los blogueros llevar un seguimiento de los hilos que les conectaban con otros con intereses similares.";
		int textId = 43;
		if (screen == 15) {
			textId = 45;
		}
		if (screen != 14) {
			helpBody = GameUi.wrapText(GameUi.getText(textId).toUpperCase(), helpWidth, helpLineLimit);
			if (screen == 15) {
				helpBody = GameUi.replace(helpBody, "{0}", VampireSnake.instance.getAppProperty("MIDlet-Version"));
			}
		} else {
			// best scores of both modes
			helpBody = "";
			helpBody += GameUi.getText(8) + "\n" + readName(0) + "   -   " + readScore(0) + "\n\n";
			helpBody += GameUi.getText(10) + "\n" + readName(1) + "   -   " + readScore(1) + "\n";
		}

		// Calculate text pages and assign their offsets
		helpPageOffsets = new int[GameUi.countPages(helpBody, linesPerPage)];
		helpPageOffsets[0] = 0;
		helpPageStart = 0;
		helpPage = 1;
		if (helpPageOffsets.length > 1) {
			for (int j = 2; j <= helpPageOffsets.length; j++)
				helpPageOffsets[j - 1] = GameUi.nextPageOffset(helpBody, helpPageOffsets[j - 2], linesPerPage);
			helpPageEnd = helpPageOffsets[1];
		} else {
			helpPageEnd = helpBody.length();
		}
		// Final bounds for page 1: 0 to offsets[1], or the whole body for a single page.
		helpPageStart = 0;
		helpPageEnd = helpBody.length();
		if (helpPageOffsets.length > 1) {
			if (helpPage > 1) {
				helpPageStart = helpPageOffsets[helpPage - 1];
			}
			if (helpPage < helpPageOffsets.length) {
				helpPageEnd = helpPageOffsets[helpPage];
			}
		}
		helpDirty = true;
		helpReady = true;
		GameUi.backgroundDirty = true;
	}

	/**
	 * Stop help drawing
	 */
	public final static void stopHelp()
	{
		helpReady = false;
	}

	/* Help - paint screen */
	public final static void paintHelp(Graphics g)
	{
		if (!helpReady || !helpDirty)
			return;

		if (frameSheet == null) {
			frameSheet = new SpriteSheet();
			// Any open pack is closed first; the frame sprites come from entry 4 of pack "/1",
			// closed again after reading.
			BaseCanvas.closePack();
			BaseCanvas.openPack("/1");
			byte[] b = BaseCanvas.readPackEntry(4);
			BaseCanvas.closePack();
			frameSheet.load(b, 0);
			frameSheet.setup(0, 0, 1, 0);
		}

		String pageText = helpBody.substring(helpPageStart, helpPageEnd);

		g.setClip(0, 0, 208, 208 - GameUi.softkeyHeight);

		int titleTextId = 9;
		if (screen == 15) {
			titleTextId = 41;
		} else if (screen == 14) {
			titleTextId = 40;
		}

		int posX = (208 - frameSheet.getFrameWidth(0)) / 2;
		drawDialog(g, pageText, GameUi.getText(titleTextId), posX, 2, 173, Graphics.HCENTER | Graphics.VCENTER);

		helpDirty = false;
	}

	/**
	 * Scroll the Help screen
	 */
	public final static void scrollHelp()
	{
		if (!helpReady)
			return;

		if (GameUi.isKeyPressed(780))
		{
			if (helpPage != helpPageOffsets.length) {
				helpPage++;
			}

			if (helpPage != helpPageOffsets.length && helpPageOffsets.length != 1) {
				leftSoftkey = GameUi.getText(1);
				rightSoftkey = GameUi.getText(2);
			} else {
				leftSoftkey = GameUi.getText(1);
				rightSoftkey = "";
			}
			helpDirty = true;
			GameUi.softkeysDirty = true;
			GameUi.backgroundDirty = true;
		}
		else if (GameUi.isKeyPressed(779))
		{
			if (helpPage > 1 && helpPageOffsets.length > 1) {
				leftSoftkey = GameUi.getText(1);
				rightSoftkey = GameUi.getText(2);
			} else {
				restoreScreen();
			}
			helpPage--;
			helpDirty = true;
			GameUi.softkeysDirty = true;
			GameUi.backgroundDirty = true;
		}

		helpPageStart = 0;
		helpPageEnd = helpBody.length();

		if (helpPageOffsets.length > 1) {
			if (helpPage > 1) {
				helpPageStart = helpPageOffsets[helpPage - 1];
			}
			if (helpPage < helpPageOffsets.length) {
				helpPageEnd = helpPageOffsets[helpPage];
			}
		}

		GameUi.resetKeys();
	}

	/**
	 * Waits until 2000 ms after the first loading paint, then picks the next screen from the saved
	 * language. The first step (progress 0) measures itemWidth from image 6 and loads the
	 * backdrop; once paintLoading has pushed progress to 10 it switches screen and runs
	 * finishIntro.
	 */
	public final static void updateLoading()
	{
		if (!logoVisible)
			return;

		if (logoStartTime != 0L && System.currentTimeMillis() - logoStartTime > 2000L)
		{
			// a saved language skips the language menu
			byte[] data = BaseCanvas.loadRecord(settingsFile);

			if (data == null) {
				loadedScreen = 2;
			} else {
				// The stored byte becomes languageIndex, so the record is expected to hold 0 to 4.
				languageIndex = data[0];
				loadedScreen = 9;
			}

			if (loadingProgress == 0)
			{
				if (itemImage == null) {
					itemImage = GameUi.loadImage("/2", 6);
					// Only the width is kept; the image is released right away.
					GameUi.itemWidth = itemImage.getWidth();
					itemImage = null;
				}
				if (gameImage == null)
					gameImage = GameUi.loadImage("/2", 0);

				GameUi.initResources(1);

				loadingProgress = 1;
				GameUi.backgroundDirty = true;
				GameUi.backgroundVisible = true;
				return;
			}

			if (loadingProgress == 10)
			{
				setScreen(loadedScreen);
				finishIntro(); // Initialize screens
			}
		}
	}

	/**
	 * Moves blinkCounter one step per call up to 2, down to -4 and back, and draws the text with
	 * it as the effect level. Example from 0: 1, 2, 1, 0, ..., -4, -3. The counter is shared, so
	 * two pulsing texts in one frame move it two steps.
	 */
	public final static void drawPulsingText(String text, Graphics g, int width, int x, int y, int anchor)
	{
		if (blinkCounter == -4)
			blinkUp = true;
		else if (blinkCounter == 2)
			blinkUp = false;

		if (blinkUp)
			blinkCounter += 1;
		else
			blinkCounter -= 1;

		GameUi.drawTextEffect(text, g, width, x, y, anchor, 1000, blinkCounter);
	}

	public void idleFrame()
	{
	}

	/**
	 * One tick: logic first, then painting into BaseCanvas.buffer, so a screen switched during the
	 * update paints its setup in the same tick.
	 */
	public void stepFrame()
	{
		updateScreen();
		paintScreen(BaseCanvas.buffer);

		if (pointerMode > 0)
		{
		}
	}

	/**
	 * Fixes the 208 by 208 logical screen that every coordinate in this class assumes, with centre
	 * 104. The second setAudioEnabled call leaves audio on at the BaseCanvas level whatever
	 * soundEnabled holds; sound pack "/0" is loaded and SoundPlayer set up, and any failure only
	 * prints a message.
	 */
	private final static void initSystem() {
		BaseCanvas.setWidth(208);
		BaseCanvas.setHeight(208);
		BaseCanvas.setAudioEnabled(soundEnabled);
		BaseCanvas.setFrameRate(15);
		BaseCanvas.setAudioEnabled(true);
		GameUi.random = BaseCanvas.createRandom();
		BaseCanvas.setFullScreen(true);
		BaseCanvas.setShowFps(false);

		// initialize sounds
		try {
			BaseCanvas.loadSoundPack("/0");
			SoundPlayer.init(4);
		} catch (Throwable t)
		{ System.out.println("Error initializing Sound!"); }
	}

	/**
	 * Platform visibility callbacks forward to resumeGame and pauseGame.
	 */
	public void showNotify()
	{
		resumeGame();
	}

	public void hideNotify()
	{
		pauseGame();
	}

	/**
	 * After the base pause, marks every layer dirty so the screen is fully redrawn when shown
	 * again, and moves a running level (screen 11, frame past 512) to the pause menu with sound
	 * stopped.
	 */
	public void pauseGame()
	{
		super.pauseGame();

		GameUi.menuDirty = true;
		helpDirty = true;
		GameUi.softkeysDirty = true;
		GameUi.backgroundDirty = true;

		if (screen == 11 && frame > 512) {
			if (snakeGame != null)
				snakeGame.pause();
			SoundPlayer.stopAll();
			setScreen(17);
		}
		ExtraScreen.onVisibilityChange();
	}

	/**
	 * Same repaint marking as pauseGame; a level still running on screen 11 past frame 512 is also
	 * sent to the pause menu, so play restarts from there.
	 */
	public void resumeGame()
	{
		super.resumeGame();

		GameUi.menuDirty = true;
		helpDirty = true;
		GameUi.softkeysDirty = true;
		GameUi.backgroundDirty = true;

		if (screen == 11 && frame > 512) {
			if (snakeGame != null)
				snakeGame.pause();
			SoundPlayer.stopAll();
			setScreen(17);
		}

		ExtraScreen.onVisibilityChange();
	}

	/**
	 * Skipped during screen 11's -99 and 0 steps, before snakeGame may exist. Keys 778, 779, 780
	 * and 777 set directions 3, 1, 0 and 2 unless the model is waiting; key 781 ends the wait and
	 * raises the frame rate to 30, or else calls onFire. The left softkey pauses unless the level
	 * is complete, and the model updates every tick.
	 */
	public static void handleGameInput()
	{
		if ((frame == -99) || (frame == 0))
			return;

		if (GameUi.isKeyPressed(778) && !snakeGame.waiting)
		{
			snakeGame.setDirection(3);
		}
		else if (GameUi.isKeyPressed(779) && !snakeGame.waiting)
		{
			snakeGame.setDirection(1);
		}
		else if (GameUi.isKeyPressed(780) && !snakeGame.waiting)
		{
			snakeGame.setDirection(0);
		}
		else if (GameUi.isKeyPressed(777) && !snakeGame.waiting)
		{
			snakeGame.setDirection(2);
		}
		else if (GameUi.isKeyPressed(781))
		{
			if (snakeGame.waiting) {
				snakeGame.waiting = false;
				BaseCanvas.setFrameRate(30);
			}
			else
				snakeGame.onFire();
		}
		else if (GameUi.isKeyPressed(-6) && !snakeGame.levelCompleted)
		{
			SoundPlayer.stopAll();
			setScreen(17);
		}

		// Update the model
		if (snakeGame != null) {
			snakeGame.update();
		}
		GameUi.resetKeys();
	}

	/**
	 * Draws a framed box holding bodyText, with titleText on its top when given.
	 * A contentHeight of -1 sizes the box to the text.
	 */
	public final static void drawDialog(Graphics g, String bodyText, String titleText, int leftUpperX, int leftUpperY, int contentHeight, int anchor)
	{
		int boxWidth = frameSheet.getFrameWidth(0);
		int edgeHeight = frameSheet.getFrameHeight(0);
		int rowHeight = frameSheet.getFrameHeight(2);
		int lineWidth = boxWidth * 8 / 10;
		int textHeight = GameUi.measureText(bodyText, lineWidth, GameUi.getFontHeight(GameUi.getFont()));

		// Rows of the middle sprite needed to cover the height after both edges. Example: height
		// 173, edge 10, row 8: (173 - 20) / 8 + 1 = 20 rows, so boxHeight is 8 * 20 + 20 = 180.
		int middleRows = ((contentHeight == -1 ? textHeight : contentHeight) - 2 * edgeHeight) / rowHeight + 1;
		int boxHeight = (middleRows > 0 ? rowHeight * middleRows : 0) + 2 * edgeHeight;

		int titleOffset = 0;
		// Compared by reference; callers pass the literal "" to skip the title.
		if (titleText != "")
		{
			// A title pushes the body down by its measured height plus a quarter edge.
			titleOffset = GameUi.measureText(titleText, lineWidth, GameUi.getFontHeight(GameUi.getFont())) + edgeHeight / 4;
		}

		int contentX = leftUpperX + boxWidth / 10;
		int contentY = leftUpperY + titleOffset + edgeHeight / 4;

		// Anchor bits: 1 (HCENTER) centres the body and 4 (LEFT) places x at nine tenths of the
		// box; 2 (VCENTER) puts y at mid height and 0x20 (BOTTOM) a quarter edge above the bottom.
		// Otherwise the body starts one tenth in, below the title.
		if ((anchor & 1) != 0)
		{
			contentX = leftUpperX + boxWidth / 2;
		}
		else if ((anchor & 4) != 0)
		{
			contentX = leftUpperX + boxWidth * 9 / 10;
		}
		if ((anchor & 2) != 0)
		{
			contentY = leftUpperY + boxHeight / 2;
		}
		else if ((anchor & 0x20) != 0)
		{
			contentY = leftUpperY + boxHeight - edgeHeight / 4;
		}

		// Sprites 0, 2 and 1 are drawn top to bottom as top edge, repeated middle row and bottom
		// edge.
		int rowY = leftUpperY + edgeHeight;

		// top frame
		frameSheet.drawFrame(g, 0, leftUpperX, leftUpperY, 0);

		// paint center
		for (int i_ = 0; i_ < middleRows; i_++)
		{
			frameSheet.drawFrame(g, 2, leftUpperX, rowY, 0);

			// add vertical offset
			rowY += rowHeight;
		}

		// bottom frame
		frameSheet.drawFrame(g, 1, leftUpperX, rowY, 0);

		if (titleText != "")
			GameUi.drawText(titleText, g, lineWidth, leftUpperX + boxWidth / 2, leftUpperY + edgeHeight / 4, Graphics.HCENTER);
		GameUi.drawText(bodyText, g, lineWidth, contentX, contentY, anchor);
	}

	/**
	 * Draws the level backdrop, a dialog with title text 30 + level and a pulsing prompt at y 187.
	 * The dialog height is computed just as drawDialog does with contentHeight -1, so the box ends
	 * 20 pixels above the bottom; a 180-pixel box starts at y 8.
	 */
	public final static void paintLevelIntro(Graphics g)
	{
		if (frameSheet == null)
		{
			frameSheet = new SpriteSheet();
			BaseCanvas.closePack();
			BaseCanvas.openPack("/1");
			byte[] b = BaseCanvas.readPackEntry(4);
			BaseCanvas.closePack();
			frameSheet.load(b, 0);
			frameSheet.setup(0, 0, 1, 0);
			switch (level) {
				default:
					break;
			}
		}
		g.setClip(0, 0, 208, 208);
		g.drawImage(gameImage, 0, 0, 0);

		String levelStringTitle = GameUi.getText(30 + level);
		int boxWidth = frameSheet.getFrameWidth(0);
		int edgeHeight = frameSheet.getFrameHeight(0);
		int rowHeight = frameSheet.getFrameHeight(2);
		int dialogRows = (GameUi.measureText(levelStringTitle, boxWidth * 8 / 10, GameUi.getFontHeight(GameUi.getFont()))
				- 2 * edgeHeight) / rowHeight + 1;

		// box placed 20 pixels above the bottom edge
		drawDialog(g, levelStringTitle, "", (208 - boxWidth) / 2,
				208 - ((dialogRows > 0 ? rowHeight * dialogRows : 0) + 2 * edgeHeight) - 20, -1, 0);

		drawPulsingText(GameUi.getText(17), g, GameUi.itemWidth, 104, 187, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Key 781 or a tap starts the level at screen 11's -99 step; dropping gameImage lets that step
	 * reload backdrop image 0 in place of the intro image. Keys are cleared on every call.
	 */
	public final static void startLevel()
	{
		if (GameUi.isKeyPressed(781) || GameUi.isScreenTapped())
		{
			setScreen(11);
			frame = -99;
			gameImage = null;
		}
		GameUi.resetKeys();
	}

	/**
	 * Multi-tap entry: keys 1 to 9 map to rows 0 to 8 of keypadLetters. A new key appends its
	 * first letter, and the same key within keyTimer replaces the last letter with the next in its
	 * row, wrapping. Example: 2, 2, 2 within 20 ticks gives "a", then "b", then "c", and a fourth
	 * press "2". At 10 characters a new key replaces the last one.
	 */
	public final static void handleNameEntry()
	{
		int keyDigit = -1;
		if (GameUi.isKeyPressed(KEY_NUM1))
		{
			keyDigit = 0;
		} else if (GameUi.isKeyPressed(KEY_NUM2))
		{
			keyDigit = 1;
		} else if (GameUi.isKeyPressed(KEY_NUM3))
		{
			keyDigit = 2;
		} else if (GameUi.isKeyPressed(KEY_NUM4))
		{
			keyDigit = 3;
		} else if (GameUi.isKeyPressed(KEY_NUM5))
		{
			keyDigit = 4;
		} else if (GameUi.isKeyPressed(KEY_NUM6))
		{
			keyDigit = 5;
		} else if (GameUi.isKeyPressed(KEY_NUM7))
		{
			keyDigit = 6;
		} else if (GameUi.isKeyPressed(KEY_NUM8))
		{
			keyDigit = 7;
		} else if (GameUi.isKeyPressed(KEY_NUM9))
		{
			keyDigit = 8;
		}
		// repeated key within the timeout cycles the last letter; a full name drops its last letter
		if ((keyTimer > 0) && (keyDigit >= 0) && (lastKeyDigit == keyDigit)) {
			try {
				playerName = playerName.substring(0, playerName.length() - 1);
			} catch (Exception ex) {}
		} else if (keyDigit >= 0) {
			if (playerName.length() >= 10) {
				try {
					playerName = playerName.substring(0, playerName.length() - 1);
				} catch (Exception ex) {}
			}
		}
		if ((keyDigit >= 0) && (lastKeyDigit != keyDigit)) {
			letterIndex = 0;
		}
		if (keyDigit >= 0) {
			playerName += keypadLetters[keyDigit][letterIndex];
			letterIndex++;
			letterIndex %= keypadLetters[keyDigit].length;
			keyTimer = 20;
			lastKeyDigit = keyDigit;
			GameUi.resetKeys();
		}

		// The timer counts down once per call; when it runs out, the next press of the same key
		// starts a new letter.
		if (keyTimer > 0) {
			keyTimer--;
		} else {
			letterIndex = 0;
		}
	}

	/**
	 * Writes one slot into recordBuffer only; callers save the buffer with BaseCanvas.saveRecord.
	 * Name bytes use the platform default encoding, cut at 10 bytes and zero-padded. The score is
	 * stored big-endian: 300 (0x12C) becomes 0, 0, 1, 0x2C at slot offsets 10 to 13.
	 */
	public final static void saveScore(int tSlot, String name, int score) {
		byte[] nameBytes = name.getBytes();
		int offset = tSlot * (nameLength + scoreLength);
		for (int i = offset; i < offset + nameLength; ++i) {
			if (((i - offset) < nameBytes.length)) {
				recordBuffer[i] = nameBytes[i - offset];
			} else {
				recordBuffer[i] = 0;  // Fill with zero bytes if we run out of name
			}
		}
		offset += nameLength;
		// Stores the score big-endian in scoreLength bytes
		for (int i = offset; i < offset + scoreLength; ++i) {
			if (i - offset < scoreLength) {
				int mask = (0xFF << 8 * ((scoreLength - 1) - (i - offset)));
				// Each byte takes one 8-bit group, highest first; the byte cast keeps only the low
				// 8 bits after the shift.
				recordBuffer[i] = (byte) ((score & mask) >> 8 * ((scoreLength - 1) - (i - offset)));
			}
		}
	}

	/**
	 * Returns the slot's 10 name bytes as a String in the default encoding; padding bytes are not
	 * trimmed.
	 */
	public final static String readName(int tSlot) {
		byte[] nameBytes = new byte[nameLength];
		int offset = tSlot * (nameLength + scoreLength);
		for (int i = offset; i < offset + nameLength; ++i) {
			if ((i - offset) < nameBytes.length) {
				nameBytes[i - offset] = recordBuffer[i];
			}
		}
		return (new String(nameBytes));
	}

	/**
	 * Rebuilds the big-endian score; bytes 0, 0, 1, 0x2C give 256 + 44 = 300.
	 */
	public final static int readScore(int tSlot) {
		int score = 0;
		int offset = tSlot * (nameLength + scoreLength) + nameLength;
		for (int i = offset; i < offset + scoreLength; ++i) {
			if (i - offset < scoreLength) {
				int recordByte = recordBuffer[i];
				// byte is signed, but we expect an unsigned 8 bits
				if (recordByte < 0) {
					// Keeping 7 bits and setting bit 7 equals recordByte & 0xFF, e.g. -56 becomes
					// 200.
					recordByte &= 0x7F;
					recordByte |= 0x80;
				}
				score |= (recordByte << (8 * ((scoreLength - 1) - (i - offset))));
			}
		}
		return score;
	}

	/**
	 * With no stored record both slots become "XXX" with score 0 and are saved at once; otherwise
	 * the stored bytes are copied in up to the shorter of the two lengths.
	 */
	public final static void loadHighScores() {
		byte[] tBuffer = BaseCanvas.loadRecord(highScoreFile);
		if (tBuffer == null) {
			// create rms data for scores
			for (int i = 0; i < slotCount; ++i) {
				saveScore(i, "XXX", 0);
			}
			// save to rms
			BaseCanvas.saveRecord(highScoreFile, recordBuffer);
		} else {
			for (int i = 0; i < recordBuffer.length && i < tBuffer.length; ++i) {
				recordBuffer[i] = tBuffer[i];
			}
		}
	}

	/**
	 * Map keys to the internal key codes: -1 up, -2 down, -3 left, -4 right, -5 fire.
	 */
	public int mapKey(int key)
	{
		try {
			switch (key)
			{
				case -7:
				case -6:
				case KEY_POUND:
				case KEY_STAR:
				case KEY_NUM0:
				case KEY_NUM1:
				case KEY_NUM2:
				case KEY_NUM3:
				case KEY_NUM4:
				case KEY_NUM5:
				case KEY_NUM6:
				case KEY_NUM7:
				case KEY_NUM8:
				case KEY_NUM9:
					return key;
				default:
					if (getGameAction(key) == UP) {
						return -1;
					}
					if (getGameAction(key) == DOWN) {
						return -2;
					}
					if (getGameAction(key) == LEFT) {
						return -3;
					}
					if (getGameAction(key) == RIGHT) {
						return -4;
					}
					if (getGameAction(key) == FIRE) {
						break;
					}
					return key;
			}
			return -5;
		} catch (Exception e) {
			return key;
		}
	}

	static int getSelectedSlot() {
		return selectedSlot;
	}
}
