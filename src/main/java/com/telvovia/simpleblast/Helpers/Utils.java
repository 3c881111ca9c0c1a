package com.telvovia.simpleblast.Helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Placeholder colours and circles, plus file and stream copy helpers. pickColor and
 * getContactBitmapsArray share COLORS, so a colour from pickColor is always a key of the map the
 * other builds.
 */
public class Utils {

	// Background colours of contact and group placeholders
	private static final int[] COLORS = { 0xFF1565C0, 0xFF2E7D32, 0xFFC62828, 0xFF6A1B9A, 0xFFEF6C00, 0xFF00838F, 0xFF4E342E, 0xFFAD1457 };

	/**
	 * The same key always gets the same colour.
	 */
	public static int pickColor(String key, Context context) {
		// hashCode and its remainder can be negative, e.g. −13 % 8 = −5, and abs maps that to
		// index 5, keeping 0 to 7; upper-casing makes "ann" and "ANN" match.
		return COLORS[Math.abs(key.toUpperCase().hashCode() % COLORS.length)];
	}

	/**
	 * A filled circle of each colour that pickColor gives, keyed by that colour.
	 */
	public static Map<Integer, Bitmap> getContactBitmapsArray(Context context, int imageSize) {
		Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		for (int color : COLORS) {
			Bitmap bitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
			paint.setColor(color);
			// The radius is half the size, so the circle touches all four edges.
			new Canvas(bitmap).drawCircle(imageSize / 2f, imageSize / 2f, imageSize / 2f, paint);
			bitmaps.put(color, bitmap);
		}
		return bitmaps;
	}

	public static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);
		try {
			// Both streams are closed in finally, even when copying throws.
			writeInputStreamToOutput(in, out);
		} finally {
			in.close();
			out.close();
		}
	}

	public static byte[] convertFileToByteArray(File file) throws IOException {
		byte[] bytes = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int read = 0;
			// read may return fewer bytes than asked, so the loop continues from the running
			// offset until the array is full.
			while (read < bytes.length)
				read += in.read(bytes, read, bytes.length - read);
		} finally {
			in.close();
		}
		return bytes;
	}

	public static void writeInputStreamToOutput(InputStream in, OutputStream out) throws IOException {
		// Copies in 8 KB chunks until end of stream and closes neither stream, leaving that to the
		// caller.
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1)
			out.write(buffer, 0, count);
	}
}
