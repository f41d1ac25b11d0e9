/*
 * Stand-in for the engine's GL renderer: only the frame interval it is given (nanoseconds).
 */
package com.lanveria.engine.made;

public class AppRenderer {
	public static long animationInterval = (long) (1.0 / 60 * 1E9);
}
