/*
 * Boots the app from its launcher activity against the local backend and the address book
 * provider, then builds whatever activity the launcher asked to start and reports it. The report
 * comes from a depth-first walk of the screen's view tree, and the same decor view is drawn into a
 * bitmap that is written out as PNG.
 */
package com.telvovia.simpleblast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvovia.simpleblast.Activities.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command's host: runs the app from StartActivity, follows the screen it opens, and
 * reports that screen (class, title, visible texts) with a PNG of it in target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTest {

	@Test
	public void launch() throws Exception {
		addressBook();
		// setup() drives the activity through create, start and resume, so any activity it asks to
		// start is recorded by then. If it starts none, next is null and the following line
		// throws.
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = shadowOf(start).getNextStartedActivity();
		Activity screen = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);

		View decor = screen.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(decor, texts);
		System.out.println("Screen: " + screen.getClass().getSimpleName() + "\nTitle: " + screen.getTitle() + "\nTexts:" + texts);

		// Math.max keeps each side at least 1 pixel, because createBitmap rejects a zero width or
		// height, which a decor view without a layout reports.
		Bitmap picture = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(picture));
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: " + png.getAbsolutePath());
	}

	/**
	 * A hidden or gone view is skipped together with its whole subtree, so text inside a hidden
	 * container is never reported. TextViews with empty text add nothing, and children are visited
	 * in index order, so texts appear in tree order.
	 */
	private static void collectTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.append("\n  ").append(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}
}
