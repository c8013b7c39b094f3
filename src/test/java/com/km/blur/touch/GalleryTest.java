/*
 * Robolectric tests of GalleryActivity and BlurredImageScreen, run against real files written into
 * the app's image folder in Robolectric's external storage. They check how the gallery lists and
 * labels files, that it warns when empty, and what the photo screen's edit, share and delete
 * buttons start or change. The tests rely on each one starting with no image folder, as
 * galleryWarnsWithoutPhotos assumes.
 */
package com.km.blur.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	/**
	 * The photo screen gets its file through the imgPath extra, the same key the gallery sends on
	 * a tap.
	 */
	private BlurredImageScreen openPhoto(File file) {
		return Robolectric.buildActivity(BlurredImageScreen.class, new Intent().putExtra("imgPath", file.getPath())).setup().get();
	}

	@Test
	public void galleryListsThePhotosWithDateLabelsAndOpensTheTappedOne() throws Exception {
		// A name with a 14-digit stamp gets a date label, a name without one is shown by its text
		// after Photo_, and a .jpg holding plain text must be left out.
		Pictures.write(Pictures.stripes(8, 6), new File(Pictures.imageFolder(), "Photo_20240102150405.jpg"));
		File undated = Pictures.write(Pictures.stripes(8, 6), new File(Pictures.imageFolder(), "Photo_holiday.jpg"));
		FileWriter noImage = new FileWriter(new File(Pictures.imageFolder(), "Photo_20240103150405.jpg"));
		noImage.write("no image");
		noImage.close();

		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		// The screen view reaches the log through the Tracker stub, under tag KM.
		assertTrue(ShadowLog.getLogsForTag("KM").toString().contains("screen GalleryActivity"));
		assertEquals(View.GONE, gallery.findViewById(R.id.textWarn).getVisibility());
		GridView grid = (GridView) gallery.findViewById(R.id.gridView);
		Map<String, Integer> positions = new HashMap<String, Integer>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh cell for each position.
			View cell = grid.getAdapter().getView(i, null, grid);
			assertTrue(((ImageView) cell.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
			positions.put(((TextView) cell.findViewById(R.id.text)).getText().toString(), i);
		}
		// Two cells, keyed by label: the unreadable file is skipped, and the stamped name is shown
		// as month, day and 12-hour time.
		assertEquals(2, positions.size());
		assertTrue(positions.containsKey("Jan 02 03:04 PM"));

		// The undated photo is found by its label, since the grid's order is not fixed by this
		// test.
		grid.performItemClick(null, positions.get("holiday"), 0);
		Intent opened = shadowOf(gallery).getNextStartedActivity();
		assertEquals(BlurredImageScreen.class.getName(), opened.getComponent().getClassName());
		assertEquals(undated.getAbsolutePath(), opened.getStringExtra("imgPath"));
	}

	@Test
	public void galleryWarnsWithoutPhotos() {
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		// An empty folder shows the warning and hides the grid instead.
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.textWarn).getVisibility());
		assertEquals(View.GONE, gallery.findViewById(R.id.gridView).getVisibility());
	}

	@Test
	public void photoScreenShowsThePhotoAndEditReopensIt() throws Exception {
		Bitmap photo = Pictures.stripes(8, 6);
		// Pictures.write stores PNG data despite the .jpg name, so the decoded photo equals the
		// original pixel for pixel.
		File file = Pictures.write(photo, new File(Pictures.imageFolder(), "Photo_20240102150405.jpg"));
		BlurredImageScreen screen = openPhoto(file);
		ImageView shown = (ImageView) screen.findViewById(R.id.imageview_showimage);
		assertTrue(photo.sameAs(((BitmapDrawable) shown.getDrawable()).getBitmap()));

		screen.findViewById(R.id.edit).performClick();
		Intent editor = shadowOf(screen).getNextStartedActivity();
		assertEquals(TouchBlur.class.getName(), editor.getComponent().getClassName());
		// Edit hands over the file path so that the editor's save overwrites it. It also loads the
		// photo into startBmp and closes the photo screen.
		assertEquals(file.getPath(), editor.getStringExtra("previouspath"));
		assertTrue(photo.sameAs(TouchBlur.startBmp));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void shareOffersTheFileToASendChooser() throws Exception {
		File file = Pictures.write(Pictures.stripes(8, 6), new File(Pictures.imageFolder(), "Photo_20240102150405.jpg"));
		BlurredImageScreen screen = openPhoto(file);
		screen.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The real send intent rides inside the chooser's EXTRA_INTENT; its type is image/png
		// whatever the file name says.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void deleteAsksFirstAndTheEmptiedGalleryWarns() throws Exception {
		File file = Pictures.write(Pictures.stripes(8, 6), new File(Pictures.imageFolder(), "Photo_20240102150405.jpg"));
		// The gallery is kept as a controller so it can be paused and resumed later to reread the
		// folder.
		ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class).setup();
		BlurredImageScreen screen = openPhoto(file);

		screen.findViewById(R.id.delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(file.exists());
		assertFalse(screen.isFinishing());

		screen.findViewById(R.id.delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the positive button posted to the main thread before the checks.
		ShadowLooper.idleMainLooper();
		assertFalse(file.exists());
		assertEquals("Erased Photo Deleted", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());

		// The gallery notices the deletion only after pause and resume, so it reloads its list on
		// resume.
		gallery.pause().resume();
		assertEquals(View.VISIBLE, gallery.get().findViewById(R.id.textWarn).getVisibility());
		assertEquals(View.GONE, gallery.get().findViewById(R.id.gridView).getVisibility());
	}

	@Test
	public void backWithNoAdReadyClosesTheScreen() {
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		// With the AdMobManager stub never ready, a full back press just finishes the screen.
		gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(gallery.isFinishing());
	}
}
