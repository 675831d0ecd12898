/*
 * Sends every debug message to the Android log at info level under a single tag.
 */
package com.galbero.utils;

import android.util.Log;

public class BT_debugger {

	public static void showIt(String text){
		Log.i("BT_debugger", text);
	}

}
