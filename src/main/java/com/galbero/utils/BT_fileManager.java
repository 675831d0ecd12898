/*
 * Two lookups side by side. The first covers resources compiled into the app, resolved at run time
 * from a file-like name to a resource id. The second is a flat cache of named files in the app's
 * private files directory, written by BT_downloader and read back later. Every method goes through
 * rootApp, so none can run before the application's onCreate, and failures are logged and turned
 * into empty values instead of being thrown.
 */
package com.galbero.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.galbero.galbero_appDelegate;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Resources bundled with the app, found by name, and the cache: files in the app's own files
 * folder.
 */
public class BT_fileManager {

	//Bundle lookups take the name without its extension: "bt_refresh.png" is drawable bt_refresh.
	public static int getResourceIdFromBundle(String type, String name){
		// Only the last extension is cut, so "a.b.png" looks up "a.b".
		String resourceName = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
		galbero_appDelegate app = galbero_appDelegate.rootApp;
		// getIdentifier returns 0 when no resource matches, which is what getDrawableByName checks
		// for.
		return app.getResources().getIdentifier(resourceName, type, app.getPackageName());
	}

	public static Drawable getDrawableByName(String name){
		int drawableId = getResourceIdFromBundle("drawable", name);
		if (drawableId == 0){
			BT_debugger.showIt("BT_fileManager:getDrawableByName no drawable named: " + name);
			return null;
		}
		return galbero_appDelegate.rootApp.getResources().getDrawable(drawableId, null);
	}

	private static File getCachedFile(String fileName){
		// Every cache method resolves its name here, so the cache is the files directory itself,
		// with no subfolder.
		return new File(galbero_appDelegate.rootApp.getFilesDir(), fileName);
	}

	public static boolean doesCachedFileExist(String fileName){
		return getCachedFile(fileName).exists();
	}

	public static String readTextFileFromCache(String fileName){
		try {
			return new String(Files.readAllBytes(getCachedFile(fileName).toPath()), StandardCharsets.UTF_8);
		} catch (Exception e){
			BT_debugger.showIt("BT_fileManager:readTextFileFromCache EXCEPTION " + e.toString());
			return "";
		}
	}

	public static Drawable getDrawableFromCache(String fileName){
		// decodeFile returns null for a file that is missing or cannot be decoded, so no exists
		// check is needed first.
		Bitmap bitmap = BitmapFactory.decodeFile(getCachedFile(fileName).getPath());
		return bitmap == null ? null : new BitmapDrawable(galbero_appDelegate.rootApp.getResources(), bitmap);
	}

	public static void saveBytesToCache(byte[] data, String fileName){
		try (FileOutputStream out = new FileOutputStream(getCachedFile(fileName))){
			out.write(data);
		} catch (Exception e){
			BT_debugger.showIt("BT_fileManager:saveBytesToCache EXCEPTION " + e.toString());
		}
	}

	public static void deleteFile(String fileName){
		if (getCachedFile(fileName).delete()){
			BT_debugger.showIt("BT_fileManager:deleteFile deleted: " + fileName);
		}
	}

}
