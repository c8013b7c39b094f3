/*
 * Robolectric tests of the TouchBlur editor. Each opens it on a 60x40 stripe picture through the
 * static startBmp and waits for the background blur, then checks brush sizes, blur and zoom
 * touches, saving, failure handling and Blur.fastblur itself. Background work runs on real
 * threads, so waitUntil sleeps and drains the main looper until a condition holds.
 */
package com.km.blur.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TouchBlurTest {
	/**
	 * Each test instance gets a fresh original, which the assertions compare against.
	 */
	private final Bitmap original = Pictures.stripes(60, 40);

	/** Opens the editor on the original and waits for the background blur. */
	private TouchBlur open(Intent intent) throws InterruptedException {
		// TouchBlur reads startBmp in onCreate, so it must be set before the activity is built.
		TouchBlur.startBmp = original;
		TouchBlur editor = Robolectric.buildActivity(TouchBlur.class, intent).setup().get();
		BlurPhotoView view = (BlurPhotoView) editor.findViewById(R.id.resultBMP);
		// The view gets its drawable only once the blur has finished; after that, startBmp holds
		// the blurred copy.
		waitUntil(() -> view.getDrawable() != null);
		return editor;
	}

	private void save(TouchBlur editor) throws InterruptedException {
		editor.findViewById(R.id.save).performClick();
		// Waits until the latest toast no longer starts with Touch, taken as the sign that saving
		// ended with its success or error toast.
		waitUntil(() -> !ShadowToast.getTextOfLatestToast().startsWith("Touch"));
	}

	/** Runs the main looper until the background work is done, for at most five seconds. */
	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// The limit is 500 rounds of 10 ms, or five seconds. On timeout the loop returns quietly
		// and the following assertions report the failure.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void touch(BlurPhotoView view, int action, float x0, float x1, float y) {
		// A negative x1 means one finger; both fingers share the y value.
		int count = x1 < 0 ? 1 : 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? x0 : x1;
			coords[i].y = y;
		}
		// dispatchTouchEvent goes through the view's normal path into onTouchEvent.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void opensWithTheBlurredCopyUnderTheOriginal() throws Exception {
		TouchBlur editor = open(new Intent());
		BlurPhotoView view = (BlurPhotoView) editor.findViewById(R.id.resultBMP);
		// The top layer is the untouched original and the start bitmap is now blurred, so with
		// nothing erased the result equals the original.
		assertTrue(original.sameAs(((BitmapDrawable) view.getDrawable()).getBitmap()));
		assertFalse(original.sameAs(TouchBlur.startBmp));
		assertTrue(original.sameAs(view.getResultBitmap()));
	}

	@Test
	public void brushChoosesTheRadius() throws Exception {
		TouchBlur editor = open(new Intent());
		editor.findViewById(R.id.brush).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup items = (ViewGroup) popup.getContentView();
		assertEquals(4, items.getChildCount());
		items.getChildAt(3).performClick();
		// radius is static and carries over to later tests, which is why the zoom test resets it
		// to 24.
		assertEquals(60, BlurPhotoView.radius);
		assertFalse(popup.isShowing());
		items.getChildAt(0).performClick();
		assertEquals(12, BlurPhotoView.radius);
	}

	@Test
	public void touchBlursInBlurModeAndZoomModeZoomsUpToFourTimes() throws Exception {
		BlurPhotoView.radius = 24;
		TouchBlur editor = open(new Intent());
		BlurPhotoView view = (BlurPhotoView) editor.findViewById(R.id.resultBMP);
		// fit centres the bitmap, so the view's centre lands on bitmap pixel 30,20, and that pixel
		// now shows the blurred layer while the far corner keeps the original.
		touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2, -1, view.getHeight() / 2);
		Bitmap result = view.getResultBitmap();
		assertEquals(TouchBlur.startBmp.getPixel(30, 20), result.getPixel(30, 20));
		assertNotEquals(original.getPixel(30, 20), result.getPixel(30, 20));
		assertEquals(original.getPixel(0, 0), result.getPixel(0, 0));

		Matrix fitted = new Matrix(view.getImageMatrix());
		// The mode button clears isZoomLocked and leaves the fitted matrix as it was.
		editor.findViewById(R.id.mode).performClick();
		assertFalse(view.isZoomLocked);
		assertEquals(fitted, view.getImageMatrix());
		// Fingers at 150 and 170 give a span of 20 around midpoint 160. The move to 0 and 320
		// keeps that midpoint, so there is no pan, and asks for 16x, which the clamp holds at 4x.
		touch(view, MotionEvent.ACTION_DOWN, 150, -1, 100);
		touch(view, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 150, 170, 100);
		touch(view, MotionEvent.ACTION_MOVE, 0, 320, 100);
		// Zoom-mode touches paint nothing into the layers.
		assertTrue(result.sameAs(view.getResultBitmap()));
		assertEquals(4 * fitted.mapRadius(1), view.getImageMatrix().mapRadius(1), 1e-3);

		Matrix zoomed = new Matrix(view.getImageMatrix());
		editor.findViewById(R.id.mode).performClick();
		assertTrue(view.isZoomLocked);
		assertEquals(zoomed, view.getImageMatrix());
	}

	@Test
	public void saveWritesOverThePhotoBeingEdited() throws Exception {
		// A non-image file sits at the path, so the assertions show that save replaced it with a
		// JPEG at the bitmap's full 60x40 size.
		File edited = new File(RuntimeEnvironment.getApplication().getCacheDir(), "edited.jpg");
		FileWriter old = new FileWriter(edited);
		old.write("old");
		old.close();
		save(open(new Intent().putExtra("previouspath", edited.getPath())));
		BitmapFactory.Options options = new BitmapFactory.Options();
		BitmapFactory.decodeFile(edited.getPath(), options);
		assertEquals("image/jpeg", options.outMimeType);
		assertEquals(60, options.outWidth);
		assertEquals(40, options.outHeight);
	}

	@Test
	public void aFailedSaveSaysSo() throws Exception {
		// The path names a folder rather than a file, so writing fails; the error toast appears
		// and the progress dialog is closed.
		save(open(new Intent().putExtra("previouspath", Pictures.imageFolder().getParent())));
		assertEquals("Error Saving Photo.", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aPhotoThatCannotBeBlurredClosesTheEditor() throws Exception {
		// With a null start bitmap the background blur fails and the editor finishes, dismissing
		// pd.
		TouchBlur.startBmp = null;
		TouchBlur editor = Robolectric.buildActivity(TouchBlur.class).setup().get();
		waitUntil(editor::isFinishing);
		assertFalse(editor.pd.isShowing());
	}

	@Test
	public void saveMakesANewFileThatTheGalleryLists() throws Exception {
		// Relies on fresh storage, where the image folder does not exist yet.
		assertFalse(Pictures.imageFolder().exists());
		save(open(new Intent()));
		String[] names = Pictures.imageFolder().list();
		assertEquals(1, names.length);
		// The file name is passed as the failure message so a mismatch shows it.
		assertTrue(names[0], names[0].matches("Photo_\\d{14}\\.jpg"));
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		assertEquals(1, ((GridView) gallery.findViewById(R.id.gridView)).getAdapter().getCount());
	}

	@Test
	public void fastblurSoftensAnEdgeAndLeavesItsInput() {
		// The left half is black and the right half white. At radius 2, x=10 averages columns 8 to
		// 12, two black and three white, giving red 153 in the row pass; the column pass keeps it,
		// since columns are uniform.
		Bitmap edge = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		edge.eraseColor(Color.BLACK);
		for (int x = 10; x < 20; x++)
			for (int y = 0; y < 10; y++)
				edge.setPixel(x, y, Color.WHITE);
		// A copy taken beforehand proves fastblur leaves its input untouched.
		Bitmap before = edge.copy(Bitmap.Config.ARGB_8888, false);
		Bitmap blurred = Blur.fastblur(RuntimeEnvironment.getApplication(), edge, 2);
		assertTrue(before.sameAs(edge));
		assertEquals(20, blurred.getWidth());
		assertEquals(10, blurred.getHeight());
		int gray = Color.red(blurred.getPixel(10, 5));
		assertTrue(String.valueOf(gray), gray > 0 && gray < 255);
		assertEquals(Color.BLACK, blurred.getPixel(0, 5));
		assertEquals(Color.WHITE, blurred.getPixel(19, 5));
	}
}
