/*
 * Start screen with two public View handlers that the layout's buttons call. onBlur picks an image
 * through the system's content chooser and opens the TouchBlur editor on it; onGallery opens
 * GalleryActivity.
 */
package com.km.blur.touch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import java.io.FileNotFoundException;

public class MainActivity extends Activity {
	private static final String TAG = "KM";
	/**
	 * onActivityResult does not compare this code, since this is the only request the activity
	 * makes.
	 */
	private static final int PICK_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}

	public void onBlur(View v) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_IMAGE);
	}

	public void onGallery(View v) {
		startActivity(new Intent(this, GalleryActivity.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, or one with no data, starts nothing.
		if (resultCode != RESULT_OK || data == null)
			return;
		try {
			// TouchBlur reads the picked photo from this static field in its onCreate; with no
			// "previouspath" its save makes a new file.
			TouchBlur.startBmp = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
			// decodeStream gives null for data that is not a picture. The editor is started anyway
			// and, as TouchBlurTest shows, closes itself when startBmp is null.
			startActivity(new Intent(this, TouchBlur.class));
		} catch (FileNotFoundException e) {
			Log.v(TAG, "Error", e);
		}
	}
}
