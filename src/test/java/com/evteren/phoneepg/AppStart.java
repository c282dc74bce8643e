/*
 * Starts the app under Robolectric with StandIns running and waits until the first screen has
 * loaded its content. It then lets the screen settle for a fixed time, lays the window out at 480
 * by 800, prints every visible text and writes a PNG under target/. phoneGuide waits for rows in
 * the menu's list; launcherExample waits for six images to hold bitmaps.
 */
package com.evteren.phoneepg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evteren.test.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the app on Robolectric against the stand-ins of stubs/. Not a test (Surefire's default
 * includes leave it out); the README runs it with -Dtest=AppStart#phoneGuide or #launcherExample.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void phoneGuide() throws Exception {
		StandIns.up();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.evteren.phoneepg").putExtra("address", "127.0.0.1");
		Activity activity = Robolectric.buildActivity(ProgramMenuActivity.class, main).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.tab_list);
		StandIns.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000);
		// A condition that is never true makes idleUntil run the loop for the whole 1500 ms, so
		// late posted work lands before the picture is taken.
		StandIns.idleUntil(() -> false, 1500);
		show(activity, "target/app-start.png");
	}

	@Test
	public void launcherExample() throws Exception {
		StandIns.up();
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final int[] ids = { R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06 };
		StandIns.idleUntil(() -> {
			for (int id : ids) {
				// Only a BitmapDrawable counts as loaded; a drawable of any other class, or none,
				// keeps the wait going for up to 30 seconds.
				if (!(((ImageView) activity.findViewById(id)).getDrawable() instanceof BitmapDrawable)) {
					return false;
				}
			}
			return true;
		}, 30000);
		StandIns.idleUntil(() -> false, 13000);
		show(activity, "target/app-start-launcher.png");
	}

	private static void show(Activity activity, String png) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// The window is measured and laid out by hand at exact sizes, so draw fills a 480 by 800
		// area that matches the bitmap.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		print(decor);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png);
	}

	private static void print(View view) {
		// A hidden view is skipped along with its whole subtree; text is printed depth first in
		// child order, and empty texts are left out.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
