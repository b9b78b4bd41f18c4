/*
 * A language record of 1 written just after start leads to the sound prompt, state 9, with string
 * 60 in that language.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartWithLanguageRecordTest {
	@Test
	public void languageRecordLeadsToSoundPromptInThatLanguage() {
		GameRun.start();
		GameBase.writeFile("SnakeSettings.rs", new byte[] {1});
		GameRun.waitFor(9, 8000);
		assertEquals(1, VampireGameCanvas.languageIndex);
		assertEquals("Ja", UiUtil.getString(60));
	}
}
