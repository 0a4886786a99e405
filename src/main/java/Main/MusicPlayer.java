package Main;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Background music: a looped MIDI player over a resource. Without a sound device the failure is
 * printed and the game goes on silent.
 */
public final class MusicPlayer {

	private Player player;
	private VolumeControl volume;

	public MusicPlayer(String resourceName) {
		try {
			player = Manager.createPlayer(new Object().getClass().getResourceAsStream(resourceName),
					"audio/midi");
			// Controls are only available once the player is realized, so getControl below needs
			// this first.
			player.realize();
			// -1 loops without end; this must come before start, since a started player rejects
			// it.
			player.setLoopCount(-1);
			volume = (VolumeControl) player.getControl("VolumeControl");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the level 0..100.
	 */
	public final void setVolume(int level) {
		// Null when creation failed or no volume control exists; the level is then left alone.
		if (volume != null) {
			volume.setLevel(level);
		}
	}

	public final void play() {
		try {
			if (player != null) {
				player.start();
			}
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}
}
