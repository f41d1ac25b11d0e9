/*
 * Stand-in for the engine's sound player. No audio is played here: it keeps what it is told
 * (preloaded files, the music playing, the volumes) so the game's calls run as on the device.
 */
package com.lanveria.engine.made;

import java.util.LinkedHashSet;
import java.util.Set;

public class AppSound {
	public static final Set<String> preloadedMusic = new LinkedHashSet<String>();
	public static final Set<String> preloadedEffects = new LinkedHashSet<String>();
	private static String music = null;
	private static boolean musicPlaying = false;
	private static float musicVolume = 1f;
	private static float effectsVolume = 1f;
	private static int nextEffectId = 1;

	public static synchronized void preloadMusic(String path) {
		preloadedMusic.add(path);
	}

	public static synchronized void preloadEffect(String path) {
		preloadedEffects.add(path);
	}

	public static synchronized void unloadEffect(String path) {
		preloadedEffects.remove(path);
	}

	public static synchronized void playMusic(String path, boolean isLoop) {
		music = path;
		musicPlaying = true;
	}

	public static synchronized void stopMusic() {
		musicPlaying = false;
	}

	public static synchronized void pauseMusic() {
		musicPlaying = false;
	}

	public static synchronized void resumeMusic() {
		musicPlaying = music != null;
	}

	public static synchronized void rewindMusic() {
		musicPlaying = music != null;
	}

	public static synchronized boolean isMusicPlaying() {
		return musicPlaying;
	}

	public static synchronized float getMusicVolume() {
		return musicVolume;
	}

	public static synchronized void setMusicVolume(float volume) {
		musicVolume = Math.max(0f, Math.min(1f, volume));
	}

	/**
	 * Ignores path and isLoop and only returns the next id (1, 2, 3, ...), unlike the engine's
	 * player, which plays the file; the stop, pause and resume calls for effects below do nothing
	 * with that id.
	 */
	public static synchronized int playEffect(String path, boolean isLoop) {
		return nextEffectId++;
	}

	public static void stopEffect(int soundId) {
	}

	public static void pauseEffect(int soundId) {
	}

	public static void resumeEffect(int soundId) {
	}

	public static void stopAllEffects() {
	}

	public static void pauseAllEffects() {
	}

	public static void resumeAllEffects() {
	}

	public static synchronized float getEffectsVolume() {
		return effectsVolume;
	}

	public static synchronized void setEffectsVolume(float volume) {
		effectsVolume = Math.max(0f, Math.min(1f, volume));
	}

	/** Stops the music and drops what was loaded. */
	public static synchronized void end() {
		musicPlaying = false;
		music = null;
		preloadedMusic.clear();
		preloadedEffects.clear();
	}
}
