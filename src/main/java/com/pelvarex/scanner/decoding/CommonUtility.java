/*
 * Turns accelerometer readings into a coarse screen orientation and stores it in the shared
 * SearchContext singleton, and also provides helpers for NV21 camera frames: cropping, rotating,
 * and saving them as JPEG under a testPic directory in external storage. It also serializes string
 * lists and declares native lookups backed by a library loaded when the class initializes.
 * Orientation tracking needs a call to initSensorUtil with a SensorManager, then
 * registerSensorListener; unregisterSensorListener stops the updates. The crop and rotate helpers
 * assume the NV21 layout: a full Y plane followed by interleaved chroma byte pairs at half
 * vertical resolution.
 */
package com.pelvarex.scanner.decoding;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommonUtility {
    private static final String TAG = "hsac_" + CommonUtility.class.getSimpleName();

    private SensorManager mSensorManager = null;
    private List<Sensor> mDeviceSensors = null;
    private Sensor mAccelerometerSensor;
    private Sensor mMagneticSensor;
    private SensorListener mSensorListener = new SensorListener();
    /**
     * Read by calculateOrientation as the gravity vector passed to
     * SensorManager.getRotationMatrix, together with magneticFieldValues below.
     */
    private float[] accelerometerValues = new float[3];
    private float[] magneticFieldValues = new float[3];

    static {
        // Runs once, when the class is first initialized, so every native method below resolves
        // against this library; if loading fails, class initialization throws and no member can be
        // used.
        System.loadLibrary("AVMClientNative");
    }

    /**
     * Initialization-on-demand holder: the JVM builds INSTANCE exactly once, thread-safely, on the
     * first getInstance call.
     */
    private static class LazyHolder {
        private static final CommonUtility INSTANCE = new CommonUtility();
    }
    private CommonUtility() {}
    public static final CommonUtility getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Inner class; one instance lives in mSensorListener and is registered for both sensors, but
     * it only acts on accelerometer events.
     */
    public class SensorListener implements SensorEventListener {

        /**
         * 根据当前 yaw 计算 orientation
         */
        public void onSensorChanged(SensorEvent event) {

            if (Sensor.TYPE_ACCELEROMETER == event.sensor.getType()) {

                //x,y为重力加速度在x，y方向的分量，g为这两个分量合成的大小，根据正余弦关系求出Yaw（手机方向）
                float values[] = event.values;
                float x = values[0];
                float y = values[1];
                // g is the length of gravity projected onto the screen plane; lying flat makes x =
                // y = 0, so y/g is 0/0 = NaN, every range test below fails, and the final else
                // sets PORTRAIT.
                double g = Math.sqrt(x * x + y * y);
                //normalize是为了后面Math.acos的条件
                double normalize = y/g;
                // Clamp because float rounding can push y/g slightly past ±1, where Math.acos
                // would return NaN.
                if (normalize > 1)
                {
                    normalize = 1.0;
                }
                else if (normalize < -1)
                {
                    normalize = -1.0;
                }
                // acos alone gives only 0..π and cannot tell left tilt from right; when x < 0 the
                // angle is mirrored to cover 0..2π. Example: x = 9.8, y = 0 gives 90° (LANDSCAPE),
                // while x = -9.8 gives 2π - π/2, i.e. 270° (R_LANDSCAPE).
                double rad = Math.acos(normalize);
                if (x < 0) //单位是弧度
                {
                    rad = 2 * Math.PI - rad;
                }
                double degreed = (rad / Math.PI) * 180 % 360 ;

                // Band edges overlap, so the first matching branch wins: exactly 45° is PORTRAIT,
                // 135° LANDSCAPE and 225° R_PORTRAIT. Example: y = -9.8, x = 0 gives π, i.e. 180°,
                // so R_PORTRAIT.
                if ((degreed >= 0 && degreed <= 45) || (degreed <= 360 && degreed >= 315))
                {
                    SearchContext.getInstance().setOrientation(SearchContext.Orientation.PORTRAIT);
                }
                else if (degreed >= 45 && degreed <= 135)
                {
                    SearchContext.getInstance().setOrientation(SearchContext.Orientation.LANDSCAPE);
                }
                else if (degreed >= 135 && degreed <= 225)
                {
                    SearchContext.getInstance().setOrientation(SearchContext.Orientation.R_PORTRAIT);
                }
                else if (degreed >= 225 && degreed <= 315)
                {
                    SearchContext.getInstance().setOrientation(SearchContext.Orientation.R_LANDSCAPE);
                }
                else
                {
                    SearchContext.getInstance().setOrientation(SearchContext.Orientation.PORTRAIT);
                }
            }

        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * A null manager leaves all sensor fields null, so registerSensorListener then does nothing.
     * getDefaultSensor can return null on devices lacking that sensor; the listing loop only logs
     * each sensor.
     */
    public void initSensorUtil(SensorManager sensorManager) {
        mSensorManager = sensorManager;
        if(sensorManager != null) {
            mDeviceSensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
            for(Sensor sensor : mDeviceSensors) {
                Log.d(TAG, sensor.toString());
            }
            mAccelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mMagneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }
    }

    /**
     * Registers only when the manager and both sensors are present; otherwise no orientation
     * updates arrive. The accelerometer uses the faster GAME rate and the magnetometer the UI
     * rate.
     */
    public void registerSensorListener() {
        if(mSensorManager != null &&
                mAccelerometerSensor!= null &&
                mMagneticSensor != null)
        {
            mSensorManager.registerListener(mSensorListener,mAccelerometerSensor,SensorManager.SENSOR_DELAY_GAME);
            mSensorManager.registerListener(mSensorListener,mMagneticSensor,SensorManager.SENSOR_DELAY_UI);
        }

    }

    /**
     * unregisterListener with only the listener removes it from every sensor it was registered
     * for.
     */
    public void unregisterSensorListener() {
        if(mSensorManager != null)
            mSensorManager.unregisterListener(mSensorListener);
    }

    /**
     * Builds a rotation matrix from the two stored vectors, then gets azimuth, pitch and roll in
     * radians, which are converted to degrees. Roll bands are tested before pitch, so a strong
     * sideways tilt outranks a forward one.
     */
    private void calculateOrientation() {
        float[] values = new float[3];
        float[] R = new float[9];
        SensorManager.getRotationMatrix(R, null, accelerometerValues,
                magneticFieldValues);
        SensorManager.getOrientation(R, values);

        // 要经过一次数据格式的转换，转换为度
        float azimuth = (float)Math.toDegrees(values[0]);	//azimuth,rotation around the -Z axis (parallel to the ground, 0 means parallel to the ground and pointing magnetic north, positive east, −pi to pi), relative to magneti north
        float pitch = (float)Math.toDegrees(values[1]);	//pitch,rotation around X axis (-pi/2 to pi/2, 0 means the Z axis in the plane of groud, and the device is placed with the screen parallel to ground, positive when pointing above horizontal, negative when pointing bellow horizontal)
        float roll = (float)Math.toDegrees(values[2]);		//roll,rotation around Y axis(-pi/2 to pi/2, 0 means the X axis in the plane of ground, and devise is placed with screen parallel to ground, positive when device is tilted to right, from left to right, negative when device is tilted left from right to left)

        Log.d(TAG, " azimuth: " + azimuth + " pitch: " + pitch + " roll: " + roll);

        // Example: roll -90° gives LANDSCAPE whatever the pitch; with roll 0°, pitch -60° gives
        // PORTRAIT and pitch 60° gives R_PORTRAIT; any pitch between -45° and 45° falls to
        // PORTRAIT.
        if (roll >= -135F && roll <= -45F) { // 逆时针
            SearchContext.getInstance().setOrientation(SearchContext.Orientation.LANDSCAPE);
        } else if (roll >= 45F && roll <= 135F) {
            SearchContext.getInstance().setOrientation(SearchContext.Orientation.R_LANDSCAPE);
        } else if (pitch >= -90F && pitch <= -45F) {
            SearchContext.getInstance().setOrientation(SearchContext.Orientation.PORTRAIT);
        } else if (pitch >= 45F && pitch <= 90F) {
            SearchContext.getInstance().setOrientation(SearchContext.Orientation.R_PORTRAIT);
        } else {
            SearchContext.getInstance().setOrientation(SearchContext.Orientation.PORTRAIT);
        }
    }


    /**
     * JNI function: native lookup of the MediaID for an NV21 image.
     */
    public static native String getMediaID(byte[] NV21Image, int Height, int Width, int orientation);

    /**
     * JNI function: native lookup of the MediaID for an image.
     */
    public static native String getMediaIDFromMedia(byte[] NV21Image, int format);

    /**
     * JNI function: native lookup of the TV channel for an image.
     */
    public static native String getTVChannel2FromPicture(byte[] NV21Image, int format);

    /**
     * JNI function: native lookup of the poster ID for an NV21 image.
     */
    public static native String getPosterID(byte[] NV21Image, int Height, int Width, int orientation);

    /**
     * It will crop NV21 format data.
     */
    public byte[] cutYUV420SP(byte[] data, int width, int height,
                              android.graphics.Rect rect) {
        // Crops an NV21 frame to rect. The output is its own NV21 buffer: cutWidth*cutHeight Y
        // bytes, then cutHeight/2 chroma rows of cutWidth bytes. The rect must lie inside the
        // image, or indexing throws ArrayIndexOutOfBoundsException.
        int cutWidth = rect.width();
        int cutHeight = rect.height();
		/* 计算裁剪空间的大小 */
        int cutBufferSize = cutWidth * cutHeight;
		/* 计算原空间的大小 */
        int size = width * height;
        // Example: rect (10,20)-(110,220) on 640x480 gives 100x200, i.e. 20000 Y bytes plus 10000
        // chroma bytes = 30000.
        int cutSize = cutWidth * cutHeight * 3 / 2;
        byte[] cutData = new byte[cutSize];

		/* 分别为裁剪区域的四个边 */
        int top = rect.top;
        int bottom = rect.bottom;
        int left = rect.left;
        // Chroma rows are half as many as image rows but as wide as them, so the chroma copy
        // starts at row top/2 and reuses left..right. left and width should be even so each copied
        // pair stays V-then-U.
        int right = rect.right;
		/* 进行裁剪Y数据 */
        for (int i = top; i < bottom; i++)
            for (int j = left; j < right; j++)
                cutData[(i - top) * cutWidth + (j - left)] = data[i * width
                        + j];
		/* 进行裁剪UV数据 */
        for (int i = top / 2; i < top / 2 + cutHeight / 2; i++)
            for (int j = left; j < right; j++)
                cutData[(i - top / 2) * cutWidth + cutBufferSize
                        + (j - left)] = data[i * width + size + j];
        return cutData;
    }

    /**
     * Rotates an NV21 frame 90° clockwise. The output is imageHeight wide and imageWidth tall, and
     * its length equals the input's; null input returns null.
     */
    public static byte[] rotateYUV420SP90(byte[] data, int imageWidth, int imageHeight) {
        if (data == null) {
            return null;
        }
        byte[] yuv = new byte[data.length];
        // Rotate the Y luma
        int i = 0;
        // Each source column x, read bottom row first, becomes output row x. Example 4x2: the
        // first output bytes are data[4] then data[0].
        for(int x = 0;x < imageWidth;x++) {
            for(int y = imageHeight-1;y >= 0;y--) {
                yuv[i] = data[y*imageWidth+x];
                i++;
            }
        }
        // Rotate the U and V color components
        i = imageWidth*imageHeight;
        int uvHeight = imageHeight / 2;
        int uvWidth = imageWidth / 2;
        for(int x = 0;x < uvWidth;x++) {
            for(int y = uvHeight-1;y >= 0;y--) {
                // y*uvWidth*2 is the start of chroma row y, since each row holds uvWidth pairs of
                // two bytes.
                yuv[i] = data[imageWidth*imageHeight+ y*uvWidth*2+x*2];
                i++;
                yuv[i] = data[imageWidth*imageHeight+ y*uvWidth*2+x*2+1];
                i++;
            }
        }
        return yuv;
    }

    /**
     * Rotates an NV21 frame 180°, keeping the image's size. data must be non-null, since its
     * length is read at once.
     */
    public static byte[] rotateYUV420SP180(byte[] data, int imageWidth, int imageHeight) {
        byte[] yuv = new byte[data.length];
        // Rotate the Y luma
        for(int y = 0;y < imageHeight;y++) {
            for(int x = 0;x < imageWidth;x++) {
                // Maps (x, y) to (W-1-x, H-1-y). Example W=4, H=2: index 0 goes to
                // (2-0-1)*4+(4-0)-1 = 7.
                yuv[(imageHeight-y-1)*imageWidth+(imageWidth-x)-1] = data[y*imageWidth+x];
            }
        }
        // Rotate the U and V color components
        int wh = imageWidth*imageHeight;
        int uvHeight = imageHeight / 2;
        int uvWidth = imageWidth / 2;
        for(int y = 0;y < uvHeight;y++) {
            for(int x = 0;x < uvWidth;x++) {
                // k is the mirrored chroma pair index; each pair moves as a unit so V stays before
                // U.
                int k = (uvHeight-y-1)*uvWidth+(uvWidth-x)-1;
                yuv[k*2 + wh] = data[ imageWidth*imageHeight+ y*uvWidth*2+x*2 ];
                yuv[k*2 + wh + 1] = data[ imageWidth*imageHeight+ y*uvWidth*2+x*2+1];

            }
        }
        return yuv;
    }



    /**
     * This method will take picture based on bytes array of NV21Image
     *
     * @param NV21Image
     */
    public void saveNV21Pic(byte[] NV21Image, int imageWidth, int imageHeight) {
        // The name carries a millisecond timestamp; a second call within the same millisecond
        // finds the file existing and writes nothing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
        //format成一定格式的时间，精确到毫秒
        String strRecordingDate = sdf.format(new Date()).toString();
        String fileName = "IMG_" + strRecordingDate + ".jpg";
        Log.i(TAG, "savePic fileNmae" + fileName);
        File dir = Environment.getExternalStorageDirectory();
        File picDir = new File(dir, "testPic");
        // The result of mkdirs is ignored; if the directory can't be made, createNewFile throws
        // IOException, which is printed.
        if (!picDir.exists()) {
            picDir.mkdirs();
        }
        File pictureFile = new File(picDir, fileName);
        if (!pictureFile.exists()) {
            try {
                pictureFile.createNewFile();
                // Null strides mean tightly packed rows; quality 90 is applied when compressing
                // the full frame.
                YuvImage image = new YuvImage(NV21Image, ImageFormat.NV21, imageWidth, imageHeight, null);
                try (FileOutputStream filecon = new FileOutputStream(pictureFile)) {
                    image.compressToJpeg(new Rect(0, 0, image.getWidth(), image
                            .getHeight()), 90, filecon);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This method will take picture based on bytes array of NV21Image
     *
     * @param data
     * @param camera
     */
    public void savePic(byte[] data, Camera camera) {
        // Unlike saveNV21Pic, width, height and pixel format come from the camera's current
        // preview settings, so data must be a frame of the present preview size.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
        //format成一定格式的时间，精确到毫秒
        String strRecordingDate = sdf.format(new Date()).toString();
        String fileName = "IMG_" + strRecordingDate + ".jpg";
        Log.i(TAG, "savePic fileNmae" + fileName);
        File dir = Environment.getExternalStorageDirectory();
        File picDir = new File(dir, "testPic");
        if (!picDir.exists()) {
            picDir.mkdirs();
        }
        File pictureFile = new File(picDir, fileName);
        if (!pictureFile.exists()) {
            try {
                pictureFile.createNewFile();
                Camera.Parameters parameters = camera.getParameters();
                Camera.Size size = parameters.getPreviewSize();
                int width = size.width;
                int height = size.height;
                YuvImage image = new YuvImage(data, parameters
                        .getPreviewFormat(), width, height, null);
                try (FileOutputStream filecon = new FileOutputStream(pictureFile)) {
                    image.compressToJpeg(new Rect(0, 0, image.getWidth(), image
                            .getHeight()), 90, filecon);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses Java serialization, so the list and its elements must be Serializable; an existing file
     * at filePath is overwritten.
     */
    public void WriteNotifications(String filePath, List<String> notifications) {
        try {
            ObjectOutputStream oo = new ObjectOutputStream(new FileOutputStream(new File(filePath)));
            oo.writeObject(notifications);
            oo.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Returns null when the file can't be read or its class isn't found. The cast is unchecked, so
     * elements aren't verified to be Strings until used.
     */
    @SuppressWarnings("unchecked")
    public List readNotifications(String filePath) {
        List<String> ret = null;
        try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(new File(filePath)))) {
            ret = (List<String>)ois.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * This method will save the bytes array to sdcard as a JPEG picture
     */
    public void savePic(byte[] data, Camera camera, int imageWidth, int imageHeight, Date date, int focusIndex, int imageIndex) {
        // The caller supplies date, so a burst can share one timestamp; focusIndex and imageIndex
        // in the name keep those frames apart. Dimensions come from the arguments, and only the
        // format comes from the camera.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
        //format成一定格式的时间，精确到毫秒
        String strRecordingDate = sdf.format(date).toString();
        String fileName = "IMG_" + strRecordingDate + "_" + focusIndex  + "_" + imageIndex + ".jpg";
        Log.i(TAG, "savePic:" + fileName);
        File dir = Environment.getExternalStorageDirectory();
        File picDir = new File(dir, "testPic");
        if (!picDir.exists()) {
            picDir.mkdirs();
        }
        File pictureFile = new File(picDir, fileName);
        if (!pictureFile.exists()) {
            try {
                pictureFile.createNewFile();
                Camera.Parameters parameters = camera.getParameters();
                YuvImage image = new YuvImage(data, parameters
                        .getPreviewFormat(), imageWidth, imageHeight, null);
                try (FileOutputStream filecon = new FileOutputStream(pictureFile)) {
                    image.compressToJpeg(new Rect(0, 0, image.getWidth(), image
                            .getHeight()), 90, filecon);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True once the JPEG is written to file; a null file or an IOException, which is printed,
     * gives false.
     */
    public boolean savePic(byte[] data, Camera camera, int imageWidth, int imageHeight, File file) {

        // Writes at quality 100 and, with no existence check, overwrites an existing file.
        // try-with-resources closes the stream before ret is set to true.
        boolean ret = false;
        if (file != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                YuvImage image = new YuvImage(data, parameters
                        .getPreviewFormat(), imageWidth, imageHeight, null);
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 100, fileOutputStream);
                }
                ret = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * This method will set up backend service Environment
     *
     */
    public static native boolean SetAVMServEnv(String[] serviceUrl, int[] port);

    /**
     * Declared native like SetAVMServEnv; its body must come from the library loaded in the static
     * initializer.
     */
    public static native boolean SetTVChannel2ServEnv(String[] serviceUrl, int[] port);
}
