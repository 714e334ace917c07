/*
 * A background loop that pulls frames from the shared CapturedImages queue and tries to read a QR
 * code from each. The constructor builds one zxing reader with the wanted formats, character set
 * and result-point callback. run waits while the queue's sleep flag is up, takes a frame and
 * passes it to decodeImage, which rotates and decodes it. On a success the Result goes to the
 * activity's handler as decode_successed and the thread ends. setStop(true) ends it from outside
 * and is checked at the top of each pass and after the sleep.
 */
package com.pelvarex.scanner.decoding;

import android.os.Message;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.pelvarex.scanner.camera.CapturedImages;
import com.pelvarex.scanner.camera.TagImage;
import com.pelvarex.scanner.view.CaptureActivity;
import com.pelvarex.tvhelper.R;

import java.util.Hashtable;
import java.util.Vector;

/**
 * QR decode thread.
 * This class decodes a QR code from the camera frames.
 * 1.Get picture from camera
 * 2.Decode the picture's luminance with zxing
 *
 */
public class QrDecodeThread extends Thread {

    private static final String TAG = "hsac_" + QrDecodeThread.class.getSimpleName();

    /**
     * width, height, data and the two indexes describe the frame being decoded; each decodeImage
     * call overwrites them, so they mean something only during that call.
     */
    private int width, height;
    private byte[] data;
    private int imgIndex;
    private int captureIndex;

    private TagImage tagImage;
    private boolean bDecodeSuccess = false;// if decode is successed
    /**
     * volatile because setStop is called from another thread, and run must see the change at its
     * next check.
     */
    private volatile boolean bStop = false;// if decode is stopped

    /**
     * One reader is built per thread and reused for every frame it decodes.
     */
    private final MultiFormatReader multiFormatReader;

    // the CaptureActivity instance
    private final CaptureActivity activity;

    QrDecodeThread(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
            String characterSet, ResultPointCallback resultPointCallback) {
        Log.d(TAG, "construtor");
        this.activity = activity;

        // CaptureActivity passes no formats, so QR codes are looked for then.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<BarcodeFormat>();
            decodeFormats.add(BarcodeFormat.QR_CODE);
        }
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // The reader calls this back with each candidate point it finds while decoding a frame.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);

        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    public void setStop(boolean bStop) {
        this.bStop = bStop;
    }

    private boolean decodeImage(TagImage tagImage) {
        boolean result = false;

        // A null frame returns false before any field is touched; for null data the fields below
        // are already overwritten.
        if (tagImage == null) {
            return result;
        }

        width = tagImage.getX();
        height = tagImage.getY();
        data = tagImage.getData();
        imgIndex = tagImage.getIndex();
        captureIndex = tagImage.getCaptureIndex();

        if (data == null) {
            return result;
        }

        Log.d(TAG, "decode qr  capture index :" + captureIndex + "picture Index: " + imgIndex);
        long start = System.currentTimeMillis();

        // Rotates the luminance plane 90 degrees clockwise: source pixel (x, y) lands at column
        // height-1-y of row x, so the rotated image is height wide and width tall.
        byte[] rotatedData = new byte[width * height];
        // For a 640x480 frame, source pixel (0,0) lands at index 479, the end of the first rotated
        // row, and (639,479) lands at 639*480 = 306720. Only the first width*height bytes, the
        // luminance plane, are read; the NV21 chroma after them is ignored.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotatedData[x * height + height - y - 1] = data[x + y * width];
            }
        }
        int rotationWidth = height;
        int rotationHeight = width;

        // The crop is the whole rotated image, and the final false means no horizontal flip.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotatedData,
                rotationWidth, rotationHeight, 0, 0, rotationWidth, rotationHeight, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        Result rawResult = null;
        try {
            // decodeWithState uses the hints set once in the constructor instead of taking them on
            // every call.
            rawResult = multiFormatReader.decodeWithState(bitmap);
        } catch (ReaderException re) {
            // no code in this frame
        } finally {
            // The reader keeps state between decodeWithState calls, so it is reset after every try.
            multiFormatReader.reset();
        }

        long end = System.currentTimeMillis();
        Log.d(TAG, "decode qr time: " + (end - start) + "ms");

        // On a code the handler loop is stopped, the Result posted, and queued images cleared.
        if (rawResult != null) {
            Log.d(TAG, "decode qr result: " + rawResult.getText());
            activity.getHandler().setLoopFlag(false);

            // sendToTarget queues the message on the handler's thread, so the activity handles the
            // Result there and not on this decode thread.
            final Message message = Message.obtain(activity.getHandler(),
                    R.id.decode_successed, rawResult);
            message.sendToTarget();
            CapturedImages.getInstance().clear();
            result = true;
        }
        return result;
    }

    @Override
    public void run() {
        // Runs until a code is decoded or setStop(true) is called. A null frame from selectImages
        // just leads to another pass.
        while (!bStop) {
            // While the queue's sleep flag is set, each pass pauses 500 ms instead of spinning.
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
            tagImage = CapturedImages.getInstance().selectImages();
            bDecodeSuccess = decodeImage(tagImage);
            // A successful decode ends the thread even without setStop, so scanning again needs a
            // new thread.
            if (bDecodeSuccess) {
                break;
            }
        }
    }

}
