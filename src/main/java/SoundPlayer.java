import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/** Plays the MIDI sounds of a pack on a few channels, one sound a channel at a time. */
public class SoundPlayer {
	static Player[] sounds = new Player[8];
	static Player[] channels = new Player[0];
	static int[] priorities = new int[0];

	public static void initChannels(int count) {
		channels = new Player[count];
		priorities = new int[count];
	}

	public static void loadSound(String pack, int index) throws Exception {
		if (sounds[index] == null) {
			GameBase.open(pack);
			byte[] data = GameBase.readEntry(index);
			GameBase.close();
			Player player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
			player.realize();
			player.prefetch();
			sounds[index] = player;
		}
	}

	public static void unloadSound(int index) {
		if (sounds[index] != null) {
			sounds[index].close();
			sounds[index] = null;
		}
	}

	/**
	 * Starts a loaded sound on a channel from its beginning, loops times (0 for ever), unless the
	 * channel is playing a sound of higher priority. Sounds not loaded (sound off) are skipped.
	 */
	public static void play(int channel, int sound, int loops, int volume, int priority) throws Exception {
		Player player = sounds[sound];
		if (player == null || isPlaying(channel) && priorities[channel] > priority) {
			return;
		}
		if (channels[channel] != null) {
			channels[channel].stop();
		}
		player.stop();
		player.setMediaTime(0);
		player.setLoopCount(loops == 0 ? -1 : loops);
		VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
		if (control != null) {
			control.setLevel(volume);
		}
		player.start();
		channels[channel] = player;
		priorities[channel] = priority;
	}

	public static boolean isPlaying(int channel) {
		return channels[channel] != null && channels[channel].getState() == Player.STARTED;
	}

	/** Stops what the channels play. */
	public static void stop() {
		for (int i = 0; i < channels.length; i++) {
			if (channels[i] != null) {
				try {
					channels[i].stop();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/** Stops every loaded sound and frees the channels. */
	public static void stopAll() {
		stop();
		for (int i = 0; i < sounds.length; i++) {
			if (sounds[i] != null) {
				try {
					sounds[i].stop();
				} catch (Exception ignored) {
				}
			}
		}
		channels = new Player[channels.length];
	}
}
