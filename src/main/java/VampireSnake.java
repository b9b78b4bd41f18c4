/*
 * Entry point of the MIDlet: startApp builds one VampireGameCanvas on the display and starts it.
 * pauseApp, during state 11, resets any level, stops sound and moves to state 17.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class VampireSnake extends MIDlet {

	public static VampireGameCanvas game = null;
	public static VampireSnake instance = null;
	public static LogoHolder logo = null;

	public VampireSnake() {
		instance = this;
	}

	protected void destroyApp(boolean unconditional) {

	}

	protected void pauseApp() {

		if (game != null) {
			if (VampireGameCanvas.screenState == 11) {
				{
					if (VampireGameCanvas.level != null)
						VampireGameCanvas.level.reset();
				}
				SoundPlayer.stop();
				VampireGameCanvas.changeState(17);
			}
		}
	}

	protected void startApp() {
		// Resuming after a pause calls startApp again; this check reuses the existing canvas.
		if (game == null) {
			game = new VampireGameCanvas(instance, Display
					.getDisplay(instance));
			game.startGame();
		}
	}

}
