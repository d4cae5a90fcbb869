/*
 * Renders the real title screen for viewing: native graphics mode lets the decor view paint actual
 * pixels into an ARGB bitmap sized from its laid-out width and height, and a depth-first walk then
 * prints the text of each shown text view.
 */
package net.dalrezo.android.papijump;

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
import org.robolectric.annotation.GraphicsMode;

/**
 * The start under Robolectric, the host here: launches the launcher activity on a device with an
 * accelerometer, writes target/title.png and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTitle {
	@Test
	public void start() throws Exception {
		TestHost.bindAnnounceService();
		TestHost.addAccelerometer();
		MyTitleActivity title = Robolectric.buildActivity(MyTitleActivity.class).setup().get();
		View root = title.getWindow().getDecorView();
		// setup has already laid the window out, so its size is known here; createBitmap rejects a
		// width or height of zero.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream("target/title.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		printTexts(root);
		System.out.println("Picture of the title screen: target/title.png");
	}

	private static void printTexts(View v) {
		// isShown checks the whole chain of parents, so text views that are hidden themselves or
		// sit under a hidden parent are skipped.
		if (v instanceof TextView && v.isShown())
			System.out.println(((TextView)v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++)
				printTexts(((ViewGroup)v).getChildAt(i));
	}
}
