/*
 * Fetches one URL over HttpURLConnection and returns the body as text or as a decoded image. Both
 * public methods share download, which turns every failure into an empty array. Each saves to the
 * cache only when the body proved usable and a save-as name was set, so setSaveAsFileName must be
 * called before the download call. The calls block on the network.
 */
package com.galbero.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.galbero.galbero_appDelegate;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Downloads one URL; a non-empty result is saved in the cache under the save-as name.
 */
public class BT_downloader {

	private String downloadURL = "";
	private String saveAsFileName = "";

	public BT_downloader(String downloadURL){
		this.downloadURL = downloadURL;
	}

	public void setSaveAsFileName(String saveAsFileName){
		this.saveAsFileName = saveAsFileName;
	}

	//The body as text; "" on failure.
	public String downloadTextData(){
		byte[] data = download();
		if (data.length < 1){
			return "";
		}
		save(data);
		return new String(data, StandardCharsets.UTF_8);
	}

	//The body as an image; null on failure.
	public Drawable downloadDrawable(){
		byte[] data = download();
		// An empty array also decodes to null, so a failed download and a body that is not an
		// image both return null and save nothing.
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null){
			return null;
		}
		save(data);
		return new BitmapDrawable(galbero_appDelegate.rootApp.getResources(), bitmap);
	}

	private void save(byte[] data){
		if (saveAsFileName.length() > 0){
			BT_fileManager.saveBytesToCache(data, saveAsFileName);
		}
	}

	//The body of a 200 answer; nothing on any failure.
	private byte[] download(){
		BT_debugger.showIt("BT_downloader:download " + downloadURL);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(downloadURL).openConnection();
			// Allows up to 15 s to connect and 30 s for a read. After that the call throws, and
			// the catch returns an empty body.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK){
					BT_debugger.showIt("BT_downloader:download HTTP " + connection.getResponseCode());
					return new byte[0];
				}
				try (InputStream in = connection.getInputStream()){
					return in.readAllBytes();
				}
			} finally {
				connection.disconnect();
			}
		} catch (Exception e){
			BT_debugger.showIt("BT_downloader:download EXCEPTION " + e.toString());
			return new byte[0];
		}
	}

}
