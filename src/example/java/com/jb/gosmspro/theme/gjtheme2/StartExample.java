/*
 * Runs as a JVM unit test under Robolectric: it launches the app's launcher activity, then
 * inspects and renders its window. The activity must be fully set up before the tree walk and the
 * draw, because both read sizes and visibility that only layout provides.
 */
package com.jb.gosmspro.theme.gjtheme2;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: does the host's part only. Robolectric creates the app (ThemeApp, from the manifest),
 * then the launcher's intent opens ThemePreviewActivity. Prints the screen's texts and pages and
 * saves the screen as target/start-screen.png. Run with: mvn -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The same intent a home-screen launcher would send, so the activity receives the
		// launcher's action and category.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() runs create, start, postCreate, resume and visible, so the window is attached
		// and laid out before it is read below.
		ThemePreviewActivity activity = Robolectric.buildActivity(ThemePreviewActivity.class, launch)
				.setup().get();
		View root = activity.getWindow().getDecorView();
		System.out.println("app: " + app.getClass().getSimpleName());
		printTexts(root);
		System.out.println("pages: " + ((ViewGroup) activity.findViewById(R.id.scrollview)).getChildCount());
		// A bitmap the size of the laid-out decor view; drawing the decor view paints the whole
		// window into it.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen saved: " + file.getPath());
	}

	private void printTexts(View view) {
		// Skips a view and its whole subtree when it or an ancestor is not visible, or when no
		// part of it lies on screen; texts print depth first in child order, and empty texts are
		// skipped.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
