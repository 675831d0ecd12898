/*
 * A Robolectric harness. startApp builds the launcher activity, and show sends a screen built from
 * inline JSON through the same loadScreen path a button uses. Each action is followed by idle so
 * that work posted to the main looper runs before the assertions. waitFor adds real sleeps for
 * work that arrives later, such as downloads from the local HttpServer, which answers from the
 * served map. Tests can call stopServer partway through to prove that cached data is used.
 */
package com.galbero;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galbero.data_models.BT_item;
import com.galbero.ui.bt_plugins.AMG_ButtonPlus;
import com.galbero.ui.bt_screens.BT_screenActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app at its launcher activity and shows screens through it; serves URLs from an
 * in-process server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected ActivityController<BT_screenActivity> controller;
	protected BT_screenActivity activity;
	protected HttpServer server;
	/**
	 * Maps a path to its body and is read on the server's threads, hence the concurrent map. A
	 * path mapped to an empty array answers 200 with no body.
	 */
	protected final Map<String, byte[]> served = new ConcurrentHashMap<String, byte[]>();
	/**
	 * Shared with the server thread: requests counts hits, and delayMillis holds every answer
	 * back. delayMillis is volatile so that a change made by the test is seen there.
	 */
	protected final AtomicInteger requests = new AtomicInteger();
	protected volatile int delayMillis = 0;

	protected AMG_ButtonPlus startApp(){
		// setup() takes the activity through create, start and resume, and its onCreate loads the
		// home screen. idle then runs the committed fragment transaction.
		controller = Robolectric.buildActivity(BT_screenActivity.class).setup();
		activity = controller.get();
		idle();
		return screen();
	}

	//Shows the screen that json describes (quotes may be single), as a button's loadScreenObject does.
	protected AMG_ButtonPlus show(String json) throws Exception {
		if (activity == null){
			startApp();
		}
		// Every single quote becomes a double quote, so inline JSON can sit inside Java strings
		// without escapes.
		JSONObject screenJson = new JSONObject(json.replace('\'', '"'));
		BT_item item = new BT_item();
		item.setItemId(screenJson.getString("itemId"));
		item.setItemNickname(screenJson.optString("itemNickname"));
		// Screens default to the AMG_ButtonPlus type, which is the class screen() casts to.
		item.setItemType(screenJson.optString("itemType", "AMG_ButtonPlus"));
		item.setJsonObject(screenJson);
		// Passes true, as a button tap does, so each shown screen stacks on the one before.
		activity.loadScreen(item, true);
		idle();
		return screen();
	}

	protected AMG_ButtonPlus screen(){
		return (AMG_ButtonPlus) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	protected <T extends View> T find(int id){
		return screen().getView().findViewById(id);
	}

	protected void idle(){
		shadowOf(Looper.getMainLooper()).idle();
	}

	//Idles the main looper until the condition holds, for five seconds at most.
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 200 rounds of 25 ms make up the five seconds, and the final assert reports a timeout as
		// a failure.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++){
			Thread.sleep(25);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	protected void tap(int index){
		buttons().get(index).performClick();
		idle();
	}

	protected List<Button> buttons(){
		List<Button> found = new ArrayList<Button>();
		collect(screen().getView(), Button.class, found);
		return found;
	}

	//Button labels in order: the text views that are not buttons.
	protected List<String> labels(){
		List<TextView> views = new ArrayList<TextView>();
		collect(screen().getView(), TextView.class, views);
		List<String> texts = new ArrayList<String>();
		for (TextView view : views){
			// Button is a TextView subclass, so buttons are filtered out to leave only the labels.
			if (!(view instanceof Button)){
				texts.add(view.getText().toString());
			}
		}
		return texts;
	}

	//How many buttons each row of the table holds, rows without buttons left out.
	protected List<Integer> rowCounts(){
		TableLayout table = find(R.id.tableButtonLayout);
		List<Integer> counts = new ArrayList<Integer>();
		for (int i = 0; i < table.getChildCount(); i++){
			List<Button> inRow = new ArrayList<Button>();
			collect((TableRow) table.getChildAt(i), Button.class, inRow);
			if (inRow.size() > 0){
				counts.add(inRow.size());
			}
		}
		return counts;
	}

	/**
	 * Walks depth-first, parent before children, so results come out in layout order.
	 */
	private static <T extends View> void collect(View view, Class<T> type, List<T> found){
		if (type.isInstance(view)){
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup){
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++){
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}

	protected String alertMessage(){
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert == null ? null : shadowOf(alert).getMessage().toString();
	}

	protected File cacheFile(String name){
		return new File(galbero_appDelegate.rootApp.getFilesDir(), name);
	}

	//The server's address; each path answers what served holds for it, else 404.
	protected String serverURL() throws Exception {
		if (server == null){
			// Port 0 lets the system choose a free port, which is read back below. The server is
			// created once and stays up until stopServer.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				requests.incrementAndGet();
				// The delay runs on the server's thread, so a slow answer never blocks the test
				// thread.
				try { Thread.sleep(delayMillis); } catch (InterruptedException e){}
				byte[] body = served.get(exchange.getRequestURI().getPath());
				// A length of -1 tells HttpServer to send no body. A 404 for an unknown path makes
				// BT_downloader return empty.
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
				if (body != null){
					exchange.getResponseBody().write(body);
				}
				exchange.close();
			});
			server.start();
		}
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * A 40 x 40 PNG of one colour, so pixels can be checked after a download.
	 */
	protected static byte[] png(int color){
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Runs after each test; stop(0) closes the server at once without waiting for open exchanges.
	 */
	@After
	public void stopServer(){
		if (server != null){
			server.stop(0);
		}
	}

}
