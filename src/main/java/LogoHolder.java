import javax.microedition.lcdui.Image;

/** Keeps the start logo while the loading screen shows it. */
public class LogoHolder {
	static Image logo = null;
}
