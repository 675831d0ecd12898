/*
 * At process start, onCreate publishes the instance in the static rootApp, wraps itself in a
 * BT_device and parses the bundled JSON configuration into a list of BT_item screens. Other
 * classes reach it only through rootApp, so none of them may run before onCreate. After loading,
 * the list only answers home, id and nickname lookups. currentScreenData is one shared slot: the
 * screen activity sets it just before showing a screen, and new fragments read it.
 */
package com.galbero;

import android.app.Application;

import com.galbero.data_models.BT_device;
import com.galbero.data_models.BT_item;
import com.galbero.utils.BT_debugger;
import com.galbero.utils.BT_strings;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The application: reads the app's configuration (res/raw/bt_config.json) into screens and keeps
 * the screen that is current.
 */
public class galbero_appDelegate extends Application {

	public static galbero_appDelegate rootApp = null;

	private ArrayList<BT_item> screens = new ArrayList<BT_item>();
	private BT_item currentScreenData = null;
	private BT_device rootDevice = null;

	public static galbero_appDelegate getApplication(){
		return rootApp;
	}

	@Override
	public void onCreate(){
		super.onCreate();
		rootApp = this;
		rootDevice = new BT_device(this);
		loadConfiguration();
	}

	//Each entry of "screens" becomes a BT_item; the first one is the home screen.
	private void loadConfiguration(){
		try {
			InputStream in = getResources().openRawResource(R.raw.bt_config);
			// The \\A delimiter matches only the start of input, so next() returns the whole
			// stream as one token. An empty file throws, and the catch below handles it.
			String configData = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			JSONArray items = new JSONObject(configData).getJSONArray("screens");
			for (int i = 0; i < items.length(); i++){
				JSONObject item = items.getJSONObject(i);
				BT_item aScreen = new BT_item();
				aScreen.setItemId(BT_strings.getJsonPropertyValue(item, "itemId", ""));
				aScreen.setItemNickname(BT_strings.getJsonPropertyValue(item, "itemNickname", ""));
				aScreen.setItemType(BT_strings.getJsonPropertyValue(item, "itemType", ""));
				aScreen.setJsonObject(item);
				screens.add(aScreen);
			}
			BT_debugger.showIt("galbero_appDelegate:loadConfiguration " + screens.size() + " screens");
		} catch (Exception e){
			// Any failure, whether I/O or parsing, is only logged. Screens added before it stay in
			// the list, and with none, getHomeScreenData returns null.
			BT_debugger.showIt("galbero_appDelegate:loadConfiguration EXCEPTION " + e.toString());
		}
	}

	public BT_item getHomeScreenData(){
		return screens.isEmpty() ? null : screens.get(0);
	}

	public BT_item getScreenDataByItemId(String itemId){
		for (BT_item aScreen : screens){
			// Matching is exact and case-sensitive, and if ids repeat, the first screen in
			// configuration order wins.
			if (aScreen.getItemId().equals(itemId)){
				return aScreen;
			}
		}
		return null;
	}

	public BT_item getScreenDataByItemNickname(String itemNickname){
		for (BT_item aScreen : screens){
			if (aScreen.getItemNickname().equals(itemNickname)){
				return aScreen;
			}
		}
		return null;
	}

	public BT_item getCurrentScreenData(){
		return currentScreenData;
	}

	public void setCurrentScreenData(BT_item screenData){
		currentScreenData = screenData;
	}

	public BT_device getRootDevice(){
		return rootDevice;
	}

}
