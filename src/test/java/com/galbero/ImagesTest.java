/*
 * Checks how images reach a screen: bundled header and button images, headers and button images
 * downloaded from the local server, the cache that serves them once the server is gone, and corner
 * rounding. Downloaded images arrive after show returns, so those tests poll with waitFor instead
 * of relying on one idle.
 */
package com.galbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;

public class ImagesTest extends AppTestBase {

	//The background of a button's square, where its image goes.
	private Drawable square(int index){
		// A BitmapDrawable here means an image was set. A failed image leaves a ColorDrawable, as
		// the later assertions expect.
		return ((View) buttons().get(index).getParent()).getBackground();
	}

	@Test
	public void aBundledHeaderShowsAtTheHeaderOpacity(){
		startApp();
		ImageView header = find(R.id.headerImageView);
		assertEquals(320, header.getDrawable().getIntrinsicWidth());
		assertEquals(0.9f, find(R.id.headerImageContainer).getAlpha(), 0.001f);
	}

	@Test
	public void aHeaderUrlIsDownloadedIntoTheHeader() throws Exception {
		served.put("/header.png", png(Color.RED));
		show("{'itemId':'h','headerImageURLSmallDevicePortrait':'" + serverURL() + "/header.png','childItems':[{'titleText':'One'}]}");
		ImageView header = find(R.id.headerImageView);
		waitFor(() -> header.getDrawable() != null);
		assertEquals(Color.RED, ((BitmapDrawable) header.getDrawable()).getBitmap().getPixel(5, 5));
	}

	@Test
	public void aButtonImageUrlIsDownloadedCachedAndLaterReadFromTheCache() throws Exception {
		served.put("/images/b.png", png(Color.BLUE));
		// The ?v=1 query is dropped from the cache name, so the file is b.png. The second URL is
		// not served, so it answers 404.
		String screen = "{'itemId':'img','childItems':[{'titleText':'Image','imageURLSmallDevice':'" + serverURL() + "/images/b.png?v=1'},"
				+ "{'titleText':'Broken','imageURLSmallDevice':'" + serverURL() + "/images/none.png'}]}";
		show(screen);
		waitFor(() -> square(0) instanceof BitmapDrawable);
		assertTrue(cacheFile("b.png").exists());

		// With the server stopped, the second show can get the blue image only from the cached
		// b.png.
		stopServer();
		show(screen);
		waitFor(() -> square(0) instanceof BitmapDrawable);
		assertEquals(Color.BLUE, ((BitmapDrawable) square(0)).getBitmap().getPixel(20, 20));
		// The 404 saved nothing, so this square keeps its plain colour.
		assertTrue(square(1) instanceof ColorDrawable);
	}

	@Test
	public void aBundledImageAndAnIconShowOnTheirButtons(){
		startApp();
		assertEquals(96, ((BitmapDrawable) square(0)).getBitmap().getWidth());
		ImageView icon = (ImageView) ((ViewGroup) buttons().get(1).getParent()).getChildAt(0);
		assertNotNull(icon.getDrawable());
	}

	@Test
	public void aCornerRadiusRoundsTheButtonImage() throws Exception {
		startApp();
		// Before rounding, the bundled home image is opaque even at its corner pixel.
		assertEquals(255, Color.alpha(((BitmapDrawable) square(0)).getBitmap().getPixel(0, 0)));
		show("{'itemId':'round','buttonCornerRadiusSmallDevice':'20','childItems':[{'titleText':'Round','imageNameSmallDevice':'bt_button'}]}");
		Bitmap rounded = ((BitmapDrawable) square(0)).getBitmap();
		// A 20 px radius makes the corner pixel fully transparent, while an inner pixel stays
		// opaque.
		assertEquals(0, Color.alpha(rounded.getPixel(0, 0)));
		assertEquals(255, Color.alpha(rounded.getPixel(48, 48)));
	}

}
