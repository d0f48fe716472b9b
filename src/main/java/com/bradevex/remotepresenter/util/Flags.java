package com.bradevex.remotepresenter.util;

/**
 * Process-wide state flags with no synchronization.
 */
public final class Flags {
	public static boolean connected = false;
	public static boolean presenting = false;
	public static boolean compactMode = false;
}
