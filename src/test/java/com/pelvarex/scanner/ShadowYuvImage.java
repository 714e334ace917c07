/*
 * Replaces YuvImage.compressToJpeg under Robolectric. Each NV21 pixel is turned into ARGB from its
 * own luma byte and the V/U pair shared by its 2x2 block. The ARGB array becomes a Bitmap, and the
 * requested rectangle is cropped from it and JPEG-compressed into the stream.
 */
package com.pelvarex.scanner;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * The device's JPEG encoder for YuvImage, which Robolectric leaves out (its compressToJpeg writes
 * nothing): the NV21 image is turned into ARGB and compressed by Robolectric's Bitmap.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {
	@RealObject
	private YuvImage real;

	@Implementation
	protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
		int w = real.getWidth(), h = real.getHeight();
		byte[] yuv = real.getYuvData();
		int[] argb = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Chroma starts after the w*h luma bytes, and each pair of rows shares one
				// interleaved V/U row of w bytes; x & ~1 picks the pair, e.g. w=8,h=4,x=5,y=3
				// gives c=32+8+4=44.
				int l = yuv[y * w + x] & 0xFF, c = w * h + y / 2 * w + (x & ~1);
				int v = (yuv[c] & 0xFF) - 128, u = (yuv[c + 1] & 0xFF) - 128;
				argb[y * w + x] = 0xFF000000 | clamp(l + 1.402f * v) << 16
						| clamp(l - 0.344f * u - 0.714f * v) << 8 | clamp(l + 1.772f * u);
			}
		}
		Bitmap image = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
		return Bitmap.createBitmap(image, rectangle.left, rectangle.top, rectangle.width(), rectangle.height())
				.compress(Bitmap.CompressFormat.JPEG, quality, stream);
	}

	private static int clamp(float value) {
		return Math.max(0, Math.min(255, (int) value));
	}
}
