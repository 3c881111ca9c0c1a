/*
 * Bitmap utilities for rounded images and for group photos loaded from app storage.
 */
package com.telvovia.simpleblast.Helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;

public class ImageHelper {

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		// ARGB_8888 keeps an alpha channel, so the cut-off corners stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// SRC_IN keeps source pixels only where the rounded rectangle was drawn; a 100×100 bitmap
		// with roundPx 50 comes out as a circle.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * The group's photo (<groupId>.jpg in the files dir) scaled to size, or null when it has none.
	 */
	public static Bitmap GetGroupMergedImage(int size, int groupId, Context context) {
		File photo = new File(context.getFilesDir(), groupId + ".jpg");
		if (!photo.exists())
			return null;
		Bitmap bitmap = BitmapFactory.decodeFile(photo.getAbsolutePath());
		// decodeFile gives null for an unreadable file; scaling to size by size ignores aspect
		// ratio, so a 200×100 photo is stretched.
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, size, size, true);
	}
}
