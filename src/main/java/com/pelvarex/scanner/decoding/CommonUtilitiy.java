/*
 * Holds the device orientation as a lazily created singleton, derived from accelerometer and
 * magnetic field readings, and offers helpers for YUV420 semi-planar frames. initSensorUtil must
 * run before registerSensorListener, which registers only when both sensors exist; each sensor
 * event stores that sensor's latest reading and recomputes mOrientation, which getOrientation
 * returns. cutYUV420SP crops a frame and the two static methods rotate one by 90 or 180 degrees.
 * The save methods write frames as JPEG files into a testPic folder on external storage.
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommonUtilitiy {
	
	private static final String TAG = "hsac_"+CommonUtilitiy.class.getSimpleName();
	
	/**
	 * Stays null until initSensorUtil gets a manager.
	 */
	private SensorManager mSensorManager = null;
	private Sensor mOritationSensor;
	private Sensor mAccelerometerSensor;
	private Sensor mMagneticSensor;
	
	private List<Sensor> mDeviceSensors = null;
	/**
	 * Reported as PORTRAIT until the first sensor event arrives.
	 */
	private Orientation mOrientation = Orientation.PORTRAIT;
	private SensorListener mSensorListener = new SensorListener();
	/**
	 * Replaced by a reference to each event's values array, not copied.
	 */
	private float accelerometerValues[] = new float[3];
	private float magneticFieldValues[] = new float[3]; 
	
	private CommonUtilitiy(){
		
	}
	
	public static final CommonUtilitiy getInstance(){
		
		return LazyHolder.INSTANCE;
		
	}
	
	/**
	 * The JVM creates INSTANCE on the first getInstance call, once, under class initialisation
	 * locking.
	 */
	private static class LazyHolder{
		
		private static final CommonUtilitiy INSTANCE = new CommonUtilitiy();
	}
	
	public  enum Orientation{
		LANDSCAPE,
		PORTRAIT,
		R_LANDSCAPE,
		R_PORTRAIT
		
	}
	
	public CommonUtilitiy.Orientation getOrientation(){
		
		return mOrientation;
	}
	
	public List<Sensor> getDeviceSensors(){
		
		return mDeviceSensors;
		
	}
	
	public SensorManager getSensorManager(){
		
		return mSensorManager;
	}
	
	/**
	 * Inner class, so it writes the outer instance's readings and orientation directly.
	 */
	public class SensorListener implements SensorEventListener{

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// Each event updates only its own sensor's array, then recomputes using the other
			// sensor's last reading.
			if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER){
				accelerometerValues = event.values;
			}
			
			// 判断当前是否为磁场传感器的数据，如果是，赋值给magneticFieldValues
			if(event.sensor.getType()==Sensor.TYPE_MAGNETIC_FIELD){
				magneticFieldValues = event.values;
			}
			
			calculateOrientation();
		}
		
	}

	/**
	 * A null manager leaves both sensors null, so registerSensorListener does nothing.
	 */
	public void initSensorUtil(SensorManager sensorManager){
		this.mSensorManager = sensorManager;
		
		if(sensorManager!=null){
			mDeviceSensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
			for(Sensor e:mDeviceSensors){
				Log.d(TAG, e.toString());
			}
			
			mAccelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			
			mMagneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			
		}

	}
	
	public void registerSensorListener(){
		// Accelerometer readings arrive at the faster GAME rate, magnetic readings at UI rate.
		if(mSensorManager!=null&&mAccelerometerSensor!=null&&mMagneticSensor!=null){
			mSensorManager.registerListener(mSensorListener, mAccelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
			mSensorManager.registerListener(mSensorListener, mMagneticSensor, SensorManager.SENSOR_DELAY_UI);
		}
		
	}
	
	public void unregisterSensorListener(){
		if( mSensorManager!=null){
			// Removes this listener from every sensor it was registered for.
			mSensorManager.unregisterListener(mSensorListener);
		}
		
	}
	
	/**
	 * getOrientation yields azimuth, pitch and roll in radians, converted to degrees. Roll is
	 * tested first: roll -90 gives LANDSCAPE whatever the pitch; roll 10 with pitch -60 gives
	 * PORTRAIT; roll 10 with pitch 0 falls through to PORTRAIT.
	 */
	private void calculateOrientation() {
		float[] values = new float[3];
		float[] R = new float[9];
		SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);
		SensorManager.getOrientation(R, values);
		float x = (float)Math.toDegrees(values[0]);
		float y = (float)Math.toDegrees(values[1]);
		float z = (float)Math.toDegrees(values[2]);
		if(z>=-135&&z<=-45)
			mOrientation = CommonUtilitiy.Orientation.LANDSCAPE;
		else if(z>=45&&z<=135)
			mOrientation = CommonUtilitiy.Orientation.R_LANDSCAPE;
		else if(y>=-90&&y<=-45)
			mOrientation = CommonUtilitiy.Orientation.PORTRAIT;
		else if(y>=45&&y<=90)
			mOrientation = CommonUtilitiy.Orientation.R_PORTRAIT;
		
		else
			mOrientation = CommonUtilitiy.Orientation.PORTRAIT;
		
	}
	
	/**
	 * Copies the rect's luma rows, then rows top/2 to top/2+cutHeight/2 of the interleaved chroma
	 * plane, which shares the luma width, so an even left and top keep chroma pairs aligned.
	 * Example: 640x480 source, rect (100,50,300,150): cutWidth 200, cutHeight 100, 20000 luma
	 * bytes, 30000 output bytes, chroma rows 25 to 74 read from offset 307200+m*640+n.
	 */
	public byte[] cutYUV420SP(byte[] src,int srcWidth,int srcHeight,Rect rect){
		int cutWidth = rect.width();
		int cutHeight = rect.height();
		int cutYBufLen = cutWidth*cutHeight;
		int srcYBufLen = srcWidth*srcHeight;
		int cutYuvBufLen = cutWidth*cutHeight*3/2;
		byte[] cutYuvBuffer = new byte[cutYuvBufLen];
		
		int top = rect.top;
		int bottom = rect.bottom;
		int left = rect.left;
		int right = rect.right;
		
		for(int m=top;m<bottom;m++){
			for(int n=left;n<right;n++){
				cutYuvBuffer[(m-top)*cutWidth+(n-left)] = src[m*srcWidth+n];
			}
		}
		
		for(int m = top/2;m<top/2+cutHeight/2;m++){
			for(int n = left;n<right;n++){
				cutYuvBuffer[cutYBufLen+(m-top/2)*cutWidth+n-left] = src[srcYBufLen+m*srcWidth+n];
			}
		}
		
		return cutYuvBuffer;
	}
	
	/**
	 * Rotates clockwise: source pixel at row n, column m lands at row m, column srcHeight-1-n of a
	 * srcHeight-wide output; for a 4x2 frame source index 0 goes to index 1. Chroma byte pairs
	 * move the same way on the half-size grid and stay together; output length equals input
	 * length.
	 */
	public static byte[] rotateYUV420SP90(byte[] src,int srcWidth,int srcHeight){
		byte[] dstBuffer = new byte[src.length];
		
		int yLen = srcWidth*srcHeight;
		
		for(int m=0;m<srcWidth;m++){
			for(int n=0;n<srcHeight;n++){
				dstBuffer[m*srcHeight+srcHeight-n-1] = src[n*srcWidth+m];
			}
		}
		
		int halfLineCount = srcWidth/2;
		int halfColumnCount = srcHeight/2;
		for(int m=0;m<halfLineCount;m++){
			for(int n=0;n<halfColumnCount;n++){
				dstBuffer[yLen+(m*halfColumnCount+halfColumnCount-n-1)*2] = src[yLen+(n*halfLineCount+m)*2];
				dstBuffer[yLen+(m*halfColumnCount+halfColumnCount-n-1)*2+1] = src[yLen+(n*halfLineCount+m)*2+1];
			}
		}
		return dstBuffer;
		
	}
	
	/**
	 * Pixel (m, n) moves to (srcHeight-1-m, srcWidth-1-n); dimensions stay the same, and chroma
	 * pairs are reversed by position but keep their byte order.
	 */
	public static byte[] rotateYUV420SP180(byte[] src,int srcWidth,int srcHeight){
		byte[] dstBuffer = new byte[src.length];
		
		int yLen = srcWidth*srcHeight;
		
		for(int m=0;m<srcHeight;m++){
			for(int n=0;n<srcWidth;n++){
				dstBuffer[(srcHeight-m-1)*srcWidth+(srcWidth-n-1)] = src[m*srcWidth+n];
			}
		}
		
		int halfLineCount = srcHeight/2;
		int halfColumnCount = srcWidth/2;
		for(int m=0;m<halfLineCount;m++){
			for(int n=0;n<halfColumnCount;n++){
				dstBuffer[yLen+((halfLineCount-m-1)*halfColumnCount+halfColumnCount-n-1)*2] = src[yLen+(m*halfColumnCount+n)*2];
				dstBuffer[yLen+((halfLineCount-m-1)*halfColumnCount+halfColumnCount-n-1)*2+1] = src[yLen+(m*halfColumnCount+n)*2+1];
			}
		}
		return dstBuffer;
	}
	
	/**
	 * The name uses the current time to the millisecond; an existing file of that name is left
	 * alone, and an IOException is only printed. data is read as NV21 of the given size and
	 * compressed at quality 90.
	 */
	public void saveNV21Pic(byte[] data, int width, int height){
		
		String fileName = "IMG_"+new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date()).toString()+".jpg";
		 
		Log.i(TAG,  "savePic fileNmae"+fileName);
		
		File dateDir = Environment.getExternalStorageDirectory();
		File mkDir = new File(dateDir, "testPic");
		if(!mkDir.exists())
			mkDir.mkdirs();
		File pictureFile = new File(mkDir, fileName);
		if(!pictureFile.exists()){
			try {
				pictureFile.createNewFile();

				YuvImage yuv_acs = new YuvImage(data, ImageFormat.NV21, width, height, null);
				try (FileOutputStream filecon = new FileOutputStream(pictureFile)) {
					yuv_acs.compressToJpeg(new Rect(0, 0,yuv_acs.getWidth(), yuv_acs.getHeight()), 90, filecon);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

		}
				
	}
	
	/**
	 * Uses the camera's current preview size and format, so data must match them.
	 */
	public void savePic(byte[] data, Camera camera) {

			String fileName = "IMG_"+new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date()).toString()+".jpg";
			 
			Log.i(TAG,  "savePic fileNmae"+fileName);
			
			File dateDir = Environment.getExternalStorageDirectory();
			File mkDir = new File(dateDir, "testPic");
			if(!mkDir.exists())
				mkDir.mkdirs();
			File pictureFile = new File(mkDir, fileName);
			if(!pictureFile.exists()){
				try {
					pictureFile.createNewFile();
					
					Camera.Parameters parameters =camera.getParameters();
					Camera.Size size = parameters.getPreviewSize();
					YuvImage yuv_acs = new YuvImage(data, parameters.getPreviewFormat(), size.width, size.height, null);
					try (FileOutputStream filecon = new FileOutputStream(pictureFile)) {
						yuv_acs.compressToJpeg(new Rect(0, 0,yuv_acs.getWidth(), yuv_acs.getHeight()), 90, filecon);
					}

				} catch (IOException e) {
					e.printStackTrace();
				}

				
			}

	}

	/**
	 * Takes size from the arguments but format from the camera; the focus and image indices in the
	 * name tell apart frames saved with the same picDate.
	 */
	public void savePic(byte[] data, Camera camera,int width,int height,Date picDate,int iFoucsIndex,int iImgIndex) {
		String fileName = "IMG_"+new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(picDate).toString()+"_"+String.valueOf(iFoucsIndex)+"_"+String.valueOf(iImgIndex)+".jpg";
		Log.i(TAG,  "savePic:"+fileName);
		
		File dateDir = Environment.getExternalStorageDirectory();
		File mkDir = new File(dateDir, "testPic");
		if(!mkDir.exists())
			mkDir.mkdirs();
		File pictureFile = new File(mkDir, fileName);
		if(!pictureFile.exists()){
			try {
				pictureFile.createNewFile();
				
				Camera.Parameters parameters =camera.getParameters();
				YuvImage yuv_acs = new YuvImage(data, parameters.getPreviewFormat(), width, height, null);
				try (FileOutputStream filecon = new FileOutputStream(pictureFile)) {
					yuv_acs.compressToJpeg(new Rect(0, 0,yuv_acs.getWidth(), yuv_acs.getHeight()), 90, filecon);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		
	}
	
}
