/*
 * Keeps decoded sound clips in a static map by key. load() must run for a key before play() can
 * sound it, and play() on a key that never loaded, or failed to load, does nothing. Loading again
 * under the same key replaces the clip and closes the old one. play() rewinds the clip, so a sound
 * that is still running starts over instead of overlapping itself.
 */
package com.mirator.audio;

import java.io.BufferedInputStream;
import java.util.HashMap;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;

public class AudioPlayer {
	
	private static HashMap<String, Clip> clips = new HashMap<String, Clip>();
	
	// Decodes the MP3 resource (through mp3spi) to 16-bit PCM and keeps it in a clip under key.
	// Without a sound device the error is printed and the game goes on silent.
	public static void load(String s, String key) {
		try {
			AudioInputStream ais = AudioSystem.getAudioInputStream(new BufferedInputStream(AudioPlayer.class.getResourceAsStream(s)));
			AudioFormat base = ais.getFormat();
			// The target keeps the source rate and channel count, with two bytes per sample, so
			// the frame size is channels times two: stereo gives 4-byte little-endian frames.
			AudioFormat decode = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, base.getSampleRate(), 16,
					base.getChannels(), base.getChannels() * 2, base.getSampleRate(), false);
			AudioInputStream dais = AudioSystem.getAudioInputStream(decode, ais);
			Clip clip = AudioSystem.getClip();
			clip.open(dais);
			Clip old = clips.put(key, clip);
			if(old != null) old.close();
		}
		catch(Exception e) {
			System.err.println("No sound for " + s + ": " + e);
		}
	}
	
	public static void play(String key, double volume) {
		Clip clip = clips.get(key);
		if(clip == null) return;
		if(clip.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
			FloatControl gain = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
			// Volume is a linear factor turned into decibels: 1.0 gives 0 dB and 0.5 about -6 dB.
			// Zero gives minus infinity, which the clamp raises to the control's minimum.
			gain.setValue((float) Math.max(gain.getMinimum(), 20 * Math.log10(volume)));
		}
		// Stopping and rewinding first lets a clip that is still sounding restart from its first
		// frame.
		clip.stop();
		clip.setFramePosition(0);
		clip.start();
	}

}
