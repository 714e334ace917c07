/*
 * Repeatedly takes a captured camera frame from CapturedImages and rotates it to the current
 * orientation. It then crops the frame to the shared clip rectangle, scales it, writes it as a
 * JPEG on external storage, reads the bytes back and sends them to the TV channel logo server
 * through CommonUtility. The constructor sets the server addresses before any search runs. On the
 * first result without "--", it stops the activity handler's loop, posts the result as
 * search_successed, clears the captured images and ends. Per-frame values are kept in fields, and
 * searchImage is called only from run.
 */
package com.pelvarex.scanner.decoding;

import android.graphics.Rect;
import android.os.Environment;
import android.os.Message;
import android.util.Log;

import com.pelvarex.scanner.camera.CameraManager;
import com.pelvarex.scanner.camera.CapturedImages;
import com.pelvarex.scanner.camera.TagImage;
import com.pelvarex.scanner.view.CaptureActivity;
import com.pelvarex.tvhelper.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

/**
 * Logo search thread.
 * This class search the logo from media server.
 * 1.Get picture from camara
 * 2.Get logo ID from media server with picture 
 *
 */
public class SearchLogoThread extends Thread {

    private final static String TAG = "hsac_" + SearchLogoThread.class.getSimpleName();

    /**
     * width and height are the raw frame size from TagImage, while rotationWidth and
     * rotationHeight give the size after rotation, which cutYUV420SP needs.
     */
    private int width, height;
    private int clipWidth, clipHeight;
    private byte[] data;
    byte[] rotatedData;
    private int rotationWidth, rotationHeight;
    private int imgIndex;
    private Date date;
    private Rect tempRect = new Rect();
    private Rect clipRect = new Rect();
    /**
     * A plain copy of the clip rectangle, re-read for each frame; tempRect holds the same bounds
     * in the rotated frame's coordinates.
     */
    private int left, top, right, bottom;// the rect info
    private int captureIndex;

    private boolean bSearchSuccess = false;// if search is successed
    private volatile boolean bStop = false;// if search is stopped
    
    private YuvScale yuvScal = null;// the object of YuvScale
    private boolean initYuvScale = true;

    private byte[] imageData = null;// the JPEG data read from the image file
    private long dataLength = 0;// the image data length

    private File imageFile = null;// the image file instance
    
    private TagImage tagImage;
    
    // the CaptureActivity instance
    private final CaptureActivity activity;

    /**
     * Uses the activity's video server addresses for the logo lookup, set once here before run
     * starts issuing requests.
     */
    SearchLogoThread(CaptureActivity activity) {
        Log.d(TAG, "construtor");
        this.activity = activity;

        String[] ips = activity.getVideoSvrInfo().ips;
        int[] ports = activity.getVideoSvrInfo().ports;
        CommonUtility.SetTVChannel2ServEnv(ips, ports);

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

        // With no frame available the search fails and run at once asks CapturedImages for
        // another.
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

        // Copying under the rectangle's own lock keeps a concurrent setClipRect from tearing the
        // four bounds mid-read.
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

        // PORTRAIT, R_PORTRAIT and unknown values all rotate by 90 and swap the sizes: a 1280x720
        // frame becomes 720 wide and 1280 high, and the clip rectangle is used as is. LANDSCAPE
        // keeps the frame but swaps the rectangle's axes: left 100, top 200, right 300, bottom 600
        // becomes (200, 100, 600, 300).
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
        // Only an all-empty rectangle, as a fresh Rect is, skips the frame; a width of zero with a
        // nonzero height still goes on to the crop.
        if (clipWidth == 0 && clipHeight == 0) {
            return result;
        }
        byte[] cutData = CommonUtility.getInstance().cutYUV420SP(rotatedData, rotationWidth, rotationHeight, tempRect);
        
        if (initYuvScale) {
            // set the max picture size that be surported
            yuvScal.initYuv420(tempRect.width(), tempRect.height(), 228);
        } else {
            initYuvScale = false;
        }
        byte[] temp = yuvScal.scaleLogoYUV420SP(cutData);
        
        // The output size is read back from the scaler afterwards because the scaler picks it;
        // savePic needs it to encode the scaled buffer.
        int x = yuvScal.getTargetWidth();
        int y = yuvScal.getTargetHeight();

        // get the file of JPEG to send server
        imageFile = getOutputImageFile();
        // Null only when the storage directory could not be created, so the frame is dropped.
        if (imageFile == null) {
            return result;
        }

        // A false return from savePic drops the frame before anything is read back or sent to the
        // server.
        boolean ret = CommonUtility.getInstance().savePic(temp, CameraManager.get().getCamera(), x, y, imageFile);
        if (!ret) {
            return result;
        }

        // read captured data from file
        ret = readMedia(imageFile);
        // The JPEG bytes sent to the server come from this read-back, so a failed read drops the
        // frame.
        if (!ret) {
            return result;
        }

        Log.d(TAG, "search logo begin");
        Log.d(TAG, "search logo  focus index :" + captureIndex + "picture Index: " + imgIndex
                + "  width: " + tempRect.width() + " height: " + tempRect.height());

        long start = System.currentTimeMillis();
        String resultStr = CommonUtility.getTVChannel2FromPicture(imageData, 0);
        long end = System.currentTimeMillis();

        Log.d(TAG, "search logo result: " + resultStr);
        Log.d(TAG, "search logo time: " + (end - start) + "ms");
        Log.d(TAG, "search logo end: ");

        // A result string containing "--" counts as a miss, and run moves on to the next frame.
        if (!resultStr.contains("--")) {
            activity.getHandler().setLoopFlag(false);

            final Message message = Message.obtain(activity.getHandler(),
                    R.id.search_successed, resultStr);
            message.sendToTarget();
            // Clearing the captured images on success leaves no older frames for the next search
            // to pick up.
            CapturedImages.getInstance().clear();
            result = true;
        }
        return result;
    }

    @Override
    public void run() {
        while (!bStop) {
            // Sleeps when CapturedImages asks, then selects a frame without re-checking bStop, so
            // one more frame may be searched after setStop(true).
            if (CapturedImages.getInstance().isSleepFlag()) {
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            tagImage = CapturedImages.getInstance().selectImages();
            bSearchSuccess = searchImage(tagImage);
            if (bSearchSuccess) {
                break;
            }
        }
    }
    

    /**
     * Resets imageData and dataLength first, so any failure leaves them null and 0; the buffer is
     * sized from the file length and filled by one read call.
     */
    private boolean readMedia(File file) {
        boolean result = false;
        imageData = null;
        dataLength = 0;
        if (file != null) {
            if (file.exists()) {
                dataLength = file.length();
                Log.d(TAG, "media file length :" + dataLength);
                imageData = new byte[(int) dataLength];

                FileInputStream fin = null;

                try {
                    fin = new FileInputStream(file.getPath());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return result;
                }
                try {
                    fin.read(imageData, 0, (int) dataLength);
                    result = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        fin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Uses the same external-storage directory as the clip thread but a fixed name, capture.jpg,
     * so each frame overwrites the last.
     */
    private File getOutputImageFile() {
        File DataDir = Environment.getExternalStorageDirectory();
        String MediaClipPath = "pelvarex";
        File mediaStorageDir = new File(DataDir, MediaClipPath);
        File imageFile = null;
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(TAG, "MediaClip failed to create directory");
                return null;
            }
        }

        imageFile = new File(mediaStorageDir.getPath() + File.separator + "capture" + ".jpg");
        // An IOException while recreating the file is only logged, and the File is still returned
        // for savePic to write.
        try {
            if (imageFile.exists()) {
                imageFile.delete();
                imageFile.createNewFile();
            } else {
                imageFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageFile;
    }

}
