/*
 * Checks the app as launched from its bundled configuration: first the home screen and its
 * buttons, then the screen lookups and the string rules of BT_strings. Both use the shared helpers
 * of AppTestBase.
 */
package com.galbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galbero.utils.BT_strings;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class AppStartTest extends AppTestBase {

	@Test
	public void launcherShowsTheHomeScreensButtonsInOrder(){
		assertEquals("home", startApp().screenData.getItemId());
		assertEquals(Arrays.asList("By id", "By name", "Inline", "Nothing", "Remote data"), labels());
		// Five labels and five buttons in all, whatever way the rows split them.
		assertEquals(5, rowCounts().stream().mapToInt(Integer::intValue).sum());
	}

	@Test
	public void configurationLookupsAndStringRules() throws Exception {
		startApp();
		galbero_appDelegate app = galbero_appDelegate.rootApp;
		assertEquals("second", app.getScreenDataByItemNickname("Second").getItemId());
		assertEquals("Remote", app.getScreenDataByItemId("remote").getItemNickname());
		// Ids and nicknames are separate keys matched exactly: "Second" is a nickname, not an id,
		// and case matters.
		assertNull(app.getScreenDataByItemId("Second"));
		assertNull(app.getScreenDataByItemNickname("second"));

		JSONObject json = new JSONObject("{\"empty\":\"\",\"size\":12}");
		assertEquals("", BT_strings.getJsonPropertyValue(json, "empty", "x"));
		assertEquals("12", BT_strings.getJsonPropertyValue(json, "size", "x"));
		assertEquals("x", BT_strings.getJsonPropertyValue(json, "absent", "x"));

		// mergeBTVariablesInString reads the current screen, so the test sets it first.
		app.setCurrentScreenData(app.getScreenDataByItemId("remote"));
		assertEquals("http://h/remote/Remote.json", BT_strings.mergeBTVariablesInString("http://h/[screenId]/[screenNickname].json"));
		assertEquals("pic.png", BT_strings.getSaveAsFileNameFromURL("http://h/a/pic.png?v=2"));
	}

}
