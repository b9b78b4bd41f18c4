/*
 * Runs a 132 by 176 level-based game as a screen state machine on a MIDP canvas. render() calls
 * updateState() for input and logic, then paintState() to draw into the shared buffer graphics,
 * and both switch on the static screen number. Key and pointer callbacks only record input in
 * Renderer; the update methods poll those keys and clear them. changeScreen() is the single way to
 * switch screens. It lets leaveScreen() free the old screen's resources, then resets frame and
 * subState so the new screen's paint branch runs its setup when frame is 0 or 512. All state is
 * static and shared by the menus, help pages, level loop, name entry and the record-store high
 * scores kept in highScoreData.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends BaseCanvas {

    public static boolean running;
    public static Display display;

    /**
     * Raw code of the most recent key press, before mapKeyCode is applied; -99 until the first
     * press.
     */
    public static int lastKeyCode = -99;
    /**
     * Set false by keyPressed and true by keyReleased, so a release with no press recorded since
     * the last release is ignored.
     */
    public static boolean noKeyHeld = true;
    static int dragState = 0;

    /*
     * Screens: 0 intro, 1 splash, 2 language menu, 3 main menu, 5 help text,
     * 8 exit, 9 sound menu, 10 loading, 11 game, 13 help menu, 14 high score list,
     * 15 about, 16 level intro, 17 pause menu, 18 all levels done, 19 game over,
     * 20 high score entry, 21 settings, 22 info
     */
    public static int screen = 0;

    public static int queuedScreen = -1;
    /**
     * Screen shown before the last changeScreen; goBack returns to it.
     */
    public static int previousScreen = 0;
    /**
     * Per-screen step counter that changeScreen resets to 0; only the intro screen 0 reads it.
     */
    public static int subState = 0;
    /**
     * Per-screen paint counter with marker values. 0 after changeScreen means run the screen's
     * setup, and 512 asks a screen to redo its setup after goBack, render's landscape branch or a
     * pause. On the game screen 11, -99 means show the get-ready message before the Level is
     * built, and 513 is held while play runs.
     */
    public static int frame = 0;
    /**
     * Index 0 to 4 into loadingTexts and into the EN, DE, IT, FR, SP codes; saved as the single
     * byte of settingsFile.
     */
    public static int languageIndex = 0;

    /**
     * Time the level-complete message began, with -1 or 0 meaning not started; reset whenever the
     * game screen runs its setup.
     */
    public static long messageStartTime = -1L;

    /**
     * Next step for advanceLoading; each step runs once.
     */
    private static int stepCount = 0;

    public static Storage storage = null;

    /**
     * Running Level, built on the game screen's second paint and disposed when the level ends or
     * the player quits from the pause menu.
     */
    public static Level level = null;
    /**
     * 0 to 8 during a normal run, 9 for the stand-alone tenth level; also picks the intro text 30
     * + levelIndex.
     */
    public static int levelIndex = 0;

    public static Image splashImage = null;
    /**
     * Guards paintSplash, paintLoading, pollStartKey and updateLoading; set by showSplash and
     * loadLogo, cleared when the splash or loading screen is left.
     */
    public static boolean splashShown = false;
    public static boolean needsRedraw = true;
    /**
     * 0 means the logo has not been painted yet; updateLoading waits until more than 2000 ms have
     * passed since it was set.
     */
    public static long splashStartTime = 0L;

    public static Image bannerImage = null;

    /**
     * Vertical centre of the blinking splash prompt; showSplash sets it one font height above the
     * bottom edge.
     */
    public static int splashY = 132;

    public static Image logoImage = null;

    public static Image backgroundImage = null;
    public static Image menuImage = null;

    /**
     * Current softkey labels, where an empty string hides that key. paintSoftkeys hands them to
     * Renderer, and handleSoftkeyTouch tests Renderer's copies.
     */
    public static String leftSoftkeyText = "";
    public static String rightSoftkeyText = "";
    public static String centerSoftkeyText = "";
    public static Image leftSoftkeyIcon = null;
    public static Image rightSoftkeyIcon = null;

    public static Image centerSoftkeyIcon = null;

    /**
     * When true, setSoftkeys loads icon images and drawSoftkeys draws them instead of the label
     * text.
     */
    public static boolean softkeyIcons = false;

    /**
     * Softkey strip area, set by layoutSoftkeys while menuImage is null: 132 wide, 25 high,
     * starting at y 151.
     */
    public static int softkeyY = 0;

    public static int softkeyWidth = 0;
    public static int softkeyHeight = 0;

    /**
     * Screens 18 and 19 test this to jump to name entry. paintState clears it after every paint,
     * so a request lasts one frame.
     */
    public static boolean paintPending = false;

    /**
     * Image that paintHelp draws into the top help area.
     */
    public static Image helpImage = null;

    /**
     * Index 0 is "NO" here but "YES" in yesNoLabels.
     */
    public static final String[] noYesLabels = {"NO", "YES"};
    /**
     * Text ids of the main menu entries. selectMainMenu acts on the position, so index 0 starts a
     * normal run and index 1 the tenth level.
     */
    public static final int[] mainMenuItem = {8, 10, 13, 12}; // MAIN menu
    /**
     * -464 marks the Settings entry, whose label paintMenu takes from Settings.getMenuLabel
     * instead of the text table. paintState uses this list when Settings is active in mode 1.
     */
    public static final int[] mainMenuWithSettingsItem = {8, 10, 13, -464, 12};
    /**
     * Positions 0 to 4 match the EN, DE, IT, FR and SP cases of selectLanguage.
     */
    public static final int[] languageMenuItem = {3, 4, 5, 6, 7};
    /**
     * In selectPauseMenu, position 0 resumes the level and position 1 quits to the main menu.
     */
    public static final int[] pauseMenuItem = {39, 12};

    /**
     * selectHelpMenu maps these positions to the high score list, help text, language, sound and
     * about screens.
     */
    public static final int[] helpSubMenuItem = {40, 9, 42, 11, 41};

    public static boolean restartLevel = false;

    public static final String[] yesNoLabels = {"YES", "NO"};

    /**
     * Set when the high score, language or sound screen is opened from the help menu, so leaving
     * it returns to screen 13 instead of following the first-run path; cleared when used.
     */
    public static boolean returnToMenu = false;

    /**
     * Icon drawn beside menu entries when set. updateLoading loads it only to measure
     * Renderer.menuItemWidth and then drops it.
     */
    public static Image menuItemIcon = null;
    public static Image selectionImage = null;
    /**
     * Full-screen image behind menus and text screens. When it is null, setMenu and several setup
     * branches load image entry 0 of pack /2; on the pause screen setMenu takes a level snapshot
     * instead.
     */
    public static Image backgroundBuffer = null;

    public static Image titleImage = null;

    /**
     * Position and size of backgroundBuffer. setMenu centres it horizontally, so a 120-wide image
     * gives x 6, while backgroundY stays 0.
     */
    public static int backgroundX = 0;
    public static int backgroundY = 0;
    public static int backgroundWidth = 0;
    public static int backgroundHeight = 0;

    public static int borderPadding = 10;

    public static int lineHeight = 16;

    public static int menuTextWidth = 99;
    public static int menuTextY = 88;

    /**
     * (132 - 99) / 2 = 16.
     */
    public static int centeredX = (132 - menuTextWidth) / 2;

    public static int helpHeight = 44;

    public static int panelWidth = 220;

    public static int panelHeight = 200;

    /**
     * (132 - 220) / 2 = -44, so the 220-wide panel reaches 44 pixels past each side of the
     * 132-wide screen.
     */
    public static int panelX = (132 - panelWidth) / 2;

    /**
     * (176 - 200) / 2 = -12.
     */
    public static int panelY = (176 - panelHeight) / 2;

    /**
     * 16 + 10 = 26.
     */
    public static int menuLeft = centeredX + 10;

    /**
     * 44 + 10 = 54.
     */
    public static int menuTop = helpHeight + 10;

    /**
     * When true, menus and paintBackground fill with black instead of drawing backgroundBuffer,
     * and setMenu loads no image; clearMenu resets it.
     */
    public static boolean blankScreen = false;

    /**
     * helpVisible is set by initHelp and cleared by hideHelp. helpRedraw asks paintHelpText for
     * one more draw and is cleared after that draw.
     */
    public static boolean helpVisible = false;
    public static boolean helpRedraw = false;

    public static String helpSourceText = null;

    public static int scrollOffsetX = 0;
    public static int scrollOffsetY = 0;
    /**
     * Start offset of each help page within helpFormattedText, filled by initHelp; its length is
     * the page count.
     */
    public static int[] pageOffsets;
    /**
     * Wrapped, upper-cased text of the help or about screen, or the two-slot high score listing.
     */
    public static String helpFormattedText;

    /**
     * wrapWidth and wrapLimit are passed to Renderer.wrapText; linesPerPage sets how many lines
     * make one help page.
     */
    public static int wrapWidth = 88;
    public static int wrapLimit = 1000;
    public static int linesPerPage = 7;

    /**
     * Character range [pageStart, pageEnd) of the visible help page and its 1-based page number.
     */
    public static int pageStart = 0, pageEnd = 0, currentPage = 0;

    /**
     * Stays 0 until updateLoading has loaded the menu resources, then each paintLoading counts it
     * up; at 10, updateLoading leaves the loading screen.
     */
    public static int loadingStep = 0;
    /**
     * Screen opened after loading: 2, the language menu, when no settings record exists, otherwise
     * 9, the sound menu.
     */
    public static int nextScreenAfterLoad = 2;

    /**
     * Indexed by languageIndex, so it needs one entry for each index 0 to 4.
     */
    public static final String[] loadingTexts = {"LOADING", "LOADING", "Caricamento", "Chargement", "Cargando"};

    /**
     * Shared phase of drawBlinkingText, moving between -4 and 2 in the direction given by
     * blinkRising.
     */
    public static int blinkCounter = 0;
    public static boolean blinkRising = true;

    /**
     * render calls startLoading only while this is false; stepCount makes any extra call do
     * nothing anyway.
     */
    static boolean introFinished = false;

    public static boolean soundOn = false;
    /**
     * Bitmap font whose parts 0, 2 and 1 form the top, middle rows and bottom of the text frame.
     * It is loaded lazily and dropped when the help, about, score or level intro screens are left.
     */
    static BitmapFont frameFont = null;

    /**
     * Name typed on screen 20; handleNameInput keeps it at 10 characters or fewer.
     */
    public static String nameInput = "";
    /**
     * Updates left in which pressing the same key again replaces the last character; set to 20 on
     * every accepted press.
     */
    static int multiTapTimeout = 0;
    /**
     * Position in the pressed key's mtChars row of the next character to add.
     */
    static int multiTapState = 0;
    /**
     * Row of the last key pressed, -1 before any press.
     */
    static int lastMtKey = -1;
    /**
     * Row r serves key r + 1. Each press of the same key within the timeout steps one entry
     * further and wraps, so key 7 cycles through p, q, r, s, 7.
     */
    static final String[][] mtChars = {
            {".", "!", "?", "@", "1"}, // key '1' + numbers
            {"a", "b", "c", "2"}, // key '2'
            {"d", "e", "f", "3"}, // key '3'
            {"g", "h", "i", "4"}, // key '4'
            {"j", "k", "l", "5"}, // key '5'
            {"m", "n", "o", "6"}, // key '6'
            {"p", "q", "r", "s", "7"}, // key '7'
            {"t", "u", "v", "8"}, // key '8'
            {"w", "x", "y", "z", "9"} // key '9'
    };

    private static Dialog dialog = null;

    /**
     * Slot the current score qualifies for, set on entering screen 20: 0 for a normal run, 1 for
     * the tenth level, -1 for none.
     */
    private static int highScoreIndex = -1;

    public static int highScoreNameLength = 10;
    public static int highScoreScoreBytes = 4;
    public static int highScoreCount = 2;
    public static String highScoreFile = "SnakeHighScores.rs";
    /**
     * Each of the highScoreCount slots takes highScoreNameLength + highScoreScoreBytes = 14 bytes,
     * so the buffer holds 2 * 14 = 28.
     */
    public static byte[] highScoreData = new byte[highScoreCount * (highScoreNameLength + highScoreScoreBytes)];
    /**
     * Record holding one byte, the languageIndex; selectLanguage writes it and updateLoading reads
     * it.
     */
    public static String settingsFile = "SnakeSettings.rs";

    static BitmapFont helpRenderer = null;

    // Spare variables
    static int spareCount = 0;
    static int spareIndex = 0;
    static int spareState = 0;

    public GameScreen(Object main, Object parent) {
        // Sets the fixed 132 by 176 layout, the frame rate and the sound setup before
        // BaseCanvas.startState is reset to 0.
        super(main, parent);
        initResources();
        BaseCanvas.startState = 0;
    }

    /**
     * Run the game
     */
    public void startGame() {
        // running is set before the thread on this canvas is started.
        running = true;
        (new Thread(this)).start();
    }

    /**
     * Process keyDown events
     */
    public void keyPressed(int keyCode) {

        lastKeyCode = keyCode;
        int mappedKey = mapKeyCode(keyCode);

        // Direction codes -1 to -4, the mapped game actions, and keys 2, 4, 5, 6 and 8 reach
        // Renderer on press; every other key waits for keyReleased. mapKeyCode turns FIRE into -5,
        // which is not listed, so FIRE acts only on release.
        switch (mappedKey) {
            case -1:
            case -2:
            case -3:
            case -4:
            case KEY_NUM2:
            case KEY_NUM4:
            case KEY_NUM6:
            case KEY_NUM8:
            case KEY_NUM5:
                Renderer.setKey(mappedKey);

        }

        // Marks a key as down so that keyReleased acts on the next release.
        noKeyHeld = false;
    }

    /**
     * Process keyUp events
     */
    public void keyReleased(int keyCode) {
        if (noKeyHeld) return;
        int mappedKey = mapKeyCode(keyCode);
        // Keys reported on press clear all keys when released, which ends their input. All others
        // are set only on release, so each acts once per release; these include -5 from FIRE, keys
        // 1, 3, 7, 9 and 0 used in name entry, star and pound.
        switch (mappedKey) {
            case -1:
            case -2:
            case -3:
            case -4:
            case KEY_NUM2:
            case KEY_NUM4:
            case KEY_NUM6:
            case KEY_NUM8:
            case KEY_NUM5:
                Renderer.clearKeys();
                break;

            default:
                Renderer.setKey(mappedKey);
        }
        noKeyHeld = true;
    }

    /**
     * Process keyRepeat events
     */
    public void keyRepeated(int keyCode) {

    }

    /**
     * Process pointerDragged events
     */
    public void pointerDragged(int x, int y) {
        // A drag keeps the pointer down and marks dragging; pointerReleased clears both.
        Renderer.pointerX = x;
        Renderer.pointerY = y;
        Renderer.dragging = true;
        Renderer.pointerDown = true;
        Renderer.pointerUp = false;

        dragState = 3;
    }

    /**
     * Process pointerPressed events
     */
    public void pointerPressed(int x, int y) {
        Renderer.pointerX = x;
        Renderer.pointerY = y;
        Renderer.pointerDown = true;
        Renderer.pointerUp = false;

    }

    /**
     * Process pointerReleased events
     */
    public void pointerReleased(int x, int y) {
        // A release clears the down and dragging flags and sets pointerUp.
        Renderer.pointerX = x;
        Renderer.pointerY = y;
        Renderer.pointerUp = true;
        Renderer.pointerDown = false;
        Renderer.dragging = false;

    }

    /*--------------------------------------------------------------------------------

                                                        Game Support Methods

     --------------------------------------------------------------------------------*/
    /**
     * Change the screen to new screen
     *
     * @param newScreen new screen to change to
     */
    public static final void changeScreen(int newScreen) {
        // Pending keys and pointer state are dropped first so the input that caused the switch
        // does not act on the new screen.
        Renderer.clearKeys();
        Renderer.resetState();

        // switch off current screen
        leaveScreen(newScreen);

        // now switch to the new screen and start from the beginning
        frame = 0;
        // leaveScreen above must run before screen changes, because it switches on the old screen
        // number to free that screen's resources.
        previousScreen = screen;
        screen = newScreen;
        subState = 0;
        // Any queued screen is discarded on every switch.
        queuedScreen = -1;
    }

    /**
     * Change the substate
     *
     * @param newSubState new substate to change to
     */
    public static final void setSubState(int newSubState) {
        // Restarting frame at 0 lets the screen treat the new subState as a fresh start.
        frame = 0;
        subState = newSubState;
    }

    /**
     * Go back to the previous screen
     */
    public static final void goBack() {
        // Going back from screen 4 always lands on the main menu 3.
        if (screen == 4) previousScreen = 3;
        changeScreen(previousScreen);
        // frame is set after changeScreen so the target screen redoes its setup through its frame
        // == 512 branch. Screens 5, 14 and 15 test only frame == 0 and so skip that setup.
        frame = 512;
        // Softkeys and the help area are marked for redraw because the reused screen does not mark
        // them itself.
        Renderer.softkeysDirty = true;
        Renderer.helpDirty = true;
    }

    /**
     * Start loading process
     */
    public static final void startLoading() {
        // visual loading
        advanceLoading(0);

        // menu loading
        advanceLoading(1);
        introFinished = true;
    }

    /**
     * Advance loading process
     */
    public static final void advanceLoading(int dummy) {
        // Runs the step named by stepCount and advances it, so the two calls in startLoading load
        // the fonts and then the language texts. Any later call does nothing, and the argument is
        // not read.
        switch (stepCount) {
            case 0:
                Renderer.loadFont(1);
                Renderer.loadFont(0);
                Renderer.loadFont(1);

                incrementLoadStep();
                break;
            case 1:

                Renderer.loadLanguage(languageIndex);
                incrementLoadStep();
                break;
            default:
                break;
        }
    }

    /**
     * Increment the loading step
     */
    public static final void incrementLoadStep() {
        stepCount++;
    }

    /*--------------------------------------------------------------------------------

                                                        Generic Game Methods

     --------------------------------------------------------------------------------*/
    /**
     * Clear the screen
     */
    public void clearScreen(Graphics g) {
        // Uses the real canvas size rather than 132 by 176, so the whole display turns black.
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    /**
     * Paint the current screen
     */
    public void paintState(Graphics g) {
        switch (screen) {
            case 1:
                // paintSplash clears needsRedraw, so the screen is wiped and the sound started
                // only on the first paint after showSplash.
                if (needsRedraw) {
                    clearScreen(g);
                    try {
                        if (soundOn) {
                            SoundPlayer.play(0, 3, 0, 100, 1);
                        }
                    } catch (Throwable t) {
                        System.out.println("Error Playing sound " + t);
                    }
                }
                paintSplash(g);
                break;

            case 2:
                // Setup runs on a fresh entry (0) or a redo request (512); frame++ makes it run
                // only once per entry.
                if (frame == 0 || frame == 512) {
                    frame++;

                    Renderer.setFont(1);

                    setMenu(languageMenuItem);
                    setSoftkeys("", Renderer.getText(0), "", false);

                    clearScreen(g);
                }

                // All three areas are marked dirty on every frame, so the language menu is
                // repainted in full each time.
                Renderer.softkeysDirty = true;
                Renderer.backgroundDirty = true;
                Renderer.menuDirty = true;

                paintMenu(g);

                paintHelp(g);
                paintSoftkeys(g);

                break;

            case 3:
                if (frame == 0 || frame == 512) {
                    frame++;

                    int[] items = mainMenuItem;
                    // With Settings active in mode 1, the menu gains the Settings entry at
                    // position 3.
                    if (Settings.isActive()) {
                        if (Settings.getMode() == 1) {
                            items = mainMenuWithSettingsItem;
                        }
                    }
                    setMenu(items);
                    clearScreen(g);

                    paintBackground(g);
                    setSoftkeys("", Renderer.getText(0), "", false);
                    Renderer.setFont(1);

                    BaseCanvas.setFrameRate(15);

                    try {
                        // The menu sound starts only when isPlaying(0) is false, so returning to
                        // this menu does not restart it.
                        if (!SoundPlayer.isPlaying(0)) {
                            if (soundOn) {
                                SoundPlayer.play(0, 3, 0, 100, 1);
                            }
                        }
                    } catch (Throwable t) {
                        System.out.println("Error Playing sound " + t);
                    }
                }

                // While Settings is active the whole menu is repainted every frame; otherwise only
                // the parts marked dirty are redrawn.
                if (Settings.isActive()) {
                    Renderer.menuDirty = true;
                    Renderer.backgroundDirty = true;
                    Renderer.softkeysDirty = true;
                }
                paintHelp(g);
                paintMenu(g);
                paintSoftkeys(g);
                break;

            case 5:
            case 14:
            case 15:
                // Only frame 0 runs setup here, so a frame of 512 set by render or goBack does not
                // rebuild the pages. Screen 14 gets a single middle softkey; the others get left
                // and right.
                if (frame == 0) {
                    frame++;
                    Renderer.setFont(0);
                    if (screen != 14) {
                        setSoftkeys(Renderer.getText(1), "", Renderer.getText(2), false); // Left / middle / right
                    } else {
                        setSoftkeys("", Renderer.getText(0), "", false); // Left / middle / right
                    }
                    initHelp();

                    clearScreen(g);

                    // The background may still be held from an earlier screen and is loaded only
                    // when missing.
                    if (backgroundBuffer == null) backgroundBuffer = Renderer.loadImage("/2", 0);
                }
                // The high score list forces a full redraw on every frame; help and about redraw
                // only when scrollHelp or a pause sets helpRedraw.
                if (screen == 14) {
                    Renderer.backgroundDirty = true;
                    Renderer.softkeysDirty = true;
                    helpRedraw = true;
                }

                paintBackground(g);
                Renderer.setFont(0);

                paintHelpText(g);
                paintHelp(g);
                paintSoftkeys(g);
                break;

            case 9:
                if (frame == 0 || frame == 512) {
                    frame++;
                    // Entering the sound menu turns sound off; the left softkey turns it back on
                    // in handleSoftkeys.
                    soundOn = false;

                    clearScreen(g);
                    if (backgroundBuffer == null) backgroundBuffer = Renderer.loadImage("/2", 0);
                    Renderer.setFont(1);

                    Renderer.backgroundDirty = true;
                    Renderer.backgroundEnabled = true;
                    setSoftkeys(Renderer.getText(14), "", Renderer.getText(15), false);
                }
                Renderer.softkeysDirty = true;
                Renderer.backgroundDirty = true;

                paintBackground(g);

                Renderer.drawText(Renderer.getText(11), g, 132, 66, 88, Graphics.HCENTER);

                paintSoftkeys(g);
                break;

            case 10:
                if (needsRedraw) {
                    clearScreen(g);
                }
                paintLoading(g);
                break;

            case 11:
                // Setup has three states. -99 draws the get-ready text 62 over the background,
                // frees the image and sets frame to 0. 0 builds the Level and sets 512. 512 only
                // resets messageStartTime. The first two end the paint, so the Level is first
                // drawn on the third paint after entry.
                if (frame == 0 || frame == 512 || frame == -99) {
                    if (frame == -99) {
                        clearScreen(g);
                        backgroundBuffer = Renderer.loadImage("/2", 0);
                        Renderer.backgroundDirty = true;
                        paintBackground(g);
                        Renderer.setFont(1);
                        Renderer.drawText(Renderer.getText(62), g, 132, 66, 88, Graphics.HCENTER | Graphics.VCENTER);
                        frame = 0;
                        backgroundBuffer = null;
                        break;
                    }
                    Renderer.setFont(0);

                    messageStartTime = -1L;

                    if (frame == 0) {
                        level = new Level(levelIndex);
                        frame = 512;
                        break;
                    }
                    frame++;
                }
                // frame stays at 513 while play runs; pauseGame and resumeGame test frame > 512 to
                // know that a level is live.
                frame = 513;

                // level.paint is skipped once the lives are used up.
                if (Level.lives > 0)
                    level.paint(g);

                if (level != null && level.completed) {

                    BaseCanvas.setFrameRate(15);

                    // The first completed frame starts a 6000 ms timer. The message and bonus line
                    // show until it runs out; then the bonus is added once, for example 4 bonuses
                    // add 4 * 50 = 200 points, and the next screen is chosen.
                    if (messageStartTime <= 0L) {
                        messageStartTime = System.currentTimeMillis();
                    }
                    if ((System.currentTimeMillis() - messageStartTime) < 6000L) // wait 6 seconds
                    {
                        drawBlinkingText(Renderer.getText(56), g, Renderer.menuItemWidth, 66, 88, Graphics.HCENTER | Graphics.VCENTER);
                        Renderer.drawText(new StringBuffer().
                                append(Renderer.getText(57)).
                                append(" ").
                                append(level.bonusCount).
                                append(" x 50").
                                toString(), g, 132, 66, 88 + 2 * Renderer.getCurrentFontHeight(), Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        Level.score += level.bonusCount * 50;
                        SoundPlayer.stopAll();
                        // Level 8 is the last level of a normal run, and level 9 is a run of
                        // its own.
                        if (levelIndex == 8 || levelIndex == 9) {
                            changeScreen(18);
                        } else {
                            levelIndex++;
                            changeScreen(16);
                        }
                        level.dispose();
                        helpRenderer = null;
                    }
                }

                // Running out of lives ends the run on the game over screen 19 and disposes the
                // Level.
                if (level != null && Level.lives <= 0) {
                    SoundPlayer.stopAll();
                    changeScreen(19);
                    level.dispose();
                    helpRenderer = null;
                }
                break;

            case 13:
                // Help menu setup mirrors the main menu: the item list, a full background paint,
                // softkeys and font 1 at 15 frames per second.
                if (frame == 0 || frame == 512) {
                    frame++;
                    setMenu(helpSubMenuItem);
                    clearScreen(g);

                    paintBackground(g);

                    setSoftkeys(Renderer.getText(0), "", Renderer.getText(1), false);

                    Renderer.setFont(1);
                    BaseCanvas.setFrameRate(15);
                }
                paintHelp(g);
                paintMenu(g);

                paintSoftkeys(g);
                break;

            case 16:
                // The intro uses image entry 1 of /2 as its backdrop, replacing any loaded
                // background; handleLevelIntroInput drops it when play starts.
                if (frame == 0 || frame == 512) {
                    frame++;

                    backgroundBuffer = Renderer.loadImage("/2", 1);
                    Renderer.backgroundDirty = true;
                    Renderer.backgroundEnabled = true;

                    Renderer.setFont(0);

                }
                drawLevelIntro(g);
                break;

            case 17:
                // backgroundBuffer is null during play, so setMenu takes the level snapshot as the
                // pause backdrop. level.pause runs each time this screen's setup runs.
                if (frame == 0 || frame == 512) {
                    frame++;
                    setMenu(pauseMenuItem);
                    clearScreen(g);

                    paintBackground(g);
                    setSoftkeys("", Renderer.getText(0), "", false); // Left / middle / right

                    Renderer.setFont(1);

                    BaseCanvas.setFrameRate(15);
                    level.pause();
                }
                paintHelp(g);
                paintMenu(g);

                paintSoftkeys(g);

                break;

            case 18:
            case 19:

                if (frame == 0 || frame == 512) {

                    frame++;
                    if (backgroundBuffer == null) backgroundBuffer = Renderer.loadImage("/2", 0);

                    Renderer.backgroundDirty = true;
                    Renderer.backgroundEnabled = true;
                    clearScreen(g);

                    setSoftkeys("", Renderer.getText(2), "", false);

                    Renderer.setFont(1);

                    BaseCanvas.setFrameRate(15);

                    try {
                        // The game over tune plays only on screen 19, and only when sound is on
                        // and isPlaying(0) is false.
                        if (soundOn && !SoundPlayer.isPlaying(0) && screen == 19) {
                            SoundPlayer.play(0, 2, 1, 100, 1);
                        }
                    } catch (Throwable t) {
                        System.out.println("Error Playing sound " + t);
                    }
                }
                // A pending paint request skips the message and moves straight to name entry after
                // repainting the background.
                if (paintPending) {

                    Renderer.backgroundDirty = true;
                    Renderer.backgroundEnabled = true;
                    clearScreen(g);
                    paintBackground(g);
                    changeScreen(20);
                } else {
                    paintBackground(g);
                    paintHelp(g);
                    // Text 46 is shown on screen 18 and text 47 on screen 19.
                    int txt = 46;

                    if (screen == 19) {
                        txt = 47;
                    }
                    Renderer.drawText(Renderer.getText(txt), g, 132, 66, 88, Graphics.HCENTER | Graphics.VCENTER);
                    paintSoftkeys(g);
                }
                break;

            case 20:
                if (frame == 0 || frame == 512) {

                    frame++;
                    // A score qualifies only if it beats the stored score of its slot: slot 0 for
                    // runs other than the tenth level, slot 1 when levelIndex is 9. A tie does not
                    // qualify.
                    highScoreIndex = -1; // not a highscore

                    if (Level.score > readHighScoreScore(0) && (levelIndex != 9)) {
                        highScoreIndex = 0;
                    } else if (Level.score > readHighScoreScore(1) && levelIndex == 9) // the tenth level keeps its own high score
                    {
                        highScoreIndex = 1;
                    }

                    backgroundBuffer = Renderer.loadImage("/2", 0);
                    Renderer.backgroundDirty = true;
                    Renderer.backgroundEnabled = true;
                    clearScreen(g);

                    setSoftkeys("", "", Renderer.getText(2), false);

                    Renderer.setFont(1);

                    BaseCanvas.setFrameRate(15);

                    // The name starts empty each time name entry runs its setup.
                    nameInput = "";

                }
                // The left softkey deletes a character, so it is shown only while the name has
                // text. Each toggle also marks the background dirty so the old label is painted
                // over.
                if (nameInput.length() > 0 && leftSoftkeyText.equals("") && highScoreIndex >= 0) {
                    setSoftkeys(Renderer.getText(1), "", Renderer.getText(2), false);
                    Renderer.backgroundDirty = true;
                } else if (nameInput.length() <= 0 && leftSoftkeyText.equals("") == false && highScoreIndex >= 0) {
                    setSoftkeys("", "", Renderer.getText(2), false);
                    Renderer.backgroundDirty = true;
                }

                paintBackground(g);
                Renderer.setFont(1);
                // Without a qualifying score only text 51 shows, and the right softkey leads on to
                // the list.
                if (highScoreIndex < 0) {
                    Renderer.drawText(Renderer.getText(51), g, 132, 66, 44, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    Renderer.drawText(Renderer.getText(52), g, 132, 66, 44, Graphics.HCENTER | Graphics.VCENTER);
                    Renderer.setFont(1);
                    Renderer.drawText(Renderer.getText(48), g, 132, 66, 88, Graphics.HCENTER | Graphics.VCENTER);
                    Renderer.setFont(0);
                    // Copies one font-0 line of background back over the name line before
                    // redrawing it. With font heights 12 and 10 this restores rows 88 + 24 - 5 =
                    // 107 to 116 across the full width.
                    g.drawRegion(backgroundBuffer, 0, 88 + 2 * Renderer.getFontHeight(1) - Renderer.getFontHeight(0) / 2, 132, Renderer.getFontHeight(0), 0, 0, (88 + 2 * Renderer.getFontHeight(1) - Renderer.getFontHeight(0) / 2), 0);
                    String str = nameInput;
                    // A "/" cursor is appended on frames 3 and 4 of every 5.
                    if ((BaseCanvas.frameCounter % 5) > 2) {
                        str += "/";
                    }
                    // The name is left-anchored at x = 66 - 5 * h / 2, where h is the current font
                    // height; for h = 10 that is 66 - 25 = 41.
                    Renderer.drawText(str, g, 132, 66 - (5 * Renderer.getCurrentFontHeight() / 2), 88 + 2 * Renderer.getFontHeight(1), Graphics.VCENTER | Graphics.LEFT);
                }
                paintSoftkeys(g);
                break;

            case 21:
                if (frame == 0 || frame == 512) {
                    frame++;
                    // The left softkey is offered only while Settings reports selection 0.
                    if (Settings.getSelection() == 0) {
                        setSoftkeys(Renderer.getText(0), "", Renderer.getText(1), false); // Left / middle / right
                    } else {
                        setSoftkeys("", "", Renderer.getText(1), false); // Left / middle / right
                    }
                    Renderer.softkeysDirty = true;
                    Settings.show();
                }
                // Settings paints itself every frame, and the softkeys are forced dirty so they
                // are drawn after it.
                Settings.paint(g);

                Renderer.softkeysDirty = true;
                paintSoftkeys(g);
                break;
            case 22:
                if (frame == 0 || frame == 512) {
                    frame++;

                    clearScreen(g);
                    if (backgroundBuffer == null) backgroundBuffer = Renderer.loadImage("/2", 0);
                    Renderer.setFont(1);

                    Renderer.backgroundDirty = true;
                    Renderer.backgroundEnabled = true;
                    // The info screen offers text 60 on the left softkey, which exits, and text 61
                    // on the right, which returns to the main menu.
                    setSoftkeys(Renderer.getText(60), "", Renderer.getText(61), false);
                }

                paintBackground(g);

                Renderer.drawText(Renderer.getText(59), g, 132, 66, 88, Graphics.HCENTER);

                paintSoftkeys(g);
                break;
            default:
                break;
        }
        // Runs after every branch, so a paintPending request is honoured only by the paint that
        // follows it.
        paintPending = false;
    }

    /**
     * Handle input for the current screen
     */
    public static void updateState() {
        // Screens without a case here, such as 4, do nothing in the update step.
        switch (screen) {
            // The intro loads the logo and moves to the loading screen 10 within one update; only
            // a subState other than 0 or 1 stops that.
            case 0:
                switch (subState) {
                    case 0:
                        loadLogo();
                        setSubState(1);
                        break;
                    case 1:

                        break;
                    default:
                        return;
                }
                Renderer.clearKeys();
                changeScreen(10);
                break;

            case 1:
                pollStartKey();
                break;

            case 2:
                handleMenuInput();
                break;
            case 3:
                handleMenuInput();
                break;
            case 5:
            case 15:
                // handleSoftkeys turns the softkeys into page codes that scrollHelp reads in the
                // same update.
                handleSoftkeys();
                scrollHelp();
                break;

            case 8:
                // Screen 8 ends the MIDlet.
                VampireSnake.instance.notifyDestroyed();
                break;
            case 9:
            case 22:
                handleSoftkeys();
                break;
            case 10:
                updateLoading();
                break;
            case 11:
                updateLevel();
                break;

            case 13:
                handleMenuInput();
                break;

            case 14:
                handleSoftkeys();
                // Keys that handleSoftkeys left unhandled are dropped.
                Renderer.clearKeys();
                break;

            case 16:
                handleLevelIntroInput();
                break;

            case 17:
                handleMenuInput();
                handleSoftkeys();
                break;

            case 18:
            case 19:
                handleSoftkeys();
                break;
            case 20:
                // Typed keys are read before softkeys, so deletion and confirmation act on the
                // name as updated in this step.
                handleNameInput();
                handleSoftkeys();
                break;

            case 21:
                Settings.update();
                break;
            default:
                break;
        }
    }

    /*--------------------------------------------------------------------------------

                                                        Screen-specific Methods

     --------------------------------------------------------------------------------*/
    /**
     * Leave the current screen
     *
     * @param toScreen the next screen
     */
    public static final void leaveScreen(int toScreen) {
        // Frees what the outgoing screen loaded. It switches on screen, which changeScreen has not
        // yet changed, and does not read toScreen.
        switch (screen) {
            case 1:
                hideSplash();
                break;
            case 3:
            case 17:
                backgroundBuffer = null;
                menuItemIcon = null;
                break;
            case 5:
            case 14:
            case 15:
                // Leaving help, about or scores hides the text and drops frameFont, so the next
                // framed screen reloads the font.
                hideHelp();
                frameFont = null;
                break;
            case 9:
                backgroundBuffer = null;
                break;
            case 10:
                // Leaving the loading screen also drops the cached logo, so a later loadLogo would
                // read it again.
                clearLogoAndHide();
                break;
            case 16:
                frameFont = null;
                break;
            case 20:
                dialog = null;
                break;
            default:
                break;
        }
    }

    /**
     * Start showing splash image
     */
    public static final void showSplash() {
        // Loads image entry 5 of /2 and places the prompt one font height above the bottom edge,
        // for example 176 - 12 = 164 with a 12-pixel font.
        splashImage = Renderer.loadImage("/2", 5);
        splashShown = true;
        needsRedraw = true;

        splashStartTime = System.currentTimeMillis();

        splashY = 176 - Renderer.getCurrentFontHeight();
    }

    /**
     * Switch splash image to logo
     */
    public static final void loadLogo() {
        // The logo is read from logo.png once and cached in ImageCache.logo; a failed read leaves
        // it null without any message.
        if (ImageCache.logo == null) {
            try {
                ImageCache.logo = Image.createImage(VampireSnake.instance.getClass().getResourceAsStream("logo.png"));
            } catch (Exception e) {
            }
        }

        splashImage = ImageCache.logo;

        splashShown = true;
        needsRedraw = true;
        // 0 tells paintLoading that the logo has not been painted yet, so the 2000 ms wait in
        // updateLoading starts from the first paint.
        splashStartTime = 0L;

    }

    /**
     * Hide splash image
     */
    public static final void hideSplash() {

        // ImageCache.logo is left in place; only the splash reference is dropped.
        splashShown = false;
        splashImage = null;

        Renderer.collectGarbage();
    }

    /**
     * Hide splash image and drop the cached logo
     */
    public static final void clearLogoAndHide() {

        splashShown = false;
        splashImage = null;

        ImageCache.logo = null;

        Renderer.collectGarbage();
    }

    /**
     * Paint splash screen
     *
     * @param g the graphics object to use
     */
    public static final void paintSplash(Graphics g) {
        if (!splashShown) {
            return;
        }

        // Draws the splash image and the blinking text 17 prompt on every paint, then clears
        // needsRedraw so paintState stops wiping the screen.
        Renderer.clipTo(g, 0, 0, 132, 176);
        g.drawImage(splashImage, 0, 0, 0);

        Renderer.setFont(1);

        drawBlinkingText(Renderer.getText(17), g, Renderer.menuItemWidth * 3 / 4, 66, splashY, Graphics.HCENTER | Graphics.VCENTER);

        needsRedraw = false;
    }

    /**
     * Paint loading screen
     *
     * @param g the graphics object to use
     */
    public static final void paintLoading(Graphics g) {
        if (!splashShown) {
            return;
        }

        // Until loadingStep reaches 1, the logo is centred on white. From then on each paint
        // paints the background when dirty, draws the loading word for languageIndex and counts
        // loadingStep up; updateLoading watches for 10.
        if (loadingStep >= 1) {
            paintBackground(g);

            Renderer.drawText(loadingTexts[languageIndex], g, 132, 66, 88, Graphics.HCENTER);
            loadingStep++;

        } else {
            Renderer.clipTo(g, 0, 0, 132, 176);
            g.setColor(0xffffff);
            g.fillRect(0, 0, 132, 176);

            g.drawImage(splashImage, 66, 88, Graphics.HCENTER | Graphics.VCENTER);

            needsRedraw = false;

            // Starts the 2000 ms logo timer on the first paint only.
            if (splashStartTime == 0L) {
                splashStartTime = System.currentTimeMillis();
            }
        }

    }

    /**
     * Detect if START key is pressed
     */
    public static final void pollStartKey() {
        if (!splashShown) {
            return;
        }
        // Code 781 or a tap leaves the splash: to Settings when it is active in mode 0, otherwise
        // to the main menu.
        if (Renderer.isKeyPressed(781) || Renderer.isTapped()) {
            Renderer.clearKeys();
            if (Settings.isActive() && Settings.getMode() == 0) {
                changeScreen(21);
            } else {
                changeScreen(3);
            }
        }
    }

    /**
     * Set the softkey labels
     *
     * @param left  the left softkey label
     * @param mid   the middle softkey label
     * @param right the right softkey label
     */
    public static final void setSoftkeys(String left, String mid, String right, boolean icons) {
        leftSoftkeyText = left;
        rightSoftkeyText = right;
        centerSoftkeyText = mid;
        softkeyIcons = icons;
        // With icons on, each label equal to text 1, 2, 0 or 9 gets the matching Back, Next, Ok or
        // Help icon file. A label that matches none keeps whatever icon that key had before.
        if (icons) {
            if (!leftSoftkeyText.equals("")) {
                if (leftSoftkeyText.equals(Renderer.getText(1))) {
                    leftSoftkeyIcon = Renderer.loadIcon("softkey_Icon_Back.png");
                }
                if (leftSoftkeyText.equals(Renderer.getText(2))) {
                    leftSoftkeyIcon = Renderer.loadIcon("softkey_Icon_Next.png");
                }
                if (leftSoftkeyText.equals(Renderer.getText(0))) {
                    leftSoftkeyIcon = Renderer.loadIcon("softkey_Icon_Ok.png");
                }
                if (leftSoftkeyText.equals(Renderer.getText(9))) {
                    leftSoftkeyIcon = Renderer.loadIcon("softkey_Icon_Help.png");
                }
            }
            if (!centerSoftkeyText.equals("")) {
                if (centerSoftkeyText.equals(Renderer.getText(1))) {
                    centerSoftkeyIcon = Renderer.loadIcon("softkey_Icon_Back.png");
                }
                if (centerSoftkeyText.equals(Renderer.getText(2))) {
                    centerSoftkeyIcon = Renderer.loadIcon("softkey_Icon_Next.png");
                }
                if (centerSoftkeyText.equals(Renderer.getText(0))) {
                    centerSoftkeyIcon = Renderer.loadIcon("softkey_Icon_Ok.png");
                }
                if (centerSoftkeyText.equals(Renderer.getText(9))) {
                    centerSoftkeyIcon = Renderer.loadIcon("softkey_Icon_Help.png");
                }
            }
            if (!rightSoftkeyText.equals("")) {
                if (rightSoftkeyText.equals(Renderer.getText(1))) {
                    rightSoftkeyIcon = Renderer.loadIcon("softkey_Icon_Back.png");
                }
                if (rightSoftkeyText.equals(Renderer.getText(2))) {
                    rightSoftkeyIcon = Renderer.loadIcon("softkey_Icon_Next.png");
                }
                if (rightSoftkeyText.equals(Renderer.getText(0))) {
                    rightSoftkeyIcon = Renderer.loadIcon("softkey_Icon_Ok.png");
                }
                if (rightSoftkeyText.equals(Renderer.getText(9))) {
                    rightSoftkeyIcon = Renderer.loadIcon("softkey_Icon_Help.png");
                }
            }

        }
        // Geometry is recomputed and the bar marked dirty on every label change.
        layoutSoftkeys();
    }

    /**
     * layout the softkeys
     */
    public static final void layoutSoftkeys() {
        // With no menuImage, the softkey strip is the bottom 25 pixels, from y 151 to 176.
        if (menuImage == null) {
            // calculate softkeys position
            softkeyWidth = 132;
            softkeyHeight = 25;
            softkeyY = 176 - softkeyHeight;
        }

        Renderer.softkeyButtonWidth = 44;
        // The bar is one font-1 line plus 5 pixels, for example 17 with a 12-pixel font, giving
        // softkeyBarTop 176 - 17 = 159.
        Renderer.softkeyBarHeight = Renderer.getFontHeight(1) + 5;

        // Right labels are right-anchored at x 130, mirroring the 2-pixel margin of left labels.
        Renderer.rightSoftkeyX = 130;
        Renderer.softkeyBarTop = 176 - Renderer.softkeyBarHeight;

        Renderer.softkeysDirty = true;
        Renderer.softkeysEnabled = true;
    }

    /**
     * paint the softkeys
     *
     * @param g the graphics object to use
     */
    public static final void paintSoftkeys(Graphics g) {
        drawSoftkeys(g, leftSoftkeyText, centerSoftkeyText, rightSoftkeyText, softkeyIcons);
    }

    /**
     * draw the softkeys
     *
     * @param g             the graphics object to use
     * @param leftSoftkey   the left softkey label
     * @param middleSoftkey the middle softkey label
     * @param rightSoftkey  the right softkey label
     */
    public static final void drawSoftkeys(Graphics g, String leftSoftkey, String middleSoftkey, String rightSoftkey, boolean icons) {
        // The labels are copied to Renderer even when nothing is drawn, because handleSoftkeyTouch
        // tests Renderer's copies to decide which keys can be tapped.
        Renderer.leftLabel = leftSoftkey;
        Renderer.rightLabel = rightSoftkey;
        Renderer.middleLabel = middleSoftkey;

        // Drawing happens only when the bar is dirty and enabled, and it clears the dirty flag, so
        // callers set softkeysDirty to get a redraw.
        if (!Renderer.softkeysDirty || !Renderer.softkeysEnabled) {
            return;
        }
        Renderer.softkeysDirty = false;

        // Labels are drawn in font 1, and the previous font is restored at the end so the screen's
        // own font choice survives.
        int savedFont = Renderer.getFont();
        Renderer.setFont(1);

        Renderer.clipTo(g, 0, 176 - softkeyHeight, softkeyWidth, softkeyHeight);

        if (leftSoftkey != null && !leftSoftkey.equals("")) {
            if (!icons) {
                Renderer.clipTo(g, 0, Renderer.softkeyBarTop, 132, Renderer.softkeyBarHeight);
                Renderer.drawText(leftSoftkey, g, 132, 2, Renderer.softkeyBarTop + Renderer.softkeyBarHeight / 2, Graphics.VCENTER | Graphics.LEFT);
            } else if (leftSoftkeyIcon != null) {
                g.drawImage(leftSoftkeyIcon, 2 + Renderer.softkeyButtonWidth / 2, Renderer.softkeyBarTop + Renderer.softkeyBarHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

            }
        }
        if (rightSoftkey != null && !rightSoftkey.equals("")) {
            if (!icons) {
                Renderer.clipTo(g, 0, Renderer.softkeyBarTop, 132, Renderer.softkeyBarHeight);
                Renderer.drawText(rightSoftkey, g, 132, Renderer.rightSoftkeyX, Renderer.softkeyBarTop + Renderer.softkeyBarHeight / 2, Graphics.VCENTER | Graphics.RIGHT);
            } else if (rightSoftkeyIcon != null) {
                g.drawImage(rightSoftkeyIcon, Renderer.rightSoftkeyX + Renderer.softkeyButtonWidth / 2, Renderer.softkeyBarTop + Renderer.softkeyBarHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
        }

        if (middleSoftkey != null && !middleSoftkey.equals("")) {
            if (!icons) {
                Renderer.clipTo(g, 0, Renderer.softkeyBarTop, 132, Renderer.softkeyBarHeight);
                Renderer.drawText(middleSoftkey, g, 132, Renderer.middleSoftkeyX + Renderer.softkeyButtonWidth / 2, Renderer.softkeyBarTop + Renderer.softkeyBarHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            } else if (centerSoftkeyIcon != null) {
                g.drawImage(centerSoftkeyIcon, Renderer.middleSoftkeyX + Renderer.softkeyButtonWidth / 2, Renderer.softkeyBarTop + Renderer.softkeyBarHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        Renderer.setFont(savedFont);


    }


    /**
     * Handle input on the softkeys
     */
    public static final void handleSoftkeys() {

        // Nothing happens until layoutSoftkeys has enabled the softkeys.
        if (!Renderer.softkeysEnabled) {
            return;
        }

        // Codes -1, -4 and -5 are the left, right and middle softkeys, and taps on the bar are
        // first turned into the same codes. Left is tested before right and right before middle,
        // so only one softkey acts per call.
        handleSoftkeyTouch();

        if (Renderer.isKeyPressed(-1)) {
            switch (screen) {
                case 5:
                case 15:
                    // On help and about, the left softkey becomes code 779, which scrollHelp reads
                    // as the previous page; the right softkey becomes 780, the next page.
                    Renderer.setKey(779);
                    break;

                case 9:
                    // Choosing sound loads four sounds from /5 and plays sound 0, and any failure
                    // is printed while the flow goes on. Opened from the help menu it returns
                    // there; on first run it loads high scores, starts Settings with the language
                    // code and shows the splash.
                    soundOn = true;
                    try {
                        SoundPlayer.load("/5", 1);
                        SoundPlayer.load("/5", 0);
                        SoundPlayer.load("/5", 2);
                        SoundPlayer.play(0, 1, 1, 100, 1);
                        SoundPlayer.load("/5", 3);
                    } catch (Throwable t) {
                        System.out.println("Error loading sound " + t);
                    }
                    if (returnToMenu) {
                        changeScreen(13);
                        returnToMenu = false;

                        try {
                            SoundPlayer.play(0, 3, 0, 100, 1);
                        } catch (Throwable t) {
                            System.out.println("Error Playing sound " + t);
                        }

                    } else {
                        loadHighScores();

                        Settings.init(VampireSnake.instance, AppContext.instance, 132, 176, true);
                        if (Settings.isActive()) {
                            // The array order EN, DE, IT, FR, SP matches languageIndex 0 to 4 as
                            // set by selectLanguage.
                            Settings.setLanguage(new String[]{"EN", "DE", "IT", "FR", "SP"}[languageIndex]);
                        }
                        showSplash();
                        changeScreen(1);
                    }
                    break;

                case 13:
                    // On the help menu the left softkey becomes code 781, which handleMenuInput
                    // treats as selecting the current entry.
                    Renderer.setKey(781);
                    break;

                case 20:

                    try {
                        // Removes the last name character; on an empty name substring throws and
                        // the exception is ignored.
                        nameInput = nameInput.substring(0, nameInput.length() - 1);
                    } catch (Exception e) {

                    }
                    Renderer.clearKeys();
                    break;

                case 22:
                    changeScreen(8);
                    break;
                default:
                    break;
            }
        } else if (Renderer.isKeyPressed(-4)) {
            switch (screen) {
                case 5:
                case 15:
                    Renderer.setKey(780);
                    break;

                case 9:
                    // Refusing sound unloads the four sounds. From the help menu it returns there;
                    // otherwise it follows the same first-run path as the left softkey.
                    soundOn = false;
                    try {

                        SoundPlayer.unload(1);
                        SoundPlayer.unload(0);
                        SoundPlayer.unload(2);
                        SoundPlayer.unload(3);

                    } catch (Throwable t) {
                        System.out.println("Error unloading sounds " + t);
                    }
                    if (returnToMenu) {
                        changeScreen(13);
                        returnToMenu = false;

                        SoundPlayer.stopAll();

                    } else {
                        loadHighScores();

                        Settings.init(VampireSnake.instance, AppContext.instance, 132, 176, true);
                        if (Settings.isActive()) {
                            Settings.setLanguage(new String[]{"EN", "DE", "IT", "FR", "SP"}[languageIndex]);
                        }
                        showSplash();
                        changeScreen(1);
                    }
                    break;

                case 13:
                    changeScreen(3);
                    break;

                case 20:
                    // Only a qualifying score with a non-blank name is written and saved before
                    // the list opens. With no qualifying score the list opens directly, and a
                    // qualifying score with a blank name stays on this screen.
                    if (highScoreIndex >= 0 && nameInput.trim().length() > 0) {
                        writeHighScore(highScoreIndex, nameInput, Level.score);
                        BaseCanvas.saveRecord(highScoreFile, highScoreData);
                        changeScreen(14);
                    } else if (highScoreIndex < 0) {
                        changeScreen(14);
                    }
                    try {
                        Thread.sleep(1000L);
                    } catch (Exception e) {

                    }
                    Renderer.clearKeys();
                    break;

                case 22:
                    changeScreen(3);
                    break;
                default:
                    break;
            }
        } else if (Renderer.isKeyPressed(-5)) {
            switch (screen) {
                case 14:
                    if (returnToMenu) {
                        changeScreen(13);
                        returnToMenu = false;
                    } else {
                        changeScreen(3);
                    }
                    break;

                case 18:
                    // After levels 0 to 7 the middle softkey opens the next level's intro. After
                    // level 8 or 9, levelIndex is reset to 0 and name entry opens.
                    if (levelIndex != 8 && levelIndex != 9) {
                        levelIndex++;
                        changeScreen(16);
                    } else {
                        levelIndex = 0;
                        changeScreen(20);
                    }
                    break;

                case 19:
                    changeScreen(20);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Paint the help image
     *
     * @param g the graphics object to use
     */
    public static final void paintHelp(Graphics g) {
        // Draws helpImage only when the help area is dirty and enabled, clipped to that area, and
        // clears the flag.
        if (!Renderer.helpDirty || !Renderer.helpEnabled) {
            return;
        }
        Renderer.helpDirty = false;

        Renderer.clipTo(g, 0, 0, Renderer.helpAreaWidth, Renderer.helpAreaHeight);

        g.drawImage(helpImage, 0, 0, 0);
    }

    /**
     * set the menu
     *
     * @param menu the menu to use
     */
    public static void setMenu(int[] menu) {
        // Installs the item list with the first entry selected and the whole menu marked for
        // redraw.
        Renderer.menuDirty = true;
        Renderer.menuIndex = 0;
        Renderer.menuItems = menu;
        Renderer.menuLength = menu.length;


        // A background is loaded only when none is held and blankScreen is off. On the pause
        // screen the level snapshot is used so the game shows behind the menu, and the image width
        // sets a centred x.
        if ((backgroundBuffer == null) && !blankScreen) {

            // the pause menu shows the running level behind it
            if (screen == 17 && level != null) {
                backgroundBuffer = level.getSnapshot();
            } else {
                backgroundBuffer = Renderer.loadImage("/2", 0);
            }


            backgroundWidth = backgroundBuffer.getWidth();
            backgroundHeight = backgroundBuffer.getHeight();
            backgroundX = (132 - backgroundWidth) / 2;
            Renderer.backgroundEnabled = true;
        }

        Renderer.backgroundDirty = true;
        // Entry height is one font-1 line and the spacing adds 5 pixels, for example 12 and 17.
        Renderer.menuItemHeight = Renderer.getFontHeight(1);
        Renderer.menuItemSpacing = Renderer.menuItemHeight + 5;

        // Keys are cleared so the press that opened the menu does not also move or select in it.
        Renderer.clearKeys();
        Renderer.resetState();

        Renderer.menuEnabled = true;
    }

    /**
     * clear the menu
     */
    public static void clearMenu() {
        // Turns the menu off, drops the icon and background, disables background painting and
        // resets blankScreen.
        Renderer.menuEnabled = false;
        Renderer.menuItems = null;
        menuItemIcon = null;

        backgroundBuffer = null;

        Renderer.backgroundEnabled = false;
        blankScreen = false;
        Renderer.collectGarbage();
    }

    /**
     * paint the menu
     *
     * @param g the graphics object to use
     */
    public static final void paintMenu(Graphics g) {
        Image icon = null;
        // There are two paths. When menuDirty is false, only the selected entry is restored and
        // redrawn so its blinking can advance; when it is true, every entry is drawn and the flag
        // is cleared.
        if (!Renderer.menuEnabled) {
            return;
        }


        paintBackground(g);
        // The entries form a block centred on y 88. With 4 entries of height 12 the block is 4 *
        // 17 - 5 = 63 high and starts at 88 - 31 = 57, so entries sit at 57, 74, 91 and 108,
        // centred on x 66.
        int startX = 66 - Renderer.menuItemWidth / 2;
        int startY = 88 - ((Renderer.menuLength * (Renderer.menuItemHeight + 5) - 5) / 2);
        String str = "";
        if (!Renderer.menuDirty) {
            // only the selected entry is redrawn
            if (Renderer.menuItems[Renderer.menuIndex] == -464) {
                str = Settings.getMenuLabel();

            } else {
                str = Renderer.getText(Renderer.menuItems[Renderer.menuIndex]);
            }

            icon = menuItemIcon;

            // restore sites background

            Renderer.clipTo(g, backgroundX, backgroundY, backgroundWidth, backgroundHeight);

            // restore menu background
            if (blankScreen) {
                // The selected entry's row is wiped to black, or copied back from backgroundBuffer
                // at the same place, before it is redrawn.
                g.setColor(0);
                g.fillRect(0, startY + Renderer.menuIndex * Renderer.menuItemSpacing, 132, Renderer.menuItemHeight);
            } else {
                g.drawRegion(backgroundBuffer, 0, startY + Renderer.menuIndex * Renderer.menuItemSpacing, 132, Renderer.menuItemHeight, 0, 0, (startY + Renderer.menuIndex * Renderer.menuItemSpacing), 0);
            }


            if (icon != null) {
                g.drawImage(icon, startX, startY + Renderer.menuIndex * Renderer.menuItemSpacing, 0);
            }

            drawBlinkingText(Renderer.getText(Renderer.menuItems[Renderer.menuIndex]), g, 99, startX + Renderer.menuItemWidth / 2, startY + Renderer.menuIndex * Renderer.menuItemSpacing + Renderer.menuItemHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            return;
        }

        // The clip covers only the entry block, so the rest of the screen is left untouched.
        Renderer.clipTo(g, 0, startY, 132, Renderer.menuItemSpacing * Renderer.menuLength - 5);

        for (int i = 0; i < Renderer.menuLength; i++) {
            if (i == Renderer.menuIndex) {
                icon = menuItemIcon;
            } else {
                icon = menuItemIcon;
            }

            if (icon != null) {
                // icon
                g.drawImage(icon, startX, startY + (i * Renderer.menuItemSpacing), 0);
            }

            // menu text
            if (Renderer.menuItems[i] == -464) {

                str = Settings.getMenuLabel();
            } else {
                str = Renderer.getText(Renderer.menuItems[i]);
            }


            // Only the selected entry is drawn with the blinking effect.
            if (i == Renderer.menuIndex) {
                drawBlinkingText(str, g, 99, startX + Renderer.menuItemWidth / 2, startY + i * Renderer.menuItemSpacing + Renderer.menuItemHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                Renderer.drawText(str, g, 99, startX + Renderer.menuItemWidth / 2, startY + i * Renderer.menuItemSpacing + Renderer.menuItemHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        Renderer.menuDirty = false;
    }

    /**
     * paint the background
     *
     * @param g the graphics object to use
     */
    public static final void paintBackground(Graphics g) {
        // The full-screen background is drawn only when enabled and dirty, so a clean frame keeps
        // earlier drawing in place.
        if (Renderer.backgroundEnabled) {
            if (Renderer.backgroundDirty) {
                if (blankScreen) {
                    Renderer.clipTo(g, 0, 0, 132, 176);
                    g.setColor(0);
                    g.fillRect(0, 0, 132, 176);
                } else {
                    Renderer.clipTo(g, 0, 0, 132, 176);
                    g.drawImage(backgroundBuffer, backgroundX, backgroundY, 0);
                }
                Renderer.backgroundDirty = false;
            }
        }
    }

    /**
     * Handle the menu input
     */
    public static final void handleMenuInput() {
        if (!Renderer.menuEnabled) {
            return;
        }

        // Pointer hover and taps are handled first, so the KEY_NUM5 that a tap sets is already in
        // place for the key tests below.
        handlePointer();


        // The tests run once per menu entry. Each branch that acts clears the keys, and a key code
        // that handleSoftkeys sets during one pass can be acted on by a later pass.
        for (int i = 0; i < Renderer.menuLength; i++) {
            if (Renderer.isKeyPressed(777)) {
                // Moving up from the first entry wraps to the last, for example index 0 of 4 goes
                // to 3; moving down from the last wraps to 0.
                Renderer.menuIndex = (Renderer.menuIndex == 0) ? Renderer.menuLength - 1 : Renderer.menuIndex - 1;
                Renderer.menuDirty = true;
                Renderer.backgroundDirty = true;
                Renderer.softkeysDirty = true;
                Renderer.clearKeys();
            } else if (Renderer.isKeyPressed(778)) {
                Renderer.menuIndex = (Renderer.menuIndex == Renderer.menuLength - 1) ? 0 : Renderer.menuIndex + 1;

                Renderer.menuDirty = true;
                Renderer.backgroundDirty = true;
                Renderer.softkeysDirty = true;
                Renderer.clearKeys();
            } else if (Renderer.isKeyPressed(781)) {
                // Selection dispatches on the screen that owns the menu.
                switch (screen) {
                    case 2:
                        selectLanguage();
                        break;
                    case 3:
                        selectMainMenu();
                        break;
                    case 13:
                        selectHelpMenu();
                        break;
                    case 17:
                        selectPauseMenu();
                        break;
                    default:
                        break;
                }
                Renderer.clearKeys();
            } else {
                handleSoftkeys();
            }
        }
    }

    /**
     * selectMainMenu
     */
    public static final void selectMainMenu() {
        switch (Renderer.menuIndex) {

            case 0: // level select start

                // A normal run starts at level 0 with no score and 3 lives, going through the
                // level intro.
                levelIndex = 0;
                Level.score = 0;
                Level.lives = 3;
                changeScreen(16);
                SoundPlayer.stopAll();
                break;
            case 1:

                levelIndex = 9; // last 10th level
                Level.score = 0;
                // The tenth level skips the intro. Setting frame to -99 after changeScreen makes
                // the game screen show its get-ready message first.
                changeScreen(11);
                frame = -99;
                SoundPlayer.stopAll();

                break;
            case 2:
                changeScreen(13);
                break;
            case 3:
                // Index 3 is the Settings entry only in the five-entry menu used in mode 1.
                // Otherwise it is the last entry and falls through to the index-4 check, which
                // opens Settings in mode 2 or the info screen 22.
                if (Settings.isActive() && Settings.getMode() == 1) {
                    changeScreen(21);
                    break;
                }
                // fall through
            case 4:
                if (Settings.isActive() && Settings.getMode() == 2) {
                    changeScreen(21);
                } else {
                    changeScreen(22);
                }
                break;
            default:
                break;
        }
    }

    /**
     * selectHelpMenu
     */
    public static final void selectHelpMenu() {
        switch (Renderer.menuIndex) {

            case 0: // high score list
                // returnToMenu makes the list, language and sound screens come back here when they
                // are left.
                returnToMenu = true;
                changeScreen(14);
                break;
            case 1: // help text
                changeScreen(5);
                break;
            case 2: // language
                returnToMenu = true;
                changeScreen(2);
                break;
            case 3: // sound
                returnToMenu = true;
                changeScreen(9);
                Renderer.menuDirty = true;
                break;
            case 4: // about
                changeScreen(15);
                break;
            default:
                break;
        }
    }


    /**
     * selectLanguage
     */
    public static final void selectLanguage() {


        // The code string is passed to Settings; an index outside 0 to 4 keeps the current
        // languageIndex and EN.
        String language = "EN";
        switch (Renderer.menuIndex) {
            case 0:

                languageIndex = 0;
                language = "EN";
                break;
            case 1:

                languageIndex = 1;
                language = "DE";
                break;
            case 2:

                languageIndex = 2;
                language = "IT";
                break;
            case 3:

                languageIndex = 3;
                language = "FR";
                break;
            case 4:

                languageIndex = 4;
                language = "SP";
                break;
            default:
                break;
        }
        // Texts are reloaded at once so the next screen already shows the new language.
        Renderer.loadLanguage(languageIndex);

        if (Settings.isActive()) {
            Settings.setLanguage(language);

        }

        // The index is saved as one byte so that updateLoading can restore it and skip this menu
        // on later starts.
        byte[] record = new byte[1];
        record[0] = (byte) languageIndex;
        BaseCanvas.saveRecord(settingsFile, record);

        if (returnToMenu) {
            changeScreen(13);
            returnToMenu = false;
        } else {
            // On first run the sound menu 9 follows.
            changeScreen(9);
        }

    }

    /**
     * Handle pointers while in menu
     */
    public static final void handlePointer() {


        // Uses the same block layout as paintMenu, so the hit boxes match the drawn entries.
        // Hovering selects an entry, and a tap inside one sets KEY_NUM5.
        int startX = 66 - Renderer.menuItemWidth / 2;
        int startY = 88 - ((Renderer.menuLength * (Renderer.menuItemHeight + 5) - 5) / 2);
        for (int i = 0; i < Renderer.menuLength; i++) {
            if (Renderer.isPointerOver(startX, startY + i * Renderer.menuItemSpacing, Renderer.menuItemWidth, Renderer.menuItemHeight)) {
                if (Renderer.menuIndex != i) {
                    Renderer.menuIndex = i;
                    Renderer.menuDirty = true;
                    Renderer.backgroundDirty = true;
                    Renderer.softkeysDirty = true;
                }
            }
            if (Renderer.isTappedIn(startX, startY + i * Renderer.menuItemSpacing, Renderer.menuItemWidth, Renderer.menuItemHeight)) {

                Renderer.setKey(KEY_NUM5);
                Renderer.backgroundDirty = true;
                Renderer.softkeysDirty = true;

            }
        }

    }

    /**
     * Handle pointers over softkey while in menu
     */
    public static final void handleSoftkeyTouch() {

        // Each softkey's hit box is softkeyButtonWidth wide and two bar heights tall, starting one
        // bar height above the bar; with a 17-pixel bar at 159 that is y 142 to 176. The left box
        // starts at x 2 and the right box ends at rightSoftkeyX. A key with an empty label cannot
        // be tapped.
        if (Renderer.leftLabel != null && !Renderer.leftLabel.equals("")) {
            if (Renderer.isPointerOver(2, Renderer.softkeyBarTop - Renderer.softkeyBarHeight, Renderer.softkeyButtonWidth, Renderer.softkeyBarHeight * 2)) {
                Renderer.leftSoftkeyPressed = true;
                Renderer.rightSoftkeyPressed = false;
                Renderer.softkeysDirty = true;
            }
            if (Renderer.isTappedIn(2, Renderer.softkeyBarTop - Renderer.softkeyBarHeight, Renderer.softkeyButtonWidth, Renderer.softkeyBarHeight * 2)) {
                Renderer.leftSoftkeyPressed = false;
                Renderer.rightSoftkeyPressed = false;
                Renderer.softkeysDirty = true;
                Renderer.setKey(-1);
                // A left tap returns at once, so right and middle are not tested in the same call.
                return;
            }
        }
        if (Renderer.rightLabel != null && !Renderer.rightLabel.equals("")) {
            if (Renderer.isPointerOver(Renderer.rightSoftkeyX - Renderer.softkeyButtonWidth, Renderer.softkeyBarTop - Renderer.softkeyBarHeight, Renderer.softkeyButtonWidth, Renderer.softkeyBarHeight * 2)) {
                Renderer.leftSoftkeyPressed = false;
                Renderer.rightSoftkeyPressed = true;
                Renderer.softkeysDirty = true;
            }
            if (Renderer.isTappedIn(Renderer.rightSoftkeyX - Renderer.softkeyButtonWidth, Renderer.softkeyBarTop - Renderer.softkeyBarHeight, Renderer.softkeyButtonWidth, Renderer.softkeyBarHeight * 2)) {
                Renderer.leftSoftkeyPressed = false;
                Renderer.rightSoftkeyPressed = false;
                Renderer.softkeysDirty = true;
                Renderer.setKey(-4);

            }
        }
        if (Renderer.middleLabel != null && !Renderer.middleLabel.equals("")) {
            if (Renderer.isPointerOver(Renderer.middleSoftkeyX, Renderer.softkeyBarTop - Renderer.softkeyBarHeight, Renderer.softkeyButtonWidth, Renderer.softkeyBarHeight * 2)) {
                Renderer.softkeysDirty = true;
            }
            if (Renderer.isTappedIn(Renderer.middleSoftkeyX, Renderer.softkeyBarTop - Renderer.softkeyBarHeight, Renderer.softkeyButtonWidth, Renderer.softkeyBarHeight * 2)) {
                Renderer.softkeysDirty = true;
                Renderer.setKey(-5);

            }
        }

    }

    /**
     * Prepare the help text
     */
    public static final void initHelp() {
        System.out.println("initHelp");
        helpSourceText = "El blog moderno es una evoluci\u00f3n de los diarios en l\u00ednea donde la gente escrib\u00eda sobre su vida personal, como si fuesen un diario \u00edntimo pero en red. Las p\u00e1ginas abiertas Webring inclu\u00edan a miembros de la comunidad de diarios en l\u00ednea. Justin Hall, quien escribi\u00f3 desde 1994 su blog personal, mientras era estudiante de la Universidad de Swarthmore, es reconocido generalmente como uno de los primeros blogueros.Tambi\u00e9n hab\u00eda otras formas de diarios online. Un ejemplo era el diario del programador de juegos John Carmack, publicado mediante el protocolo Finger. Los sitios web, como los sitios corporativos y las p\u00e1ginas web personales, ten\u00edan y todav\u00eda tienen a menudo secciones sobre noticias o novedades, a menudo en la p\u00e1gina principal y clasificados por fecha. Uno de los primeros precursores de un blog fue el sitio web personal de Kibo, actualizado mediante USENET.Los primeros blogs eran simplemente componentes actualizados de sitios web comunes. Sin embargo, la evoluci\u00f3n de las herramientas que facilitaban la producci\u00f3n y mantenimiento de art\u00edculos web publicados y ordenados de forma cronol\u00f3gica hizo que el proceso de publicaci\u00f3n pudiera dirigirse hacia muchas m\u00e1s personas, y no necesariamente con conocimientos t\u00e9cnicos. \u00daltimamente, esto ha llevado a que en la actualidad existan diversos tipos de formas de publicar blogs. Por ejemplo, el uso de alg\u00fan tipo de software basado en navegador es hoy en d\u00eda un aspecto com\u00fan del blogging. Los blogs pueden ser almacenados mediante servicios de alojamiento de blogs dedicados o pueden ser utilizados mediante software para blogs como Blogger o LiveJournal, o mediante servicios de alojamiento web corrientes como DreamHost.El t\u00e9rmino weblog fue acu\u00f1ado por Jorn Barger el 17 de diciembre de 1997. La forma corta, blog, fue acu\u00f1ada por Peter Merholz, quien dividi\u00f3 la palabra weblog en la frase we blog en la barra lateral de su blog Peterme.com en abril o mayo de 1999.2 3 4 R\u00e1pidamente fue adoptado tanto como nombre y verbo (asumiendo bloguear como editar el weblog de alguien o a\u00f1adir un mensaje en el weblog de alguien).Tras un comienzo lento, los blogs ganaron popularidad r\u00e1pidamente: el sitio Xanga, lanzado en 1996, s\u00f3lo ten\u00eda 100 diarios en 1997, pero m\u00e1s de 50.000.000 en diciembre de 2005. El uso de blogs se difundi\u00f3 durante 1999 y los siguientes a\u00f1os, siendo muy popularizado durante la llegada casi simult\u00e1nea de las primeras herramientas de alojamiento de blogs:Open Diary lanzado en octubre de 1998, pronto creci\u00f3 hasta miles de diarios online. Open Diary innov\u00f3 en los comentarios de los lectores, siendo el primer blog comunitario donde los lectores pod\u00edan a\u00f1adir comentarios a las entradas de los blogs.Brad Fitzpatrick comenz\u00f3 LiveJournal en marzo de 1999.Andrew Smales cre\u00f3 Pitas.com en julio de 1999 como una alternativa m\u00e1s f\u00e1cil para mantener una p\u00e1gina de noticias en un sitio web, seguido de Diaryland en septiembre de 1999, centr\u00e1ndose m\u00e1s en la comunidad de diarios personales.5Evan Williams y Meg Hourihan (Pyra Labs) lanzaron Blogger.com en agosto de 1999 (adquirido por Google en febrero de 2003)El blogging combinaba la p\u00e1gina web personal con herramientas para poder enlazar con otras p\u00e1ginas m\u00e1s f\u00e1cilmente \u2014 en concreto permalinks, blogrolls y trackbacks. Esto, junto a los motores de b\u00fasqueda de weblogs permiti\u00f3 a los blogueros llevar un seguimiento de los hilos que les conectaban con otros con intereses similares.";

        // Text 43 is used on the help screen 5 and text 45 on the about screen 15; the high score
        // list builds its own text from the two slots.
        int textId = 43;
        if (screen == 15) textId = 45;


        if (screen != 14) {
            // The text is upper-cased and wrapped before it is split into pages.
            helpFormattedText = Renderer.wrapText(Renderer.getText(textId).toUpperCase(), wrapWidth, wrapLimit);
            if (screen == 15) {
                // On the about screen the {0} placeholder is replaced with the MIDlet-Version
                // application property.
                helpFormattedText = Renderer.replace(helpFormattedText, "{0}", VampireSnake.instance.getAppProperty("MIDlet-Version"));
            }
        } else {
            helpFormattedText = "";


            // Each slot line holds the stored name, up to 10 bytes with zero characters as
            // padding, and its score.
            helpFormattedText += Renderer.getText(8) + "\n" + readHighScoreName(0) + "   -   " + readHighScoreScore(0) + "\n\n";

            helpFormattedText += Renderer.getText(10) + "\n" + readHighScoreName(1) + "   -   " + readHighScoreScore(1) + "\n";
        }

        // pageOffsets[k] is the start of page k + 1. countLines must return at least 1 for the
        // write to pageOffsets[0] to work.
        pageOffsets = new int[Renderer.countLines(helpFormattedText, linesPerPage)];
        pageOffsets[0] = 0;


        pageStart = 0;
        currentPage = 1;

        if (pageOffsets.length > 1) {
            for (int i = 2; i <= pageOffsets.length; i++) {
                // Each page start lies linesPerPage lines after the previous one; for 3 pages the
                // loop fills indexes 1 and 2.
                pageOffsets[i - 1] = Renderer.nextLineStart(helpFormattedText, pageOffsets[i - 2], linesPerPage);
            }
            pageEnd = pageOffsets[1];
        } else {
            pageEnd = helpFormattedText.length();
        }


        // The page-1 range is set again by the rule that scrollHelp uses. With currentPage 1 it
        // runs from 0 to pageOffsets[1], or to the end of the text when there is only one page.
        pageStart = 0;
        pageEnd = helpFormattedText.length();
        if (pageOffsets.length > 1) {
            if (currentPage > 1) {
                pageStart = pageOffsets[currentPage - 1];
            }
            if (currentPage < pageOffsets.length) {
                pageEnd = pageOffsets[currentPage];
            }
        }


        helpRedraw = true;
        helpVisible = true;

        Renderer.backgroundDirty = true;
    }

    /**
     * Hide the help
     */
    public static final void hideHelp() {
        helpVisible = false;
    }

    /**
     * Paint the help text
     *
     * @param g the graphics object to use
     */
    public static final void paintHelpText(Graphics g) {
        if (helpVisible && helpRedraw) {
            // The frame font is read from entry 4 of pack /1. Any open pack is closed first, and
            // the pack is closed again after the read.
            if (frameFont == null) {
                frameFont = new BitmapFont();
                BaseCanvas.closePack();

                BaseCanvas.openPack("/1");

                byte[] font = BaseCanvas.readPackEntry(4);

                BaseCanvas.closePack();


                frameFont.load(font, 0);

                frameFont.setup(0, 0, 1, 0);
            }
            // Only the current page's slice is drawn, and the clip stops above the softkey bar.
            String str = helpFormattedText.substring(pageStart, pageEnd);
            int y = 176 - Renderer.softkeyBarHeight;
            g.setClip(0, 0, 132, y);
            // The frame title is text 9 on help, 41 on about and 40 on the high score list.
            int txt = 9;

            if (screen == 15) {
                txt = 41;
            } else if (screen == 14) {
                txt = 40;
            }


            // The frame is centred using the width of font part 0 and drawn 146 pixels tall,
            // starting at y 2.
            int posx = (132 - frameFont.getWidth(0)) / 2;

            drawFramedText(g, str, Renderer.getText(txt), posx, 2, 146, Graphics.HCENTER | Graphics.VCENTER);
            helpRedraw = false;

        }
    }

    /**
     * Scroll the help
     */
    public static final void scrollHelp() {
        // Code 780 moves to the next page and stops at the last; code 779 moves back, and on page
        // 1 it leaves the screen with goBack. Softkey labels are written directly instead of
        // through setSoftkeys, so only the strings change.
        if (!helpVisible) {
            return;
        } else if (Renderer.isKeyPressed(780)) {
            // currentPage is 1-based and stops at the last page, where the right softkey is
            // removed.
            if (currentPage != pageOffsets.length) {
                currentPage++;
            }

            if ((currentPage == pageOffsets.length) || pageOffsets.length == 1) {
                leftSoftkeyText = Renderer.getText(1);
                rightSoftkeyText = "";
            } else {
                leftSoftkeyText = Renderer.getText(1);
                {
                    rightSoftkeyText = Renderer.getText(2);
                }
            }

            helpRedraw = true;
            Renderer.softkeysDirty = true;
            Renderer.backgroundDirty = true;
        } else if (Renderer.isKeyPressed(779)) {

            // currentPage is also decreased after goBack, but by then leaveScreen has hidden the
            // help.
            if (currentPage > 1 && pageOffsets.length > 1) {
                leftSoftkeyText = Renderer.getText(1);
                rightSoftkeyText = Renderer.getText(2);
            } else {
                goBack();
            }
            currentPage--;

            helpRedraw = true;
            Renderer.softkeysDirty = true;
            Renderer.backgroundDirty = true;
        }
        // The visible range is recomputed on every call. Page n runs from pageOffsets[n - 1] to
        // pageOffsets[n], and the last page runs to the end of the text. With offsets {0, 120,
        // 250} and 300 characters, page 2 is 120 to 250 and page 3 is 250 to 300.
        pageStart = 0;
        pageEnd = helpFormattedText.length();
        if (pageOffsets.length > 1) {
            if (currentPage > 1) {
                pageStart = pageOffsets[currentPage - 1];
            }
            if (currentPage < pageOffsets.length) {
                pageEnd = pageOffsets[currentPage];
            }
        }
        Renderer.clearKeys();
    }

    /*--------------------------------------------------------------------------------

                                                        Loading Support Methods

     --------------------------------------------------------------------------------*/
    /**
     * update the loading process
     */
    public static final void updateLoading() {
        // Nothing happens until the logo has been shown for more than 2000 ms.
        if (!splashShown) {
            return;
        }
        if (splashStartTime != 0L && (System.currentTimeMillis() - splashStartTime) > 2000L) {

            // A settings record means a language was chosen before, so its byte restores
            // languageIndex and the sound menu follows; without one the language menu is next. The
            // record is read on every update after the wait.
            byte[] record = BaseCanvas.loadRecord(settingsFile);
            if (record == null) {
                nextScreenAfterLoad = 2;
            } else {
                languageIndex = record[0];
                nextScreenAfterLoad = 9;
            }

            if (loadingStep == 0) {

                // The menu icon is loaded only to learn its width for Renderer.menuItemWidth, and
                // is then dropped.
                if (menuItemIcon == null) {
                    menuItemIcon = Renderer.loadImage("/2", 6);
                    Renderer.menuItemWidth = menuItemIcon.getWidth();
                    menuItemIcon = null;
                }
                if (backgroundBuffer == null) backgroundBuffer = Renderer.loadImage("/2", 0);
                Renderer.loadFont(1);
                loadingStep = 1;

                Renderer.backgroundDirty = true;
                Renderer.backgroundEnabled = true;


                // Returning here leaves loadingStep at 1. paintLoading then counts it up on each
                // paint, and the check below fires at 10, nine paints later.
                return;
            }
            if (loadingStep == 10) {
                changeScreen(nextScreenAfterLoad);
                // changeScreen runs first, then the fonts and language texts are loaded.
                startLoading(); // continue loading in background
            }
        }
    }

    /**
     * Draw text that pulses back and forth
     */
    public static final void drawBlinkingText(String str, Graphics g, int width, int x, int y, int anchor) {
        // blinkCounter moves by one per call, rising to 2 and then falling to -4, so starting from
        // 0 it runs 1, 2, 1, 0 down to -4 and back, repeating every 12 calls. The counter is
        // shared, so every blinking text drawn in a frame advances it.
        if (blinkCounter == -4) {
            blinkRising = true;
        } else if (blinkCounter == 2) {
            blinkRising = false;
        }
        if (blinkRising) {
            blinkCounter++;
        } else {
            blinkCounter--;
        }
        Renderer.drawAnimatedText(str, g, width, x, y, anchor, 1000, blinkCounter);
    }

    public void onIdle() {

    }


    public void render() {
        // landscape orientation is not supported: show a notice until the user quits
        if (getWidth() >= getHeight()) {

            clearScreen(bufferGraphics);
            if (!introFinished) {
                // Fonts and language texts are loaded here if startLoading has not run yet, before
                // text 58 is drawn.
                startLoading();
            }
            // Every area is marked dirty and frame is set to 512, so the current screen redoes its
            // setup once portrait returns. A running game is moved to the pause menu.
            Renderer.menuDirty = true;
            helpRedraw = true;

            Renderer.softkeysDirty = true;
            Renderer.backgroundDirty = true;
            frame = 512;

            if (screen == 11) {
                SoundPlayer.stopAll();
                changeScreen(17);
            }
            Renderer.setFont(0);
            bufferGraphics.setClip(0, 0, getWidth(), getHeight());
            Renderer.drawText(Renderer.getText(58), BaseCanvas.bufferGraphics, getWidth(), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            // Only a tap, code 781 or KEY_NUM5 leaves the notice, by switching to the exit screen
            // 8, which updateState then runs in the same call.
            if (!Renderer.isTapped() && !Renderer.isKeyPressed(781) && !Renderer.isKeyPressed(KEY_NUM5)) {
                return;
            }
            changeScreen(8);

        }
        // Each tick handles input and logic before drawing, so paintState sees the state that
        // updateState left.
        updateState();
        paintState(BaseCanvas.bufferGraphics);
    }

    /**
     * Initialize resources
     */
    private static final void initResources() {
        // Fixes the logical screen at 132 by 176, which every layout in this class assumes, and
        // sets 15 frames per second. A failure to open the sound pack /0 or to set up SoundPlayer
        // is printed, and the game runs on.
        BaseCanvas.setScreenWidth(132);
        BaseCanvas.setScreenHeight(176);

        BaseCanvas.setOption(soundOn);
        BaseCanvas.setFrameRate(15);
        BaseCanvas.setOption(true);
        Renderer.drawTarget = BaseCanvas.getDrawTarget();
        BaseCanvas.setAutoRepaint(true);
        BaseCanvas.setPaused(false);
        try {
            BaseCanvas.openSoundPack("/0");
            SoundPlayer.init(4);
        } catch (Throwable t) {
            System.out.println("Error initializing Sound!");
        }
    }

    /**
     * Show notification handler
     */
    public void showNotify() {
        // Being shown again goes through resumeGame.
        resumeGame();
    }

    /**
     * Hide notification handler
     */
    public void hideNotify() {
        // Being hidden goes through pauseGame.
        pauseGame();
    }

    /**
     * Pause the game when the canvas is hidden
     */
    public void pauseGame() {
        super.pauseGame();
        // All areas are marked dirty so the screen is repainted in full when shown again.
        Renderer.menuDirty = true;
        helpRedraw = true;
        Renderer.softkeysDirty = true;
        Renderer.backgroundDirty = true;


        // A live level, meaning frame above 512 on screen 11, is paused, its sound stopped and the
        // pause menu shown; the setup of screen 17 pauses the level again.
        if (screen == 11 && frame > 512) {
            if (level != null) {
                level.pause();
            }
            SoundPlayer.stopAll();
            changeScreen(17);
        }
        Settings.refresh();
    }

    /**
     * Redraw and pause the running game when the canvas is shown again
     */
    public void resumeGame() {
        super.resumeGame();
        // Does the same work as pauseGame, so a level that is still live when the canvas is shown
        // again also lands on the pause menu.
        Renderer.menuDirty = true;
        helpRedraw = true;
        Renderer.softkeysDirty = true;
        Renderer.backgroundDirty = true;


        if (screen == 11 && frame > 512) {
            if (level != null) {
                level.pause();
            }
            SoundPlayer.stopAll();
            changeScreen(17);
        }
        Settings.refresh();
    }

    /*--------------------------------------------------------------------------------

                                                        Gameplay Support Methods

     --------------------------------------------------------------------------------*/
    public static void updateLevel() {

        // No Level exists while frame is -99 or 0, so input is not read until the game screen has
        // built it.
        if (frame == -99 || frame == 0) return;
        // Codes 778, 779, 780 and 777 call setDirection with 3, 1, 0 and 2, and are ignored until
        // the level has been started. The chain is else-if, so one key acts per update.
        if (Renderer.isKeyPressed(778) && !level.waitingToStart) {
            level.setDirection(3);
        } else if (Renderer.isKeyPressed(779) && !level.waitingToStart) {
            level.setDirection(1);

        } else if (Renderer.isKeyPressed(780) && !level.waitingToStart) {
            level.setDirection(0);

        } else if (Renderer.isKeyPressed(777) && !level.waitingToStart) {
            level.setDirection(2);

        } else if (Renderer.isKeyPressed(781)) {
            // Code 781 first starts the level and raises the frame rate to 30, then fires on later
            // presses.
            if (level.waitingToStart) {
                level.waitingToStart = false;
                BaseCanvas.setFrameRate(30);
            } else {
                level.fire();
            }
        } else if (Renderer.isKeyPressed(-1) && !level.completed) {
            SoundPlayer.stopAll();
            changeScreen(17);
        }
        if (level != null) {
            level.update();
        }
        // Keys are cleared on every update, so each press acts once.
        Renderer.clearKeys();
    }

    /**
     * drawFramedText
     *
     * @param str        the text to use
     * @param title the title to show above the text
     */
    public static final void drawFramedText(Graphics g, String str, String title, int left, int top, int height, int anchor) {

        // Frame width comes from font part 0, edge height from part 0 and row height from part 2;
        // the text wraps at four fifths of the frame width.
        int width = frameFont.getWidth(0);
        int edge = frameFont.getHeight(0);
        int lineHeight = frameFont.getHeight(2);
        int formatWidth = width * 8 / 10;
        int textHeight = Renderer.getTextHeight(str, formatWidth, Renderer.getFontHeight(Renderer.getFont()));

        // A height of -1 sizes the frame to fit the text.
        int drawH = (height == -1) ? textHeight : height;

        // The frame holds (drawH - 2 * edge) / lineHeight + 1 middle rows. With height 146, edge
        // 10 and rows of 8 that is 126 / 8 + 1 = 16 rows, and a frame 16 * 8 + 20 = 148 high.
        int lines = (drawH - edge * 2) / lineHeight + 1;

        int h = lines > 0 ? lines * lineHeight : 0;
        h = h + edge * 2;

        int titleHeight = 0;
        // A title other than the "" literal adds its wrapped height plus a quarter edge above the
        // text.
        if (title != "") {
            titleHeight = Renderer.getTextHeight(title, formatWidth, Renderer.getFontHeight(Renderer.getFont()));
            titleHeight += edge / 4;
        }
        // Text x starts one tenth into the frame. The HCENTER bit (1) moves it to the middle and
        // the LEFT bit (4) to nine tenths of the width.
        int x = left + (width / 10);
        int adjustV = titleHeight + edge / 4;
        int y = top + adjustV;

        if ((anchor & 1) != 0) {
            x = left + (width / 2);
        } else if ((anchor & 4) != 0) {
            x = (left + width * 9 / 10);
        }

        // The VCENTER bit (2) puts the text at the frame's middle and the BOTTOM bit (0x20) a
        // quarter edge above its foot; otherwise the text starts below the title.
        if ((anchor & 2) != 0) {
            y = top + h / 2;
        } else if ((anchor & 0x20) != 0) {
            y = top + h - (edge / 4);
        }
        int posY = top + edge;

        // The frame is built from part 0 on top, part 2 once per row, and part 1 at the bottom.
        frameFont.drawPart(g, 0, left, top, 0);

        for (int i = 0; i < lines; i++) {
            frameFont.drawPart(g, 2, left, posY, 0);
            posY += lineHeight;
        }
        frameFont.drawPart(g, 1, left, posY, 0);
        if (title != "") {
            Renderer.drawText(title, g, formatWidth, left + (width / 2), top + edge / 4, Graphics.HCENTER);
        }

        Renderer.drawText(str, g, formatWidth, x, y, anchor);
    }

    /**
     * Draws level intro
     *
     * @param g the graphics object to use
     */
    public static final void drawLevelIntro(Graphics g) {
        // Loads the frame font the same way as paintHelpText when it is missing.
        if (frameFont == null) {
            frameFont = new BitmapFont();
            BaseCanvas.closePack();

            BaseCanvas.openPack("/1");

            byte[] font = BaseCanvas.readPackEntry(4);

            BaseCanvas.closePack();


            frameFont.load(font, 0);

            frameFont.setup(0, 0, 1, 0);

        }
        g.setClip(0, 0, 132, 176);
        g.drawImage(backgroundBuffer, 0, 0, 0);

        // Intro texts are ids 30 to 39 for levelIndex 0 to 9.
        String str = Renderer.getText(30 + levelIndex);

        int width = frameFont.getWidth(0);
        int edge = frameFont.getHeight(0);
        int lineHeight = frameFont.getHeight(2);
        // This repeats the frame-height formula of drawFramedText, so the frame, drawn with
        // height -1, ends 17 pixels above the bottom of the screen.
        int lines = (Renderer.getTextHeight(str, width * 8 / 10, Renderer.getFontHeight(Renderer.getFont())) - edge * 2) / lineHeight + 1;
        int h = lines > 0 ? lines * lineHeight : 0;
        h = h + edge * 2;


        // The left edge centres the frame; a 100-wide frame starts at (132 - 100) / 2 = 16.
        drawFramedText(g, str, "", (132 - width) / 2, 176 - h - 17, -1, 0);

        // The prompt's top sits at y 158, inside the 17-pixel gap below the frame.
        drawBlinkingText(Renderer.getText(17), g, Renderer.menuItemWidth, 66, 158, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Leave the level intro on key press or tap
     */
    public static final void handleLevelIntroInput() {
        // Setting frame to -99 after changeScreen makes the game screen show its get-ready message
        // first. The intro backdrop is dropped so that paint loads its own background.
        if (Renderer.isKeyPressed(781) || Renderer.isTapped()) {
            changeScreen(11);
            frame = -99;
            backgroundBuffer = null;

        }
        Renderer.clearKeys();
    }

    /**
     * selectPauseMenu
     */
    public static final void selectPauseMenu() {
        switch (Renderer.menuIndex) {
            case 0: // Continue

                changeScreen(11);

                // frame 1 matches none of the game screen's setup values, so the existing Level is
                // painted at once instead of being rebuilt.
                frame = 1;
                Renderer.setFont(0);
                // clearMenu drops the level snapshot that served as the pause backdrop.
                clearMenu();
                level.resume();
                break;
            case 1: // main menu

                // Quitting disposes the Level and clears the field, so pauseGame and setMenu no
                // longer see it.
                level.dispose();
                level = null;
                changeScreen(3);
                if (blankScreen) {
                    clearMenu();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handle input on name input
     */
    public static final void handleNameInput() {


        // keyRow is the mtChars row. Keys 1 to 9 map to rows 0 to 8, and key 0, star and pound
        // are not read here.
        int keyRow = -1;


        if (Renderer.isKeyPressed(KEY_NUM1)) {
            keyRow = 0;
        } else if (Renderer.isKeyPressed(KEY_NUM2)) {
            keyRow = 1;
        } else if (Renderer.isKeyPressed(KEY_NUM3)) {
            keyRow = 2;
        } else if (Renderer.isKeyPressed(KEY_NUM4)) {
            keyRow = 3;
        } else if (Renderer.isKeyPressed(KEY_NUM5)) {
            keyRow = 4;
        } else if (Renderer.isKeyPressed(KEY_NUM6)) {
            keyRow = 5;
        } else if (Renderer.isKeyPressed(KEY_NUM7)) {
            keyRow = 6;
        } else if (Renderer.isKeyPressed(KEY_NUM8)) {
            keyRow = 7;
        } else if (Renderer.isKeyPressed(KEY_NUM9)) {
            keyRow = 8;
        }

        // A character is removed before adding when the same key is pressed again within the
        // timeout, which cycles the letter. It is also removed when the name already has 10
        // characters, so a full name has its last character replaced.
        if ((multiTapTimeout > 0 && keyRow >= 0 && lastMtKey == keyRow) || (keyRow >= 0 && nameInput.length() >= 10)) {

            try {
                nameInput = nameInput.substring(0, nameInput.length() - 1);
            } catch (Exception e) {

            }
        }

        if (keyRow >= 0) {

            // A different key starts at the first entry of its row.
            if (lastMtKey != keyRow) {
                multiTapState = 0;
            }
        }


        // Pressing 2 twice within 20 updates gives "a" and then replaces it with "b"; after the
        // timeout runs out, the next 2 adds a new "a".
        if (keyRow >= 0) {
            nameInput += mtChars[keyRow][multiTapState];
            multiTapState++; // increase the multiTapState
            multiTapState %= mtChars[keyRow].length; // Max multiTapState is number of chars of the pressed key
            multiTapTimeout = 20;
            lastMtKey = keyRow;
            Renderer.clearKeys();
        }

        // The timeout counts down once per update, and when it has run out the row position is
        // reset.
        if (multiTapTimeout > 0) {
            multiTapTimeout--;
        } else {
            multiTapState = 0;
        }
    }

    /*--------------------------------------------------------------------------------

                                                        Highscore Support Methods

     --------------------------------------------------------------------------------*/


    public static final void writeHighScore(int slot, String name, int score) {
        // Each slot takes highScoreNameLength + highScoreScoreBytes = 14 bytes: the name, cut or
        // zero-padded to 10 bytes, then the score as 4 big-endian bytes. Slot 1 therefore starts
        // at byte 14 and keeps its score in bytes 24 to 27.
        byte[] n = name.getBytes();
        int i = 0;
        int b;

        // write the name, only the first highScoreNameLength characters are used
        i = slot * (highScoreNameLength + highScoreScoreBytes);
        // Bytes past the name's length are zeroed, so a shorter name fully overwrites a longer
        // one.
        for (b = i; b < i + highScoreNameLength; b++) {
            if (b - i < n.length) {
                highScoreData[b] = n[b - i];
            } else {
                highScoreData[b] = 0;
            }
        }

        // write the score
        i = i + highScoreNameLength;
        for (b = i; b < i + highScoreScoreBytes; b++) {
            if (b - i < highScoreScoreBytes) {
                // (2 << 7) - 1 is 255, shifted to the byte's place. Score 1000 (0x3E8) is stored
                // as 0, 0, 3, 0xE8, with the last held as the signed byte -24.
                int mask = ((2 << 7) - 1) << 8 * (highScoreScoreBytes - 1 - (b - i));
                highScoreData[b] = (byte) ((score & mask) >> 8 * (highScoreScoreBytes - 1 - (b - i)));
            }
        }
    }

    /**
     * read a highscore name
     *
     * @param slot the slot to use
     */
    public static final String readHighScoreName(int slot) {
        // The 10 raw bytes become the string, so trailing zero bytes stay as zero characters.
        byte[] n = new byte[highScoreNameLength];
        int i = 0;
        int b;

        // read the name
        i = slot * (highScoreNameLength + highScoreScoreBytes);
        for (b = i; b < i + highScoreNameLength; b++) {
            if (b - i < n.length) {
                n[b - i] = highScoreData[b];
            }
        }
        return new String(n);
    }

    /**
     * read a highscore score
     *
     * @param slot the slot to use
     */
    public static final int readHighScoreScore(int slot) {
        int i = 0;
        int b;
        int score = 0;

        i = slot * (highScoreNameLength + highScoreScoreBytes) + highScoreNameLength;

        // read the score
        for (b = i; b < i + highScoreScoreBytes; b++) {
            if (b - i < highScoreScoreBytes) {
                int data = highScoreData[b];
                if (data < 0) {
                    // Signed bytes are brought back into 0 to 255: -24 gives 0x68 | 0x80 = 232, so
                    // 1000 reads back as 3 << 8 | 232.
                    data = (data & 0x7f) | (1 << 7);
                }
                // Bytes are ORed in from the most significant down; a top byte of 128 or more
                // yields a negative score.
                score |= data << 8 * (highScoreScoreBytes - 1 - (b - i));
            }
        }
        return score;
    }

    /**
     * load the highscores from the store
     */
    public static final void loadHighScores() {
        // With no record yet, both slots are set to "XXX" with score 0 and saved. Otherwise the
        // stored bytes are copied, up to the shorter of the two lengths.
        byte[] data = BaseCanvas.loadRecord(highScoreFile);

        if (data == null) {
            for (int i = 0; i < highScoreCount; i++)
                writeHighScore(i, "XXX", 0);
            BaseCanvas.saveRecord(highScoreFile, highScoreData);
        } else {
            for (int i = 0; i < highScoreData.length && i < data.length; i++)
                highScoreData[i] = data[i];
        }

    }

    /**
     * mapKeyCode
     *
     * @param keyCode key to map
     */
    public int mapKeyCode(int keyCode) {
        try {
            // Raw -1 and -4, star, pound and 0 to 9 pass through unchanged. Other keys are mapped
            // by game action: UP to -1, DOWN to -2, LEFT to -3 and RIGHT to -4, while FIRE breaks
            // out of the switch to return -5. Unmatched keys, and any exception from
            // getGameAction, return the raw code.
            switch (keyCode) {
                case -4:
                case -1:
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
                    return keyCode;
                default:
                    if (getGameAction(keyCode) == Canvas.UP) {
                        return -1;
                    }
                    if (getGameAction(keyCode) == Canvas.DOWN) {
                        return -2;
                    }
                    if (getGameAction(keyCode) == Canvas.LEFT) {
                        return -3;
                    }
                    if (getGameAction(keyCode) == Canvas.RIGHT) {
                        return -4;
                    }
                    if (getGameAction(keyCode) == Canvas.FIRE) {
                        break;
                    }
                    return keyCode;
            }
            return -5;
        } catch (Exception e) {
            return keyCode;
        }
    }

    static int getHighScoreIndex() {
        // Slot chosen on entering name entry, or -1 when the score does not qualify.
        return highScoreIndex;
    }
}
