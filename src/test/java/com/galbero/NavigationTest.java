/*
 * Robolectric tests of what tapping a home-screen button does: it loads the screen it names by
 * item id, by nickname or as an inline object; it does nothing for a "none" button; or it shows
 * the no-screen alert when the target can't be resolved. Each test starts the app or shows a JSON
 * screen through AppTestBase, then taps buttons by index and reads the current screen and its
 * labels. assertOpens also goes back and checks that the five-button home screen is restored.
 */
package com.galbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.galbero.ui.bt_plugins.AMG_ButtonPlus;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class NavigationTest extends AppTestBase {

	//Taps the home screen's button, checks the screen it opens, then goes back home.
	private void assertOpens(int button, String itemId, String... labels){
		tap(button);
		assertEquals(itemId, screen().screenData.getItemId());
		assertEquals(Arrays.asList(labels), labels());
		//Back, as Activity.onBackPressed does it (Robolectric's shadow of that method only finishes).
		activity.getFragmentManager().popBackStackImmediate();
		assertEquals("home", screen().screenData.getItemId());
		assertEquals(5, buttons().size());
	}

	@Test
	public void aButtonOpensTheScreenWithItsItemId(){
		startApp();
		// Button 0 names its screen by item id and button 1 names the same screen by nickname, so
		// both expect "second" with labels Home and Remote.
		assertOpens(0, "second", "Home", "Remote");
	}

	@Test
	public void aButtonOpensTheScreenWithItsNickname(){
		startApp();
		assertOpens(1, "second", "Home", "Remote");
	}

	@Test
	public void aButtonOpensItsInlineScreenObject(){
		startApp();
		assertOpens(2, "inline", "Home again");
	}

	@Test
	public void noneDoesNothing(){
		AMG_ButtonPlus home = startApp();
		tap(3);
		assertSame(home, screen());
		// A "none" button must neither change the screen nor raise any alert.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void anItemWithNoScreenOrAnUnknownScreenTypeShowsTheAlert() throws Exception {
		AMG_ButtonPlus lost = show("{'itemId':'lost','childItems':[{'titleText':'No such id','loadScreenWithItemId':'nosuch'},"
				+ "{'titleText':'No such name','loadScreenWithNickname':'nosuch'},{'titleText':'Nothing set'},"
				+ "{'titleText':'Odd type','loadScreenObject':{'itemId':'odd','itemType':'NoSuchScreen'}}]}");
		// The four children cover an unknown id, an unknown nickname, no target at all and an
		// unknown itemType. Each one must raise the same alert and leave "lost" showing.
		for (int i = 0; i < 4; i++){
			// Clears earlier dialogs, so alertMessage reads only the alert from this tap.
			ShadowAlertDialog.reset();
			tap(i);
			assertEquals(activity.getString(R.string.errorNoScreenConnected), alertMessage());
			assertSame(lost, screen());
		}
	}

}
