// Stand-in for the loader that the MM billing SDK ships with: there is nothing to unpack here.
package com.secneo.mmb;

import android.app.Application;

public class Helper {
	public static void install(Application app) {
	}
}
