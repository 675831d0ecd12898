/*
 * Tests that a screen's child items are loaded from its dataURL on the test server that
 * AppTestBase provides (served paths, the requests counter, delayMillis, stopServer). They cover
 * URL placeholders filled from the screen's id and nickname, caching to <itemId>_screenData.txt,
 * refreshing through options menu item 1, the error alert on a failed download, and removal of a
 * leftover cache for screens without a dataURL. They also cover the bounded wait when leaving a
 * screen and the dropping of results that arrive after going back. Results land asynchronously, so
 * tests poll with waitFor.
 */
package com.galbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class RemoteDataTest extends AppTestBase {

	/**
	 * Builds {"childItems":[...]}, using each title as both itemId and titleText. A comma is added
	 * unless the last character is '['. For example, items("One","Two") gives
	 * [{"itemId":"One",...},{"itemId":"Two",...}], and no titles gives an empty array.
	 */
	private static byte[] items(String... titles){
		StringBuilder json = new StringBuilder("{\"childItems\":[");
		for (String title : titles){
			json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"itemId\":\"" + title + "\",\"titleText\":\"" + title + "\"}");
		}
		return json.append("]}").toString().getBytes();
	}

	/**
	 * The id "news" and nickname "News" turn "/data/[screenId]/[screenNickname].json" into
	 * /data/news/News.json, the path the first test serves.
	 */
	private String remoteScreen(String dataURL){
		return "{'itemId':'news','itemNickname':'News','dataURL':'" + dataURL + "'}";
	}

	@Test
	public void downloadsTheMergedUrlThenUsesTheCacheUntilRefresh() throws Exception {
		served.put("/data/news/News.json", items("One", "Two"));
		String screen = remoteScreen(serverURL() + "/data/[screenId]/[screenNickname].json");
		show(screen);
		waitFor(() -> labels().equals(Arrays.asList("One", "Two")));
		assertTrue(cacheFile("news_screenData.txt").exists());

		// The server now offers different data, but showing the screen again must still give One,
		// Two from the cache, after only one request in all.
		served.put("/data/news/News.json", items("Three"));
		show(screen);
		assertEquals(Arrays.asList("One", "Two"), labels());
		assertEquals(1, requests.get());

		assertNotNull(shadowOf(activity).getOptionsMenu().findItem(1));
		// Menu item 1 forces a fresh download, which bypasses the cache.
		shadowOf(activity).clickMenuItem(1);
		waitFor(() -> labels().equals(Arrays.asList("Three")));
	}

	@Test
	public void aFailedDownloadHidesTheProgressAndShowsTheError() throws Exception {
		served.put("/empty", new byte[0]);
		String dataURL = serverURL() + "/empty";
		for (int round = 0; round < 2; round++){ //an empty body, then the server down
			ShadowAlertDialog.reset();
			show(remoteScreen(dataURL));
			waitFor(() -> activity.getString(R.string.errorDownloadingData).equals(alertMessage()));
			// The progress dialog must be dismissed on failure, not left showing behind the alert.
			for (Dialog dialog : ShadowDialog.getShownDialogs()){
				assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
			}
			stopServer();
		}
	}

	@Test
	public void aScreenWithoutDataUrlHasNoRefreshAndDeletesItsLeftoverCache() throws Exception {
		startApp();
		File leftover = cacheFile("plain_screenData.txt");
		Files.write(leftover.toPath(), items("Stale"));
		show("{'itemId':'plain','childItems':[{'itemId':'p1','titleText':'Fresh'}]}");
		assertFalse(leftover.exists());
		assertEquals(Arrays.asList("Fresh"), labels());
		assertNull(shadowOf(activity).getOptionsMenu().findItem(1));
	}

	@Test
	public void leavingTheScreenWaitsForItsDownloadAtMostASecond() throws Exception {
		served.put("/slow", items("Late"));
		// A 500 ms delay fits inside the one-second wait, so stopping blocks until the cache file
		// is written.
		delayMillis = 500;
		show(remoteScreen(serverURL() + "/slow"));
		controller.pause().stop();
		assertTrue(cacheFile("news_screenData.txt").exists());

		assertTrue(cacheFile("news_screenData.txt").delete());
		// A 3000 ms delay exceeds that wait: leaving must return within 2000 ms, yet the download
		// still finishes and writes the cache later.
		delayMillis = 3000;
		controller.restart().resume();
		long leaving = System.currentTimeMillis();
		controller.pause().stop();
		assertTrue(System.currentTimeMillis() - leaving < 2000);
		waitFor(() -> cacheFile("news_screenData.txt").exists());
	}

	@Test
	public void whatArrivesAfterGoingBackIsDropped() throws Exception {
		startApp();
		List<String> home = labels();
		served.put("/slow", items("Late"));
		served.put("/late.png", png(Color.BLUE));
		delayMillis = 500;
		String url = serverURL();
		//the screen's data, then a button image
		for (String screen : new String[]{remoteScreen(url + "/slow"),
				"{'itemId':'img','childItems':[{'titleText':'Image','imageURLSmallDevice':'" + url + "/late.png'}]}"}){
			show(screen);
			activity.getFragmentManager().popBackStackImmediate();
			// The sleep lets the 500 ms response arrive, and idle runs what it posted. The home
			// labels must be unchanged and no dialog left open.
			Thread.sleep(1000);
			idle();
			assertEquals(home, labels());
			for (Dialog dialog : ShadowDialog.getShownDialogs()){
				assertFalse(dialog.isShowing());
			}
		}
	}

}
