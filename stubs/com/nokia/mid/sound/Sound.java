/*
 * Stand-in for the phone's Nokia UI API, which no registry serves. It plays its WAV bytes through
 * MIDP's javax.microedition.media.Manager.
 */
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class Sound {
	public static final int FORMAT_WAV = 5;
	private byte[] data;
	private int gain = 255;

	public Sound(byte[] data, int type) {
		this.data = data;
	}

	/**
	 * gain runs 0 to 255, set on the player's VolumeControl as 0 to 100.
	 */
	public void setGain(int gain) {
		this.gain = gain;
	}

	public void play(int loop) {
		try {
			Player player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
			player.realize();
			player.setLoopCount(loop);
			VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
			if (volume != null) {
				volume.setLevel(gain * 100 / 255);
			}
			player.start();
		} catch (Exception e) {
			// A phone's play does not throw: with no sound line the sample is left unplayed.
		}
	}
}
