package com.galbero;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galbero.ui.bt_screens.BT_fragment;
import com.galbero.ui.bt_screens.BT_screenActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its launcher does, under Robolectric (the host here): prints the screen's
 * title and its buttons' labels, and saves a picture of the window to target/start.png.
 * With -Dtap="label" it first taps the home screen's button with that label.
 * Run: mvn -B -q test -Dtest=StartApp [-Dtap="Remote data"]. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	private Button tapped = null;

	@Test
	public void start() throws Exception {
		BT_screenActivity activity = Robolectric.buildActivity(BT_screenActivity.class).setup().get();
		String tap = System.getProperty("tap", "");
		run(3);
		if (tap.length() > 0){
			find(activity.getWindow().getDecorView(), tap, false);
			System.out.println(tapped == null ? "No button labelled: " + tap : "Tapped: " + tap);
			if (tapped != null){
				tapped.performClick();
				run(3);
			}
		}
		BT_fragment screen = (BT_fragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
		System.out.println("Screen: " + activity.getTitle() + " / " + screen.screenData.getItemNickname());
		find(screen.getView(), null, true);
		View window = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start.png")){
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window saved to target/start.png");
	}

	//Lets the app run for some seconds, downloads included.
	private static void run(int seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 10; i++){
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	//Prints the labels, or finds the button in the box whose label is label.
	private void find(View view, String label, boolean print){
		if (view instanceof TextView && !(view instanceof Button)){
			String text = ((TextView) view).getText().toString();
			if (print){
				System.out.println("  button: " + text);
			}
			if (text.equals(label)){
				for (int i = 0; i < ((ViewGroup) view.getParent()).getChildCount(); i++){
					View sibling = ((ViewGroup) view.getParent()).getChildAt(i);
					if (sibling instanceof ViewGroup && ((ViewGroup) sibling).getChildAt(((ViewGroup) sibling).getChildCount() - 1) instanceof Button){
						tapped = (Button) ((ViewGroup) sibling).getChildAt(((ViewGroup) sibling).getChildCount() - 1);
					}
				}
			}
		} else if (view instanceof ViewGroup){
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++){
				find(((ViewGroup) view).getChildAt(i), label, print);
			}
		}
	}

}
