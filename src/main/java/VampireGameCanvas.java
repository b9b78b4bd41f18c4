/*
 * Runs a 480 by 800 portrait game as one screen state machine whose state lives entirely in static
 * fields. Each frame, renderFrame calls updateState, which reads input for the current
 * screenState, and then paintState, which draws that screen. changeState moves between screens and
 * first lets leaveState free the old screen's images. A screen runs its setup block when stateTick
 * is 0 or 512, then raises dirty flags in UiUtil so later frames redraw only what changed. Key and
 * pointer callbacks only store commands and coordinates in UiUtil, and high scores and the chosen
 * language are saved as small byte records through GameBase.writeFile.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every field and most methods are static, so all screens share one set of state; the instance
 * adds only the platform callbacks and the paint entry point.
 */
public class VampireGameCanvas extends GameBase {
    public static boolean running;
    public static Display display;
    /**
     * -99 marks that no key has been pressed yet; keyPressed overwrites it with each raw key code.
     */
    public static int lastKeyCode = -99;
    /**
     * Cleared by keyPressed and set again by keyReleased, so a release without a matching press is
     * ignored.
     */
    public static boolean noKeyHeld = true;
    static int dragState = 0;
    /**
     * screenState selects the branch in updateState, paintState and leaveState; previousState is
     * the screen returnToPreviousState goes back to, and pendingState is reset to -1 on every
     * change.
     */
    public static int screenState = 0;
    public static int pendingState = -1;
    public static int previousState = 0;
    public static int stateArg = 0;
    /**
     * stateTick is 0 on a fresh entry, 512 on a re-entry that must rebuild the screen, and -99
     * while state 11 still has to load its board; each setup block raises it to 1 or 513 so the
     * setup runs once.
     */
    public static int stateTick = 0;
    /**
     * Index into loadingTexts and into the five language codes EN, DE, IT, FR and SP used by
     * selectLanguage and handleSoftKeys; it is saved as the single byte of settingsFile.
     */
    public static int languageIndex = 0;
    public static long messageStartTime = -1L;
    private static int introPhase = 0;
    public static Assets assets = null;
    public static GameBoard level = null;
    public static int stage = 0;
    public static Image backgroundImage = null;
    public static boolean introReady = false;
    public static boolean repaintNeeded = true;
    public static long introTimestamp = 0L;
    public static Image sideImage = null;
    /**
     * Vertical position of the blinking prompt on the logo screen; initIntroScreen sets it to 800
     * minus one line height.
     */
    public static int splashOffset = 600;
    public static Image hudImage = null;
    public static Image bannerImage = null;
    public static Image headerImage = null;
    public static String softKeyLeftLabel = "";
    public static String softKeyRightLabel = "";
    public static String softKeyMiddleLabel = "";
    public static Image leftSoftKeyIcon = null;
    public static Image rightSoftKeyIcon = null;
    public static Image middleSoftKeyIcon = null;
    public static boolean softKeyIcons = false;
    public static int hudY = 0;
    public static int barWidth = 0;
    public static int barHeight = 0;
    public static boolean levelDone = false;
    public static Image overlayImage = null;
    public static final String[] noYesLabels = new String[] {"NO", "YES"};
    /**
     * String ids of the main menu rows; activateMainMenuItem acts by row position, not by these
     * ids.
     */
    public static final int[] mainMenuItems = new int[] {8, 10, 13, 12};
    /**
     * -464 is not a string id: paintMenu draws LanguageSettings.getLanguageLabel() for that row
     * instead.
     */
    public static final int[] mainMenuWithLanguage = new int[] {8, 10, 13, -464, 12};
    public static final int[] languageMenuItems = new int[] {3, 4, 5, 6, 7};
    public static final int[] pauseMenuItems = new int[] {39, 12};
    public static final int[] settingsMenuItems = new int[] {40, 9, 42, 11, 41};
    public static boolean fontReady = false;
    public static final String[] yesNoLabels = new String[] {"YES", "NO"};
    public static boolean returnToSettings = false;
    public static Image menuIconImage = null;
    public static Image buttonImage = null;
    public static Image screenImage = null;
    public static Image cursorImage = null;
    public static int menuImageX = 0;
    public static int menuImageY = 0;
    public static int menuImageWidth = 0;
    public static int menuImageHeight = 0;
    public static int menuGap = 10;
    public static int menuItemSpacing = 16;
    public static int menuItemWidth = 360;
    public static int menuBaseY = 400;
    /**
     * Static fields initialize in text order, so this uses the menuItemWidth above: (480 - 360) /
     * 2 = 60, and menuLeftPadding below becomes 70.
     */
    public static int menuCenterX = (480 - menuItemWidth) / 2;
    public static int topHeight = 200;
    public static int popupWidth = 220;
    public static int popupHeight = 200;
    /**
     * With the popup sizes above, popupLeft is (480 - 220) / 2 = 130, popupY is (800 - 200) / 2 =
     * 300 and popupTop is 200 + 10 = 210.
     */
    public static int popupLeft = (480 - popupWidth) / 2;
    public static int popupY = (800 - popupHeight) / 2;
    public static int menuLeftPadding = menuCenterX + 10;
    public static int popupTop = topHeight + 10;
    public static boolean blackBackground = false;
    public static boolean helpVisible = false;
    public static boolean helpDirty = false;
    public static String helpText = null;
    public static int helpScrollA = 0;
    public static int helpScrollB = 0;
    public static int[] pageBreaks;
    public static String helpPageText;
    public static int screenTextWidth = 320;
    public static int wrapLimit = 1000;
    public static int linesPerPage = 7;
    public static int pageTextStart = 0;
    public static int pageTextEnd = 0;
    public static int currentPage = 0;
    public static int loadingCounter = 0;
    /**
     * Screen entered when loading ends: 2, the menu built from languageMenuItems, when no settings
     * record exists, or 9 when a saved language was read.
     */
    public static int targetStateAfterLoad = 2;
    /**
     * One entry per languageIndex value, so it must keep five entries in the same order as the
     * language codes.
     */
    public static final String[] loadingTexts = new String[] {"LOADING", "LOADING", "Caricamento", "Chargement", "Cargando"};
    /**
     * Shared by every drawBlinkingText call; it swings between -4 and 2 and is passed to
     * UiUtil.drawTextAnimated as the animation step.
     */
    public static int blinkCounter = 0;
    public static boolean blinkDirection = true;
    static boolean introStarted = false;
    public static boolean soundEnabled = false;
    static BitmapFont frameFont = null;
    public static String playerName = "";
    static int multiTapTimeout = 0;
    static int multiTapState = 0;
    static int lastMultiTapKey = -1;
    static final String[][] multiTapKeys = new String[][] { {".", "!", "?", "@", "1"}, {"a", "b", "c", "2"}, {"d", "e", "f", "3"}, {"g", "h", "i", "4"}, {"j", "k", "l", "5"}, {"m", "n", "o", "6"}, {"p", "q", "r", "s", "7"}, {"t", "u", "v", "8"}, {"w", "x", "y", "z", "9"} };
    private static NameInputForm nameEntryScreen = null;
    /**
     * High-score slot chosen when state 20 opens: 0 or 1 for a score that beats the stored one, -1
     * when it does not qualify.
     */
    private static int highScoreRank = -1;
    /**
     * Each slot is 10 name bytes plus 4 score bytes, 14 in all, so slot 1 starts at offset 14 and
     * its score at 24; highScoreData is sized from these fields once at class initialization, so
     * changing them later does not resize it.
     */
    public static int highScoreNameLength = 10;
    public static int highScoreValueLength = 4;
    public static int highScoreCount = 2;
    public static String highScoreFile = "SnakeHighScores.rs";
    // Each slot: name bytes followed by a big-endian score
    public static byte[] highScoreData = new byte[highScoreCount * (highScoreNameLength + highScoreValueLength)];
    /**
     * Holds a single byte, the languageIndex written by selectLanguage and read back by
     * updateLoading.
     */
    public static String settingsFile = "SnakeSettings.rs";
    static BitmapFont helpFontRenderer = null;
    static int menuScrollA = 0;
    static int menuScrollB = 0;
    static int menuScrollC = 0;

    /**
     * initPlatform sets the logical screen, frame delay, shared screen graphics and sound channels
     * before the animation tick is reset.
     */
    public VampireGameCanvas(Object owner, Object context) {
        super(owner, context);
        initPlatform();
        GameBase.animTick = 0;
    }

    public void startGame() {
        // running is raised before start so it is already true when the thread begins; the canvas
        // itself is the thread's Runnable.
        running = true;
        (new Thread(this)).start();
    }

    /**
     * Direction codes and keys 2, 4, 5, 6 and 8 are sent on press; all other codes wait for the
     * release. noKeyHeld becomes false so keyReleased acts once per press.
     */
    public void keyPressed(int keyCode) {
        lastKeyCode = keyCode;
        int command = mapKeyCode(keyCode);
        if (command == -2 || command == -1 || command == -3 || command == -4 || command == KEY_NUM2 || command == KEY_NUM4 || command == KEY_NUM6 || command == KEY_NUM8 || command == KEY_NUM5) {
            UiUtil.pressCommand(command);
        }

        noKeyHeld = false;
    }

    public void keyReleased(int keyCode) {
        // Acts once per press: noKeyHeld is false only between a keyPressed and the first
        // keyReleased after it.
        if (!noKeyHeld) {
            int command = mapKeyCode(keyCode);
            if (command != -2 && command != -1 && command != -3 && command != -4 && command != KEY_NUM2 && command != KEY_NUM4 && command != KEY_NUM6 && command != KEY_NUM8 && command != KEY_NUM5) {
                UiUtil.pressCommand(command);
            } else {
                // Direction and 2, 4, 5, 6, 8 commands were already sent on press, so their
                // release only clears the input and ends the hold.
                UiUtil.clearInput();
            }

            noKeyHeld = true;
        }
    }

    /**
     * Repeat events are ignored, so a held key yields a single command.
     */
    public void keyRepeated(int keyCode) {
    }

    public void pointerDragged(int x, int y) {
        UiUtil.pointerX = x;
        UiUtil.pointerY = y;
        UiUtil.pointerDragging = true;
        UiUtil.pointerHeld = true;
        UiUtil.pointerWasReleased = false;
        // A drag keeps the pointer held and clears pointerWasReleased, so handleLevelTouch acts
        // only once the finger lifts.
        dragState = 3;
    }

    public void pointerPressed(int x, int y) {
        UiUtil.pointerX = x;
        UiUtil.pointerY = y;
        UiUtil.pointerHeld = true;
        UiUtil.pointerWasReleased = false;
    }

    public void pointerReleased(int x, int y) {
        UiUtil.pointerX = x;
        UiUtil.pointerY = y;
        // pointerWasReleased stays true after this; handleLevelTouch reads it together with the
        // last coordinates to turn the tap into a command.
        UiUtil.pointerWasReleased = true;
        UiUtil.pointerHeld = false;
        UiUtil.pointerDragging = false;
    }

    public static final void changeState(int state) {
        // Pending input is dropped before switching, so the key that caused the change is not read
        // again by the new screen.
        UiUtil.clearInput();
        UiUtil.resetInputState();
        // leaveState reads the old screenState to free that screen's images, so it must run before
        // screenState is overwritten below.
        leaveState(state);
        // Every new screen starts at tick 0 and stateArg 0, which triggers its setup branch on its
        // first paint.
        stateTick = 0;
        previousState = screenState;
        screenState = state;
        stateArg = 0;
        pendingState = -1;
    }

    public static final void setStateArg(int arg) {
        // Also zeroes stateTick, so the tick counts from 0 again for the new argument.
        stateTick = 0;
        stateArg = arg;
    }

    public static final void returnToPreviousState() {
        // Leaving state 4 always returns to the main menu, state 3, whatever was recorded.
        if (screenState == 4) {
            previousState = 3;
        }

        changeState(previousState);
        // changeState zeroes stateTick; 512 makes the target rerun its setup branches that test
        // for 0 or 512, while state 11 treats 512 as a board that already exists and does not
        // build a new one.
        stateTick = 512;
        UiUtil.softKeysDirty = true;
        UiUtil.overlayDirty = true;
    }

    public static final void advanceIntro() {
        // One call runs both phases in turn; later calls find introPhase past 1 and do nothing, so
        // updateLoading and renderFrame can both call this.
        advanceIntroStep(0);
        advanceIntroStep(1);
        introStarted = true;
    }

    /**
     * Progress depends only on introPhase: phase 0 loads the fonts and phase 1 applies the
     * language.
     */
    public static final void advanceIntroStep(int step) {
        switch (introPhase) {
            case 0:
                UiUtil.loadFont(1);
                UiUtil.loadFont(0);
                UiUtil.loadFont(1);
                incrementIntroPhase();
                break;
            case 1:
                UiUtil.setLanguage(languageIndex);
                incrementIntroPhase();
                break;
            default:
                break;
        }

    }

    public static final void incrementIntroPhase() {
        ++introPhase;
    }

    public void clearBackground(Graphics graphics) {
        // The clip is reset to the whole canvas first, since earlier drawing leaves clips set by
        // UiUtil.clipTo.
        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
    }

    public void paintState(Graphics graphics) {
        // Each case draws one screen; the setup part runs only on a frame where stateTick is 0 or
        // 512 and then bumps it, so later frames repaint only what the dirty flags ask for.
        switch (screenState) {
            case 1:
                // repaintNeeded is true only until paintLogo has drawn once, so the black clear
                // and the sound start happen on the first logo frame.
                if (repaintNeeded) {
                    this.clearBackground(graphics);

                    try {
                        if (soundEnabled) {
                            SoundPlayer.play(0, 3, 0, 100, 1);
                        }
                    } catch (Throwable error) {
                        System.out.println("Error Playing sound " + error);
                    }
                }

                paintLogo(graphics);
                break;
            case 2:
                if (stateTick == 0 || stateTick == 512) {
                    ++stateTick;
                    UiUtil.setFontStyle(1);
                    setMenuItems(languageMenuItems);
                    setSoftKeys("", UiUtil.getString(0), "", false);
                    this.clearBackground(graphics);
                }

                // Raising all three flags every frame makes the language menu redraw in full each
                // frame, not only its selected row.
                UiUtil.softKeysDirty = true;
                UiUtil.menuDirty = true;
                UiUtil.menuItemsDirty = true;
                paintMenu(graphics);
                paintOverlay(graphics);
                paintSoftKeys(graphics);
                break;
            case 3:
                if (stateTick == 0 || stateTick == 512) {
                    ++stateTick;
                    int[] items = mainMenuItems;
                    // With LanguageSettings active in mode 1 the menu gets a fifth row for the
                    // language label.
                    if (LanguageSettings.isLanguageSet() && LanguageSettings.getLanguageMode() == 1) {
                        items = mainMenuWithLanguage;
                    }

                    setMenuItems(items);
                    this.clearBackground(graphics);
                    paintBackground(graphics);
                    setSoftKeys("", UiUtil.getString(0), "", false);
                    UiUtil.setFontStyle(1);
                    GameBase.setFrameDelay(15);

                    try {
                        // The track is started only when it is not already playing, so coming back
                        // from a submenu does not restart it.
                        if (!SoundPlayer.isPlaying(0) && soundEnabled) {
                            SoundPlayer.play(0, 3, 0, 100, 1);
                        }
                    } catch (Throwable error) {
                        System.out.println("Error Playing sound " + error);
                    }
                }

                if (LanguageSettings.isLanguageSet()) {
                    UiUtil.menuItemsDirty = true;
                    UiUtil.menuDirty = true;
                    UiUtil.softKeysDirty = true;
                }

                paintOverlay(graphics);
                paintMenu(graphics);
                paintSoftKeys(graphics);
                break;
            case 5:
            case 14:
            case 15:
                // These three screens share the paged text view; state 14 gets one middle key,
                // while 5 and 15 get the left and right keys that scrollHelp uses to page.
                if (stateTick == 0) {
                    ++stateTick;
                    UiUtil.setFontStyle(0);
                    if (screenState != 14) {
                        setSoftKeys(UiUtil.getString(1), "", UiUtil.getString(2), false);
                    } else {
                        setSoftKeys("", UiUtil.getString(0), "", false);
                    }

                    initHelp();
                    this.clearBackground(graphics);
                    if (screenImage == null) {
                        screenImage = UiUtil.loadImage("/2", 0);
                    }
                }

                // State 14 forces a full redraw every frame; 5 and 15 redraw only when scrollHelp
                // or a show or hide marks helpDirty.
                if (screenState == 14) {
                    UiUtil.menuDirty = true;
                    UiUtil.softKeysDirty = true;
                    helpDirty = true;
                }

                paintBackground(graphics);
                UiUtil.setFontStyle(0);
                paintHelp(graphics);
                paintOverlay(graphics);
                paintSoftKeys(graphics);
                break;
            case 9:
                if (stateTick == 0 || stateTick == 512) {
                    ++stateTick;
                    // Sound stays off until a choice is made here; handleSoftKeys sets
                    // soundEnabled from the left or right key.
                    soundEnabled = false;
                    this.clearBackground(graphics);
                    if (screenImage == null) {
                        screenImage = UiUtil.loadImage("/2", 0);
                    }

                    UiUtil.setFontStyle(1);
                    UiUtil.menuDirty = true;
                    UiUtil.screenDirty = true;
                    setSoftKeys(UiUtil.getString(14), "", UiUtil.getString(15), false);
                }

                UiUtil.softKeysDirty = true;
                UiUtil.menuDirty = true;
                paintBackground(graphics);
                UiUtil.drawText(UiUtil.getString(11), graphics, 480, 240, 400, Graphics.HCENTER);
                paintSoftKeys(graphics);
                break;
            case 10:
                if (repaintNeeded) {
                    this.clearBackground(graphics);
                }

                paintLoading(graphics);
                break;
            case 11:
                // The level loads over three frames: tick -99 shows text 62 and drops screenImage,
                // 0 builds GameBoard(stage) and sets 512, and 512 steps to 513 and starts drawing.
                // levelMenuAction enters with tick 1, which skips all of this and resumes the
                // existing board.
                if (stateTick == 0 || stateTick == 512 || stateTick == -99) {
                    if (stateTick == -99) {
                        this.clearBackground(graphics);
                        screenImage = UiUtil.loadImage("/2", 0);
                        UiUtil.menuDirty = true;
                        paintBackground(graphics);
                        UiUtil.setFontStyle(1);
                        UiUtil.drawText(UiUtil.getString(62), graphics, 480, 240, 400, Graphics.HCENTER | Graphics.VCENTER);
                        stateTick = 0;
                        screenImage = null;
                        break;
                    }

                    UiUtil.setFontStyle(0);
                    messageStartTime = -1L;
                    if (stateTick == 0) {
                        level = new GameBoard(stage);
                        stateTick = 512;
                        break;
                    }

                    ++stateTick;
                }

                // From here on stateTick stays at 513, which onShow and onHide read as a level in
                // play.
                stateTick = 513;
                // The board is drawn only while lives remain; with none left the check below moves
                // on to state 19.
                if (GameBoard.lives > 0) {
                    level.paint(graphics);
                }

                if (level != null && level.ready) {
                    GameBase.setFrameDelay(15);
                    // messageStartTime is -1 after setup, so the bonus countdown starts on the
                    // first frame the board reports ready. Nothing resets it until the next level
                    // setup.
                    if (messageStartTime <= 0L) {
                        messageStartTime = System.currentTimeMillis();
                    }

                    if (System.currentTimeMillis() - messageStartTime < 6000L) {
                        drawBlinkingText(UiUtil.getString(56), graphics, UiUtil.menuWidth, 240, 400, Graphics.HCENTER | Graphics.VCENTER);
                        UiUtil.drawText(UiUtil.getString(57) + " " + level.bonusCount + " x 50", graphics, 480, 240, 400 + 2 * UiUtil.getLineHeight(), Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        // The bonus is 50 points for each counted bonus: a board with bonusCount 7
                        // adds 350 to GameBoard.score once the 6000 ms message has run.
                        GameBoard.score += level.bonusCount * 50;
                        SoundPlayer.stopAll();
                        // Stage 8 leads to the final screen 18; any other stage advances and shows
                        // the next stage text in state 16.
                        if (stage == 8) {
                            changeState(18);
                        } else {
                            ++stage;
                            changeState(16);
                        }

                        level.release();
                        helpFontRenderer = null;
                    }
                }

                // Losing the last life stops sound, goes to state 19 and frees the board; this
                // check runs after the bonus check above.
                if (level != null && GameBoard.lives <= 0) {
                    SoundPlayer.stopAll();
                    changeState(19);
                    level.release();
                    helpFontRenderer = null;
                }
                break;
            case 13:
                if (stateTick == 0 || stateTick == 512) {
                    ++stateTick;
                    setMenuItems(settingsMenuItems);
                    this.clearBackground(graphics);
                    paintBackground(graphics);
                    setSoftKeys(UiUtil.getString(0), "", UiUtil.getString(1), false);
                    UiUtil.setFontStyle(1);
                    GameBase.setFrameDelay(15);
                }

                paintOverlay(graphics);
                paintMenu(graphics);
                paintSoftKeys(graphics);
                break;
            case 16:
                if (stateTick == 0 || stateTick == 512) {
                    ++stateTick;
                    // Loads image 1 of archive /2 as the backdrop for the stage text that
                    // paintIntroText shows.
                    screenImage = UiUtil.loadImage("/2", 1);
                    UiUtil.menuDirty = true;
                    UiUtil.screenDirty = true;
                    UiUtil.setFontStyle(0);
                }

                paintIntroText(graphics);
                break;
            case 17:
                if (stateTick == 0 || stateTick == 512) {
                    ++stateTick;
                    setMenuItems(pauseMenuItems);
                    this.clearBackground(graphics);
                    paintBackground(graphics);
                    setSoftKeys("", UiUtil.getString(0), "", false);
                    UiUtil.setFontStyle(1);
                    GameBase.setFrameDelay(15);
                    // Opening the pause menu resets the board through level.reset(); setMenuItems
                    // above builds the menu backdrop from level.createBackground() when no
                    // screenImage is held.
                    level.reset();
                }

                paintOverlay(graphics);
                paintMenu(graphics);
                paintSoftKeys(graphics);
                break;
            case 18:
            case 19:
                // Shared by the final screen 18 and the no-lives screen 19; only 19 starts a
                // sound, and the text id is 46 or 47.
                if (stateTick == 0 || stateTick == 512) {
                    ++stateTick;
                    if (screenImage == null) {
                        screenImage = UiUtil.loadImage("/2", 0);
                    }
                    UiUtil.menuDirty = true;
                    UiUtil.screenDirty = true;

                    this.clearBackground(graphics);
                    setSoftKeys("", UiUtil.getString(2), "", false);
                    UiUtil.setFontStyle(1);
                    GameBase.setFrameDelay(15);

                    try {
                        if (soundEnabled && !SoundPlayer.isPlaying(0) && screenState == 19) {
                            SoundPlayer.play(0, 2, 1, 100, 1);
                        }
                    } catch (Throwable error) {
                        System.out.println("Error Playing sound " + error);
                    }
                }

                // levelDone is set by handleSoftKeys during updateState, before this paint in the
                // same frame; here it sends the game on to the score screen 20.
                if (levelDone) {
                    UiUtil.menuDirty = true;
                    UiUtil.screenDirty = true;
                    this.clearBackground(graphics);
                    paintBackground(graphics);
                    changeState(20);
                    break;
                }

                paintBackground(graphics);
                paintOverlay(graphics);
                int textId = 46;
                if (screenState == 19) {
                    textId = 47;
                }

                UiUtil.drawText(UiUtil.getString(textId), graphics, 480, 240, 400, Graphics.HCENTER | Graphics.VCENTER);
                paintSoftKeys(graphics);
                break;
            case 20:
                if (stateTick == 0 || stateTick == 512) {
                    ++stateTick;
                    highScoreRank = -1;
                    // Only one stored score per slot is compared: slot 0 normally and slot 1 when
                    // stage is 9 at this point. For example, a stored 1200 and a score of 1500 at
                    // stage 3 give rank 0.
                    if (GameBoard.score > readHighScoreValue(0) && stage != 9) {
                        highScoreRank = 0;
                    } else if (GameBoard.score > readHighScoreValue(1) && stage == 9) {
                        highScoreRank = 1;
                    }

                    if (highScoreRank >= 0) {
                        // A qualifying score hands the display to a NameInputForm and calls
                        // hideNotify, so onHide flags every area for redraw; nothing is drawn
                        // below while highScoreRank is 0 or 1.
                        nameEntryScreen = new NameInputForm(this, UiUtil.getString(40));
                        display = Display.getDisplay(VampireSnake.instance);
                        display.setCurrent(nameEntryScreen);
                        this.hideNotify();
                    } else {
                        screenImage = UiUtil.loadImage("/2", 0);
                        UiUtil.menuDirty = true;
                        UiUtil.screenDirty = true;
                        this.clearBackground(graphics);
                        setSoftKeys("", "", UiUtil.getString(2), false);
                        UiUtil.setFontStyle(1);
                        GameBase.setFrameDelay(15);
                        playerName = "";
                    }
                }

                // The result page is drawn only when the score did not qualify, with text 51 near
                // the top and a right soft key that leads to state 14.
                if (highScoreRank < 0) {
                    if (playerName.length() > 0 && softKeyLeftLabel.equals("") && highScoreRank >= 0) {
                        setSoftKeys(UiUtil.getString(1), "", UiUtil.getString(2), false);
                        UiUtil.menuDirty = true;
                    } else if (playerName.length() <= 0 && !softKeyLeftLabel.equals("") && highScoreRank >= 0) {
                        setSoftKeys("", "", UiUtil.getString(2), false);
                        UiUtil.menuDirty = true;
                    }

                    paintBackground(graphics);
                    UiUtil.setFontStyle(1);
                    if (highScoreRank < 0) {
                        UiUtil.drawText(UiUtil.getString(51), graphics, 480, 240, 200, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        UiUtil.drawText(UiUtil.getString(52), graphics, 480, 240, 200, Graphics.HCENTER | Graphics.VCENTER);
                        UiUtil.setFontStyle(1);
                        UiUtil.drawText(UiUtil.getString(48), graphics, 480, 240, 400, Graphics.HCENTER | Graphics.VCENTER);
                        UiUtil.setFontStyle(0);
                        graphics.drawRegion(screenImage, 0, 400 + 2 * UiUtil.getFontHeight(1) - UiUtil.getFontHeight(0) / 2, 480, UiUtil.getFontHeight(0), 0, 0, 400 + 2 * UiUtil.getFontHeight(1) - UiUtil.getFontHeight(0) / 2, 0);
                        String nameText = playerName;
                        // blinking cursor
                        if (GameBase.animFrame % 5 > 2) {
                            nameText = nameText + "/";
                        }

                        UiUtil.drawText(nameText, graphics, 480, 240 - 5 * UiUtil.getLineHeight() / 2, 400 + 2 * UiUtil.getFontHeight(1), Graphics.LEFT | Graphics.VCENTER);
                    }

                    paintSoftKeys(graphics);
                }
                break;
            case 21:
                if (stateTick == 0 || stateTick == 512) {
                    ++stateTick;
                    // The left key is offered only while LanguageSettings.getStatus() is 0;
                    // LanguageSettings draws this screen itself and takes its input in
                    // updateState.
                    if (LanguageSettings.getStatus() == 0) {
                        setSoftKeys(UiUtil.getString(0), "", UiUtil.getString(1), false);
                    } else {
                        setSoftKeys("", "", UiUtil.getString(1), false);
                    }
                    UiUtil.softKeysDirty = true;
                    LanguageSettings.refresh();
                }

                LanguageSettings.paint(graphics);
                UiUtil.softKeysDirty = true;
                paintSoftKeys(graphics);
                break;
            case 22:
                if (stateTick == 0 || stateTick == 512) {
                    ++stateTick;
                    this.clearBackground(graphics);
                    if (screenImage == null) {
                        screenImage = UiUtil.loadImage("/2", 0);
                    }

                    UiUtil.setFontStyle(1);
                    UiUtil.menuDirty = true;
                    UiUtil.screenDirty = true;
                    // A two-key prompt: the left key leads to state 8, where updateState ends the
                    // MIDlet, and the right key returns to the main menu.
                    setSoftKeys(UiUtil.getString(60), "", UiUtil.getString(61), false);
                }

                paintBackground(graphics);
                UiUtil.drawText(UiUtil.getString(59), graphics, 480, 240, 400, Graphics.HCENTER);
                paintSoftKeys(graphics);
                break;
            default:
                break;
        }

        // Done after the switch so that a levelDone set during update lasts for exactly one paint,
        // whatever screen is showing.
        levelDone = false;
    }

    public static void updateState() {
        switch (screenState) {
            case 0:
                // Both stateArg 0 and 1 fall through to the change below, so state 0 loads the
                // logo and moves to the loading screen 10 in one update; any other stateArg leaves
                // it waiting.
                switch (stateArg) {
                    case 0:
                        loadLogoImage();
                        setStateArg(1);
                        break;
                    case 1:
                        break;
                    default:
                        return;
                }
                UiUtil.clearInput();
                changeState(10);
                break;
            case 1:
                handleIntroInput();
                break;
            case 2:
                handleMenuInput();
                break;
            case 3:
                handleMenuInput();
                break;
            case 5:
            case 15:
                handleSoftKeys();
                scrollHelp();
                break;
            case 8:
                // Reaching state 8 ends the application through the MIDlet's notifyDestroyed.
                VampireSnake.instance.notifyDestroyed();
                break;
            case 9:
            case 22:
                handleSoftKeys();
                break;
            case 10:
                updateLoading();
                break;
            case 11:
                handleLevelInput();
                break;
            case 13:
                handleMenuInput();
                break;
            case 14:
                handleSoftKeys();
                // After its soft keys are checked the high-score screen discards any remaining
                // input.
                UiUtil.clearInput();
                break;
            case 16:
                handleStartLevelInput();
                break;
            case 17:
                handleMenuInput();
                handleSoftKeys();
                break;
            case 18:
            case 19:
                handleSoftKeys();
                break;
            case 20:
                handleNameEntry();
                handleSoftKeys();
                break;
            case 21:
                LanguageSettings.handleCommand();
                break;
            default:
                break;
        }

    }

    public static final void leaveState(int nextState) {
        // Frees what the screen being left loaded so the next screen starts without those images;
        // screens not listed keep their resources.
        switch (screenState) {
            case 1:
                releaseIntroScreen();
                break;
            case 3:
            case 17:
                screenImage = null;
                menuIconImage = null;
                break;
            case 5:
            case 14:
            case 15:
                stopHelp();
                frameFont = null;
                break;
            case 9:
                screenImage = null;
                break;
            case 10:
                releaseLogoImage();
                break;
            case 16:
                frameFont = null;
                break;
            case 20:
                nameEntryScreen = null;
                break;
            default:
                break;
        }

    }

    public static final void initIntroScreen() {
        // Loads image 5 of archive /2 as the logo-screen background and places the prompt one line
        // above the bottom edge.
        backgroundImage = UiUtil.loadImage("/2", 5);
        introReady = true;
        repaintNeeded = true;
        introTimestamp = System.currentTimeMillis();
        splashOffset = 800 - UiUtil.getLineHeight();
    }

    public static final void loadLogoImage() {
        // logo.png is read from the MIDlet class's resources once and kept in LogoHolder; a failed
        // load leaves backgroundImage null.
        if (LogoHolder.logo == null) {
            try {
                LogoHolder.logo = Image.createImage(VampireSnake.instance.getClass().getResourceAsStream("logo.png"));
            } catch (Exception ignored) {
            }
        }

        backgroundImage = LogoHolder.logo;
        introReady = true;
        repaintNeeded = true;
        // 0 means the loading screen has not shown yet; paintLoading stamps the time on its first
        // frame and updateLoading waits 2000 ms from then.
        introTimestamp = 0L;
    }

    public static final void releaseIntroScreen() {
        introReady = false;
        backgroundImage = null;
        UiUtil.releaseAll();
    }

    public static final void releaseLogoImage() {
        introReady = false;
        backgroundImage = null;
        // Unlike releaseIntroScreen this also drops the held logo, so a later loadLogoImage reads
        // the file again.
        LogoHolder.logo = null;
        UiUtil.releaseAll();
    }

    public static final void paintLogo(Graphics graphics) {
        if (introReady) {
            UiUtil.clipTo(graphics, 0, 0, 480, 800);
            graphics.drawImage(backgroundImage, 0, 0, 0);
            UiUtil.setFontStyle(1);
            // The prompt blinks within three quarters of the menu width, centred at x 240 and at
            // height splashOffset.
            drawBlinkingText(UiUtil.getString(18), graphics, UiUtil.menuWidth * 3 / 4, 240, splashOffset, Graphics.HCENTER | Graphics.VCENTER);
            repaintNeeded = false;
        }
    }

    public static final void paintLoading(Graphics graphics) {
        if (introReady) {
            // loadingCounter 0 shows the logo centred on white; once updateLoading has set it to
            // 1, each frame shows the localised loading text and counts up, and updateLoading
            // switches screens at 10.
            if (loadingCounter >= 1) {
                paintBackground(graphics);
                UiUtil.drawText(loadingTexts[languageIndex], graphics, 480, 240, 400, Graphics.HCENTER);
                ++loadingCounter;
            } else {
                UiUtil.clipTo(graphics, 0, 0, 480, 800);
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, 480, 800);
                graphics.drawImage(backgroundImage, 240, 400, Graphics.HCENTER | Graphics.VCENTER);
                repaintNeeded = false;
                if (introTimestamp == 0L) {
                    introTimestamp = System.currentTimeMillis();
                }

            }
        }
    }

    public static final void handleIntroInput() {
        if (introReady) {
            // Key 781 or any key leaves the logo screen: to the LanguageSettings screen 21 when
            // that is active in mode 0, otherwise to the main menu.
            if (UiUtil.isKeyDown(781) || UiUtil.isAnyKeyDown()) {
                UiUtil.clearInput();
                if (LanguageSettings.isLanguageSet() && LanguageSettings.getLanguageMode() == 0) {
                    changeState(21);
                } else {
                    changeState(3);
                }
            }

        }
    }

    public static final void setSoftKeys(String left, String middle, String right, boolean useIcons) {
        // Labels are stored and laid out on every call; icons are loaded only when useIcons is
        // true, and only for labels equal to strings 0, 1, 2 or 9. Every call in this class passes
        // false, so labels are drawn as text.
        softKeyLeftLabel = left;
        softKeyRightLabel = right;
        softKeyMiddleLabel = middle;
        softKeyIcons = useIcons;
        if (useIcons) {
            if (!softKeyLeftLabel.equals("")) {
                if (softKeyLeftLabel.equals(UiUtil.getString(1))) {
                    leftSoftKeyIcon = UiUtil.loadIcon("softkey_Icon_Back.png");
                }

                if (softKeyLeftLabel.equals(UiUtil.getString(2))) {
                    leftSoftKeyIcon = UiUtil.loadIcon("softkey_Icon_Next.png");
                }

                if (softKeyLeftLabel.equals(UiUtil.getString(0))) {
                    leftSoftKeyIcon = UiUtil.loadIcon("softkey_Icon_Ok.png");
                }

                if (softKeyLeftLabel.equals(UiUtil.getString(9))) {
                    leftSoftKeyIcon = UiUtil.loadIcon("softkey_Icon_Help.png");
                }
            }

            if (!softKeyMiddleLabel.equals("")) {
                if (softKeyMiddleLabel.equals(UiUtil.getString(1))) {
                    middleSoftKeyIcon = UiUtil.loadIcon("softkey_Icon_Back.png");
                }

                if (softKeyMiddleLabel.equals(UiUtil.getString(2))) {
                    middleSoftKeyIcon = UiUtil.loadIcon("softkey_Icon_Next.png");
                }

                if (softKeyMiddleLabel.equals(UiUtil.getString(0))) {
                    middleSoftKeyIcon = UiUtil.loadIcon("softkey_Icon_Ok.png");
                }

                if (softKeyMiddleLabel.equals(UiUtil.getString(9))) {
                    middleSoftKeyIcon = UiUtil.loadIcon("softkey_Icon_Help.png");
                }
            }

            if (!softKeyRightLabel.equals("")) {
                if (softKeyRightLabel.equals(UiUtil.getString(1))) {
                    rightSoftKeyIcon = UiUtil.loadIcon("softkey_Icon_Back.png");
                }

                if (softKeyRightLabel.equals(UiUtil.getString(2))) {
                    rightSoftKeyIcon = UiUtil.loadIcon("softkey_Icon_Next.png");
                }

                if (softKeyRightLabel.equals(UiUtil.getString(0))) {
                    rightSoftKeyIcon = UiUtil.loadIcon("softkey_Icon_Ok.png");
                }

                if (softKeyRightLabel.equals(UiUtil.getString(9))) {
                    rightSoftKeyIcon = UiUtil.loadIcon("softkey_Icon_Help.png");
                }
            }
        }

        layoutSoftKeys();
    }

    public static final void layoutSoftKeys() {
        if (headerImage == null) {
            // Without a headerImage the bar falls back to 480 by 25 at y 775.
            barWidth = 480;
            barHeight = 25;
            hudY = 800 - barHeight;
        }

        UiUtil.softKeyWidth = 160;
        // The soft key band is one font-1 line plus 5: with a 20-pixel font it is 25 high and
        // starts at y 775. Setting softKeysReady here is what lets drawSoftKeys and handleSoftKeys
        // act at all.
        UiUtil.softKeyBand = UiUtil.getFontHeight(1) + 5;
        UiUtil.softKeyRightX = 478;
        UiUtil.softKeyY = 800 - UiUtil.softKeyBand;
        UiUtil.softKeysDirty = true;
        UiUtil.softKeysReady = true;
    }

    public static final void paintSoftKeys(Graphics graphics) {
        drawSoftKeys(graphics, softKeyLeftLabel, softKeyMiddleLabel, softKeyRightLabel, softKeyIcons);
    }

    public static final void drawSoftKeys(Graphics graphics, String left, String middle, String right, boolean useIcons) {
        UiUtil.softKeyLeftText = left;
        UiUtil.softKeyRightText = right;
        UiUtil.softKeyMiddleText = middle;
        // Labels are copied into UiUtil on every call for the touch handler but drawn only when
        // marked dirty; the font style is saved and restored so the caller's style survives.
        if (UiUtil.softKeysDirty && UiUtil.softKeysReady) {
            UiUtil.softKeysDirty = false;
            int savedStyle = UiUtil.getFontStyle();
            UiUtil.setFontStyle(1);
            UiUtil.clipTo(graphics, 0, 800 - barHeight, barWidth, barHeight);
            if (left != null && !left.equals("")) {
                if (!useIcons) {
                    UiUtil.clipTo(graphics, 0, UiUtil.softKeyY, 480, UiUtil.softKeyBand);
                    // Left text sits 2 pixels in, right text is right-aligned at softKeyRightX
                    // 478, and middle text is centred in its 160-wide slot.
                    UiUtil.drawText(left, graphics, 480, 2, UiUtil.softKeyY + UiUtil.softKeyBand / 2, Graphics.LEFT | Graphics.VCENTER);
                } else if (leftSoftKeyIcon != null) {
                    graphics.drawImage(leftSoftKeyIcon, 2 + UiUtil.softKeyWidth / 2, UiUtil.softKeyY + UiUtil.softKeyBand / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
            }

            if (right != null && !right.equals("")) {
                if (!useIcons) {
                    UiUtil.clipTo(graphics, 0, UiUtil.softKeyY, 480, UiUtil.softKeyBand);
                    UiUtil.drawText(right, graphics, 480, UiUtil.softKeyRightX, UiUtil.softKeyY + UiUtil.softKeyBand / 2, Graphics.RIGHT | Graphics.VCENTER);
                } else if (rightSoftKeyIcon != null) {
                    graphics.drawImage(rightSoftKeyIcon, UiUtil.softKeyRightX + UiUtil.softKeyWidth / 2, UiUtil.softKeyY + UiUtil.softKeyBand / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
            }

            if (middle != null && !middle.equals("")) {
                if (!useIcons) {
                    UiUtil.clipTo(graphics, 0, UiUtil.softKeyY, 480, UiUtil.softKeyBand);
                    UiUtil.drawText(middle, graphics, 480, UiUtil.softKeyMiddleX + UiUtil.softKeyWidth / 2, UiUtil.softKeyY + UiUtil.softKeyBand / 2, Graphics.HCENTER | Graphics.VCENTER);
                } else if (middleSoftKeyIcon != null) {
                    graphics.drawImage(middleSoftKeyIcon, UiUtil.softKeyMiddleX + UiUtil.softKeyWidth / 2, UiUtil.softKeyY + UiUtil.softKeyBand / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
            }

            UiUtil.setFontStyle(savedStyle);
        }
    }

    public static final void handleSoftKeys() {
        // Nothing happens before layoutSoftKeys has run once.
        if (!UiUtil.softKeysReady) {
            return;
        }

        handleSoftKeyTouch();
        // -6 is the command the left soft-key touch area sends, -7 the right and -5 the middle;
        // what each does depends on screenState.
        if (UiUtil.isKeyDown(-6)) {
            switch (screenState) {
                case 5:
                case 15:
                    UiUtil.pressCommand(779);
                    break;
                case 9:
                    // Choosing sound loads four sounds from archive /5 and starts one; any failure
                    // is only logged and soundEnabled stays true.
                    soundEnabled = true;

                    try {
                        SoundPlayer.loadSound("/5", 1);
                        SoundPlayer.loadSound("/5", 0);
                        SoundPlayer.loadSound("/5", 2);
                        SoundPlayer.play(0, 1, 1, 100, 1);
                        SoundPlayer.loadSound("/5", 3);
                    } catch (Throwable error) {
                        System.out.println("Error loading sound " + error);
                    }

                    // When reached from the settings menu the prompt returns there; otherwise the
                    // first-run path below runs.
                    if (returnToSettings) {
                        changeState(13);
                        returnToSettings = false;

                        try {
                            SoundPlayer.play(0, 3, 0, 100, 1);
                        } catch (Throwable error) {
                            System.out.println("Error Playing sound " + error);
                        }

                        return;
                    }

                    // First run: high scores are loaded or created, LanguageSettings is started
                    // with the saved language code, and the logo screen 1 opens.
                    loadHighScores();
                    LanguageSettings.init(VampireSnake.instance, AppConfig.settings, 480, 800, true);
                    if (LanguageSettings.isLanguageSet()) {
                        LanguageSettings.setLanguage(new String[]{"EN", "DE", "IT", "FR", "SP"}[languageIndex]);
                    }

                    initIntroScreen();
                    changeState(1);
                    break;
                case 13:
                    UiUtil.pressCommand(781);
                    break;
                case 20:
                    try {
                        // Deletes the last typed character; on an empty name substring throws and
                        // the catch leaves the name as it is.
                        playerName = playerName.substring(0, playerName.length() - 1);
                    } catch (Exception ignored) {
                    }

                    UiUtil.clearInput();
                    break;
                case 22:
                    changeState(8);
                    break;
                default:
                    break;
            }
        } else if (UiUtil.isKeyDown(-7)) {
            switch (screenState) {
                case 5:
                case 15:
                    UiUtil.pressCommand(780);
                    break;
                case 9:
                    // Refusing sound unloads the four sounds; the rest mirrors the left-key
                    // branch.
                    soundEnabled = false;

                    try {
                        SoundPlayer.unloadSound(1);
                        SoundPlayer.unloadSound(0);
                        SoundPlayer.unloadSound(2);
                        SoundPlayer.unloadSound(3);
                    } catch (Throwable error) {
                        System.out.println("Error unloading sounds " + error);
                    }

                    if (returnToSettings) {
                        changeState(13);
                        returnToSettings = false;
                        SoundPlayer.stopAll();
                        return;
                    }

                    loadHighScores();
                    LanguageSettings.init(VampireSnake.instance, AppConfig.settings, 480, 800, true);
                    if (LanguageSettings.isLanguageSet()) {
                        LanguageSettings.setLanguage(new String[]{"EN", "DE", "IT", "FR", "SP"}[languageIndex]);
                    }

                    initIntroScreen();
                    changeState(1);
                    break;
                case 13:
                    changeState(3);
                    break;
                case 20:
                    // A qualifying score is saved only with a non-blank name, writing the whole
                    // 28-byte table back; a qualifying score with a blank name stays on this
                    // screen.
                    if (highScoreRank >= 0 && playerName.trim().length() > 0) {
                        writeHighScore(highScoreRank, playerName, GameBoard.score);
                        GameBase.writeFile(highScoreFile, highScoreData);
                        changeState(14);
                    } else if (highScoreRank < 0) {
                        changeState(14);
                    }

                    try {
                        // The game thread sleeps one second after every right-key press on this
                        // screen, whichever branch ran above.
                        Thread.sleep(1000L);
                    } catch (Exception ignored) {
                    }

                    UiUtil.clearInput();
                    break;
                case 22:
                    changeState(3);
                    break;
                default:
                    break;
            }
        } else if (UiUtil.isKeyDown(-5)) {
            switch (screenState) {
                case 14:
                    // The middle key closes the high-score view, back to settings when it was
                    // opened from there.
                    if (returnToSettings) {
                        changeState(13);
                        returnToSettings = false;
                    } else {
                        changeState(3);
                    }
                    break;
                case 18:
                    // After the final screen the stage normally advances; stage 8 or 9 instead
                    // resets stage to 0 and sets levelDone, which paintState turns into state 20
                    // in the same frame.
                    if (stage != 8 && stage != 9) {
                        ++stage;
                        changeState(16);
                    } else {
                        stage = 0;
                        levelDone = true;
                    }
                    break;
                case 19:
                    // The no-lives screen always goes on to the score screen through levelDone.
                    levelDone = true;
                    break;
                default:
                    break;
            }
        }

    }

    public static final void paintOverlay(Graphics graphics) {
        // The overlay is drawn once per overlayDirty and only after overlayReady is set, at the
        // origin.
        if (UiUtil.overlayDirty && UiUtil.overlayReady) {
            UiUtil.overlayDirty = false;
            UiUtil.clipTo(graphics, 0, 0, UiUtil.overlayWidth, UiUtil.overlayHeight);
            graphics.drawImage(overlayImage, 0, 0, 0);
        }
    }

    public static void setMenuItems(int[] items) {
        // Every new menu starts on its first row.
        UiUtil.menuItemsDirty = true;
        UiUtil.menuIndex = 0;
        UiUtil.menuItemIds = items;
        UiUtil.menuCount = items.length;
        // A backdrop is loaded only if none is held: the pause menu in state 17 uses an image made
        // from the board, other menus image 0 of /2, and it is centred horizontally from its
        // width.
        if (screenImage == null && !blackBackground) {
            if (screenState == 17 && level != null) {
                screenImage = level.createBackground();
            } else {
                screenImage = UiUtil.loadImage("/2", 0);
            }

            menuImageWidth = screenImage.getWidth();
            menuImageHeight = screenImage.getHeight();
            menuImageX = (480 - menuImageWidth) / 2;
            UiUtil.screenDirty = true;
        }

        UiUtil.menuDirty = true;
        UiUtil.menuItemHeight = UiUtil.getFontHeight(1);
        // Rows are one font-1 line high with 25 pixels between them; paintMenu and
        // updateMenuSelection rely on this step.
        UiUtil.menuItemStep = UiUtil.menuItemHeight + 25;
        UiUtil.clearInput();
        UiUtil.resetInputState();
        UiUtil.menuReady = true;
    }

    public static void clearMenu() {
        // Drops the menu and its images and resets blackBackground, so the next setMenuItems loads
        // a backdrop again.
        UiUtil.menuReady = false;
        UiUtil.menuItemIds = null;
        menuIconImage = null;
        screenImage = null;
        UiUtil.screenDirty = false;
        blackBackground = false;
        UiUtil.releaseAll();
    }

    public static final void paintMenu(Graphics graphics) {
        if (!UiUtil.menuReady) {
            return;
        }

        paintBackground(graphics);
        // Rows are centred on y 400: with 4 rows of height 30 the block is 4 * 55 - 25 = 195 high
        // and top is 400 - 97 = 303.
        int left = 240 - UiUtil.menuWidth / 2;
        int top = 400 - (UiUtil.menuCount * (UiUtil.menuItemHeight + 25) - 25) / 2;
        if (!UiUtil.menuItemsDirty) {
            // only the selected item is redrawn
            if (UiUtil.menuItemIds[UiUtil.menuIndex] == -464) {
                LanguageSettings.getLanguageLabel();
            } else {
                UiUtil.getString(UiUtil.menuItemIds[UiUtil.menuIndex]);
            }

            Image icon = menuIconImage;
            // Fast path: the backdrop strip under the selected row is restored and only that row
            // is redrawn, blinking.
            UiUtil.clipTo(graphics, menuImageX, menuImageY, menuImageWidth, menuImageHeight);
            if (blackBackground) {
                graphics.setColor(0);
                graphics.fillRect(0, top + UiUtil.menuIndex * UiUtil.menuItemStep, 480, UiUtil.menuItemHeight);
            } else {
                graphics.drawRegion(screenImage, 0, top + UiUtil.menuIndex * UiUtil.menuItemStep, 480, UiUtil.menuItemHeight, 0, 0, top + UiUtil.menuIndex * UiUtil.menuItemStep, 0);
            }

            if (icon != null) {
                graphics.drawImage(icon, left, top + UiUtil.menuIndex * UiUtil.menuItemStep, 0);
            }

            drawBlinkingText(UiUtil.getString(UiUtil.menuItemIds[UiUtil.menuIndex]), graphics, 360, left + UiUtil.menuWidth / 2, top + UiUtil.menuIndex * UiUtil.menuItemStep + UiUtil.menuItemHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            if (LanguageSettings.isLanguageSet() && screenState == 3) {
            }

            // Full path: every row is drawn, the selected one blinking, and menuItemsDirty is
            // cleared so following frames take the fast path.
            UiUtil.clipTo(graphics, 0, top, 480, UiUtil.menuItemStep * UiUtil.menuCount - 25);

            for (int index = 0; index < UiUtil.menuCount; ++index) {
                Image icon;
                if (index == UiUtil.menuIndex) {
                    icon = menuIconImage;
                } else {
                    icon = menuIconImage;
                }

                if (icon != null) {
                    graphics.drawImage(icon, left, top + index * UiUtil.menuItemStep, 0);
                }

                String label;
                if (UiUtil.menuItemIds[index] == -464) {
                    label = LanguageSettings.getLanguageLabel();
                } else {
                    label = UiUtil.getString(UiUtil.menuItemIds[index]);
                }

                if (index == UiUtil.menuIndex) {
                    drawBlinkingText(label, graphics, 360, left + UiUtil.menuWidth / 2, top + index * UiUtil.menuItemStep + UiUtil.menuItemHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    UiUtil.drawText(label, graphics, 360, left + UiUtil.menuWidth / 2, top + index * UiUtil.menuItemStep + UiUtil.menuItemHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
            }

            UiUtil.menuItemsDirty = false;
        }

    }

    public static final void paintBackground(Graphics graphics) {
        // Needs both screenDirty and menuDirty; only menuDirty is cleared, so screenDirty stays
        // set and any later menuDirty repaints the whole backdrop.
        if (!UiUtil.screenDirty) {
            return;
        }

        if (UiUtil.menuDirty) {
            if (blackBackground) {
                UiUtil.clipTo(graphics, 0, 0, 480, 800);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 480, 800);
            } else {
                UiUtil.clipTo(graphics, 0, 0, 480, 800);
                graphics.drawImage(screenImage, menuImageX, menuImageY, 0);
            }

            UiUtil.menuDirty = false;
        }

    }

    public static final void handleMenuInput() {
        if (!UiUtil.menuReady) {
            return;
        }

        updateMenuSelection();

        // The checks run menuCount times per update; on a pass with no menu key, the soft keys get
        // their turn through handleSoftKeys.
        for (int attempt = 0; attempt < UiUtil.menuCount; ++attempt) {
            if (UiUtil.isKeyDown(777)) {
                // Moving past either end wraps: with 4 rows, back from 0 gives 3 and forward from
                // 3 gives 0.
                UiUtil.menuIndex = UiUtil.menuIndex == 0 ? UiUtil.menuCount - 1 : UiUtil.menuIndex - 1;
                UiUtil.menuItemsDirty = true;
                UiUtil.menuDirty = true;
                UiUtil.softKeysDirty = true;
                UiUtil.clearInput();
            } else if (UiUtil.isKeyDown(778)) {
                UiUtil.menuIndex = UiUtil.menuIndex == UiUtil.menuCount - 1 ? 0 : UiUtil.menuIndex + 1;
                UiUtil.menuItemsDirty = true;
                UiUtil.menuDirty = true;
                UiUtil.softKeysDirty = true;
                UiUtil.clearInput();
            } else if (UiUtil.isKeyDown(781)) {
                switch (screenState) {
                    case 2:
                        selectLanguage();
                        break;
                    case 3:
                        activateMainMenuItem();
                        break;
                    case 13:
                        activateSettingsItem();
                        break;
                    case 17:
                        levelMenuAction();
                        break;
                    default:
                        break;
                }

                UiUtil.clearInput();
            } else {
                handleSoftKeys();
            }
        }

    }

    public static final void activateMainMenuItem() {
        switch (UiUtil.menuIndex) {
            case 0:
                // A new game resets stage, score and three lives, then shows the first stage text
                // in state 16.
                stage = 0;
                GameBoard.score = 0;
                GameBoard.lives = 3;
                changeState(16);
                SoundPlayer.stopAll();
                break;
            case 1:
                // The second row starts at stage 9 and goes straight to the level loader with tick
                // -99; a run still at stage 9 when it ends is ranked against slot 1.
                stage = 9;
                GameBoard.score = 0;
                changeState(11);
                stateTick = -99;
                SoundPlayer.stopAll();
                break;
            case 2:
                changeState(13);
                break;
            case 3:
                // Without mode 1 there is no language row, so row 3 falls through to the row-4
                // check: the LanguageSettings screen in mode 2, the exit prompt 22 otherwise.
                if (LanguageSettings.isLanguageSet() && LanguageSettings.getLanguageMode() == 1) {
                    changeState(21);
                    break;
                }
            case 4:
                if (LanguageSettings.isLanguageSet() && LanguageSettings.getLanguageMode() == 2) {
                    changeState(21);
                } else {
                    changeState(22);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Positions follow settingsMenuItems. Entries that set returnToSettings come back to this
     * menu when closed.
     */
    public static final void activateSettingsItem() {
        switch (UiUtil.menuIndex) {
            case 0:
                returnToSettings = true;
                changeState(14);
                break;
            case 1:
                changeState(5);
                break;
            case 2:
                returnToSettings = true;
                changeState(2);
                break;
            case 3:
                returnToSettings = true;
                changeState(9);
                UiUtil.menuItemsDirty = true;
                break;
            case 4:
                changeState(15);
                break;
            default:
                break;
        }

    }

    public static final void selectLanguage() {
        // Menu row 0 to 4 gives the languageIndex of the same value and its code; the code goes to
        // LanguageSettings only when that is active.
        String code = "EN";
        switch (UiUtil.menuIndex) {
            case 0:
                languageIndex = 0;
                code = "EN";
                break;
            case 1:
                languageIndex = 1;
                code = "DE";
                break;
            case 2:
                languageIndex = 2;
                code = "IT";
                break;
            case 3:
                languageIndex = 3;
                code = "FR";
                break;
            case 4:
                languageIndex = 4;
                code = "SP";
                break;
            default:
                break;
        }

        UiUtil.setLanguage(languageIndex);
        if (LanguageSettings.isLanguageSet()) {
            LanguageSettings.setLanguage(code);
        }

        // The index is saved as a one-byte record, so the next start skips this menu and goes from
        // loading straight to the sound prompt.
        byte[] settings = new byte[]{(byte) languageIndex};
        GameBase.writeFile(settingsFile, settings);
        // On first run the language menu leads on to the sound prompt 9.
        if (returnToSettings) {
            changeState(13);
            returnToSettings = false;
        } else {
            changeState(9);
        }

    }

    /**
     * A touch press on a row selects it. A release inside a row sends KEY_NUM5, the same code
     * keyPressed forwards for the 5 key.
     */
    public static final void updateMenuSelection() {
        // Same geometry as paintMenu, so touch rows line up with the drawn rows.
        int left = 240 - UiUtil.menuWidth / 2;
        int top = 400 - (UiUtil.menuCount * (UiUtil.menuItemHeight + 25) - 25) / 2;

        for (int index = 0; index < UiUtil.menuCount; ++index) {
            if (UiUtil.isPressedIn(left, top + index * UiUtil.menuItemStep, UiUtil.menuWidth, UiUtil.menuItemHeight) && UiUtil.menuIndex != index) {
                UiUtil.menuIndex = index;
                UiUtil.menuItemsDirty = true;
                UiUtil.menuDirty = true;
                UiUtil.softKeysDirty = true;
            }

            if (UiUtil.isReleasedIn(left, top + index * UiUtil.menuItemStep, UiUtil.menuWidth, UiUtil.menuItemHeight)) {
                UiUtil.pressCommand(KEY_NUM5);
                UiUtil.menuDirty = true;
                UiUtil.softKeysDirty = true;
            }
        }

    }

    public static final void handleSoftKeyTouch() {
        if (UiUtil.softKeyLeftText != null && !UiUtil.softKeyLeftText.equals("")) {
            // Each touch area reaches one band above the bar and is two bands high: with band 25
            // and softKeyY 775 it covers y 750 to 800, x 2 to 162 for the left key and 318 to 478
            // for the right.
            if (UiUtil.isPressedIn(2, UiUtil.softKeyY - UiUtil.softKeyBand, UiUtil.softKeyWidth, 2 * UiUtil.softKeyBand)) {
                UiUtil.softKeyLeftHeld = true;
                UiUtil.softKeyRightHeld = false;
                UiUtil.softKeysDirty = true;
            }

            if (UiUtil.isReleasedIn(2, UiUtil.softKeyY - UiUtil.softKeyBand, UiUtil.softKeyWidth, 2 * UiUtil.softKeyBand)) {
                UiUtil.softKeyLeftHeld = false;
                UiUtil.softKeyRightHeld = false;
                UiUtil.softKeysDirty = true;
                // Returning after the left release keeps one tap from also sending the right or
                // middle command.
                UiUtil.pressCommand(-6);
                return;
            }
        }

        if (UiUtil.softKeyRightText != null && !UiUtil.softKeyRightText.equals("")) {
            if (UiUtil.isPressedIn(UiUtil.softKeyRightX - UiUtil.softKeyWidth, UiUtil.softKeyY - UiUtil.softKeyBand, UiUtil.softKeyWidth, 2 * UiUtil.softKeyBand)) {
                UiUtil.softKeyLeftHeld = false;
                UiUtil.softKeyRightHeld = true;
                UiUtil.softKeysDirty = true;
            }

            if (UiUtil.isReleasedIn(UiUtil.softKeyRightX - UiUtil.softKeyWidth, UiUtil.softKeyY - UiUtil.softKeyBand, UiUtil.softKeyWidth, 2 * UiUtil.softKeyBand)) {
                UiUtil.softKeyLeftHeld = false;
                UiUtil.softKeyRightHeld = false;
                UiUtil.softKeysDirty = true;
                UiUtil.pressCommand(-7);
            }
        }

        if (UiUtil.softKeyMiddleText != null && !UiUtil.softKeyMiddleText.equals("")) {
            if (UiUtil.isPressedIn(UiUtil.softKeyMiddleX, UiUtil.softKeyY - UiUtil.softKeyBand, UiUtil.softKeyWidth, 2 * UiUtil.softKeyBand)) {
                UiUtil.softKeysDirty = true;
            }

            if (UiUtil.isReleasedIn(UiUtil.softKeyMiddleX, UiUtil.softKeyY - UiUtil.softKeyBand, UiUtil.softKeyWidth, 2 * UiUtil.softKeyBand)) {
                UiUtil.softKeysDirty = true;
                UiUtil.pressCommand(-5);
            }
        }

    }

    public static final void initHelp() {
        System.out.println("initHelp");
        helpText = "El blog moderno es una evoluci\u00f3n de los diarios en l\u00ednea donde la gente escrib\u00eda sobre su vida personal, como si fuesen un diario \u00edntimo pero en red. Las p\u00e1ginas abiertas Webring inclu\u00edan a miembros de la comunidad de diarios en l\u00ednea. Justin Hall, quien escribi\u00f3 desde 1994 su blog personal, mientras era estudiante de la Universidad de Swarthmore, es reconocido generalmente como uno de los primeros blogueros.Tambi\u00e9n hab\u00eda otras formas de diarios online. Un ejemplo era el diario del programador de juegos John Carmack, publicado mediante el protocolo Finger. Los sitios web, como los sitios corporativos y las p\u00e1ginas web personales, ten\u00edan y todav\u00eda tienen a menudo secciones sobre noticias o novedades, a menudo en la p\u00e1gina principal y clasificados por fecha. Uno de los primeros precursores de un blog fue el sitio web personal de Kibo, actualizado mediante USENET.Los primeros blogs eran simplemente componentes actualizados de sitios web comunes. Sin embargo, la evoluci\u00f3n de las herramientas que facilitaban la producci\u00f3n y mantenimiento de art\u00edculos web publicados y ordenados de forma cronol\u00f3gica hizo que el proceso de publicaci\u00f3n pudiera dirigirse hacia muchas m\u00e1s personas, y no necesariamente con conocimientos t\u00e9cnicos. \u00daltimamente, esto ha llevado a que en la actualidad existan diversos tipos de formas de publicar blogs. Por ejemplo, el uso de alg\u00fan tipo de software basado en navegador es hoy en d\u00eda un aspecto com\u00fan del blogging. Los blogs pueden ser almacenados mediante servicios de alojamiento de blogs dedicados o pueden ser utilizados mediante software para blogs como Blogger o LiveJournal, o mediante servicios de alojamiento web corrientes como DreamHost.El t\u00e9rmino weblog fue acu\u00f1ado por Jorn Barger el 17 de diciembre de 1997. La forma corta, blog, fue acu\u00f1ada por Peter Merholz, quien dividi\u00f3 la palabra weblog en la frase we blog en la barra lateral de su blog Peterme.com en abril o mayo de 1999.2 3 4 R\u00e1pidamente fue adoptado tanto como nombre y verbo (asumiendo bloguear como editar el weblog de alguien o a\u00f1adir un mensaje en el weblog de alguien).Tras un comienzo lento, los blogs ganaron popularidad r\u00e1pidamente: el sitio Xanga, lanzado en 1996, s\u00f3lo ten\u00eda 100 diarios en 1997, pero m\u00e1s de 50.000.000 en diciembre de 2005. El uso de blogs se difundi\u00f3 durante 1999 y los siguientes a\u00f1os, siendo muy popularizado durante la llegada casi simult\u00e1nea de las primeras herramientas de alojamiento de blogs:Open Diary lanzado en octubre de 1998, pronto creci\u00f3 hasta miles de diarios online. Open Diary innov\u00f3 en los comentarios de los lectores, siendo el primer blog comunitario donde los lectores pod\u00edan a\u00f1adir comentarios a las entradas de los blogs.Brad Fitzpatrick comenz\u00f3 LiveJournal en marzo de 1999.Andrew Smales cre\u00f3 Pitas.com en julio de 1999 como una alternativa m\u00e1s f\u00e1cil para mantener una p\u00e1gina de noticias en un sitio web, seguido de Diaryland en septiembre de 1999, centr\u00e1ndose m\u00e1s en la comunidad de diarios personales.5Evan Williams y Meg Hourihan (Pyra Labs) lanzaron Blogger.com en agosto de 1999 (adquirido por Google en febrero de 2003)El blogging combinaba la p\u00e1gina web personal con herramientas para poder enlazar con otras p\u00e1ginas m\u00e1s f\u00e1cilmente \u2014 en concreto permalinks, blogrolls y trackbacks. Esto, junto a los motores de b\u00fasqueda de weblogs permiti\u00f3 a los blogueros llevar un seguimiento de los hilos que les conectaban con otros con intereses similares.";
        // State 5 shows text 44 and state 15 text 45, both upper-cased and wrapped; state 14
        // builds its text from the two stored high scores.
        int textId = 44;
        if (screenState == 15) {
            textId = 45;
        }

        if (screenState != 14) {
            helpPageText = UiUtil.wrapText(UiUtil.getString(textId).toUpperCase(), screenTextWidth, wrapLimit);
            if (screenState == 15) {
                // {0} in text 45 is replaced by the MIDlet-Version application property.
                helpPageText = UiUtil.replacePlaceholder(helpPageText, "{0}", VampireSnake.instance.getAppProperty("MIDlet-Version"));
            }
        } else {
            helpPageText = "";
            // Each slot gives a heading line, then name and score; strings 8 and 10 head slots 0
            // and 1.
            helpPageText = helpPageText + UiUtil.getString(8) + "\n" + readHighScoreName(0) + "   -   " + readHighScoreValue(0) + "\n\n";
            helpPageText = helpPageText + UiUtil.getString(10) + "\n" + readHighScoreName(1) + "   -   " + readHighScoreValue(1) + "\n";
        }

        // pageBreaks[i] is the text offset where page i + 1 starts: with 3 pages it holds 0, then
        // nextPageBreak from 0, then nextPageBreak from that offset, each page being linesPerPage
        // lines.
        pageBreaks = new int[UiUtil.countPages(helpPageText, linesPerPage)];
        pageBreaks[0] = 0;
        pageTextStart = 0;
        currentPage = 1;
        if (pageBreaks.length > 1) {
            for (int page = 2; page <= pageBreaks.length; ++page) {
                pageBreaks[page - 1] = UiUtil.nextPageBreak(helpPageText, pageBreaks[page - 2], linesPerPage);
            }

            pageTextEnd = pageBreaks[1];
        } else {
            pageTextEnd = helpPageText.length();
        }

        // currentPage is 1-based; the shown slice runs from its start offset to the next page's
        // start, or to the end of the text on the last page.
        pageTextStart = 0;
        pageTextEnd = helpPageText.length();
        if (pageBreaks.length > 1) {
            if (currentPage > 1) {
                pageTextStart = pageBreaks[currentPage - 1];
            }

            if (currentPage < pageBreaks.length) {
                pageTextEnd = pageBreaks[currentPage];
            }
        }

        helpDirty = true;
        helpVisible = true;
        UiUtil.menuDirty = true;
    }

    public static final void stopHelp() {
        helpVisible = false;
    }

    public static final void paintHelp(Graphics graphics) {
        if (helpVisible && helpDirty) {
            // Frame glyphs come from entry 4 of archive /1 and are loaded on the first paint after
            // leaveState has dropped frameFont.
            if (frameFont == null) {
                frameFont = new BitmapFont();
                GameBase.close();
                GameBase.open("/1");
                byte[] fontData = GameBase.readEntry(4);
                GameBase.close();
                frameFont.load(fontData, 0);
                frameFont.prepare(0, 0, 1, 0);
            }

            String pageText = helpPageText.substring(pageTextStart, pageTextEnd);
            int clipHeight = 800 - UiUtil.softKeyBand;
            graphics.setClip(0, 0, 480, clipHeight);
            int titleId = 9;
            if (screenState == 15) {
                titleId = 41;
            } else if (screenState == 14) {
                titleId = 40;
            }

            // The panel is centred from the frame glyph width and drawn from y 2 with height 666;
            // text 9, 40 or 41 is its title, by state.
            int panelX = (480 - frameFont.getWidth(0)) / 2;
            drawPanel(graphics, pageText, UiUtil.getString(titleId), panelX, 2, 666, Graphics.HCENTER | Graphics.VCENTER);
            helpDirty = false;
        }

    }

    public static final void scrollHelp() {
        if (helpVisible) {
            // 780 turns the page forward unless already on the last page; the right label is
            // cleared there so only the left key shows.
            if (UiUtil.isKeyDown(780)) {
                if (currentPage != pageBreaks.length) {
                    ++currentPage;
                }

                if (currentPage != pageBreaks.length && pageBreaks.length != 1) {
                    softKeyLeftLabel = UiUtil.getString(1);
                    softKeyRightLabel = UiUtil.getString(2);
                } else {
                    softKeyLeftLabel = UiUtil.getString(1);
                    softKeyRightLabel = "";
                }

                helpDirty = true;
                UiUtil.softKeysDirty = true;
                UiUtil.menuDirty = true;
            } else if (UiUtil.isKeyDown(779)) {
                // 779 goes back a page; on the first page, or with a single page, it leaves the
                // screen through returnToPreviousState.
                if (currentPage > 1 && pageBreaks.length > 1) {
                    softKeyLeftLabel = UiUtil.getString(1);
                    softKeyRightLabel = UiUtil.getString(2);
                } else {
                    returnToPreviousState();
                }

                --currentPage;
                helpDirty = true;
                UiUtil.softKeysDirty = true;
                UiUtil.menuDirty = true;
            }

            // The slice is recomputed on every update, so it always matches currentPage.
            pageTextStart = 0;
            pageTextEnd = helpPageText.length();
            if (pageBreaks.length > 1) {
                if (currentPage > 1) {
                    pageTextStart = pageBreaks[currentPage - 1];
                }

                if (currentPage < pageBreaks.length) {
                    pageTextEnd = pageBreaks[currentPage];
                }
            }

            UiUtil.clearInput();
        }

    }

    public static final void updateLoading() {
        if (!introReady) {
            return;
        }

        // Nothing is loaded until 2000 ms after the logo first showed.
        if (introTimestamp != 0L && System.currentTimeMillis() - introTimestamp > 2000L) {
            byte[] settings = GameBase.readFile(settingsFile);
            if (settings == null) {
                targetStateAfterLoad = 2;
            } else {
                // A saved language record skips the language menu; its first byte is taken as
                // languageIndex.
                languageIndex = settings[0];
                targetStateAfterLoad = 9;
            }
            if (loadingCounter == 0) {
                // Image 6 of /2 is loaded only to take its width as the menu width, then dropped.
                if (menuIconImage == null) {
                    menuIconImage = UiUtil.loadImage("/2", 6);
                    UiUtil.menuWidth = menuIconImage.getWidth();
                    menuIconImage = null;
                }

                if (screenImage == null) {
                    screenImage = UiUtil.loadImage("/2", 0);
                }
                UiUtil.loadFont(1);
                loadingCounter = 1;
                UiUtil.menuDirty = true;
                UiUtil.screenDirty = true;
                return;
            }
            // paintLoading adds one to the counter per frame, so the menus open about nine frames
            // after loading finished.
            if (loadingCounter == 10) {
                changeState(targetStateAfterLoad);
                advanceIntro();
            }
        }

    }

    public static final void drawBlinkingText(String text, Graphics graphics, int width, int x, int y, int anchor) {
        // blinkCounter steps once per call: 1, 2, 1, 0, -1, -2, -3, -4, -3 and so on; two blinking
        // texts in one frame move it two steps.
        if (blinkCounter == -4) {
            blinkDirection = true;
        } else if (blinkCounter == 2) {
            blinkDirection = false;
        }

        if (blinkDirection) {
            ++blinkCounter;
        } else {
            --blinkCounter;
        }

        UiUtil.drawTextAnimated(text, graphics, width, x, y, anchor, 1000, blinkCounter);
    }

    /**
     * Nothing is done between frames.
     */
    public void onIdle() {
    }

    /**
     * In landscape (width >= height) a notice replaces the game. It pauses a running level and
     * raises every redraw flag plus stateTick 512 so the screen rebuilds after rotating back; a
     * level that is still loading goes on loading instead.
     * Until a key arrives, the normal update and paint are skipped.
     */
    public void renderFrame() {
        // landscape orientation is not supported
        if (this.getWidth() >= this.getHeight()) {
            this.clearBackground(GameBase.graphics);
            if (!introStarted) {
                advanceIntro();
            }

            UiUtil.menuItemsDirty = true;
            helpDirty = true;
            UiUtil.softKeysDirty = true;
            UiUtil.menuDirty = true;
            // A level still loading (tick -99 or 0) has no board to pause: it keeps its tick and
            // goes on loading once the screen is upright again.
            if (screenState != 11 || stateTick > 0) {
                stateTick = 512;
            }
            if (screenState == 11 && stateTick > 0) {
                SoundPlayer.stopAll();
                changeState(17);
            }

            UiUtil.setFontStyle(0);
            GameBase.graphics.setClip(0, 0, this.getWidth(), this.getHeight());
            UiUtil.drawText(UiUtil.getString(58), GameBase.graphics, this.getWidth(), this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            if (!UiUtil.isAnyKeyDown() && !UiUtil.isKeyDown(781) && !UiUtil.isKeyDown(KEY_NUM5)) {
                return;
            }

            changeState(8);
        }

        updateState();
        paintState(GameBase.graphics);
        if (dragState > 0) {
        }

    }

    private static final void initPlatform() {
        // The logical screen is 480 by 800, matching the constants used throughout; full screen
        // ends up on, and a failing sound setup is only logged.
        GameBase.setScreenWidth(480);
        GameBase.setScreenHeight(800);
        GameBase.setFullScreen(soundEnabled);
        GameBase.setFrameDelay(15);
        GameBase.setFullScreen(true);
        UiUtil.screenGraphics = GameBase.createScreenGraphics();
        GameBase.setDoubleBuffered(false);
        GameBase.setKeysEnabled(false);

        try {
            GameBase.loadResource("/0");
            SoundPlayer.initChannels(4);
        } catch (Throwable error) {
            System.out.println("Error initializing Sound!");
        }

    }

    public void showNotify() {
        this.onShow();
    }

    public void hideNotify() {
        this.onHide();
    }

    public void onHide() {
        super.onHide();
        UiUtil.menuItemsDirty = true;
        helpDirty = true;
        UiUtil.softKeysDirty = true;
        UiUtil.menuDirty = true;
        // A level in play, stateTick above 512, is reset and sent to the pause menu 17 when the
        // canvas is hidden; every area is flagged for redraw.
        if (screenState == 11 && stateTick > 512) {
            if (level != null) {
                level.reset();
            }

            SoundPlayer.stopAll();
            changeState(17);
        }

        LanguageSettings.onPause();
    }

    public void onShow() {
        super.onShow();
        UiUtil.menuItemsDirty = true;
        helpDirty = true;
        UiUtil.softKeysDirty = true;
        UiUtil.menuDirty = true;
        // Showing the canvas repeats the same check, so a level still in play lands in the pause
        // menu rather than running on.
        if (screenState == 11 && stateTick > 512) {
            if (level != null) {
                level.reset();
            }

            SoundPlayer.stopAll();
            changeState(17);
        }

        LanguageSettings.onPause();
    }

    public static void handleLevelInput() {
        // No input is read while the level is still loading, at stateTick -99 or 0.
        if (stateTick == -99 || stateTick == 0) {
            return;
        }

        handleLevelTouch();
        // Only one command acts per update and turns are ignored while the board is paused; 781
        // unpauses with a 30 ms frame delay, or else calls level.select().
        if (UiUtil.isKeyDown(778) && !level.paused) {
            level.steer(3);
        } else if (UiUtil.isKeyDown(779) && !level.paused) {
            level.steer(1);
        } else if (UiUtil.isKeyDown(780) && !level.paused) {
            level.steer(0);
        } else if (UiUtil.isKeyDown(777) && !level.paused) {
            level.steer(2);
        } else if (UiUtil.isKeyDown(781)) {
            if (level.paused) {
                level.paused = false;
                GameBase.setFrameDelay(30);
            } else {
                level.select();
            }
        } else if (UiUtil.isKeyDown(-6) && !level.ready) {
            SoundPlayer.stopAll();
            changeState(17);
        }

        // The board advances on every update, whatever the input.
        if (level != null) {
            level.update();
        }

        UiUtil.clearInput();
    }

    /**
     * The frame is drawn from frameFont pieces: glyph 0 on top, glyph 2 once per row, glyph 1
     * at the bottom. Text wraps at 80% of the frame width. With height -1 the panel fits the text:
     * text height 100, edge 10 and row 20 give (100 - 20) / 20 + 1 = 5 rows and a 120-pixel panel.
     * With fewer than one row, only the edges are drawn.
     */
    public static final void drawPanel(Graphics graphics, String text, String title, int x, int y, int height, int anchor) {
        int frameWidth = frameFont.getWidth(0);
        int edgeHeight = frameFont.getHeight(0);
        int rowHeight = frameFont.getHeight(2);
        int textWidth = frameWidth * 8 / 10;
        int textHeight = UiUtil.measureText(text, textWidth, UiUtil.getFontHeight(UiUtil.getFontStyle()));
        int contentHeight = (height == -1 ? textHeight : height) - 2 * edgeHeight;
        int rows = contentHeight / rowHeight + 1;
        int panelHeight = rows > 0 ? rowHeight * rows + 2 * edgeHeight : 2 * edgeHeight;
        int titleHeight = 0;
        if (title != "") {
            titleHeight = UiUtil.measureText(title, textWidth, UiUtil.getFontHeight(UiUtil.getFontStyle())) + edgeHeight / 4;
        }

        // The text origin defaults to 1/10 in from the left, under the title. HCENTER moves it to
        // the middle, LEFT to 9/10 across, VCENTER to the vertical middle and BOTTOM to just above
        // the bottom edge.
        int textX = x + frameWidth / 10;
        int textY = y + titleHeight + edgeHeight / 4;
        if ((anchor & Graphics.HCENTER) != 0) {
            textX = x + frameWidth / 2;
        } else if ((anchor & Graphics.LEFT) != 0) {
            textX = x + frameWidth * 9 / 10;
        }

        if ((anchor & Graphics.VCENTER) != 0) {
            textY = y + panelHeight / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            textY = y + panelHeight - edgeHeight / 4;
        }

        // top edge, repeated middle rows, bottom edge
        int rowY = y + edgeHeight;
        frameFont.drawFrame(graphics, 0, x, y, 0);

        for (int row = 0; row < rows; ++row) {
            frameFont.drawFrame(graphics, 2, x, rowY, 0);
            rowY += rowHeight;
        }

        frameFont.drawFrame(graphics, 1, x, rowY, 0);
        if (title != "") {
            UiUtil.drawText(title, graphics, textWidth, x + frameWidth / 2, y + edgeHeight / 4, Graphics.HCENTER);
        }

        UiUtil.drawText(text, graphics, textWidth, textX, textY, anchor);
    }

    public static final void paintIntroText(Graphics graphics) {
        // Loads the frame glyphs on first use, then draws image 1 of /2, text 30 + stage in a
        // framed panel and a blinking prompt at y 720.
        if (frameFont == null) {
            frameFont = new BitmapFont();
            GameBase.close();
            GameBase.open("/1");
            byte[] fontData = GameBase.readEntry(4);
            GameBase.close();
            frameFont.load(fontData, 0);
            frameFont.prepare(0, 0, 1, 0);
            switch (stage) {
                default:
                    break;
            }
        }

        graphics.setClip(0, 0, 480, 800);
        graphics.drawImage(screenImage, 0, 0, 0);
        String text = UiUtil.getString(30 + stage);
        int frameWidth = frameFont.getWidth(0);
        int edgeHeight = frameFont.getHeight(0);
        int rowHeight = frameFont.getHeight(2);
        int rows = (UiUtil.measureText(text, frameWidth * 8 / 10, UiUtil.getFontHeight(UiUtil.getFontStyle())) - 2 * edgeHeight) / rowHeight + 1;
        // The panel's bottom sits 80 pixels above the screen bottom: text height 140, edge 12 and
        // row 16 give (140 - 24) / 16 + 1 = 8 rows, a 152-pixel panel and y = 800 - 152 - 80 =
        // 568.
        drawPanel(graphics, text, "", (480 - frameWidth) / 2, 800 - ((rows > 0 ? rowHeight * rows : 0) + 2 * edgeHeight) - 80, -1, 0);
        drawBlinkingText(UiUtil.getString(18), graphics, UiUtil.menuWidth, 240, 720, Graphics.TOP | Graphics.HCENTER);
    }

    public static final void handleStartLevelInput() {
        // Any key starts the level loader in state 11 at tick -99; screenImage is dropped so the
        // loader loads it again.
        if (UiUtil.isKeyDown(781) || UiUtil.isAnyKeyDown()) {
            changeState(11);
            stateTick = -99;
            screenImage = null;
        }

        UiUtil.clearInput();
    }

    public static final void levelMenuAction() {
        switch (UiUtil.menuIndex) {
            case 0:
                changeState(11);
                // Tick 1 after changeState resumes the existing board: paintState skips the
                // loading steps and goes straight to 513.
                stateTick = 1;
                UiUtil.setFontStyle(0);
                clearMenu();
                level.start();
                break;
            case 1:
                // Quitting frees the board and returns to the main menu; clearMenu runs only with
                // blackBackground set.
                level.release();
                level = null;
                changeState(3);
                if (blackBackground) {
                    clearMenu();
                }
                break;
            default:
                break;
        }

    }

    public static final void handleNameEntry() {
    }

    public static final void writeHighScore(int slot, String name, int score) {
        // Names longer than 10 bytes are cut and shorter ones padded with zero bytes; the score
        // follows in big-endian order.
        byte[] nameBytes = name.getBytes();
        int base = slot * (highScoreNameLength + highScoreValueLength);

        int index;
        for (index = base; index < base + highScoreNameLength; ++index) {
            if (index - base < nameBytes.length) {
                highScoreData[index] = nameBytes[index - base];
            } else {
                highScoreData[index] = 0;
            }
        }

        index = base + highScoreNameLength;

        for (int valueIndex = index; valueIndex < index + highScoreValueLength; ++valueIndex) {
            if (valueIndex - index < highScoreValueLength) {
                // The mask picks one byte from the top down: score 1234 (0x000004D2) is stored as
                // 00 00 04 D2 across the four bytes.
                int mask = 255 << 8 * (highScoreValueLength - 1 - (valueIndex - index));
                highScoreData[valueIndex] = (byte) ((score & mask) >> 8 * (highScoreValueLength - 1 - (valueIndex - index)));
            }
        }

    }

    public static final String readHighScoreName(int slot) {
        // The zero padding stays in the returned string; the bytes are decoded with the platform
        // default encoding.
        byte[] nameBytes = new byte[highScoreNameLength];
        int base = slot * (highScoreNameLength + highScoreValueLength);

        for (int index = base; index < base + highScoreNameLength; ++index) {
            if (index - base < nameBytes.length) {
                nameBytes[index - base] = highScoreData[index];
            }
        }

        return new String(nameBytes);
    }

    public static final int readHighScoreValue(int slot) {
        // Rebuilds the big-endian value: bytes 00 00 04 D2 give 4 << 8 | 210 = 1234.
        int base = slot * (highScoreNameLength + highScoreValueLength) + highScoreNameLength;
        int score = 0;

        for (int index = base; index < base + highScoreValueLength; ++index) {
            if (index - base < highScoreValueLength) {
                int value = highScoreData[index];
                // Negative Java bytes are masked to 0 to 255 so they are not sign-extended: the
                // byte 0xD2 is read as 210, not -46.
                if (value < 0) {
                    value = value & 255 | 128;
                }

                score |= value << 8 * (highScoreValueLength - 1 - (index - base));
            }
        }

        return score;
    }

    public static final void loadHighScores() {
        // With no stored record both slots get XXX and 0 and the table is saved; otherwise as many
        // bytes as both arrays hold are copied, so a short record leaves the rest unchanged.
        byte[] stored = GameBase.readFile(highScoreFile);
        if (stored == null) {
            for (int slot = 0; slot < highScoreCount; ++slot) {
                writeHighScore(slot, "XXX", 0);
            }

            GameBase.writeFile(highScoreFile, highScoreData);
        } else {
            for (int index = 0; index < highScoreData.length && index < stored.length; ++index) {
                highScoreData[index] = stored[index];
            }

        }
    }

    public static final void handleLevelTouch() {
        // A released tap becomes one command, chosen from where it lies relative to the board
        // centre.
        int centerX = GameBoard.boardX + GameBoard.boardWidth / 2;
        int centerY = GameBoard.boardY + GameBoard.boardHeight / 2;
        if (UiUtil.pointerWasReleased) {
            // The vertical offset uses 800 - pointerY, and a zero horizontal offset is replaced by
            // 1 to avoid dividing by zero. For centre (240, 400) and a tap at (400, 420), dy is
            // -20, dx 160, slope 0 and product -3200.
            int slope = (800 - UiUtil.pointerY - centerY) / (UiUtil.pointerX - centerX != 0 ? UiUtil.pointerX - centerX : 1);
            int product = (800 - UiUtil.pointerY - centerY) * (UiUtil.pointerX - centerX != 0 ? UiUtil.pointerX - centerX : 1);
            int command = 777;
            // Steep taps keep 777 above the centre or 778 below; shallow ones turn into 780 or 779
            // by the sign of product. The example above starts at 778 and, outside the centre box,
            // ends at 780.
            if (UiUtil.pointerY > centerY) {
                command = 778;
            }

            if (Math.abs(slope) < 1 && product >= 0) {
                command = command == 777 ? 780 : 779;
            } else if (Math.abs(slope) < 1 && product < 0) {
                command = command == 777 ? 779 : 780;
            }

            // A release in the middle third of the board, in both directions, sends 781 instead.
            if (UiUtil.isReleasedIn(centerX - GameBoard.boardWidth / 6, centerY - GameBoard.boardHeight / 6, GameBoard.boardWidth / 3, GameBoard.boardHeight / 3)) {
                command = 781;
            }

            // A release in the 160-wide bottom bar sends -6, which handleLevelInput takes as a
            // request for the pause menu.
            if (UiUtil.isReleasedIn(0, GameBoard.boardHeight - GameBoard.bottomBarHeight, 160, GameBoard.bottomBarHeight)) {
                command = -6;
            }

            // While paused every tap sends 781, which unpauses.
            if (level.paused) {
                command = 781;
            }

            UiUtil.pressCommand(command);
            UiUtil.resetInputState();
        }

    }

    public int mapKeyCode(int keyCode) {
        try {
            // Soft keys and number keys pass through unchanged; other codes are mapped by game
            // action to -1 up, -2 down, -3 left, -4 right and -5 for fire, and any other key keeps
            // its own code.
            switch (keyCode) {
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
                    return keyCode;
                default:
                    if (this.getGameAction(keyCode) == UP) {
                        return -1;
                    }

                    if (this.getGameAction(keyCode) == DOWN) {
                        return -2;
                    }

                    if (this.getGameAction(keyCode) == LEFT) {
                        return -3;
                    }

                    if (this.getGameAction(keyCode) == RIGHT) {
                        return -4;
                    }

                    // FIRE maps to the middle soft key
                    if (this.getGameAction(keyCode) == FIRE) {
                        break;
                    }

                    return keyCode;
            }

            return -5;
        } catch (Exception error) {
            return keyCode;
        }
    }

    /**
     * Package-level read of the slot picked when state 20 opened.
     */
    static int getHighScoreRank() {
        return highScoreRank;
    }
}
