package com.galbero.ui.bt_plugins;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galbero.R;
import com.galbero.data_models.BT_item;
import com.galbero.ui.bt_screens.BT_fragment;
import com.galbero.galbero_appDelegate;
import com.galbero.utils.BT_color;
import com.galbero.utils.BT_debugger;
import com.galbero.utils.BT_downloader;
import com.galbero.utils.BT_fileManager;
import com.galbero.utils.BT_strings;
import com.galbero.utils.BT_viewUtilities;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class AMG_ButtonPlus extends BT_fragment implements View.OnClickListener{

	private boolean lockPortrait = false;

	private DownloadScrDW dlScrDataWorker=null;
	
	private GetBtnImgWorker getBtnImgWorkerThread = null;
	
	//Layout Screen Variables
	public LinearLayout containerView = null;
	private RelativeLayout containerViewHorizontal = null;
	private LinearLayout containerViewHorizontalBottom = null;
	private LinearLayout containerHorizontalButtons = null;
	private ScrollView verticalScrollView = null;
	private HorizontalScrollView horizontalScrollView = null;
	private TableLayout tableButtonLayout  = null;
	
	//Button Variables
	public int selectedIndex = -1;
	private String JSONData = "";
	private ArrayList<BT_item> childItems = null;
	private ArrayList<RelativeLayout> buttonBoxes = null;
	private ArrayList<RelativeLayout> buttonSquares = null;
	private Vector<Drawable> buttonImages = null;
	
	private Drawable myHeaderImageDrawable = null;
	private ImageView headerImageView = null;
	private String headerImageFileName = "";
	private String show_item = "";
	private String headerImageURL = "";
	private int verticalTweak = 0;
	private int shortside = 0;
	private int longside = 0;
	private String alphaImage = "";
	private Boolean isPortrait = true;
	
	//Configuration Variables Instance
	public String dataURL = "";
	public String saveAsFileName = "";
	public String preventAllScrolling = "";
	public String buttonLayoutStyle = "";
	public String buttonLabelLayoutStyle = "";
	public String buttonLabelFontColor = "";
	public String buttonLabelFontStyle = "";
	public String buttonBackgroundColor = "";
	private int buttonOpacity = 100;
	private int buttonLabelFontSize = 0;
	private int buttonSize = 0;
	private int autoButtonPerRowP = 0;
	private int autoButtonPerRowL = 0;
	private int buttonHeight = 0;
	private int buttonPadding = 0;
	private int buttonCornerRadius = 0;
	private int deviceWidth = 0;
	private String hPaddingStr = "3.1";
	private String vTweakStr = "0.00";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		showMeminUse();
		BT_debugger.showIt(fragmentName+":onCreateView JSON itemId: \""+screenData.getItemId()+"\" itemType: \""+screenData.getItemType()+"\" itemNickname: \""+screenData.getItemNickname()+"\"");

		View v = inflater.inflate(R.layout.amg_screen_menubuttons, container, false);
		
		// set screen orientation
		if (lockPortrait){getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}
		if (lockPortrait){Log.d("BuzT", "* * Portrait Locked onCreate");}
		
		childItems = new ArrayList<BT_item>();
		
		//Get paths for Screen Data related to this screen and fragment.
		dataURL = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "dataURL", "");
		// The cache name is built from the item id plus a fixed suffix, so it is always longer
		// than one character and onResume always takes the cache check.
		saveAsFileName = screenData.getItemId()+"_screenData.txt";
		
		//No dataURL? Then delete any leftover cached files.
		if (dataURL.length()<1){
			// Without this, onResume would still read a cached file left from an earlier dataURL,
			// since it prefers the cache over the configuration.
			BT_fileManager.deleteFile(saveAsFileName);
		}

		//Initialise button references
		buttonBoxes = new ArrayList<RelativeLayout>();
		buttonSquares = new ArrayList<RelativeLayout>();
		buttonImages = new Vector<Drawable>();
		
		//Determine screen Size
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		 
		  switch(screenSize) {
		      case Configuration.SCREENLAYOUT_SIZE_LARGE:
		          Log.d("Buzz", "* * Android says       : Large Size screen");
		          break;
		      case Configuration.SCREENLAYOUT_SIZE_NORMAL:
		          Log.d("Buzz", "* * Android says       : Normal Size screen");
		          break;
		      case Configuration.SCREENLAYOUT_SIZE_SMALL:
		          Log.d("Buzz", "* * Android says       : Small Size screen");
		          break;
		      default:
		          Log.d("Buzz", "* * Android says       : Not Small, Normal or Large screen");
		          break;
		  }
		
	    // Read from the CP Once
		readFromCPOnce();  
		// Order matters here. readFromCPOnce must run first, because layoutDevice reads the
		// per-row counts and the padding and tweak strings it sets. The verticalTweak that
		// layoutDevice computes becomes the scroll view's top padding below.
		readFromCPforRotation();
		layoutDevice();
	
		//Find our layout's container and control references.
		containerView = (LinearLayout) v.findViewById(R.id.containerView);
		containerViewHorizontal = (RelativeLayout) v.findViewById(R.id.containerViewHorizontal);
		containerViewHorizontalBottom = (LinearLayout) v.findViewById(R.id.containerViewHorizontalBottom);
		containerHorizontalButtons = (LinearLayout) v.findViewById(R.id.containerHorizontalButtons);
		verticalScrollView = (ScrollView) v.findViewById(R.id.verticalScrollView);
		verticalScrollView.setHorizontalScrollBarEnabled(false);
		verticalScrollView.setVerticalScrollBarEnabled(false);
		verticalScrollView.setPadding(0, verticalTweak, 0, 0);
		horizontalScrollView = (HorizontalScrollView) v.findViewById(R.id.horizontalScrollView);
		horizontalScrollView.setHorizontalScrollBarEnabled(false);
		horizontalScrollView.setVerticalScrollBarEnabled(false);
		tableButtonLayout = (TableLayout) v.findViewById(R.id.tableButtonLayout);
		BT_debugger.showIt(dataURL);
		
		LinearLayout headerlayout = (LinearLayout) v.findViewById(R.id.headerImageContainer);

		headerlayout.setBackgroundColor(Color.TRANSPARENT);
		alphaImage = BT_strings.getStyleValueForScreen(screenData, "headerOpacity", "100");
		// headerOpacity is a percent: "80" becomes an alpha of 0.8 on the header container. A
		// non-numeric value throws NumberFormatException.
		Double di = Double.parseDouble(alphaImage);
	    di = di / 100;
	    Log.d("BuzT", "* * Header Opacity deci: " + di + "%");
		headerlayout.setAlpha(di.floatValue());
		Log.d("BuzT", "* * Header Opacity : " + alphaImage + "%");
		
		headerImageView = (ImageView) v.findViewById(R.id.headerImageView);
		
		Log.d("Buzz", "* * End of onCreate ");
		
		Log.d("BuzT", "* * onCreate ");
			childItems.clear();
			buttonBoxes.clear();
			buttonSquares.clear();
			buttonImages.clear();

		return v;
	}

		@Override
	public void onStart() {
		Log.d("BuzT", "* * onStart ** ");
			super.onStart();
		}

	@Override
	public void onResume() {
		Log.d("BuzT", "* * onResume ** ");
			super.onResume();

		 //Check for cached (saved) screendata
			if (saveAsFileName.length()>1){
				// A cached file always wins. New data is fetched only through the refresh menu
				// item, or when no cache exists.
				if (BT_fileManager.doesCachedFileExist(saveAsFileName)) {
					BT_debugger.showIt(fragmentName+":onStart using cached screen data");
					parseScreenData(BT_fileManager.readTextFileFromCache(saveAsFileName));
				} else{
					//check for dataURL for this screen,  
					if (dataURL.length()>1){
						BT_debugger.showIt(fragmentName+":onStart downloading screen data from URL");
						refreshScreenData();
					}else{
						//Send a blank JSON string, will use local settings then.
						BT_debugger.showIt(fragmentName+":onStart using data from app's configuration file");
						parseScreenData("");
					}
				}
			}
	}
	

	@Override
	public void onPause() {
		if (lockPortrait)
		{
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		}
		if (lockPortrait){Log.d("BuzT", "* * Portrait unLocked onPause");}
		Log.d("BuzT", "* * onPause ** ");
		super.onPause();
	}
	@Override
	public void onStop() {
		Log.d("Buzz", "* * onStop ** ");
		if (lockPortrait)
		{
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		}
		if (lockPortrait){Log.d("BuzT", "* * Portrait unLocked onStop");}
		
		super.onStop();
		/* Kill/pause any threads started by this screen */
        if (dlScrDataWorker != null) {  
        	// The join waits at most a second for the download to return, so a slow network can't
        	// freeze the screen. A later result still comes through downloadScreenDataHandler.
        	dlScrDataWorker.setThreadRunning(false);
            boolean retry = true;
            while (retry) {
                try {
                	dlScrDataWorker.join(1000);
                	retry = false;
                }catch(Exception e){}

            }
        }
	}

	@Override
	public void onDestroy() {
		Log.d("BuzT", "* * onDestroy ** ");
		if (lockPortrait)
		{
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		}
		if (lockPortrait){Log.d("BuzT", "* * Portrait unLocked onDestroy");}
			
		buttonBoxes = null;
		childItems = null;
		buttonImages = null;
		buttonSquares = null;
	
		super.onDestroy();
	}

	//override onConfigurationChanged (rotation)
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// This runs only when the activity handles the change itself; otherwise the view is
		// rebuilt through onCreateView. Relayout re-reads the orientation-specific header and
		// recomputes the sizes.
		layoutButtons();
	}


	public static long getUsedMemorySize()
	{
	    long freeSize = 0L;
	    long totalSize = 0L;
	    // Returns -1 if the runtime query fails; otherwise the bytes in use.
	    long usedSize = -1L;
	    try{
	        Runtime info = Runtime.getRuntime();
	        freeSize = info.freeMemory();
	        totalSize = info.totalMemory();
	        usedSize = totalSize - freeSize;
	    }
	    catch (Exception e){
	        e.printStackTrace();

	    }
	    return usedSize;
	}
	
    public void showMeminUse(){
        Runtime info =Runtime.getRuntime();
        // Integer division truncates to whole megabytes.
        long usedMemory=(info.totalMemory() -info.freeMemory())/(1024L*1024L);
        long totalMemory=info.totalMemory()/(1024*1024);
        long freeMemory=info.freeMemory()/(1024L*1024L);
        Log.d("MEM", "* * Max Memory Available : " + info.maxMemory()/(1024L*1024L)+" Mb");
        Log.d("MEM", "* * Total Memory in VM   : " + totalMemory + " Mb");
        Log.d("MEM", "* * Ram Used             : " + usedMemory + " Mb");
        Log.d("MEM", "* * Free Memory in VM    : " + freeMemory + " Mb");
    }
    
    public void onClick(View view) {
    	    	
    	BT_debugger.showIt(fragmentName+":button clicked");

		// getButton set the button's id to the item's position, so the id indexes childItems and
		// buttonBoxes directly. It stays valid only while ids, list order and item order all
		// match. layoutButtons fills both lists in item order, starting at 0.
		int index = view.getId();
		
		BT_item myItem = childItems.get(index);
		
	    //Do we have a screen set for this button? 
		String loadScreenWithItemId =BT_strings.getJsonPropertyValue(myItem.getJsonObject(), "loadScreenWithItemId", "");
	    String loadScreenWithNickname =BT_strings.getJsonPropertyValue(myItem.getJsonObject(), "loadScreenWithNickname", "");

	    //Called, but no action?
		if(loadScreenWithItemId.equalsIgnoreCase("none")){return;}

	    
		// Reached only when the id is not "none" in any case. The box fades from 30% to full
		// opacity over 500 ms and stays at full opacity.
		RelativeLayout p = buttonBoxes.get(view.getId());
		
		AlphaAnimation anim = new AlphaAnimation(0.3f, 1.0f);
		anim.setDuration(500);
		anim.setFillAfter(true);
		p.startAnimation(anim);

    	// Lookup order is itemId, then nickname, then an inline loadScreenObject. An id or
    	// nickname of one character is treated as absent.
    	BT_item aItem = null;

    	//Which Screen (Method)
    	if ((loadScreenWithItemId.length()>1)&& (!loadScreenWithItemId.equalsIgnoreCase("none"))){			    		
    		
    		//Find the item on the currentScreen's child items that is configured to "loadScreen"
        	BT_debugger.showIt(fragmentName+":handleItemTap loads screen with itemId: \""+loadScreenWithItemId+"\"");
        	aItem = galbero_appDelegate.rootApp.getScreenDataByItemId(loadScreenWithItemId);
    		
    	}else if (loadScreenWithNickname.length()>1){
    		
    		//Find the item on the currentScreen's child items that is configured to "loadScreen"
    		BT_debugger.showIt(fragmentName+":handleItemTap loads screen with nickname: \""+loadScreenWithNickname+"\"");		        	
        	aItem = galbero_appDelegate.rootApp.getScreenDataByItemNickname(loadScreenWithNickname);
        	
    	}else{

    		try {
    			
        		//Try to read a JSON Object
				JSONObject jsonAll = myItem.getJsonObject();
			    JSONObject jsonscreenData = null;
			    // If reading the inline object fails before aItem is created, aItem stays null and
			    // the no-screen alert shows.
			    if (jsonAll.has("loadScreenObject")){
			    	BT_debugger.showIt(fragmentName+":handleItemTap button loads screen object configured with JSON object.");		        		
					jsonscreenData = jsonAll.getJSONObject("loadScreenObject");  //screen Items are in loadScreenObject
					aItem = new BT_item();
				    if (jsonscreenData.has("itemId"))
				   	{
				    	aItem.setItemId(jsonscreenData.getString("itemId"));
				   	}
				    if (jsonscreenData.has("itemNickname")) 	    		
				   	{
				    	aItem.setItemNickname(jsonscreenData.getString("itemNickname"));
				   	}
				    if (jsonscreenData.has("itemType"))	    		
				   	{
				    	aItem.setItemType(jsonscreenData.getString("itemType"));
				   	}			    
				    if (jsonAll.has("loadScreenObject"))	   {
				    	aItem.setJsonObject(jsonscreenData);			            			
				   	}
				    
			    }

			} catch (Exception e) {
	    		BT_debugger.showIt(fragmentName+":handleItemTap EXCEPTION reading screen-object for item: "+e.toString());
			}
	    	
    	}

    	if(aItem != null){
	    	    // Load the screendata item.
    		loadScreenObject(myItem, aItem);
	        	
    	}else{
        	
    		//No screen connected to this item, let the user know.
    		BT_debugger.showIt(fragmentName+":handleItemTap ERROR. No screen is connected to this item?");				    		
	    	showAlert(galbero_appDelegate.getApplication().getString(R.string.errorTitle), galbero_appDelegate.getApplication().getString(R.string.errorNoScreenConnected));
    	}


    	    	
    }
    
	public void readFromCPOnce(){
	
		Log.d("BuzT", "* * readFromCP ** ");
		Log.d("Buzz", "* * Start of read From CP Once");
		
	    //Options for this screen from control panel
	    preventAllScrolling = BT_strings.getStyleValueForScreen(screenData, "preventAllScrolling", "0");
	    buttonLayoutStyle = BT_strings.getStyleValueForScreen(screenData, "buttonLayoutStyle", "grid");
	    buttonLabelLayoutStyle = BT_strings.getStyleValueForScreen(screenData, "buttonLabelLayoutStyle", "below");
	    buttonLabelFontStyle = BT_strings.getStyleValueForScreen(screenData, "buttonLabelFontStyle", "Normal");
	    buttonLabelFontColor = BT_strings.getStyleValueForScreen(screenData, "buttonLabelFontColor", "#000000");
	    buttonBackgroundColor = BT_strings.getStyleValueForScreen(screenData, "buttonBackgroundColor", "#000000");
	    // Style values must be whole numbers; "90.5" or an empty string throws
	    // NumberFormatException here.
	    buttonOpacity = Integer.parseInt( BT_strings.getStyleValueForScreen(screenData, "buttonOpacity", "100") ); 
	    
	    
	    if(galbero_appDelegate.rootApp.getRootDevice().getIsLargeDevice()){
	    	Log.d("Buzz", "* * BuzzTouch says     : Large Device " );
		    buttonCornerRadius = Integer.parseInt( BT_strings.getStyleValueForScreen(screenData, "buttonCornerRadiusLargeDevice", "0") );
		    buttonLabelFontSize = Integer.parseInt( BT_strings.getStyleValueForScreen(screenData, "buttonLabelFontSizeLargeDevice", "18") );
		    buttonSize = Integer.parseInt( BT_strings.getStyleValueForScreen(screenData, "buttonSizeLargeDevice", "90") );
		    buttonHeight = Integer.parseInt( BT_strings.getStyleValueForScreen(screenData, "buttonHeightLargeDevice", "90") );
		    autoButtonPerRowP = Integer.parseInt( BT_strings.getStyleValueForScreen(screenData, "buttonAutoPsizeLargeDevice", "3") );
		    autoButtonPerRowL = Integer.parseInt( BT_strings.getStyleValueForScreen(screenData, "buttonAutoLsizeLargeDevice", "3") );
		    hPaddingStr = BT_strings.getStyleValueForScreen(screenData, "buttonPaddingLargeDevice", "3.00");
		    vTweakStr = BT_strings.getStyleValueForScreen(screenData, "buttonVTweakLargeDevice", "0.00"); 
	    }else{
	    	Log.d("Buzz", "* * BuzzTouch says     : Small Device " );
		    buttonCornerRadius = Integer.parseInt( BT_strings.getStyleValueForScreen(screenData, "buttonCornerRadiusSmallDevice", "0") );
		    buttonLabelFontSize = Integer.parseInt( BT_strings.getStyleValueForScreen(screenData, "buttonLabelFontSizeSmallDevice", "14") );
		    buttonSize = Integer.parseInt( BT_strings.getStyleValueForScreen(screenData, "buttonSizeSmallDevice", "60") );
		    buttonHeight = Integer.parseInt( BT_strings.getStyleValueForScreen(screenData, "buttonHeightSmallDevice", "60") );
		    autoButtonPerRowP = Integer.parseInt( BT_strings.getStyleValueForScreen(screenData, "buttonAutoPsizeSmallDevice", "3") );
		    autoButtonPerRowL = Integer.parseInt( BT_strings.getStyleValueForScreen(screenData, "buttonAutoLsizeSmallDevice", "3") );
		    hPaddingStr = BT_strings.getStyleValueForScreen(screenData, "buttonPaddingSmallDevice", "3.00");
		    vTweakStr = BT_strings.getStyleValueForScreen(screenData, "buttonVTweakSmallDevice", "0.00"); 
		   
	    }
	    
		Log.d("Buzz", "* * End of Read in Values ");
		 Log.d("Buzz","* * CP Typface         : "+buttonLabelFontStyle);
		 Log.d("Buzz","* * CP Btn Back Col    : "+buttonBackgroundColor); 
		 Log.d("Buzz","* * CP Auto Fit Portr  : "+autoButtonPerRowP);
		 Log.d("Buzz","* * CP Auto Fit Landsc : "+autoButtonPerRowL); 
		 Log.d("Buzz","* * CP Button Opacity  : "+buttonOpacity + "%"); 
		 Log.d("Buzz","* * Str Horiz Padding  :"+hPaddingStr);
		 Log.d("Buzz","* * Str Vertical Tweak :"+vTweakStr);

		 Log.d("Buzz", "* * End of read Static From CP Once");
	}
	
	
public void readFromCPforRotation(){
	

	Log.d("BuzT", "* * readFromCP for Rotation** ");
	Log.d("Buzz", "* * Start of read Rotating From CP");
	
    // Also called from each layoutButtons, so the header file name and URL follow the current
    // orientation. The defaults are empty strings, which layoutHeader treats as no header.
    if(galbero_appDelegate.rootApp.getRootDevice().getIsLargeDevice()){
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        	{
        	 Log.d("Buzz", "* * BuzzTouch says     : Portrait (Large Device)" );
        	 headerImageFileName = BT_strings.getStyleValueForScreen(screenData, "headerImageNameLargeDevicePortrait", "");
        	 headerImageURL = BT_strings.getStyleValueForScreen(screenData, "headerImageURLLargeDevicePortrait", "");
        	}
          else
          	{
        	Log.d("Buzz", "* * BuzzTouch says     : Landscape (Large Device)");
        	headerImageFileName = BT_strings.getStyleValueForScreen(screenData, "headerImageNameLargeDeviceLandscape", "");
        	headerImageURL = BT_strings.getStyleValueForScreen(screenData, "headerImageURLLargeDeviceLandscape", "");
          	}
    }else{
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        	{
        	 Log.d("Buzz", "* * BuzzTouch says     : Portrait (Small Device)");
        	 headerImageFileName = BT_strings.getStyleValueForScreen(screenData, "headerImageNameSmallDevicePortrait", "");
        	 headerImageURL = BT_strings.getStyleValueForScreen(screenData, "headerImageURLSmallDevicePortrait", "");
        	}
          else
          	{
        	Log.d("Buzz", "* * BuzzTouch says     : Landscape (Small Device)");
        	headerImageFileName = BT_strings.getStyleValueForScreen(screenData, "headerImageNameSmallDeviceLandscape", "");
        	headerImageURL = BT_strings.getStyleValueForScreen(screenData, "headerImageURLSmallDeviceLandscape", "");
          	}

    }
	
	 
	 Log.d("Buzz","* * CP Header URL      : "+headerImageURL);
	 Log.d("Buzz","* * CP Header FileName : "+headerImageFileName); 
	 Log.d("Buzz", "* * End   of read Rotating From CP");
}


/**
 * A bundle file name wins over a URL. A value of one character counts as unset, and with neither
 * set the header image is cleared.
 */
public void layoutHeader(){
	Log.d("BuzT", "* * layoutHeader ** ");
	Log.d("Buzz", "* * ");
	
	Log.d("Buzz", "* * Start of Layout Header");
	
    //Header from the project bundle, or from a remote URL.
    if (headerImageFileName.length()>1){
    	loadHeaderFromFile();
        }else if (headerImageURL.length()>1){
    	loadHeaderFromURL();
        }else{
            //No header file name and no header URL.
            	Log.d("Buzz", "* * No Header Found        : " );
            	setHeaderDrawable(null); 
	    }
        
	Log.d("Buzz", "* * End of Layout Header");
	Log.d("Buzz", "* * ");
}

public void loadHeaderFromFile(){
	//Use a custom image from the project bundle
	
	Log.d("Buzz","* * Load File Header : "+headerImageFileName); 

	BT_debugger.showIt(fragmentName+": header image exists in resources folder: \""+headerImageFileName+"\"");
	// If no drawable matches the name, the header keeps whatever it showed before.
	myHeaderImageDrawable = BT_fileManager.getDrawableByName(headerImageFileName);
	if(myHeaderImageDrawable != null){
		setHeaderDrawable(myHeaderImageDrawable);
	}	
}

/**
 * The local saveAsFileName below shadows the field of the same name, which holds the screen-data
 * cache name. Dropping the local declaration would overwrite that cache name. The header is
 * downloaded again on every layout, including each rotation.
 */
public void loadHeaderFromURL(){
	//Use a remote image.
	    
    //setup var: saveAsFileName
	String saveAsFileName = BT_strings.getSaveAsFileNameFromURL(headerImageURL);
    
	BT_debugger.showIt(fragmentName+": checking cache for header image: \""+saveAsFileName+"\"");
	
	//The cache is not used, the header is always downloaded.
  Log.d("Buzz","* * Avoiding Cache * *");  
   Log.d("Buzz","* * Downloading Header : "+headerImageURL); 
  BT_debugger.showIt(fragmentName+": header image does not exist in the cache, downloading from: \""+headerImageURL+"\" then saving as: "+saveAsFileName+"\"");

        HeaderImageDownloader hiDW = new HeaderImageDownloader(); 
		hiDW.setDownloadURL(headerImageURL);
		hiDW.setSaveAsFileName(saveAsFileName);
		hiDW.setThreadRunning(true);
		hiDW.start();
}
	
	
public void layoutDevice(){
	
	Log.d("BuzT", "* * layout Device ** ");
	Log.d("Buzz", "* * ");
	
	Log.d("Buzz", "* * Start of Layout Device");
	
	//Check for  portrait / landscape	 
	//deviceWidth holds the horizontal size, deviceHeight the vertical size.
	int deviceHeight = 0;
		 	
	// Whatever order the device reports width and height in, each branch swaps them as needed. In
	// portrait, deviceWidth ends as the smaller value and deviceHeight as the larger; in
	// landscape it is the reverse. Example for 1080 x 1920: portrait gives 1080 wide and 1920
	// tall, landscape gives 1920 wide and 1080 tall.
	if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
	{
		deviceWidth = galbero_appDelegate.rootApp.getRootDevice().getDeviceHeight();
		deviceHeight =  galbero_appDelegate.rootApp.getRootDevice().getDeviceWidth();	    
		if(deviceHeight < deviceWidth)
		{
			deviceHeight = galbero_appDelegate.rootApp.getRootDevice().getDeviceHeight();	
			deviceWidth = galbero_appDelegate.rootApp.getRootDevice().getDeviceWidth(); 
		}
		
		Log.d("Buzz", "* * Portrait WxH Init  :" + String.format(" %d", deviceWidth)+		
			" x"+
			String.format(" %d", deviceHeight
		    											)
		    		);
     
	}
	else
	{
		deviceWidth =  galbero_appDelegate.rootApp.getRootDevice().getDeviceHeight();
		deviceHeight =  galbero_appDelegate.rootApp.getRootDevice().getDeviceWidth(); 
		if(deviceHeight > deviceWidth)
		{
			deviceHeight = galbero_appDelegate.rootApp.getRootDevice().getDeviceHeight();
			deviceWidth =  galbero_appDelegate.rootApp.getRootDevice().getDeviceWidth(); 

		}
		
		Log.d("Buzz", "* * Landscape WxH      :" + String.format(" %d", deviceWidth)+		
		" x"+
				String.format(" %d",deviceHeight
					    			)
				);
	}
	
	 
		// The fields shortside and longside always hold the smaller and larger screen dimension.
		// On a square screen neither branch runs, so isPortrait, shortside and longside keep their
		// earlier values (0 on the first call).
		if(deviceWidth > deviceHeight){ //Wider than tall: landscape
			
			
			isPortrait = false;
			shortside = deviceHeight;
			longside = deviceWidth;

		} 
		if(deviceHeight > deviceWidth){ //Taller than wide: portrait
			
			
			isPortrait = true;
			shortside = deviceWidth;
			longside = deviceHeight;

		} 

		 
 
		//Auto size the buttons to fit the short side of the screen.
		if (autoButtonPerRowL>0){
			// In auto mode the landscape count replaces the portrait one, so lockedGrid and the
			// horizontal centring also use it. buttonPadding here still holds the value from the
			// previous call, because it is computed further down; on the first call it is 0.
			// Example: a short side of 1080 with 3 per row gives 360 - 0 = 360 on the first call,
			// and 360 - 32 = 328 once padding is 32. The height is set equal to the width, so
			// buttons are square. A count of 0 or less keeps the control-panel size and avoids
			// dividing by zero.
			autoButtonPerRowP = autoButtonPerRowL;
			    //Padding is used by step 2.
			    buttonSize = (int) Math.floor((shortside) / (autoButtonPerRowP ))-buttonPadding;
			    buttonHeight = buttonSize;
			    Log.d("Buzz", "* * Auto Button Size   : " + String.format(" %d", buttonSize)+"px");  
		}else{
			  Log.d("Buzz", "* * Using CP Btn Size  : " + String.format(" %d", buttonSize)+"px"); 
		}
        
    Log.d("Buzz", "* * CP Str Horiz Padding :"+hPaddingStr);

    if(hPaddingStr==null){hPaddingStr="0.00";}
	double x = Double.parseDouble(hPaddingStr);
	Log.d("Buzz", "* * Deci Horiz Padding in Layout : "+x);
	// Padding is a percentage of the short side: "3.00" on a short side of 1080 gives 32.4,
	// truncated to 32 px. A non-numeric string throws NumberFormatException, which this method
	// does not catch.
	x = (x*shortside)/100;
	Log.d("Buzz", "* * Adjusted Horiz Padding in Layout :"+x);

    buttonPadding = (int)x; 
	 Log.d("Buzz","* * Final Horiz Padding in Layout :"+buttonPadding);

    //Vertical Tweak, recalculate the Y tweak as percentage of vertical size.
    Log.d("Buzz", "* * CP Str Vert Tweak :"+hPaddingStr);
    
    if(vTweakStr==null){vTweakStr="0.00";}
    	double y = Double.parseDouble(vTweakStr);
    	Log.d("Buzz", "* * Decimal Vertical Tweak Layout  : "+y);
    	// The vertical tweak is a percentage of the long side: "1.5" on 1920 gives 28.8, truncated
    	// to 28 px. Negative values truncate toward zero.
    	y = (y*longside)/100;
    	Log.d("Buzz", "* * Adjusted Vertical Tweak Layout :"+y);

    verticalTweak = (int)y; 	 
    Log.d("Buzz","* * Final Vertical Tweak in Layout :"+verticalTweak);
    Log.d("Buzz", "* * End of Layout Device");

}

public void layoutButtons(){
	
	Log.d("BuzT", "* * layoutButtons ** ");
	//Iterate through the items (based on current device orientation), and layout the buttons.
	BT_debugger.showIt(fragmentName+":layoutButtons");
	
	int numberOfItems = childItems.size();
	if (childItems.size()<1){
		showAlert(getString(R.string.errorTitle), getString(R.string.errorItems));
	}else{
		
		readFromCPforRotation();
	    layoutDevice(); //Also Works out the Autoscale Sizes for Portrait and Landscape.
		layoutHeader();
		
		//Clear some references before starting. Image workers of an earlier layout keep the old
		//image list, so they write into it and not into this layout's.
		buttonBoxes.clear();
		buttonSquares.clear();
		buttonImages = new Vector<Drawable>();
		
		//Protect against invalide values (font size), default to 18
		if (buttonLabelFontSize>20){buttonLabelFontSize = 18;}
		
		//Count index through collection of items.
		int m = 0;
		//Room for Button Label? 
		int addedHeightForLabel = 0;
		// buttonLabelFontSize was already clamped to 18 if it was above 20. Label room is font
		// size x 3.4, rounded, minus the padding: 14 x 3.4 = 47.6, rounded to 48, minus 32 gives
		// 16. It goes negative when the padding exceeds that product. Label styles other than
		// "below" and "above" leave it at 0.
		if (buttonLabelLayoutStyle.equalsIgnoreCase("below")){
			//Use fontsize to calculate the font attached vertically.
			addedHeightForLabel = (int) (addedHeightForLabel + Math.round( buttonLabelFontSize *3.4) ) - buttonPadding;
			Log.d("Buzz", "* * Label Btn Height Adjust below : " +addedHeightForLabel );
		}
		if (buttonLabelLayoutStyle.equalsIgnoreCase("above")){
			addedHeightForLabel = (int) (addedHeightForLabel + Math.round( buttonLabelFontSize *3.4) ) - buttonPadding;
			Log.d("Buzz", "* * Label Btn Height Adjust above : " +addedHeightForLabel );
		}
		  
		  Log.d("Buzz", "* * Btn addHeight Lay  :" + String.format(" %d", addedHeightForLabel)+
                  			" Font:"+
                  			String.format(" %d", buttonLabelFontSize)
                  		);
		
		TableRow r;
		//Prepare some layout params.
		LayoutParams lParamsFillFill = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		boolean layoutIsSet = false;

		if (buttonLayoutStyle.equalsIgnoreCase("grid")||buttonLayoutStyle.equalsIgnoreCase("lockedGrid")||(buttonLayoutStyle.length() < 1)){
			
			//switch layout style method
			containerViewHorizontal.setVisibility(View.GONE);
			 //Remove Prev layout;
		    tableButtonLayout.setPadding(0, this.buttonPadding, 0, this.buttonPadding);
			tableButtonLayout.removeAllViews(); 
			
			//Number of buttons that fit the screen width
			int widthAsButtonCount = (int) Math.floor( deviceWidth / (this.buttonSize+ this.buttonPadding));
			// Buttons that fit across: 1080 / (328 + 32) = 3. The plain grid uses that count.
			// lockedGrid uses autoButtonPerRowP instead, when it is above 0, which may differ from
			// what fits.
			int buttonsPerRow = widthAsButtonCount;
		    if (buttonLayoutStyle.equalsIgnoreCase("lockedGrid") && this.autoButtonPerRowP > 0){
			   buttonsPerRow = this.autoButtonPerRowP; 
		    }
			
			m = 0;
			int i = 0;
			while (m<numberOfItems){
				
				  r = null;
				  if (i<widthAsButtonCount){
					  
					  //Create the row and configure its base properties
					  r = new TableRow(getActivity());
					  r.setLayoutParams(lParamsFillFill);
					  r.setGravity(Gravity.CENTER);
					  r.setPadding(0, 0, 0, 0);
				  }
				  i++;
		  
				  // i counts rows modulo widthAsButtonCount. While widthAsButtonCount is at least
				  // 1, i is always below it at the check above, so every pass creates a fresh row.
				  if (i>=widthAsButtonCount){i = 0;}
				  
				  //Create the number of columns for this row
				  int column = 0;
				  // Each pass adds at most buttonsPerRow buttons. On the last row the remaining
				  // columns are skipped, and m advances only when a button is added.
				  while (column<buttonsPerRow){
					  if (m<numberOfItems){ 
						  
						  //Add the button (as a view in table) 
						  RelativeLayout btnx = getButton(childItems.get(m), m, this.buttonSize, this.buttonHeight, this.buttonPadding, addedHeightForLabel);
						  // Cells are size + padding wide and height + padding + label room high,
						  // so 360 x 376 with the numbers above. The box that getButton returns is
						  // taller, because it adds the padding once more.
						  buttonBoxes.add(btnx);
						  
						  //Add the button as a column to the row
						  r.addView(btnx, this.buttonSize+this.buttonPadding, this.buttonHeight+this.buttonPadding+addedHeightForLabel); 
						  
						  m = m+1;
					  }
					  column = column + 1;
				  }
		  
				  //Finish this row and add it to tableButtonLayout
				  tableButtonLayout.addView(r, new TableLayout.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
				  
				  //Create a spacer row to provide space between the buttons on the grid.
				  int spacerUnit = this.buttonPadding / 4;
				  // Spacer rows are a quarter of the padding: 32 / 4 = 8 px. Integer division
				  // gives 0 when the padding is under 4.
				  Log.d("Buzz", "* * Spacer Row : " + spacerUnit + " Padding " + this.buttonPadding + " Added Height " + addedHeightForLabel);
				  TableRow vVPspacer = new TableRow(getActivity());
				  vVPspacer.setPadding(0, 0, 0, 0);				  
				  
				  RelativeLayout spacer = new RelativeLayout(getActivity());
				  spacer.setMinimumHeight(spacerUnit);
				  vVPspacer.addView(spacer, spacerUnit, spacerUnit);
				  tableButtonLayout.addView(vVPspacer, new TableLayout.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
			} 
			layoutIsSet = true;
			
		}
		
		
		//CHECK For Vertical Layout Style
		if ((buttonLayoutStyle.equalsIgnoreCase("verticalLeft"))||(buttonLayoutStyle.equalsIgnoreCase("verticalRight"))||(buttonLayoutStyle.equalsIgnoreCase("verticalMiddle"))){
			
			//switch layout style method
			containerViewHorizontal.setVisibility(View.GONE);

			//Remove Prev layout;
		    tableButtonLayout.setPadding(0, this.buttonPadding, 0, this.buttonPadding);
			tableButtonLayout.removeAllViews();
			
			
			int gravity = Gravity.LEFT; 
			if (buttonLayoutStyle.equalsIgnoreCase("verticalRight")){
				gravity = Gravity.RIGHT;
			}
			if (buttonLayoutStyle.equalsIgnoreCase("verticalMiddle")){
				gravity = Gravity.CENTER;
			} 
			
			// m is still 0 here only because the grid branch, which also advances m, does not run
			// for vertical styles. The loop runs numberOfItems + 1 times. On the last pass m
			// already equals numberOfItems, so that row and its spacer stay empty.
			for (int rowIndex = 0; rowIndex<=numberOfItems; rowIndex++){
					  //Create the row and configure its base properties
					  r = new TableRow(getActivity());
					  r.setLayoutParams(lParamsFillFill);
					  r.setPadding(0, 0, 0, 0);

				      r.setGravity(gravity);
				  
				  //One button per row
				  int column = 0;
				  while(column<1){  
					  if (m<numberOfItems){ 
						  
						  //Add the button (as a view in table) 
						  RelativeLayout btnx = getButton(childItems.get(m), m, this.buttonSize, this.buttonHeight, this.buttonPadding, addedHeightForLabel);
						  buttonBoxes.add(btnx);
						  RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(this.buttonSize,this.buttonHeight);
						  if (buttonLayoutStyle.equalsIgnoreCase("verticalRight")){
							  params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							  
						  }
						  // The cell width here adds the padding twice, matching the extra padding
						  // getButton gives boxes of "vertical" styles.
						  btnx.setLayoutParams(params);
						  
						  //Add the button as a column to the row
						  r.addView(btnx, this.buttonSize+(this.buttonPadding*2), this.buttonHeight+this.buttonPadding+addedHeightForLabel); 
						  
						  m = m+1;
					  }
					  column = column + 1;
				  }
		  
				  //Finish this row and add it to tableButtonLayout
				  tableButtonLayout.addView(r, new TableLayout.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
				  
				  //Create a spacer row to provide space between the buttons.
				  int spacerUnit = this.buttonPadding / 4;
				  Log.d("Buzz", "* * Spacer Row : " + spacerUnit + " Padding " + this.buttonPadding + " Added Height " + addedHeightForLabel);
				  TableRow vVPspacer = new TableRow(getActivity());
				  vVPspacer.setPadding(0, 0, 0, 0);				  
				  
				  RelativeLayout spacer = new RelativeLayout(getActivity());
				  spacer.setMinimumHeight(spacerUnit);
				  vVPspacer.addView(spacer, spacerUnit, spacerUnit);
				  tableButtonLayout.addView(vVPspacer, new TableLayout.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
			} 
			layoutIsSet = true;
		
		}
		
		
		//ADD EMPTY ROWS AT THE END OF THE TABLE
		if (layoutIsSet){
			// Three blank rows of one button size each are added after the last grid or vertical
			// row. Horizontal styles do not get them.
			for (int spacerRow = 0; spacerRow<3; spacerRow++){
				
					  //Create the row and configure its base properties
					  r = new TableRow(getActivity());
					  r.setPadding(0, 0, 0, 0);

					  RelativeLayout spacer = new RelativeLayout(getActivity());
					  spacer.setMinimumWidth(this.buttonSize);
					  spacer.setMinimumHeight(this.buttonHeight);
					  r.addView(spacer, this.buttonSize, this.buttonHeight);
					  
				  tableButtonLayout.addView(r, new TableLayout.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
			} 
			tableButtonLayout.invalidate();
		}
		
		//Horizontal layout styles: one row of buttons.
		if (buttonLayoutStyle.equalsIgnoreCase("horizontalTop")||buttonLayoutStyle.equalsIgnoreCase("horizontalBottom")){ 
			
			//If the number of buttons, is less than the autoButtonPerRow value, then position to midle of screen
			int horizPaddingCenterer = 0;
			// Centring applies only when there are fewer items than autoButtonPerRowP. The width
			// used is the current horizontal size: shortside in portrait, longside in landscape.
			// Example: 2 buttons of 328 with padding 32 in portrait give (1080 - 720) / 2 = 180 px
			// of left padding.
			if (this.autoButtonPerRowP > numberOfItems){
					
					horizPaddingCenterer = ( (isPortrait? shortside:longside)-( numberOfItems *(this.buttonPadding + this.buttonSize))) / 2;	
			
			}
			
			
			//Hide the vertical layout and clear previous buttons.
			verticalScrollView.setVisibility(View.GONE);
			containerHorizontalButtons.removeAllViews();
			
			m = 0;
			containerViewHorizontalBottom.setPadding(horizPaddingCenterer, this.verticalTweak, 0, 0);
					
			if (buttonLayoutStyle.equalsIgnoreCase("horizontalBottom")){
				// This replaces the padding set just above. Bottom-aligned rows get the padding
				// underneath and no vertical tweak on top.
				containerViewHorizontalBottom.setPadding(horizPaddingCenterer, 0, 0, this.buttonPadding);
				//Reset the Layout params
				RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			    containerViewHorizontalBottom.setLayoutParams(params);
			}
			
			
			
			while (m<numberOfItems){
				  if (m<numberOfItems){ 
						  
						  //Add the button to the horizontal container
						  RelativeLayout btnx = getButton(childItems.get(m), m, this.buttonSize, this.buttonHeight, this.buttonPadding, addedHeightForLabel);
						  btnx.setGravity(Gravity.CENTER);
						  buttonBoxes.add(btnx);
						  btnx.setLayoutParams(new RelativeLayout.LayoutParams(this.buttonSize+this.buttonPadding, this.buttonHeight+this.buttonPadding+addedHeightForLabel));
						  containerHorizontalButtons.addView(btnx);
						  m = m+1;
				  }
			}
		 
			// Two empty cells of one button size end the row.
			for (int z =0; z<2; z++){

				//Spacer at the end of the row.
				RelativeLayout spacer = new RelativeLayout(getActivity());
				spacer.setGravity(Gravity.CENTER);
				spacer.setMinimumWidth(this.buttonSize);
				spacer.setMinimumHeight(this.buttonHeight);
				containerHorizontalButtons.addView(spacer);
			}
  
			containerHorizontalButtons.invalidate();

		}
		
		
	}
	
	//Dismiss the progress indicator.
	hideProgress();
}

public static void setMargins (View v, int l, int t, int r, int b) {
    if (v.getLayoutParams() instanceof MarginLayoutParams) {
        MarginLayoutParams p = (MarginLayoutParams) v.getLayoutParams();
        p.setMargins(l, t, r, b);
        v.requestLayout();
    }
}


public RelativeLayout getButton(BT_item item, int itemCount, int buttonWidth, int buttonHeight, int buttonPadding, int addedHeightForLabel){
	
	String titleText = BT_strings.getJsonPropertyValue(item.getJsonObject(), "titleText", "");
	
	String iconName = BT_strings.getJsonPropertyValue(item.getJsonObject(), "iconName", "");

	String imageName = BT_strings.getJsonPropertyValue(item.getJsonObject(), "imageNameSmallDevice", "");
	String imageURL = BT_strings.getJsonPropertyValue(item.getJsonObject(), "imageURLSmallDevice", "");
	
	if (galbero_appDelegate.rootApp.getRootDevice().getIsLargeDevice()){
		//Large Device
		imageName = BT_strings.getJsonPropertyValue(item.getJsonObject(), "imageNameLargeDevice", "");
		imageURL = BT_strings.getJsonPropertyValue(item.getJsonObject(), "imageURLLargeDevice", "");
	}
    
    
	//Box - item
	RelativeLayout boxOfButton = new RelativeLayout(getActivity());
	// Box height is button height + padding + label room, plus one more padding below. "vertical"
	// styles add another padding on each axis. Example for a grid box: 328 + 32 + 16 + 32 = 408.
	int boxWidth = this.buttonSize + buttonPadding;
	int boxHeight = buttonHeight + buttonPadding + addedHeightForLabel;
	
	if (buttonLayoutStyle.contains("vertical")){
		boxWidth = boxWidth + buttonPadding;
		boxHeight = boxHeight + buttonPadding;
	}
	boxHeight = boxHeight + buttonPadding;

	//Box - item
	boxOfButton.setLayoutParams(new RelativeLayout.LayoutParams(boxWidth, boxHeight));
	boxOfButton.setMinimumWidth(boxWidth);
	boxOfButton.setMinimumHeight(boxHeight);
	

    // Background / Button / Box -
    RelativeLayout btnBackground = new RelativeLayout(getActivity());
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.buttonSize, buttonHeight);
    
    //setup with layout vert / horiz
    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    //Room for Label?
    if (buttonLabelLayoutStyle.equalsIgnoreCase("above")){
    	 // "above" pins the background to the bottom of the box, leaving the top free for the
    	 // label; "below" pins it to the top. Other styles centre it vertically and lay the label
    	 // over it.
    	 params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    }else if(buttonLabelLayoutStyle.equalsIgnoreCase("below")){
    	 params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    }else{
    	params.addRule(RelativeLayout.CENTER_VERTICAL);
    	
    }
    
    btnBackground.setBackgroundColor(BT_color.getColorFromHexString(buttonBackgroundColor));
    
    btnBackground.setLayoutParams(params);
    boxOfButton.addView(btnBackground);
    
	// The button is transparent and is added to btnBackground last, after any icon, so it sits on
	// top and receives the taps.
	Button aBtn = new Button(getActivity());
	aBtn.setBackgroundColor(Color.TRANSPARENT); 
	aBtn.setOnClickListener(this);
	// The id is the item's position, and onClick uses it as a list index.
	// buttonSquares.add(itemCount, ...) below inserts at that position, so itemCount must not
	// exceed the list size. layoutButtons clears the list and then calls this with 0, 1, 2 in
	// turn, so each background lands at its own index.
	aBtn.setId(itemCount);
	aBtn.setMinimumWidth(this.buttonSize);
	aBtn.setMinimumHeight(buttonHeight);
	
	//Add the background to the list, its image is set later by the image handler.
	buttonSquares.add(itemCount, btnBackground);

	
	//TEXT VIEW
	if (titleText.length()>1){
		
		TextView firstTextView = new TextView(getActivity());
		firstTextView.setText(titleText);
		firstTextView.setTextSize(buttonLabelFontSize);
		// Font style names are matched exactly and case-sensitively. Any other value keeps the
		// TextView's default typeface.
		if(buttonLabelFontStyle.equals("Bold"))
			firstTextView.setTypeface(null, Typeface.BOLD);
		if(buttonLabelFontStyle.equals("Bold+Italic"))
			firstTextView.setTypeface(null,Typeface.BOLD_ITALIC);
		if(buttonLabelFontStyle.equals("Italic"))
			firstTextView.setTypeface(null, Typeface.ITALIC);
		if(buttonLabelFontStyle.equals("Normal"))
			firstTextView.setTypeface(null, Typeface.NORMAL);
		firstTextView.setBackgroundColor(Color.TRANSPARENT);
		firstTextView.setTextColor(BT_color.getColorFromHexString(buttonLabelFontColor));
		firstTextView.setLines(1);
		firstTextView.setSingleLine(true);
		firstTextView.setLayoutParams(new LayoutParams(boxWidth, boxHeight));
		firstTextView.setWidth(boxWidth);
		firstTextView.setMinimumWidth(boxWidth);
		firstTextView.setMaxWidth(boxWidth);

		firstTextView.setHeight(boxHeight);
		firstTextView.setMinimumHeight(boxHeight);
		firstTextView.setMaxHeight(boxHeight);
		
        // "middle" allows up to three lines centred over the button. Every other style shows a
        // single line.
        if (buttonLabelLayoutStyle.equalsIgnoreCase("middle")){
        	firstTextView.setLines(3);
        	firstTextView.setSingleLine(false);
        	firstTextView.setGravity(Gravity.CENTER);
        }
		
        if (buttonLabelLayoutStyle.equalsIgnoreCase("bottom")||(buttonLabelLayoutStyle.equalsIgnoreCase("below"))){
		   	firstTextView.setGravity(Gravity.BOTTOM | Gravity.CENTER);
		}
        
        if (buttonLabelLayoutStyle.equalsIgnoreCase("top")||(buttonLabelLayoutStyle.equalsIgnoreCase("above"))){
		   	firstTextView.setGravity(Gravity.TOP | Gravity.CENTER);
		}

	    //Add to View. 
		boxOfButton.addView(firstTextView);
	}
	
	//Attempt to custom button image from project bundle.
	
	Drawable buttonImage = null;    
    // Reserves this button's slot with null so that GetBtnImgWorker can later call
    // set(buttonIndex, ...) without an IndexOutOfBoundsException. The slot must exist before the
    // worker starts.
    buttonImages.add(null);
	
	boolean customImages = (imageName.length()>1)||(imageURL.length()>1);
	
	if (customImages){
		//Attempt to populate the drawable
	    if (imageName.length()>1){
		//Check for copy of image in project bundle.
		int drawableId = BT_fileManager.getResourceIdFromBundle("drawable", imageName);
	   	// A name with no matching drawable leaves only the background colour. The URL branch below
	   	// is skipped because imageName is set, so no worker starts.
	   	if (drawableId>0){	      
	   	//Project bundle has image resource
	   		BT_debugger.showIt(fragmentName+": using button image from project bundle: \""+imageName+"\"");
    	
    	// Rounded corners need the bundle drawable to be a BitmapDrawable.
    	if(buttonCornerRadius > 0 ){
			//Draw ROUND SHAPE
			Bitmap bitmap = ((BitmapDrawable) BT_fileManager.getDrawableByName(imageName)).getBitmap();
			bitmap = BT_viewUtilities.getRoundedImage(bitmap, this.buttonCornerRadius);
			Drawable d = new BitmapDrawable(bitmap);
	   		btnBackground.setBackgroundDrawable(d);
	    }else{
	    	//draw regular button images //(non-round)!
	    	buttonImage = BT_fileManager.getDrawableByName(imageName);
			btnBackground.setBackgroundDrawable(buttonImage);
	    }

	   	
	   	}
	    } else if (imageURL.length()>1){
	    	//Load the image in a separate thread
	    	getBtnImgWorkerThread = new GetBtnImgWorker();
	    	// This must come after buttonImages.add(null) above, because the worker writes into
	    	// that slot. Each button gets its own worker, and this field keeps only the latest
	    	// one.
	    	getBtnImgWorkerThread.setButtonIndex(itemCount);
	    	getBtnImgWorkerThread.setDrawableArray(buttonImages);
	    	getBtnImgWorkerThread.setImageName(imageName);
	    	getBtnImgWorkerThread.setImageURL(imageURL);
	    	getBtnImgWorkerThread.start();
	    	
	    }
	    
	} 
	//end of custom button images
	  
	//find and load an icon (at the centre of each button
    if (iconName.length()>1){  
	    	int drawableId = BT_fileManager.getResourceIdFromBundle("drawable", iconName);
	    	
	    	if (drawableId>0){
		    	ImageView img = new ImageView(this.getActivity());
		    	img.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		    	img.setScaleType(ImageView.ScaleType.CENTER_INSIDE); 
		    	img.setMaxWidth(this.buttonSize);
		    	img.setMaxHeight(this.buttonHeight);
		    	img.setImageDrawable(BT_fileManager.getDrawableByName(iconName));
		    	btnBackground.addView(img);
	    	}
    }

    //Apply the configured button opacity.
    if (buttonOpacity>0){
    	// 100 leaves the button fully opaque, and 50 gives 0.5. The animation has no duration, so
    	// it jumps straight to the final alpha, and setFillAfter keeps it there. It also covers
    	// the icon and the transparent button. A value of 0 skips this step, leaving the button
    	// fully opaque rather than invisible.
    	double od = buttonOpacity / 100.0;
	    AlphaAnimation alpha = new AlphaAnimation(1.0f, (float) od );
	    alpha.setFillAfter(true);
	    btnBackground.startAnimation(alpha);
    }


	//Click Me
	btnBackground.addView(aBtn);
	
	return boxOfButton;
} 

public void parseScreenData(String JSONString ){
		
	BT_debugger.showIt(fragmentName+":parseScreenData");
	
	try{
		
		// The list is emptied first, so a re-parse after a resume or refresh replaces the buttons
		// rather than adding to them.
		childItems.clear();
		JSONObject json;
		JSONArray items= null;
		JSONObject item = null;
		
		//No JSON passed in? Use the child items from the app's configuration.
		if (JSONString.length()<1){
			// An empty string means there is no downloaded or cached data, so items come from this
			// screen's own configuration.
			if (screenData.getJsonObject().has("childItems")){
				items= screenData.getJsonObject().getJSONArray("childItems");
			}
		}else{
			//JSON Method			
			json = new JSONObject(JSONString);
			//Look for child items (if any)
			if (json.has("childItems")){
				items= json.getJSONArray("childItems");
			}
				
		}
		if (items!=null){

			int n = items.length();
			
			for (int i=0; i<n; i++){

				show_item = "show";

				
				//Get the JSON obj from item array, and a new screen item to add to array
				item = items.getJSONObject(i);
				BT_item aChild = new BT_item();
				
				if (item.has("itemId")){
					aChild.setItemId(item.getString("itemId"));
				}
				
			    if (item.has("itemShow")){
			    	// itemShow is first stored as the item type; an itemType, if present,
			    	// overwrites it below.
			    	aChild.setItemType(item.getString("itemShow"));
			    	
			    	Log.d("Buzz", "* * Show / No Show  : ["+item.getString("itemShow")+"] "+item.optString("itemId")); 
			    	
			    	// "iOS" and "None" are matched case-sensitively, and such items are dropped.
			    	// Positions in childItems, and so button ids, therefore count only the items
			    	// that are shown.
			    	if (item.getString("itemShow").equals("iOS")) {
					   	  show_item = "noshow";
				    	  Log.d("Buzz", "* * Do not show : "+item.getString("itemShow"));
						}
			    	
				    if (item.getString("itemShow").equals("None")) {
					   	  show_item = "noshow";
				    	  Log.d("Buzz", "* * Do not show : "+item.getString("itemShow"));
				    }
					
			   }
			    if (item.has("itemType")){
			    	aChild.setItemType(item.getString("itemType"));
			    }

		        aChild.setJsonObject(item);
			    // show_item is compared by reference here. This works only because it is only ever
			    // assigned the string literals "show" and "noshow", which Java interns. Assigning
			    // it a built or parsed string would make this test fail.
			    if (show_item =="show") {
				childItems.add(aChild);
			    }			        
	
		}    
	}else{
		BT_debugger.showIt(fragmentName+":parseScreenData NO CHILD ITEMS?");
	}

	
	
	}catch (Exception e){
		// An exception ends parsing early. Items read so far stay in childItems, and layoutButtons
		// below still runs, showing the no-items alert if none were read.
		BT_debugger.showIt(fragmentName+":parseScreenData EXCEPTION "+e.toString());
	}
	AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Detail Screen here
	    	BT_item myItem = childItems.get(position);

	    	String titleText =BT_strings.getJsonPropertyValue(myItem.getJsonObject(), "titleText", "");
	    	
	    	//Do we have a screen set for this button? 
			String loadScreenWithItemId =BT_strings.getJsonPropertyValue(myItem.getJsonObject(), "loadScreenWithItemId", "");
		    String loadScreenWithNickname =BT_strings.getJsonPropertyValue(myItem.getJsonObject(), "loadScreenWithNickname", "");

		    //Called, but no action?
			if(loadScreenWithItemId.equalsIgnoreCase("none")){return;}
			
			BT_item aItem = null;

	    	//Which Screen (Method)
	    	if ((loadScreenWithItemId.length()>1)&& (!loadScreenWithItemId.equalsIgnoreCase("none"))){			    		
	    		
	    		//Find the item on the currentScreen's child items that is configured to "loadScreen"
	        	BT_debugger.showIt(fragmentName+":handleItemTap loads screen with itemId: \""+loadScreenWithItemId+"\"");
	        	aItem = galbero_appDelegate.rootApp.getScreenDataByItemId(loadScreenWithItemId);
	    		
	    	}else if (loadScreenWithNickname.length()>1){
	    		
	    		//Find the item on the currentScreen's child items that is configured to "loadScreen"
	    		BT_debugger.showIt(fragmentName+":handleItemTap loads screen with nickname: \""+loadScreenWithNickname+"\"");		        	
	        	aItem = galbero_appDelegate.rootApp.getScreenDataByItemNickname(loadScreenWithNickname);
	        	
	    	}else{

	    		try {
	    			
	        		//Try to read a JSON Object
					JSONObject jsonAll = myItem.getJsonObject();
				    JSONObject jsonscreenData = null;
				    if (jsonAll.has("loadScreenObject")){
				    	BT_debugger.showIt(fragmentName+":handleItemTap button loads screen object configured with JSON object.");		        		
						jsonscreenData = jsonAll.getJSONObject("loadScreenObject");  //screen Items are in loadScreenObject
						aItem = new BT_item();
					    if (jsonscreenData.has("itemId"))
					   	{
					    	aItem.setItemId(jsonscreenData.getString("itemId"));
					   	}
					    if (jsonscreenData.has("itemNickname")) 	    		
					   	{
					    	aItem.setItemNickname(jsonscreenData.getString("itemNickname"));
					   	}
					    if (jsonscreenData.has("itemType"))	    		
					   	{
					    	aItem.setItemType(jsonscreenData.getString("itemType"));
					   	}			    
					    if (jsonAll.has("loadScreenObject"))	   {
					    	aItem.setJsonObject(jsonscreenData);			            			
					   	}
					    
				    }

				} catch (Exception e) {
		    		BT_debugger.showIt(fragmentName+":handleItemTap EXCEPTION reading screen-object for item: "+e.toString());
				}
		    	
	    	}

	    	if(aItem != null){
	        	    // Load the screendata item.
            		loadScreenObject(myItem, aItem);
	            	
	    	}else{
	            	
	        		//No screen connected to this item, let the user know.
	        		BT_debugger.showIt(fragmentName+":handleItemTap ERROR. No screen is connected to this item?");				    		
			    	showAlert(galbero_appDelegate.getApplication().getString(R.string.errorTitle), galbero_appDelegate.getApplication().getString(R.string.errorNoScreenConnected));
	    	}
		    
	    }
	};
	
	// calls the layoutbutton method
	layoutButtons();
	
}

public void setHeaderDrawable(Drawable d){
	
	BT_debugger.showIt(fragmentName+":setHeaderDrawble");
	
	// The current value of alphaImage is used as the style name to look up, with "1.0" as the
	// default. The result replaces alphaImage.
	alphaImage = BT_strings.getStyleValueForScreen(screenData, alphaImage, "1.0");

	Log.d("Buzz", "* * setHeaderDrawable: " +alphaImage);
	//Transition opacity 
	BT_debugger.showIt("This is the screenData"+d);
	headerImageView.setVisibility(View.VISIBLE);
	
	// Appending "f" still parses, because Float.valueOf accepts a float-type suffix. A value that
	// already ends in f, or is not numeric, throws NumberFormatException outside the try below.
	headerImageView.setAlpha(Float.valueOf(alphaImage+"f")); 
	
	try {
	   	headerImageView.setImageDrawable(d);
	   	headerImageView.invalidate();		
	} catch (Exception e) {
		BT_debugger.showIt(fragmentName+":setHeaderDrawble EXCEPTION "+e.toString());
	}
	//Transition with Fade
	Animation anim = new AlphaAnimation(0.0f, Float.valueOf(alphaImage+"f"));
    // The fade runs from 0 to the same alpha over 500 ms. Without fill-after, the view then shows
    // at the alpha set above.
    anim.setDuration(500);
    headerImageView.startAnimation(anim);

}


public void refreshScreenData() {
		BT_debugger.showIt(fragmentName+":refreshScreenData");
		
	    showProgress(null, null);

	    if (dataURL.length()>1){	    	    	
		    dlScrDataWorker = new DownloadScrDW();
		    dlScrDataWorker.setDownloadURL(dataURL);
		    dlScrDataWorker.setSaveAsFileName(saveAsFileName);
		    dlScrDataWorker.setThreadRunning(true);
		    dlScrDataWorker.start();
	    }else{
	    	BT_debugger.showIt(fragmentName+":refreshScreenData NO DATA URL for this screen? Not downloading.");
	    }
		
	}
	
/******************
* ACTION BAR: Add a Refresh Button
*/
@Override
public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	
	BT_debugger.showIt(fragmentName+":onCreateOptionsMenu JSON itemId: \""+this.screenItemId+"\"");

	if (dataURL.length()>1){
	    // Id 1 is what onOptionsItemSelected matches. The item exists only for screens with a
	    // dataURL.
	    MenuItem refreshButton = menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.refreshScreenData));
	    refreshButton.setIcon(BT_fileManager.getDrawableByName("bt_refresh.png"));
	    refreshButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	super.onCreateOptionsMenu(menu, inflater);
}

/******************
* ACTION BAR: Handle Refresh Button
*/
@Override
public boolean onOptionsItemSelected(MenuItem item){
	BT_debugger.showIt(fragmentName+":onOptionsItemSelected JSON itemId: \""+this.screenItemId+"\" Selected Item's Id: "+item.getItemId());

	switch(item.getItemId())
	{
	case 1:
		//Refresh button
		refreshScreenData();
		
		return true;
	}
	return super.onOptionsItemSelected(item);
}
/******************
* Handles Downloading DataURL 
*/	  
Handler downloadScreenDataHandler = new Handler(){
    public void handleMessage(Message message) {

		// A result that comes after onDestroy (the user went Back) is dropped.
		if (childItems == null){
			hideProgress();
			return;
		}
		// An empty download result is treated as a failure. DownloadScrDW writes JSONData before
		// it posts this message.
		if (JSONData.length()<1){
	    	//Error
		    hideProgress();
			showAlert(getString(R.string.errorTitle), getString(R.string.errorDownloadingData));
			
		}else{
	
			//success
			parseScreenData(JSONData);
		}
    	
    }
};  

Handler downloadHeaderImageHandler = new MyVeryOwnHandler(){
    public void handleMessage(Message message) {

    	// Runs after HeaderImageDownloader stores its result in myHeaderImageDrawable. A null
    	// result leaves the header as it was.
    	if (myHeaderImageDrawable == null){
    		BT_debugger.showIt(fragmentName+":downloadHeaderImageHandler myHeaderDrawable is null?");
    	}else{
    		setHeaderDrawable(myHeaderImageDrawable);
    	}


    }
};



/**
 * Runs off the calling thread. Results come back only through downloadScreenDataHandler, which
 * parses the data and lays out the buttons.
 */
public class DownloadScrDW extends Thread{
	//A worker thread to download the screen data.
	//Internal variables
	boolean threadRunning = false;
	String downloadURL = ""; 
	String saveAsFileName = ""; 


	//Setters
	void setThreadRunning(boolean bool){
		threadRunning = bool;
	}
	void setDownloadURL(String u){
		downloadURL = u;
	}
	void setSaveAsFileName(String u){
		saveAsFileName = u;
	}

	@Override
    public void run() {

		// The app's current screen data is set before the URL variables are merged.
		galbero_appDelegate.rootApp.setCurrentScreenData(screenData);		
		
		//Use variables in URL, if configured (middleware).
		String dataURLTweaked = BT_strings.mergeBTVariablesInString(dataURL);
		BT_debugger.showIt(fragmentName+": downloading screen data from "+dataURLTweaked);						

		//Start downloading the URL
		BT_downloader btDownloader = new BT_downloader(dataURLTweaked);
		btDownloader.setSaveAsFileName(saveAsFileName);
		
 
		JSONData = btDownloader.downloadTextData();
        setThreadRunning(false);

   		//Send message to the Handler.
        downloadScreenDataHandler.sendMessage(downloadScreenDataHandler.obtainMessage());

    }
} 

public class HeaderImageDownloader extends Thread{
	//A worker thread to download the header image.
	//Internal variables
	boolean threadRunning = false;
	String downloadURL = ""; 
	String saveAsFileName = ""; 


	//Setters
	void setThreadRunning(boolean bool){
		threadRunning = bool;
	}
	void setDownloadURL(String u){
		downloadURL = u;
	}
	void setSaveAsFileName(String u){
		saveAsFileName = u;
	}

	@Override
    public void run() {

		galbero_appDelegate.rootApp.setCurrentScreenData(screenData);		
		
		//Download and save the image (based on URL and save as info passed in).

		//Use variables in URL, if configured (middleware).
		String dataURLTweaked = BT_strings.mergeBTVariablesInString(headerImageURL);
		BT_debugger.showIt(fragmentName+": downloading image from "+dataURLTweaked);						

		//Start downloading the image
		BT_downloader btDownloader = new BT_downloader(dataURLTweaked);
		btDownloader.setSaveAsFileName(saveAsFileName);
		
 
        // This field is written here and read by downloadHeaderImageHandler after the message
        // below.
        myHeaderImageDrawable = btDownloader.downloadDrawable();

        setThreadRunning(false);

   		//Send message to the Handler.
        downloadHeaderImageHandler.sendMessage(downloadHeaderImageHandler.obtainMessage());


    }
} 

public class GetBtnImgWorker extends Thread{
	//A worker thread to get the button image for one button.

	private int buttonIndex = -1; 
	private Vector<Drawable> buttonImages = null;
	private String imageName = "";
	private String imageURL = "";

	public void setButtonIndex(int index){
		buttonIndex = index;
	}
	
	public void setDrawableArray(Vector<Drawable> drawables){
		buttonImages = drawables;
	}

	public void setImageName(String u){
		imageName = u;
	}

	public void setImageURL(String u){
		imageURL = u;
	}
	
	

	@Override
    public void run() {
		
		try {
			
			String cachedFileName = "";
			// If an image name is set, it is also the cache file name; otherwise the name is
			// derived from the URL. A cached copy is used without downloading.
			if (imageName.length()>1){cachedFileName = imageName;}
			else if (imageURL.length()>1){cachedFileName = BT_strings.getSaveAsFileNameFromURL(imageURL);}			

			//initially set result to be null
			Drawable result = null;
			
			if (cachedFileName.length()>1){

				if (BT_fileManager.doesCachedFileExist(cachedFileName)) {
					//Use the cached image
					result = BT_fileManager.getDrawableFromCache(cachedFileName);
		            buttonImages.set(buttonIndex, result);
					
				}else if (imageURL.length()>1) {
					//Cache does NOT contain image, we need to download it.
					
					if (cachedFileName.length()<=1){
						if (imageURL.length()>1){cachedFileName = BT_strings.getSaveAsFileNameFromURL(imageURL);}
					}

		    		BT_downloader downloader = new BT_downloader(imageURL);
					downloader.setSaveAsFileName(cachedFileName);

					result = downloader.downloadDrawable();

		            buttonImages.set(buttonIndex, result);

		            if (result == null){
		      		    BT_debugger.showIt(fragmentName+":GetBtnImgWorker NOT SAVING iamge to cache (null)");		    			
		    		}
					
				} //end else from no cached file found.
				
			}
    		
    		// Only a non-null image is reported. The button index travels in the message's what
    		// field, and buttonImageHandler reads that same index from buttonImages and
    		// buttonSquares.
    		if (result != null){
    			//Tell the handler which button image is ready (index in 'what').
    			buttonImageHandler.sendEmptyMessage(buttonIndex);
    			}
			
		} catch (Exception e) {

   		    BT_debugger.showIt(fragmentName+":GetBtnImgWorker Exception: "+e.toString());		    

       }


    }
} 


	/**
	 * Empty base for the handlers below, which override handleMessage.
	 */
	private static class MyVeryOwnHandler extends Handler {
	  public void handleMessage(Message message) {
	  }
	}
	
	
	//Applies a loaded button image to its button background.
	private Handler buttonImageHandler = new MyVeryOwnHandler(){

		public void handleMessage(Message message) {
			
			// An image that comes after onDestroy (the user went Back), or after a new layout whose
			// slot holds no image yet, is dropped.
			if (buttonSquares == null || message.what >= buttonImages.size() || buttonImages.get(message.what) == null){
				return;
			}
			Drawable result;
			// This runs on the thread whose looper this Handler was created with, so the
			// background change happens there and not in the worker. message.what is the button
			// index. The rounded path needs the image to be a BitmapDrawable; any other Drawable
			// type throws ClassCastException.
			if (buttonCornerRadius > 0 ){
				//Draw ROUND SHAPE
				Bitmap bitmap = ((BitmapDrawable) buttonImages.get(message.what)).getBitmap();
				bitmap = BT_viewUtilities.getRoundedImage(bitmap, AMG_ButtonPlus.this.buttonCornerRadius);
				result = new BitmapDrawable(bitmap);
			}else{
				//draw regular button images //(non-round)!
				result = buttonImages.get(message.what);
			}
			
			buttonSquares.get(message.what).setBackgroundDrawable(result);
			buttonSquares.get(message.what).invalidate();
			
		}
	};    
	


}
