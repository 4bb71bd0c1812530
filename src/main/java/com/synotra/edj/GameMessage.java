package com.synotra.edj;

/**
 * The message that Game scrolls in place of the score.
 */
public class GameMessage {
	public String text;
	public long duration;
	public long creationTime;
	public boolean valid;
}
