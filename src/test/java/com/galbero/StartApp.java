/*
 * A manual runner, not a check: it starts the app, lets real time and the main looper advance
 * together so downloads can land, and optionally taps one button found by label. It then prints
 * the title and labels and renders the decor view to a PNG.
 */
package com.galbero;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;

/**
 * Starts the app as its launcher does, under Robolectric (the host here): prints the screen's
 * title and its buttons' labels, and saves a picture of the window to target/start.png.
 * With -Dtap="label" it first taps the home screen's button with that label.
 * Run: mvn -B -q test -Dtest=StartApp [-Dtap="Remote data"]. It asserts nothing.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		startApp();
		run(3);
		String tap = System.getProperty("tap", "");
		if (tap.length() > 0){
			// indexOf gives -1 for an unknown label, so only a message is printed and no tap
			// happens.
			int index = labels().indexOf(tap);
			System.out.println(index < 0 ? "No button labelled: " + tap : "Tapped: " + tap);
			if (index >= 0){
				tap(index);
				run(3);
			}
		}
		System.out.println("Screen: " + activity.getTitle() + " / " + screen().screenData.getItemNickname());
		for (String label : labels()){
			System.out.println("  button: " + label);
		}
		View window = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so the picture matches the window as
		// drawn.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start.png")){
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window saved to target/start.png");
	}

	//Lets the app run for some seconds, downloads included.
	private static void run(int seconds) throws InterruptedException {
		// Each step sleeps 100 ms of real time and then idles the main looper for 100 ms, so
		// run(3) is 30 steps. The sleep lets background downloads finish, and the idle delivers
		// what they posted.
		for (int i = 0; i < seconds * 10; i++){
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

}
