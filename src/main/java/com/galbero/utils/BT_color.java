/*
 * A thin wrapper over Color.parseColor, which throws on text it cannot parse.
 */
package com.galbero.utils;

import android.graphics.Color;

public class BT_color {

	//"#RRGGBB" or "#AARRGGBB" to a colour int.
	public static int getColorFromHexString(String text){
		return Color.parseColor(text);
	}

}
