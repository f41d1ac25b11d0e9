/*
 * Stand-in for the engine's native helper library: keeps the orientation the game asks for.
 */
package com.lanveria.engine.made;

public class GhostLib {
	static int orientation = 0;

	public static void setOrientation(int value) {
		orientation = value;
	}
}
