/*
 * Hosts one screen fragment at a time in the content area. loadScreen turns a screen's itemType
 * into a fragment class by reflection, records the screen as current and swaps it in. The home
 * screen gets no back-stack entry, so Back from home leaves the activity.
 */
package com.galbero.ui.bt_screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.galbero.R;
import com.galbero.galbero_appDelegate;
import com.galbero.data_models.BT_item;
import com.galbero.utils.BT_debugger;

/**
 * The launcher activity: it shows the home screen, and each screen that a screen loads.
 */
public class BT_screenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// After a recreation, the fragment manager restores the screen that was showing, so
		// loading home again here would replace it.
		if (savedInstanceState == null){
			loadScreen(galbero_appDelegate.rootApp.getHomeScreenData(), false);
		}
	}

	//The screen's itemType names its class in com.galbero.ui.bt_plugins.
	public void loadScreen(BT_item theScreenData, boolean addToBackStack){
		Fragment screen;
		try {
			screen = (Fragment) Class.forName("com.galbero.ui.bt_plugins." + theScreenData.getItemType()).newInstance();
		} catch (Exception e){
			BT_debugger.showIt("BT_screenActivity:loadScreen no screen for itemType \"" + theScreenData.getItemType() + "\": " + e.toString());
			showAlert(getString(R.string.errorTitle), getString(R.string.errorNoScreenConnected));
			return;
		}
		// Set only after instantiation succeeds, so a failed type leaves the previous screen
		// current. It is also set before commit, because the new fragment's onCreate reads this
		// slot.
		galbero_appDelegate.rootApp.setCurrentScreenData(theScreenData);
		FragmentTransaction transaction = getFragmentManager().beginTransaction().replace(android.R.id.content, screen);
		if (addToBackStack){
			transaction.addToBackStack(theScreenData.getItemId());
		}
		transaction.commit();
	}

	public void showAlert(String title, String message){
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

}
