/*
 * Repeatedly takes a captured camera frame from CapturedImages, rotates it to the current
 * orientation and crops it to the shared clip rectangle. The cropped YUV bytes then go straight to
 * the poster server through CommonUtility, with no scaling or file step. The constructor sets the
 * server addresses from the activity's poster server info before run starts. On the first result
 * without "--", it stops the activity handler's loop, posts the result as search_successed, clears
 * the captured images and ends; setStop(true) ends the loop otherwise.
 */
package com.pelvarex.scanner.decoding;

import android.graphics.Rect;
import android.os.Message;
import android.util.Log;

import com.pelvarex.scanner.camera.CapturedImages;
import com.pelvarex.scanner.camera.TagImage;
import com.pelvarex.scanner.view.CaptureActivity;
import com.pelvarex.tvhelper.R;

import java.util.Date;

/**
 * Poster search thread.
 * This class search the poster from media server.
 * 1.Get picture from camera
 * 2.Get PosterID from media server with picture 
 *
 */
public class SearchPosterThread extends Thread {

    private static final String TAG = "hsac_" + SearchPosterThread.class.getSimpleName();

    private int width, height;
    private int clipWidth, clipHeight;
    private byte[] data;
    byte[] rotatedData;
    private int rotationWidth, rotationHeight;
    private int imgIndex;
    private Date date;
    private Rect tempRect = new Rect();
    private Rect clipRect = new Rect();
    private int left, top, right, bottom;// the rect info
    private int captureIndex;

    private TagImage tagImage;
    private boolean bSearchSuccess = false;// if search is successed
    private volatile boolean bStop = false;// if search is stopped

    private YuvScale yuvScal = null;// the object of the YuvScale

    // the CaptureActivity instance
    private final CaptureActivity activity;

    SearchPosterThread(CaptureActivity activity) {
        Log.d(TAG, "construtor");
        this.activity = activity;

        // The poster addresses go through SetAVMServEnv, the same call the clip thread makes with
        // the video addresses.
        String[] ips = activity.getPosterSvrInfo().ips;
        int[] ports = activity.getPosterSvrInfo().ports;
        CommonUtility.SetAVMServEnv(ips, ports);

        yuvScal = new YuvScale();
    }

    public boolean isStop() {
        return bStop;
    }

    public void setStop(boolean bStop) {
        this.bStop = bStop;
    }

    private boolean searchImage(TagImage tagImage) {
        boolean result = false;

        // A missing frame means no search; run goes straight on to select another.
        if (tagImage == null) {
            return result;
        }

        width = tagImage.getX();
        height = tagImage.getY();
        data = tagImage.getData();
        imgIndex = tagImage.getIndex();
        captureIndex = tagImage.getCaptureIndex();
        date = tagImage.getDate();

        if (data == null) {
            return result;
        }

        // The rectangle is copied under its own lock, so its four bounds always come from a single
        // setClipRect.
        SearchContext.getInstance().copyClipRect(clipRect);
        clipWidth = clipRect.width();
        clipHeight = clipRect.height();

        left = clipRect.left;
        top = clipRect.top;
        right = clipRect.right;
        bottom = clipRect.bottom;

        SearchContext.Orientation orientation = SearchContext.getInstance().getOrientation();
        if (orientation == null) {
            return result;
        }

        // Rotating by 90 swaps the sizes: a 1920x1080 frame becomes 1080 wide and 1920 high, with
        // the clip rectangle kept. LANDSCAPE keeps the frame and swaps the rectangle's axes, so
        // (50, 80, 250, 480) becomes (80, 50, 480, 250). R_LANDSCAPE rotates by 180 and keeps the
        // sizes.
        switch (orientation) {
            case LANDSCAPE:
                rotatedData = data;
                rotationWidth = width;
                rotationHeight = height;
                tempRect.set(top, left, bottom, right);
                break;
            case PORTRAIT:
                rotatedData = CommonUtility.getInstance().rotateYUV420SP90(data, width, height);
                rotationWidth = height;
                rotationHeight = width;
                tempRect.set(left, top, right, bottom);
                break;
            case R_PORTRAIT:
                rotatedData = CommonUtility.getInstance().rotateYUV420SP90(data, width, height);
                rotationWidth = height;
                rotationHeight = width;
                tempRect.set(left, top, right, bottom);
                break;
            case R_LANDSCAPE:
                rotatedData = CommonUtility.getInstance().rotateYUV420SP180(data, width, height);
                rotationWidth = width;
                rotationHeight = height;
                tempRect.set(top, left, bottom, right);
                break;
            default:
                rotatedData = CommonUtility.getInstance().rotateYUV420SP90(data, width, height);
                rotationWidth = height;
                rotationHeight = width;
                tempRect.set(left, top, right, bottom);
                break;
        }
        if (rotatedData == null) {
            return result;
        }
        // Only a rectangle with both sizes zero, the state of a fresh Rect, stops the search here.
        if (clipWidth == 0 && clipHeight == 0) {
            return result;
        }
        byte[] cutData = CommonUtility.getInstance().cutYUV420SP(rotatedData, rotationWidth, rotationHeight, tempRect);

        Log.d(TAG, "search poster begin");
        Log.d(TAG, "search poster  focus index :" + captureIndex + "picture Index: " + imgIndex
                + "  width: " + tempRect.width() + " height: " + tempRect.height());

        long start = System.currentTimeMillis();

        // The crop's own width and height are passed with the raw cropped YUV buffer, since no
        // scaler or JPEG step changes them here.
        String resultStr = CommonUtility.getPosterID(cutData, tempRect.width(),
                tempRect.height(), 0);

        long end = System.currentTimeMillis();

        Log.d(TAG, "search poster result: " + resultStr);
        Log.d(TAG, "search poster time: " + (end - start) + "ms");
        Log.d(TAG, "search poster end: ");

        // A string containing "--" is a miss and the loop tries the next frame.
        if (!resultStr.contains("--")) {
            activity.getHandler().setLoopFlag(false);

            final Message message = Message.obtain(activity.getHandler(),
                    R.id.search_successed, resultStr);
            message.sendToTarget();
            // Clearing the captured images on success drops the frames still waiting.
            CapturedImages.getInstance().clear();
            result = true;
        }
        return result;
    }

    @Override
    public void run() {
        while (!bStop) {
            // An interrupted sleep is only logged; the stop check that follows still runs.
            if (CapturedImages.getInstance().isSleepFlag()) {
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // A stop that came during the sleep leaves the frames to the next mode's thread.
            if (bStop) {
                break;
            }
            // Each pass takes the frame CapturedImages selects, and a failed search simply leads
            // to the next pass.
            tagImage = CapturedImages.getInstance().selectImages();
            bSearchSuccess = searchImage(tagImage);
            if (bSearchSuccess) {
                break;
            }
        }
    }

}
