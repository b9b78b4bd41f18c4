/*
 * Stand-in: the settings the game hands to the publisher's extra-screen module (see README).
 */
import java.util.Hashtable;

public class AppConfig {
	/** "placement" 1 puts the module's entry in the main menu. */
	public static final Hashtable settings = new Hashtable();

	static {
		settings.put("placement", "1");
	}
}
