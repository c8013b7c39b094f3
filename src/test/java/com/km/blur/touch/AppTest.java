/*
 * Robolectric tests of the start screen. They check that the launcher resolves to MainActivity,
 * that the application object serves as ApplicationController with one reused tracker, and that
 * the gallery and blur buttons start the right activities. The blur test drives the whole pick
 * round trip by feeding results back through the shadow activity.
 */
package com.km.blur.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void startsFromTheLauncherAndOpensTheGallery() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Resolving the launch intent checks the manifest's launcher entry rather than the class
		// alone.
		ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
		assertEquals(MainActivity.class.getName(), launcher.activityInfo.name);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// The running application must itself be the ApplicationController instance, and
		// getTracker must return the same cached tracker on every call.
		assertSame(app, ApplicationController.getInstance());
		assertSame(ApplicationController.getInstance().getTracker(), ApplicationController.getInstance().getTracker());

		main.findViewById(R.id.gallery).performClick();
		assertEquals(GalleryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void blurAPhotoOpensTheEditorOnThePickedImage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.blur).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		// getNextStartedActivity already removed the pick intent, so a null here means the
		// cancelled result started nothing new.
		shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(main).getNextStartedActivity());

		// The picture is written as a PNG into the cache folder and passed as a file Uri, so
		// openInputStream reads it back losslessly and sameAs can hold.
		Bitmap picked = Pictures.stripes(8, 6);
		File file = Pictures.write(picked, new File(main.getCacheDir(), "picked.png"));
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Intent editor = shadowOf(main).getNextStartedActivity();
		assertEquals(TouchBlur.class.getName(), editor.getComponent().getClassName());
		// With no previouspath extra, the editor's save makes a new file.
		assertFalse(editor.hasExtra("previouspath"));
		assertTrue(picked.sameAs(TouchBlur.startBmp));
	}
}
