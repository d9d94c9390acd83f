/*
 * Loads three sound resources fully into byte arrays at construction and plays them by index as
 * WAV Sounds. The two MIDI paths, indices 3 and 4, are not preloaded; instead playMidi opens them
 * as a stream and hands it to a new Player on each call.
 */
package moon.hlayer;

import com.nokia.mid.sound.Sound;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class SoundManager {
	Sound sound;
	byte[][] sampleData; 
	InputStream stream;
	String[] paths = new String[1];
	int[] sizes = new int[1];
	Player player;
	
	public SoundManager() {
		paths = new String[5];
		sizes = new int[5];
		int sampleSize = 0, i = 0;
		String samplePath = null;
		paths[0] = "/s/ml.ott"; sizes[0] = 49;
		paths[1] = "/s/s01.wav"; sizes[1] = 17346;
		paths[2] = "/s/s02.wav"; sizes[2] = 2072;
		sampleData = new byte[3][];
		for (; i < 3; i++) { 
			samplePath = paths[i];
			sampleSize = 0;
			stream = getClass().getResourceAsStream(samplePath);
			try { 
				// Each buffer has the fixed length from sizes, so a shorter resource leaves its
				// tail zero-filled, and an IOException keeps whatever was read before it.
				sampleData[i] = new byte[sampleSize = sizes[i]];
				// read may return fewer bytes than asked for, so it repeats until the buffer is full.
				int done = 0, n;
				while (done < sampleSize && (n = stream.read(sampleData[i], done, sampleSize - done)) > 0) {
					done += n;
				}
				stream.close();
			} catch (IOException ioe) { }
		}
		paths[3] = "/s/m1.mid";
		paths[4] = "/s/m2.mid";
	}

	public void playMidi(int num, int loop) {
		try {
			// The tune before is stopped, and its player and stream released, first.
			if (player != null) {
				player.close();
				stream.close();
			}
			stream = getClass().getResourceAsStream(paths[num]);
			player = Manager.createPlayer(stream, "audio/midi");
			player.start();
		} catch (IOException ioe) {
		} catch (MediaException me) {
		}
	}
	
	public void playSample(int num, int loopCount) {
		// Only indices 0 to 2 hold data, and each call builds a new Sound.
		sound = new Sound(sampleData[num], Sound.FORMAT_WAV);
		sound.setGain(0x80);
		sound.play(loopCount);
	}
}
