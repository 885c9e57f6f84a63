/*
 * Two callbacks through which focus changes reach the player; canDuck tells whether playing on at
 * a lower volume is allowed.
 */
package com.norsalix.equilmaster;

/**
 * What AudioFocusHelper tells when audio focus is gained or lost.
 */
public interface MusicFocusable {

	void onGainedAudioFocus();

	void onLostAudioFocus(boolean canDuck);
}
