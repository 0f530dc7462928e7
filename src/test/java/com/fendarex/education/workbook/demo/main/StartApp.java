/*
 * Renders the home screen once in landscape with native graphics and saves it as a PNG under
 * target. visible() attaches and lays out the window, so the decor view has a real width and
 * height for the bitmap; a zero size would make createBitmap throw.
 */
package com.fendarex.education.workbook.demo.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would (Robolectric plays the device): LaunchpadActivity in landscape,
 * then writes the screen to target/launchpad.png. Run it with `mvn -o test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		LaunchpadActivity activity = Robolectric.buildActivity(LaunchpadActivity.class).setup().visible().get();
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File out = new File("target/launchpad.png");
		// mkdirs creates target when it is absent; if it cannot, opening the stream fails.
		out.getParentFile().mkdirs();
		FileOutputStream stream = new FileOutputStream(out);
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("Screenshot written to " + out.getAbsolutePath());
	}
}
