/*
 * Runs the frame search on the looper this handler is bound to. The first message of any kind
 * points CommonUtility at the server addresses the activity reports. Each decode message carries a
 * TagImage, which is rotated to the SearchContext orientation, cropped to the context's clip
 * rectangle and passed to CommonUtility.getMediaID. A match sends search_successed with the ID to
 * the activity's handler and turns every later decode message into a no-op. The auto-focus index
 * and count are shared through accessors that lock on the handler.
 */
package com.pelvarex.scanner.decoding;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.pelvarex.scanner.camera.TagImage;
import com.pelvarex.scanner.view.CaptureActivity;
import com.pelvarex.tvhelper.R;

public class SearchVideoHandler extends Handler {

	private static final String TAG = "hsac_"
			+ SearchVideoHandler.class.getSimpleName();

	// capture index for auto-focus control
	private int autoFocusIndex = -1;
	/**
	 * Lowered by one whenever a decode message brings a capture index different from the last
	 * recorded one; nothing here keeps it from going negative.
	 */
	private int autoFocusNum = 0;

	private boolean initSvr = false;
	/**
	 * Stays true once set, because search runs only while it is false: the first match ends all
	 * decoding by this handler.
	 */
	private boolean bSearchSuccess = false;
	private Rect tempRect = new Rect();
	private Rect clipRect = new Rect();

	private final CaptureActivity activity;

	SearchVideoHandler(CaptureActivity activity) {
		Log.d(TAG, "constructor");
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message massage) {
		if (initSvr == false) {
			String[] ips = this.activity.getPosterSvrInfo().ips;
			int[] ports = this.activity.getPosterSvrInfo().ports;
			CommonUtility.SetAVMServEnv(ips, ports);
			initSvr = true;
		}
		Log.d(TAG, "handleMessage");
		TagImage tagImage;
		switch (massage.what) {
		case R.id.decode:
			if (bSearchSuccess == false) {
				Log.d(TAG, "Got search message");
				tagImage = (TagImage) massage.obj;
				int width = tagImage.getX();
				int height = tagImage.getY();
				byte[] data = tagImage.getData();
				int imgIndex = tagImage.getIndex();
				int captureIndex = tagImage.getCaptureIndex();
				String msgStr = TAG + "search image index:" + imgIndex;
				Log.d(TAG, msgStr);
				if (data != null) {
					int clipWidth;
					int clipHeight;
					int rotationWidth;
					int rotationHeight;
					byte[] rotatedData;
					SearchContext.Orientation orientation = SearchContext.getInstance()
							.getOrientation();
					SearchContext.getInstance().copyClipRect(clipRect);
					// No orientation yet counts as portrait, the context's own default.
					switch (orientation == null ? SearchContext.Orientation.PORTRAIT : orientation) {
					case LANDSCAPE:
						rotatedData = data;
						rotationWidth = width;
						rotationHeight = height;
						// Landscape frames keep their size, so the clip rectangle is transposed:
						// left 10, top 20, right 110, bottom 70 becomes left 20, top 10, right 70,
						// bottom 110, a 50 by 100 region.
						tempRect.set(clipRect.top, clipRect.left,
								clipRect.bottom, clipRect.right);
						break;
					// invert
					case R_LANDSCAPE:
						rotatedData = CommonUtility.getInstance()
								.rotateYUV420SP180(data, width, height);
						rotationWidth = width;
						rotationHeight = height;
						tempRect.set(clipRect.top, clipRect.left,
								clipRect.bottom, clipRect.right);
						break;
					// portrait
					default:
						// Portrait, and a null orientation, rotate 90 degrees, so the frame
						// becomes height wide and width tall and the clip rectangle applies
						// unchanged.
						rotatedData = CommonUtility.getInstance()
								.rotateYUV420SP90(data, width, height);
						rotationWidth = height;
						rotationHeight = width;
						tempRect.set(clipRect.left, clipRect.top,
								clipRect.right, clipRect.bottom);
						break;
					}

					if (rotatedData != null) {
						clipWidth = tempRect.width();
						clipHeight = tempRect.height();
						// An empty clip skips the search but still records the capture index; this
						// break leaves the message switch.
						if (clipWidth == 0 && clipHeight == 0) {
							if (captureIndex != getAutoFocusIndex()) {
								DecreaseAutoFocusNum();
								setAutoFocusIndex(captureIndex);
							}
							break;
						} else
						{
							byte[] cutData = CommonUtility.getInstance()
									.cutYUV420SP(rotatedData, rotationWidth,
											rotationHeight, tempRect);

							search(cutData, tempRect.width(),
									tempRect.height(), imgIndex);

							// Frames sharing a capture index lower the count only once: capture
							// indices 3, 3, 4 lower it twice.
							if (captureIndex != getAutoFocusIndex()) {
								DecreaseAutoFocusNum();
								setAutoFocusIndex(captureIndex);
							}
						}

					}

				}
			}
			break;
		case R.id.decode_failed_time:
			Log.d(TAG, "Got search_failed_time message");
			break;
		case R.id.quit:
			Log.d(TAG, "Got quit message");
			Looper.myLooper().quit();
			break;
		}
	}

	private void search(byte[] data, int width, int height, int pitureIndex) {

		Log.d(TAG, "search begin");
		Log.d(TAG, "search video pictureIndex: " + pitureIndex + " width:"
				+ width + " height:" + height);
		long startMillis = System.currentTimeMillis();
		String strMediaID = CommonUtility.getMediaID(data, width, height,
				pitureIndex);
		long endMillis = System.currentTimeMillis();
		Log.d(TAG, "search video result: " + strMediaID);
		Log.d(TAG, "search video time: " + (endMillis - startMillis) + "ms");
		// Any result containing "--" counts as no match.
		if (!strMediaID.contains("--")) {
			bSearchSuccess = true;
			Message message = Message.obtain(this.activity.getHandler(),
					R.id.search_successed, strMediaID);
			message.sendToTarget();

		} else {
			bSearchSuccess = false;
		}
		Log.d(TAG, "search end: ");
	}

	/**
	 * Synchronized on the handler so that updates to the auto-focus fields are serialized.
	 */
	public int getAutoFocusIndex() {
		synchronized (this) {
			return autoFocusIndex;
		}
	}

	public void setAutoFocusIndex(int autoFocusIndex) {
		synchronized (this) {
			this.autoFocusIndex = autoFocusIndex;
		}
	}

	public int getAutoFocusNum() {
		synchronized (this) {
			return autoFocusNum;
		}
	}

	public void setAutoFocusNum(int autoFocusNum) {
		synchronized (this) {
			this.autoFocusNum = autoFocusNum;
		}
	}

	public void IncreaseAutoFocusNum() {
		synchronized (this) {
			this.autoFocusNum++;
		}
	}

	public void DecreaseAutoFocusNum() {
		synchronized (this) {
			this.autoFocusNum--;
		}
	}
}
