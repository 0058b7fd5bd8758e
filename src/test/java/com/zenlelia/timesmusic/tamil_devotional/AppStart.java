package com.zenlelia.timesmusic.tamil_devotional;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: opens the app from its launcher activity under Robolectric with the gateway stand-in
 * running, follows the screens that open, prints each one's class and visible texts, and saves a
 * PNG of the last screen as target/app-start.png. Run: mvn -q test-compile exec:exec@start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppHost {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppStart.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Activity screen = launch();
		while (screen != null) {
			show(screen);
			waitFor(AppHost::appThreadsDone, 15000);
			advance(2500);
			try {
				screen = follow(3000);
			} catch (AssertionError noMoreScreens) {
				screen = null;
			}
		}
		View root = current.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/app-start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private void show(Activity screen) {
		System.out.println("== " + screen.getClass().getName());
		for (String text : texts(screen.getWindow().getDecorView()))
			System.out.println("   " + text);
	}
}
