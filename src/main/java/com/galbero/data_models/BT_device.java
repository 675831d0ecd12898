/*
 * Answers display questions for the context it wraps. It reads the resources again on every call
 * and caches nothing, so the context must stay usable for as long as the object does.
 */
package com.galbero.data_models;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The device the app runs on: its size in pixels, read from the display metrics on each call,
 * so that a rotation is seen at once.
 */
public class BT_device {

	private Context context = null;

	public BT_device(Context context){
		this.context = context;
	}

	public int getDeviceWidth(){
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public int getDeviceHeight(){
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	//Large and xlarge screen layouts use the "LargeDevice" values of the configuration.
	public boolean getIsLargeDevice(){
		// Masking keeps only the size bits of screenLayout, and the size constants rise with size,
		// so both large and xlarge pass the >= test.
		int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

}
