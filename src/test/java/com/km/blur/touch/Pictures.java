/*
 * Test helpers that make a sharply striped bitmap and write bitmaps as PNG into files, creating
 * parent folders, plus the path of the app's image folder.
 */
package com.km.blur.touch;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Pictures and files that the tests hand to the app. */
class Pictures {

	/** The folder that strings.xml's image_path names in Robolectric's external storage. */
	static File imageFolder() {
		return new File(Environment.getExternalStorageDirectory(), "TouchBlur");
	}

	/** A picture of sharp detail: one-pixel black and white columns. */
	static Bitmap stripes(int w, int h) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Neighbouring columns differ fully, so any horizontal blur with a radius of 1 or more
		// changes every pixel once the width is at least 2.
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				bitmap.setPixel(x, y, x % 2 == 0 ? Color.BLACK : Color.WHITE);
		return bitmap;
	}

	static File write(Bitmap bitmap, File file) throws IOException {
		// mkdirs lets a test write into a folder that does not exist yet; its result is ignored.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// PNG ignores the quality of 100 and is lossless, whatever extension the file has.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
