/*
 * Checks that the launcher intent for this package resolves to ProgramMenuActivity, then builds
 * that activity and finds three tabs in its grid and an adapter already set on its pager.
 */
package com.evteren.phoneepg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherIntentOpensTheMenuWithItsTabsAndPager() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// resolveActivity reads the manifest's intent filters, so this fails if the launcher entry
		// moves to another activity.
		assertEquals(ProgramMenuActivity.class.getName(), RuntimeEnvironment.getApplication()
				.getPackageManager().resolveActivity(main, 0).activityInfo.name);
		Activity activity = Robolectric.buildActivity(ProgramMenuActivity.class, main).setup().get();
		GridView tabs = (GridView) activity.findViewById(R.id.gridview_select);
		assertEquals(3, tabs.getAdapter().getCount());
		assertNotNull(((ViewPager) activity.findViewById(R.id.vp)).getAdapter());
	}
}
