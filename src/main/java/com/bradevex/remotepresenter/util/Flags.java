package com.bradevex.remotepresenter.util;

/**
 * Process-wide build switches with no synchronization: the debug build, the Amazon edition and the
 * compact edition.
 */
public final class Flags {
	public static boolean debug = false;
	public static boolean amazonEdition = false;
	public static boolean compactEdition = false;
}
