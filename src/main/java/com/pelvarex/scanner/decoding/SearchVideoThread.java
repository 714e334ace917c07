/*
 * Background worker that drains the shared CapturedImages queue and searches each frame for a
 * media ID. Each image is rotated to the SearchContext orientation, cropped to the clip rectangle,
 * scaled with YuvScale so its longer side is 800, and passed to CommonUtility.getMediaID. On a
 * match it clears the activity handler's loop flag, sends search_successed with the ID, clears the
 * captured images and lets run return. setStop ends the loop from another thread; the flag is
 * checked before each pass and before each image.
 */
package com.pelvarex.scanner.decoding;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.pelvarex.scanner.camera.CapturedImages;
import com.pelvarex.scanner.camera.TagImage;
import com.pelvarex.scanner.view.CaptureActivity;
import com.pelvarex.tvhelper.R;

import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;

public class SearchVideoThread extends Thread {

    private static final String TAG = "hsac_"
            + SearchVideoThread.class.getSimpleName();

    private byte[] data;
    private int width;
    private int height;
    private int imgIndex;
    private int captureIndex;
    private Date date;
    byte[] rotatedData;

    private int rotationWidth;
    private int rotationHeight;

    private Rect tempRect = new Rect();
    private Rect clipRect = new Rect();
    private LinkedBlockingQueue<TagImage> selectedImageList = null;
    private TagImage tagImage;

    private int clipWidth;
    private int clipHeight;
    private int left;
    private int top;
    private int right;
    private int bottom;
    private boolean bSearchSuccess = false;
    /**
     * Volatile so that setStop from another thread is seen by the running loop.
     */
    private volatile boolean bStop = false;
    /**
     * One scaler serves every image; searchVideo re-initialises it with each crop's size before
     * scaling.
     */
    private YuvScale yuvScal = null;

    private final CaptureActivity activity;

    SearchVideoThread(CaptureActivity activity) {
        Log.d(TAG, "construtor");
        this.activity = activity;
        String[] ips = this.activity.getPosterSvrInfo().ips;
        int[] ports = this.activity.getPosterSvrInfo().ports;
        CommonUtility.SetAVMServEnv(ips, ports);

        yuvScal = new YuvScale();
    }

    public boolean isStop() {
        return bStop;
    }

    public void setStop(boolean bStop) {
        this.bStop = bStop;
    }

    public void run() {

        while (!bStop) {
            // With the sleep flag set, the pass waits 500 ms and then polls anyway; an interrupt
            // is only printed.
            if (CapturedImages.getInstance().isSleepFlag()) {
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            selectedImageList = CapturedImages.getInstance().getImagesList();
            // Sequence number within this drain, restarted at 0 each pass; getMediaID receives it
            // rather than the image's own index.
            int i = 0;

            if (selectedImageList != null) {
                while ((tagImage = selectedImageList.poll()) != null) {
                    if (bStop) {
                        return;
                    }
                    bSearchSuccess = searchVideo(tagImage, i++);
                }
                // Only the result of the last image polled in the pass decides whether run ends; a
                // missing or empty queue sends the loop straight round again.
                if (bSearchSuccess) {
                    return;
                }
            }
        }
    }

    private boolean searchVideo(TagImage tagImage, int index) {
        boolean ret = false;
        if (tagImage == null) {
            return ret;
        }

        width = tagImage.getX();
        height = tagImage.getY();
        data = tagImage.getData();
        imgIndex = tagImage.getIndex();
        captureIndex = tagImage.getCaptureIndex();
        date = tagImage.getDate();

        if (data == null) {
            return ret;
        }
        SearchContext.getInstance().copyClipRect(clipRect);
        clipWidth = clipRect.width();
        clipHeight = clipRect.height();
        left = clipRect.left;
        top = clipRect.top;
        right = clipRect.right;
        bottom = clipRect.bottom;
        SearchContext.Orientation orientation = SearchContext.getInstance().getOrientation();
        // Unlike the handler, a missing orientation drops the frame instead of defaulting to
        // portrait.
        if (null == orientation) {
            return ret;
        }
        switch (orientation) {
        case LANDSCAPE:
            rotatedData = data;
            rotationWidth = width;
            rotationHeight = height;
            // Both landscape cases keep the frame size, so the clip rectangle is transposed,
            // swapping its x and y extents.
            tempRect.set(top, left, bottom, right);
            break;
        // invert
        case R_LANDSCAPE:
            rotatedData = CommonUtility.getInstance().rotateYUV420SP180(data,
                    width, height);
            rotationWidth = width;
            rotationHeight = height;
            tempRect.set(top, left, bottom, right);
            break;
        // portrait
        default:
            rotatedData = CommonUtility.getInstance().rotateYUV420SP90(data,
                    width, height);
            rotationWidth = height;
            rotationHeight = width;
            tempRect.set(left, top, right, bottom);
            break;
        }

        if (rotatedData == null) {
            return ret;
        }

        // An empty clip, with width and height both 0, drops the frame after rotation has already
        // run.
        if (clipWidth == 0 && clipHeight == 0) {
            return ret;
        }

        byte[] cutData = CommonUtility.getInstance().cutYUV420SP(rotatedData,
                rotationWidth, rotationHeight, tempRect);
        // Fits the longer crop side to 800: a 400 by 300 crop becomes 800 by 600, and a 1000 by
        // 1600 crop becomes 500 by 800.
        yuvScal.initYuv420(tempRect.width(), tempRect.height(), 800);
        byte[] cutdata800 = yuvScal.scaleYUV420SP(cutData);
        int width800 = yuvScal.getTargetWidth();
        int height800 = yuvScal.getTargetHeight();

        Log.d(TAG, "search video begin");

        Log.d(TAG, "search video  capture index :" + captureIndex
                + "picture Index: " + imgIndex + "  width: " + tempRect.width()
                + " height: " + tempRect.height());

        long startMillis = System.currentTimeMillis();
        String strMediaID = CommonUtility.getMediaID(cutdata800, width800,
                height800, index);
        long endMillis = System.currentTimeMillis();
        Log.d(TAG, "search video result: " + strMediaID);
        Log.d(TAG, "search video time: " + (endMillis - startMillis) + "ms");
        Log.d(TAG, "search video end: ");
        if (!strMediaID.contains("--")) {
            ret = true;
            // The loop flag is cleared before the success message goes out; the ID travels in the
            // message's obj, and the empty Bundle carries nothing.
            activity.getHandler().setLoopFlag(false);
            Message message = Message.obtain(this.activity.getHandler(),
                    R.id.search_successed, strMediaID);
            Bundle bundle = new Bundle();
            message.setData(bundle);
            message.sendToTarget();
            CapturedImages.getInstance().clear();
            return ret;

        } else {
            return ret;
        }

    }

}
