/*
 * String helpers over configuration JSON and URLs. Only mergeBTVariablesInString reads shared
 * state: the app's current screen.
 */
package com.galbero.utils;

import com.galbero.galbero_appDelegate;
import com.galbero.data_models.BT_item;

import org.json.JSONObject;

public class BT_strings {

	//The value as text (numbers too); the default only when the name is absent.
	public static String getJsonPropertyValue(JSONObject json, String name, String defaultValue){
		if (json != null && json.has(name)){
			// optString turns a number into its text, so {"size":12} gives "12". An empty value is
			// present, so it stays empty instead of falling back to the default.
			return json.optString(name);
		}
		return defaultValue;
	}

	public static String getStyleValueForScreen(BT_item screenData, String name, String defaultValue){
		return getJsonPropertyValue(screenData.getJsonObject(), name, defaultValue);
	}

	//Replaces [screenId] and [screenNickname] with the current screen's values.
	public static String mergeBTVariablesInString(String text){
		BT_item current = galbero_appDelegate.rootApp.getCurrentScreenData();
		if (current == null){
			return text;
		}
		return text.replace("[screenId]", current.getItemId()).replace("[screenNickname]", current.getItemNickname());
	}

	//The last path segment of a URL, without its query.
	public static String getSaveAsFileNameFromURL(String url){
		String path = url.split("\\?")[0];
		return path.substring(path.lastIndexOf('/') + 1);
	}

}
