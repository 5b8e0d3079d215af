/*
 * Turns views into bitmaps and builds faded, mirrored copies of them. convertViewToBitmap gives
 * the bitmap that createCutReflectedImage mirrors. The reflection is a new bitmap as wide as the
 * source, and the source is left as it was.
 */
package com.android.DTVLauncher.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;

/**
 * The mirrored reflections drawn under the home pages' bottom rows.
 */
public class ImageReflect {

	/**
	 * Draws the view into a bitmap. A view with no size yet is first measured, at the size its
	 * layout params give where they give one, and laid out.
	 */
	public static Bitmap convertViewToBitmap(View view) {
		// A view that has never been laid out has zero size, and Bitmap.createBitmap throws for a
		// zero width or height. So the view is measured and laid out first.
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			view.measure(measureSpec(params == null ? 0 : params.width),
					measureSpec(params == null ? 0 : params.height));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Only a positive size is exact. MATCH_PARENT and WRAP_CONTENT are negative and, like 0, give
	 * UNSPECIFIED, so the view takes the size it asks for.
	 */
	private static int measureSpec(int size) {
		return size > 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	}

	/**
	 * Returns the lower half of the image, less the bottom cutHeight rows, mirrored upside down
	 * and fading out downwards.
	 */
	public static Bitmap createCutReflectedImage(Bitmap src, int cutHeight) {
		int width = src.getWidth();
		// Example: a 200-row source with cutHeight 20 gives (200 - 20) / 2 = 90 rows, taken from
		// row 200 - 20 - 90 = 90 up to row 179. If fewer than two rows are left after the cut, the
		// height is 0 and createBitmap throws.
		int height = (src.getHeight() - cutHeight) / 2;
		Matrix mirror = new Matrix();
		mirror.preScale(1, -1);
		Bitmap reflection = Bitmap.createBitmap(src, 0, src.getHeight() - cutHeight - height,
				width, height, mirror, false);

		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(reflection, 0, 0, null);
		Paint fade = new Paint();
		// DST_IN keeps the mirrored pixels scaled by the gradient's alpha. The top row is kept at
		// alpha 0x80 (128 of 255), and the alpha falls to zero at the bottom edge.
		fade.setShader(new LinearGradient(0, 0, 0, height, 0x80FFFFFF, 0x00FFFFFF,
				Shader.TileMode.CLAMP));
		fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, 0, width, height, fade);
		// Only the mirrored copy is recycled. The result was drawn from it and is the only bitmap
		// returned.
		reflection.recycle();
		return result;
	}
}
