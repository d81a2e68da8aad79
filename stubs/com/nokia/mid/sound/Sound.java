// Stand-in for the Nokia UI API's Sound, the phone's tone player (a device): it keeps the tone data
// and whether it plays, and makes no audio.
package com.nokia.mid.sound;

public class Sound {

	public static final int
		FORMAT_TONE = 1,
		SOUND_PLAYING = 0,
		SOUND_STOPPED = 1;

	private byte[] data;
	private int state = SOUND_STOPPED;

	public Sound(byte[] data, int type) {
		init(data, type);
	}

	public void init(byte[] data, int type) {
		this.data = data;
	}

	public void play(int loop) {
		// Stays playing until stop(); no tone ending stops it.
		state = SOUND_PLAYING;
	}

	public void stop() {
		state = SOUND_STOPPED;
	}

	public int getState() {
		return state;
	}
}
