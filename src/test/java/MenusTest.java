/*
 * Walks the menus of one MIDlet run in the order of the method names, each test starting on the
 * screen the one before left: the language menu and sound prompt, the title screen, the main menu,
 * Options with its entries, the extra screen and exit. Choices are made by keys through GameRun or
 * by taps, and results are read from the canvas's static state and the stored records.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The menus of one run of the MIDlet, in the order a player meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {
	@BeforeClass
	public static void start() {
		GameRun.start();
		GameRun.waitFor(2, 8000);
	}

	@Test
	public void a1_languageMenuWrapsAndSelectSavesTheLanguage() {
		// Up from entry 0 wraps to 4, the last of five, and two downs go 4 to 0 to 1.
		GameRun.up();
		assertEquals(4, UiUtil.menuIndex);
		GameRun.down();
		GameRun.down();
		assertEquals(1, UiUtil.menuIndex);
		GameRun.fire();
		GameRun.waitFor(9);
		// Entry 1 sets the language where string 60 reads Ja and stores the one byte 1 in the
		// settings record.
		assertEquals("Ja", UiUtil.getString(60));
		assertArrayEquals(new byte[] {1}, GameBase.readFile("SnakeSettings.rs"));
	}

	@Test
	public void a2_soundOnLoadsTheSoundsAndShowsTheTitleScreen() {
		// The left soft key on the sound prompt turns sound on and loads sounds 0 to 3.
		GameRun.leftSoftKey();
		GameRun.waitFor(1);
		assertTrue(VampireGameCanvas.soundEnabled);
		for (int i = 0; i < 4; i++) {
			assertNotNull(SoundPlayer.sounds[i]);
		}
	}

	@Test
	public void a3_titlePromptBlinksAndATapLeadsToTheMainMenuWithItsMusic() {
		int counter = VampireGameCanvas.blinkCounter;
		GameRun.sleep(200);
		assertTrue(counter != VampireGameCanvas.blinkCounter);
		GameRun.tap(240, 400);
		GameRun.waitFor(3);
		// Five entries, as placement 1 in AppConfig adds the module's entry, labelled in the
		// language chosen in a1.
		assertTrue(SoundPlayer.isPlaying(0));
		assertEquals(5, UiUtil.menuCount);
		assertEquals("Mehr", LanguageSettings.getLanguageLabel());
	}

	@Test
	public void b1_optionsOpenFromATapAndBackReturns() {
		// rows are 55 apart around y = 400; Options is the third of five
		GameRun.tap(240, 400 - (5 * UiUtil.menuItemStep - 25) / 2 + 2 * UiUtil.menuItemStep + 5);
		GameRun.waitFor(13);
		GameRun.rightSoftKey();
		GameRun.waitFor(3);
	}

	@Test
	public void b2_languageFromOptionsReturnsToOptions() {
		// Options entry 2 opens the language menu, state 2, and English there returns to Options
		// with string 60 Yes and the byte 0.
		GameRun.choose(2);
		GameRun.waitFor(13);
		GameRun.choose(2);
		GameRun.waitFor(2);
		GameRun.choose(0);
		GameRun.waitFor(13);
		assertEquals("Yes", UiUtil.getString(60));
		assertArrayEquals(new byte[] {0}, GameBase.readFile("SnakeSettings.rs"));
	}

	@Test
	public void b3_soundOffFromOptionsUnloadsAndReturns() {
		// Options entry 3 opens the sound prompt; the right soft key turns sound off and the
		// sounds are dropped.
		GameRun.choose(3);
		GameRun.waitFor(9);
		GameRun.rightSoftKey();
		GameRun.waitFor(13);
		assertFalse(VampireGameCanvas.soundEnabled);
		assertNull(SoundPlayer.sounds[3]);
	}

	@Test
	public void b4_highScoresAreSeededWhenTheStoreIsEmpty() {
		// With the record empty, Options entry 0 seeds it with names XXX and scores 0, 28 bytes in
		// all, before showing the list.
		GameRun.choose(0);
		GameRun.waitFor(14);
		assertTrue(VampireGameCanvas.helpPageText.indexOf("XXX") >= 0);
		assertEquals(0, VampireGameCanvas.readHighScoreValue(1));
		assertEquals(28, GameBase.readFile("SnakeHighScores.rs").length);
		GameRun.fire();
		GameRun.waitFor(13);
	}

	@Test
	public void b5_helpPagesWithNextAndBack() {
		// On help the right soft key goes to page 2, starting at pageBreaks[1], the left goes back
		// a page, and on page 1 back to Options.
		GameRun.choose(1);
		GameRun.waitFor(5);
		assertTrue(VampireGameCanvas.pageBreaks.length > 1);
		GameRun.rightSoftKey();
		assertEquals(2, VampireGameCanvas.currentPage);
		assertEquals(VampireGameCanvas.pageBreaks[1], VampireGameCanvas.pageTextStart);
		GameRun.leftSoftKey();
		assertEquals(1, VampireGameCanvas.currentPage);
		GameRun.leftSoftKey();
		GameRun.waitFor(13);
	}

	@Test
	public void b6_aboutShowsTheMidletVersion() {
		// About shows version 1.0.0, and from Options the right soft key leads back to the main
		// menu.
		GameRun.choose(4);
		GameRun.waitFor(15);
		assertTrue(VampireGameCanvas.helpPageText.indexOf("1.0.0") >= 0);
		GameRun.leftSoftKey();
		GameRun.waitFor(13);
		GameRun.rightSoftKey();
		GameRun.waitFor(3);
	}

	@Test
	public void c1_extraScreenOpensAndItsSoftKeysLeadBack() {
		// Main menu entry 3 opens the module's screen, state 21, and either soft key leads back.
		GameRun.choose(3);
		GameRun.waitFor(21);
		GameRun.rightSoftKey();
		GameRun.waitFor(3);
		GameRun.choose(3);
		GameRun.waitFor(21);
		GameRun.leftSoftKey();
		GameRun.waitFor(3);
	}

	@Test
	public void d1_exitAsksAndNoReturns() {
		// Entry 4 asks first, state 22: the right soft key means no, and in d2 the left means yes
		// and ends the MIDlet.
		GameRun.choose(4);
		GameRun.waitFor(22);
		GameRun.rightSoftKey();
		GameRun.waitFor(3);
	}

	@Test
	public void d2_exitYesEndsTheMidlet() {
		GameRun.choose(4);
		GameRun.waitFor(22);
		GameRun.leftSoftKey();
		GameRun.sleep(500);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof VampireSnake);
	}
}
