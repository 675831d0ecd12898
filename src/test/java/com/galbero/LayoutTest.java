/*
 * Checks how the button screen lays out under its style keys: free and fixed-count grids, vertical
 * and horizontal rows, label placement and fonts, large-device values, rotation in place, items
 * hidden by itemShow, and two static helpers. Most cases build a screen from inline JSON through
 * show. They read the result back as row counts, gravities and layout rules.
 */
package com.galbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galbero.ui.bt_plugins.AMG_ButtonPlus;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

public class LayoutTest extends AppTestBase {

	/**
	 * Five plain items, so row splits are easy to read.
	 */
	private static final String FIVE_ITEMS = "'childItems':[{'titleText':'One'},{'titleText':'Two'},{'titleText':'Three'},{'titleText':'Four'},{'titleText':'Five'}]";

	//Fixed 60 px buttons (no auto size), on the default 320 x 470 screen with 9 px padding.
	private void showStyle(String style) throws Exception {
		// For lockedGrid the 2 acts as the per-row count, as the 2, 2, 1 rows below show; grid
		// ignores it.
		show("{'itemId':'s','buttonLayoutStyle':'" + style + "','buttonAutoLsizeSmallDevice':'0','buttonAutoPsizeSmallDevice':'2'," + FIVE_ITEMS + "}");
	}

	@Test
	public void gridFitsTheWidthAndLockedGridKeepsItsCount() throws Exception {
		showStyle("grid");
		// With fixed 60 px buttons, four fit across the width and the fifth wraps to a second row.
		assertEquals(Arrays.asList(4, 1), rowCounts());
		showStyle("lockedGrid");
		assertEquals(Arrays.asList(2, 2, 1), rowCounts());
		//no count: lockedGrid fits the width too
		show("{'itemId':'s','buttonLayoutStyle':'lockedGrid','buttonAutoLsizeSmallDevice':'0','buttonAutoPsizeSmallDevice':'0'," + FIVE_ITEMS + "}");
		assertEquals(Arrays.asList(4, 1), rowCounts());
	}

	@Test
	public void verticalStylesPutOneButtonInEachRow() throws Exception {
		String[] styles = { "verticalLeft", "verticalRight", "verticalMiddle" };
		int[] gravities = { Gravity.LEFT, Gravity.RIGHT, Gravity.CENTER };
		for (int i = 0; i < styles.length; i++){
			showStyle(styles[i]);
			assertEquals(Arrays.asList(1, 1, 1, 1, 1), rowCounts());
			// Only the horizontal bits of the first row's gravity are compared, so any vertical
			// gravity set with them does not affect the check.
			TableRow row = (TableRow) ((TableLayout) find(R.id.tableButtonLayout)).getChildAt(0);
			assertEquals(gravities[i] & Gravity.HORIZONTAL_GRAVITY_MASK, row.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		}
	}

	@Test
	public void horizontalStylesFillOneRowAndHideTheTable() throws Exception {
		for (String style : new String[]{ "horizontalTop", "horizontalBottom" }){
			showStyle(style);
			assertEquals(View.GONE, find(R.id.verticalScrollView).getVisibility());
			// The horizontal container holds two children besides the buttons, so subtracting 2
			// leaves the button count.
			assertEquals(5, ((LinearLayout) find(R.id.containerHorizontalButtons)).getChildCount() - 2);
			assertEquals(5, buttons().size());
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) find(R.id.containerViewHorizontalBottom).getLayoutParams();
			// Only horizontalBottom pins the container to the parent's bottom.
			assertEquals(style.equals("horizontalBottom"), params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM) != 0);
		}
	}

	@Test
	public void labelStyleFontColoursAndOpacity() throws Exception {
		show("{'itemId':'s','buttonLabelLayoutStyle':'middle','buttonLabelFontStyle':'Italic','buttonLabelFontColor':'#FF0000',"
				+ "'buttonBackgroundColor':'#00FF00','buttonOpacity':'50','buttonLabelFontSizeSmallDevice':'12','childItems':[{'titleText':'Label'}]}");
		// A button's parent is the square, and the square's parent is the item's RelativeLayout,
		// whose second child is the label.
		TextView label = (TextView) ((RelativeLayout) buttons().get(0).getParent().getParent()).getChildAt(1);
		// A middle label reserves three lines.
		assertEquals(3, label.getMinLines());
		assertEquals(Gravity.CENTER, label.getGravity());
		assertEquals(Typeface.ITALIC, label.getTypeface().getStyle());
		assertEquals(Color.RED, label.getCurrentTextColor());
		assertEquals(12f, label.getTextSize(), 0.01f);
		View square = (View) buttons().get(0).getParent();
		assertEquals(Color.GREEN, ((ColorDrawable) square.getBackground()).getColor());
		Transformation alpha = new Transformation();
		// Opacity is applied as an animation, so its alpha is read by sampling the transformation
		// long after it ends; an opacity of 50 gives 0.5.
		square.getAnimation().getTransformation(Long.MAX_VALUE / 2, alpha);
		assertEquals(0.5f, alpha.getAlpha(), 0.001f);

		show("{'itemId':'s','buttonLabelLayoutStyle':'above','childItems':[{'titleText':'Label'}]}");
		label = (TextView) ((RelativeLayout) buttons().get(0).getParent().getParent()).getChildAt(1);
		// An above label keeps to the top, and the check below expects the square pinned to the
		// bottom beneath it.
		assertEquals(Gravity.TOP | Gravity.CENTER, label.getGravity());
		RelativeLayout.LayoutParams squareParams = (RelativeLayout.LayoutParams) ((View) buttons().get(0).getParent()).getLayoutParams();
		assertTrue(squareParams.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM) != 0);
	}

	/**
	 * The xlarge qualifier makes BT_device.getIsLargeDevice true, so the LargeDevice size of 150
	 * is used instead of 60.
	 */
	@Test
	@Config(qualifiers = "xlarge")
	public void aLargeDeviceUsesTheLargeDeviceValues() throws Exception {
		show("{'itemId':'s','buttonAutoLsizeSmallDevice':'0','buttonAutoLsizeLargeDevice':'0','buttonSizeSmallDevice':'60','buttonSizeLargeDevice':'150','childItems':[{'titleText':'Big'}]}");
		assertEquals(150, buttons().get(0).getMinimumWidth());
	}

	@Test
	public void rotationLaysTheScreenOutAgainInTheSameActivity(){
		startApp();
		// The portrait home screen fits three buttons per row, and after rotation it fits four.
		assertEquals(Arrays.asList(3, 2), rowCounts());
		RuntimeEnvironment.setQualifiers("+land");
		// configurationChange delivers the change to the running activity, and assertSame below
		// shows the activity was not recreated.
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		idle();
		assertSame(activity, controller.get());
		assertEquals(Arrays.asList(4, 1), rowCounts());
		// Landscape uses a header 480 px wide, where portrait showed one of 320.
		assertEquals(480, ((ImageView) find(R.id.headerImageView)).getDrawable().getIntrinsicWidth());
	}

	@Test
	public void hiddenItemsGetNoButtonAndTheIdsFollowTheShownItems() throws Exception {
		show("{'itemId':'s','childItems':[{'itemId':'a','titleText':'Shown'},{'itemId':'b','titleText':'Apple','itemShow':'iOS'},"
				+ "{'itemId':'c','titleText':'Nowhere','itemShow':'None'},{'itemId':'d','titleText':'Next','itemShow':'Android','loadScreenWithItemId':'second'}]}");
		// Items marked iOS or None get no button, while Android and unmarked items get one.
		assertEquals(Arrays.asList("Shown", "Next"), labels());
		// Index 1 is Next, because buttons are counted among shown items only; its
		// loadScreenWithItemId leads to second.
		tap(1);
		assertEquals("second", screen().screenData.getItemId());
	}

	@Test
	public void aScreenWithNoShownItemsShowsTheItemsAlert() throws Exception {
		show("{'itemId':'s','childItems':[{'itemId':'b','titleText':'Apple','itemShow':'iOS'}]}");
		// With no item left to show, the screen raises the errorItems alert instead.
		assertEquals(activity.getString(R.string.errorItems), alertMessage());
	}

	@Test
	public void memoryFiguresAndMargins(){
		startApp();
		// Start-up logs four lines under the MEM tag.
		assertEquals(4, ShadowLog.getLogsForTag("MEM").size());
		assertTrue(AMG_ButtonPlus.getUsedMemorySize() > 0);
		View view = new View(activity);
		view.setLayoutParams(new MarginLayoutParams(10, 10));
		// setMargins takes left, top, right and bottom in that order, as the list check confirms.
		AMG_ButtonPlus.setMargins(view, 1, 2, 3, 4);
		MarginLayoutParams margins = (MarginLayoutParams) view.getLayoutParams();
		assertEquals(Arrays.asList(1, 2, 3, 4), Arrays.asList(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin));
	}

}
