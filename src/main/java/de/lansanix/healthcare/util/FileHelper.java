package de.lansanix.healthcare.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copying for the database and decoding of profile pictures.
 */
public class FileHelper {

	private FileHelper() {

	}

	/**
	 * Copies the file at fromPath to toPath, replacing what is there.
	 */
	public static void copyFile(String fromPath, String toPath) throws IOException {
		copyFile(new FileInputStream(fromPath), new FileOutputStream(toPath));
	}

	/**
	 * Copies the whole input to the output and closes both streams.
	 */
	public static void copyFile(InputStream input, OutputStream output) throws IOException {
		try {
			byte[] buffer = new byte[1024];
			int length;
			while ((length = input.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}
			output.flush();
		} finally {
			input.close();
			output.close();
		}
	}

	/**
	 * Decodes an image file scaled down by a power of two, so that its larger side fits maxSize
	 * pixels as closely as such a scale allows. Returns null if the file is no image.
	 */
	public static Bitmap decodeFile(File file, int maxSize) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);

		int scale = 1;
		while (Math.max(bounds.outWidth, bounds.outHeight) / scale > maxSize) {
			scale *= 2;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}
}
