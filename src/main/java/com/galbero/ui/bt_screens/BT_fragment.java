/*
 * Every screen fragment takes its BT_item from the app's shared current-screen slot in onCreate.
 * The activity must therefore fill that slot before the fragment is created, as loadScreen does.
 * Alerts and navigation go through the hosting BT_screenActivity, and each fragment tracks at most
 * one progress dialog of its own.
 */
package com.galbero.ui.bt_screens;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.galbero.galbero_appDelegate;
import com.galbero.data_models.BT_item;
import com.galbero.utils.BT_debugger;

/**
 * The base of every screen: it takes the app's current screen data when it is created.
 */
public class BT_fragment extends Fragment {

	public String fragmentName = "";
	public BT_item screenData = null;
	public String screenItemId = "";
	private ProgressDialog progressBox = null;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		fragmentName = getClass().getSimpleName();
		// The slot is read only once, here, so a later change to the shared slot leaves this
		// screen's data as it was.
		screenData = galbero_appDelegate.rootApp.getCurrentScreenData();
		screenItemId = screenData.getItemId();
		//The screens add their own actions (Refresh) to the action bar.
		setHasOptionsMenu(true);
		BT_debugger.showIt(fragmentName + ":onCreate itemId: \"" + screenItemId + "\"");
	}

	public void showAlert(String title, String message){
		((BT_screenActivity) getActivity()).showAlert(title, message);
	}

	public void showProgress(String title, String message){
		// Dismissing first keeps at most one progress dialog open, so a second call replaces the
		// first instead of stacking a dialog that could no longer be dismissed.
		hideProgress();
		progressBox = ProgressDialog.show(getActivity(), title, message, true);
	}

	public void hideProgress(){
		if (progressBox != null){
			progressBox.dismiss();
			progressBox = null;
		}
	}

	//Makes theScreenData current and shows its screen in place of this one; Back returns here.
	public void loadScreenObject(BT_item theMenuItem, BT_item theScreenData){
		BT_debugger.showIt(fragmentName + ":loadScreenObject for item \"" + theMenuItem.getItemId() + "\": screen \"" + theScreenData.getItemId() + "\"");
		((BT_screenActivity) getActivity()).loadScreen(theScreenData, true);
	}

}
