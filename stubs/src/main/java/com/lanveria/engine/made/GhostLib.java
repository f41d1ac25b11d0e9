/*
 * Stand-in for the engine's native helper library. There is no renderer here, so the
 * orientation the game asks for changes nothing.
 */
package com.lanveria.engine.made;

public class GhostLib {
	public static void setOrientation(int value) {
	}
}
