/*
 * Runs at 360 by 640 dp and xhdpi with native graphics, so drawing produces real pixels. It waits
 * until LoadingActivity asks for a screen, builds that screen with the same intent and makes it
 * visible, and keeps the looper and services running for five seconds. It then prints the shown
 * texts depth-first and writes the decor view's drawing to a PNG file.
 */
package com.rennobex.mc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test run): starts the stand-in server, launches
 * LoadingActivity, follows it to the screen it opens, prints that screen's visible text and saves
 * a screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Jobs.server();
		Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// peekNextStartedActivity leaves the intent queued, so the next line still gets it.
		Jobs.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent i = shadowOf(splash).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName())
				.asSubclass(Activity.class), i).setup().visible().get();
		long end = System.currentTimeMillis() + 5000;
		// Used as a timed pump: runs the looper and services for five seconds, so that loaded data
		// can reach the screen.
		Jobs.waitFor(() -> System.currentTimeMillis() > end);
		View root = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		print(root);
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// The path is relative to the working directory, and the target directory must already
		// exist.
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screenshot.png");
	}

	private static void print(View v) {
		// isShown is false when this view or any ancestor is hidden, so whole hidden subtrees are
		// skipped.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
