package com.sysshare;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Makes the images the game shares.
 */
public class SysShare {

	/**
	 * @param shareName path of an image file
	 * @param texts lines, split at '\n', drawn on the image
	 * @return a copy of the image with the texts on it; null when the file can't be decoded
	 */
	public static Bitmap CreateBitmap(String shareName, String texts) {
		Bitmap image = BitmapFactory.decodeFile(shareName);
		if (image == null) {
			return null;
		}
		Bitmap bmp = image.copy(Bitmap.Config.ARGB_8888, true);
		// Only the mutable copy is used from here on, so the decoded original is recycled.
		image.recycle();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		// Text height is a twentieth of the image height, for example 50 px on an image 1000 px
		// tall.
		paint.setTextSize(bmp.getHeight() / 20f);
		Canvas canvas = new Canvas(bmp);
		// With 50 px text, the baselines are at 75, 135 and 195 px, each indented 50 px from the
		// left edge.
		float y = paint.getTextSize() * 1.5f;
		for (String line : texts.split("\n")) {
			canvas.drawText(line, paint.getTextSize(), y, paint);
			y += paint.getTextSize() * 1.2f;
		}
		return bmp;
	}
}
