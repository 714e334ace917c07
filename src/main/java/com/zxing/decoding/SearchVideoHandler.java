/*
 * Runs on a worker Looper and takes camera frames as TagImage messages. Each frame is shrunk with
 * YuvScale so its longer side is about 800 pixels, then passed to the native CalcuKPP routine. A
 * result string with no "--" goes to the CaptureActivity's handler as R.id.search_successed, and
 * every search also posts timing text as R.id.debug_message. An auto-focus index and counter are
 * kept behind the handler's own monitor. Helpers save frames as JPEG, build and parse a byte frame
 * with an 0xfd header, and read such frames from a socket stream on a background thread.
 */
package com.zxing.decoding;

import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.pelvarex.tvhelper.R;
import com.zxing.CaptureActivity;
import com.zxing.camera.CapturedImages;
import com.zxing.camera.TagImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class SearchVideoHandler extends Handler {

	private final static String TAG = "hsac_" + SearchVideoHandler.class.getSimpleName();
	private final MultiFormatReader multiFormatReader;
	/**
	 * Receives result and debug messages; setActivity can replace it, and search(byte[], ...)
	 * dereferences it without a null check.
	 */
	private CaptureActivity activity;

	static {
		// CalcuKPP is native, so this library must be loaded before any search; if it cannot be
		// loaded, class initialization fails.
		System.loadLibrary("AVMClientNative");
	}

	public void setActivity(CaptureActivity activity) {
		this.activity = activity;
	}

	/**
	 * The hints configure a MultiFormatReader, and the YuvScale created here is reused for every
	 * frame.
	 */
	SearchVideoHandler(CaptureActivity activity, Hashtable<DecodeHintType, Object> hints) {
		Log.d(TAG, "constructor");
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
		this.activity = activity;
		yuvScal = new YuvScale();
	}

	/**
	 * Every read and write of autoFocusIndex and autoFocusNum goes through this handler's monitor,
	 * including the calls made from handleMessage.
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
			autoFocusNum++;
		}
	}

	public void DecreaseAutoFocusNum() {
		synchronized (this) {
			autoFocusNum--;
		}
	}

	@Override
	public void handleMessage(Message message) {
		Log.d(TAG, "handleMessage");
		switch (message.what) {
		case R.id.decode:
			Log.d(TAG, "Got search message");
			TagImage tagImage = (TagImage) message.obj;
			int imgIndex = tagImage.getIndex();
			tagImage.getAutoFocusIndex();
			String msgStr = TAG + "search image index:" + imgIndex;
			Log.d(TAG, msgStr);
			// activity may be null here, so the debug message is posted only when one is attached.
			if (activity != null) {
				Message logMessage = Message.obtain(activity.getHandler(), R.id.debug_message, msgStr);
				logMessage.sendToTarget();
			}
			// While initYuvScale is set, the scaler is rebuilt from the frame width and height
			// carried in arg1 and arg2, with 800 as the longest side; 1280x720 gives 800x450.
			if (initYuvScale) {
				yuvScal.initYuv420(message.arg1, message.arg2, 800);
			} else {
				initYuvScale = false;
			}
			// scale reads a planar Y, U, V buffer of the source size set above and returns a new
			// buffer of the target size.
			byte[] temp = yuvScal.scale(tagImage.getData());
			int x = yuvScal.getTargetWidth();
			int y = yuvScal.getTargetHeight();
			search(temp, x, y, tagImage.getIndex());
			// A frame from a focus pass other than the last one recorded decrements autoFocusNum
			// once, then records that pass so later frames from it change nothing.
			if (tagImage.getAutoFocusIndex() != this.getAutoFocusIndex()) {
				this.DecreaseAutoFocusNum();
				this.setAutoFocusIndex(tagImage.getAutoFocusIndex());
			}
			break;
		case R.id.decode_failed_time:
			Log.d(TAG, "Got search_failed_time message");
			backEndDecode = true;
			break;
		case R.id.quit:
			Log.d(TAG, "Got quit message");
			// Quits the looper of the thread handling this message, which ends this handler's
			// processing.
			Looper.myLooper().quit();
			break;
		default:
			break;
		}
	}

	private void search(byte[] data, int width, int height, int pitureIndex) {
		Log.d(TAG, "search begin");
		long start = System.currentTimeMillis();
		Log.d(TAG, "search video pictureIndex: " + pitureIndex + " width:" + width + " height:" + height);
		String resultStr = CalcuKPP(data, width, height, pitureIndex);
		long end = System.currentTimeMillis();
		Log.d(TAG, "search video result: " + resultStr);
		Log.d(TAG, "search video time: " + (end - start) + "ms");
		// The native result counts as a match only when it contains no "--" anywhere; the success
		// message carries the raw string and an empty Bundle.
		if (!resultStr.contains("--")) {
			Message message = Message.obtain(activity.getHandler(), R.id.search_successed, resultStr);
			Bundle bundle = new Bundle();
			message.setData(bundle);
			message.sendToTarget();
			String successStr = resultStr + "\r\n";
			successStr += "search video time: " + (end - start) + "ms";
			Message messageView = Message.obtain(activity.getHandler(), R.id.debug_message, successStr);
			messageView.sendToTarget();
			Log.d(TAG, "search video success result: " + resultStr);
		} else {
			String failedStr = "search video failed";
			failedStr += "search video time: " + (end - start) + "ms";
			Message message = Message.obtain(activity.getHandler(), R.id.debug_message, failedStr);
			message.sendToTarget();
			Log.d(TAG, failedStr);
		}
		Log.d(TAG, "search end: " + (end - start) + "(ms)");
	}

	/**
	 * Takes images from the shared CapturedImages search queue one by one, keeps going until
	 * CalcuKPP returns a string starting with "--", and returns that string.
	 */
	private String search() {
		String resultStr;
		do {
			Log.d(TAG, "loop start ");
			long start = System.currentTimeMillis();
			TagImage tagImage = (TagImage) CapturedImages.getInstance().getSearchVideoImages().poll();
			Log.d(TAG, "CalcuKPP index: " + tagImage.getIndex() + "AutoFocusIndex:" + tagImage.getAutoFocusIndex() + "x:" + tagImage.getX() + "y:" + tagImage.getY());
			resultStr = CalcuKPP(tagImage.getData(), tagImage.getX(), tagImage.getY(), tagImage.getIndex());
			long end = System.currentTimeMillis();
			Log.d(TAG, "search end: " + (end - start) + "(ms)");
			Log.d(TAG, "CalcuKPP resultStr: " + resultStr);
		} while (!resultStr.startsWith("--"));
		Log.d(TAG, "loop end ");
		return resultStr;
	}

	/**
	 * Native search over a frame; callers read a result containing "--" as no match.
	 */
	public static native String CalcuKPP(byte[] data, int width, int height, int pictureIndex);

	/**
	 * Percent-encodes the string as UTF-8 URL form, so "a b" becomes "a+b"; if the encoding fails,
	 * the empty string is returned.
	 */
	public static String gb2312ToUtf8(String str) {
		String urlEncode = "";
		try {
			urlEncode = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return urlEncode;
	}

	/**
	 * Writes an NV21 frame as a JPEG at quality 90 into the testPic folder of external storage,
	 * named by the current time to the millisecond.
	 */
	public void saveNV21Pic(byte[] data, int width, int height) {
		String fileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS")
				.format(new Date()).toString() + ".jpg";
		Log.i(TAG, "savePic fileNmae" + fileName);
		File dateDir = Environment.getExternalStorageDirectory();
		File mkDir = new File(dateDir, "testPic");
		if (!mkDir.exists()) {
			mkDir.mkdirs();
		}
		File pictureFile = new File(mkDir, fileName);
		// If a file with the same name already exists, it is left untouched and nothing is
		// written.
		if (!pictureFile.exists()) {
			try {
				pictureFile.createNewFile();
				YuvImage image = new YuvImage(data, android.graphics.ImageFormat.NV21,
						width, height, null);
				try (FileOutputStream filecon = new FileOutputStream(pictureFile)) {
					image.compressToJpeg(
							new Rect(0, 0, image.getWidth(), image.getHeight()), 90,
							filecon);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void savePic(byte[] data, Camera camera) {
		String fileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS")
				.format(new Date()).toString() + ".jpg";
		Log.i(TAG, "savePic fileNmae" + fileName);
		File dateDir = Environment.getExternalStorageDirectory();
		File mkDir = new File(dateDir, "testPic");
		if (!mkDir.exists()) {
			mkDir.mkdirs();
		}
		File pictureFile = new File(mkDir, fileName);
		if (!pictureFile.exists()) {
			try {
				pictureFile.createNewFile();
				// Size and format come from the camera's current preview settings, so data must be
				// a preview frame taken with them.
				Camera.Parameters parameters = camera.getParameters();
				Camera.Size size = parameters.getPreviewSize();
				YuvImage image = new YuvImage(data, parameters.getPreviewFormat(),
						size.width, size.height, null);
				try (FileOutputStream filecon = new FileOutputStream(pictureFile)) {
					image.compressToJpeg(
							new Rect(0, 0, image.getWidth(), image.getHeight()), 90,
							filecon);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 28-byte header, payload, then 8 zero bytes
	private void encodeData(byte[] out) {
		// otherLen covers the 28 header bytes plus the 8 trailing zeros; a 32-byte payload makes
		// 68 bytes, with len at 16..19, 33 at 20..23, 32 / 16 = 2 at 24..27 and the payload at
		// 28..59, each int little-endian.
		int otherLen = 36;
		int len = out.length;
		sendData = new byte[otherLen + len];
		int i = 0;
		int j = 0;
		for (i = 0; i < 4; i++) {
			sendData[i] = (byte) 0xfd;
		}
		for (i = 4; i < 16; i++) {
			sendData[i] = 0;
		}
		for (i = 16, j = 0; i < 20; i++, j++) {
			sendData[i] = intToByteArray(len)[j];
		}
		int temp = 33;
		for (i = 20, j = 0; j < 4; i++, j++) {
			sendData[i] = intToByteArray(temp)[j];
		}
		for (i = 24, j = 0; j < 4; i++, j++) {
			sendData[i] = intToByteArray(len / 16)[j];
		}
		for (i = 28, j = 0; j < len; i++, j++) {
			sendData[i] = out[j];
		}
		for (i = otherLen + len - 8, j = 0; j < 8; i++, j++) {
			sendData[i] = 0;
		}

	}

	/**
	 * Parses one received frame and, when the head is four 0xfd bytes, stores the status, type,
	 * flag, progress and name fields.
	 */
	private void decodeData(byte[] in) {
		int length = in.length;
		byte[] btemp = new byte[4];
		// pHead
		for (int i = 0; i < 4; i++) {
			btemp[i] = in[i];
		}
		// With offset 8, byteArrayToInt reads little-endian, so four 0xfd bytes give 0xfdfdfdfd as
		// a negative int, which matches the literal below.
		int pHead = byteArrayToInt(btemp, 8);

		// dataLength
		int i = 0;
		int j = 16;
		for (i = 0, j = 16; i < 4; i++, j++) {
			btemp[i] = 0;
			btemp[i] = in[j];
		}
		int dataLen = byteArrayToInt(btemp, 8);
		// The payload is copied from offset 20, so in must hold at least 20 + dataLen bytes or the
		// copy throws.
		byte[] dataContent = new byte[dataLen];

		// read payload data
		for (i = 0, j = 20; i < dataLen; i++, j++) {
			dataContent[i] = in[j];
		}

		if (pHead == 0xfdfdfdfd) {
			// success flag
			for (i = 0, j = 0; i < 4; i++, j++) {
				btemp[i] = 0;
				btemp[i] = dataContent[j];
			}
			successFlag = byteArrayToInt(btemp, 8);
			// vedio type
			for (i = 0; i < 4; i++, j++) {
				btemp[i] = 0;
				btemp[i] = dataContent[j];
			}
			vedioType = byteArrayToInt(btemp, 8);
			// vedio flag
			for (i = 0; i < 4; i++, j++) {
				btemp[i] = 0;
				btemp[i] = dataContent[j];
			}
			vedioFlag = byteArrayToInt(btemp, 8);
			// vedio progress
			for (i = 0; i < 4; i++, j++) {
				btemp[i] = 0;
				btemp[i] = dataContent[j];
			}
			vedioProgress = byteArrayToInt(btemp, 8);
			// dataLen must be at least 16; every byte after the four ints is the name, decoded as
			// one byte per char.
			byte[] nameBytes = new byte[dataLen - 16];
			// vedio name
			for (i = 0; i < (dataLen - 16); i++, j++) {
				nameBytes[i] = dataContent[j];
			}
			try {
				vedioName = new String(nameBytes, "ISO-8859-1");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			// bgRawResult is replaced only when the success flag is zero and the type is 1, 2 or
			// 3; in every other case it keeps its last value.
			if (successFlag == 0) {
				if (vedioType == 1)
				{
					bgRawResult = "\u951f\u65a4\u62f7\u951f\u65a4\u62f7";
				} else if (vedioType == 2)
				{
					bgRawResult = "\u951f\u65a4\u62f7\u9891,";
					bgRawResult += "\u951f\u65a4\u62f7\u9891\u951f\u65a4\u62f7\u951f\ufffd " + vedioFlag + ",";
					bgRawResult += "\u951f\u65a4\u62f7\u9891\u951f\u65a4\u62f7\u951f\ufffd " + vedioProgress + "\u951f\u8beb\uff0c";
					bgRawResult += "\u951f\u65a4\u62f7\u9891\u951f\u65a4\u62f7\u951f\u65a4\u62f7: " + vedioName;
				} else if (vedioType == 3)
				{
					bgRawResult = "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u9891\u951f\u65a4\u62f7,";
					bgRawResult += "\u9891\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\ufffd " + vedioFlag + ",";
					bgRawResult += "\u951f\u65a4\u62f7\u9891\u951f\u65a4\u62f7\u951f\ufffd " + vedioProgress + "\u951f\u8beb\uff0c";
					bgRawResult += "\u951f\u65a4\u62f7\u9891\u951f\u65a4\u62f7\u951f\u65a4\u62f7: " + vedioName;
				}
			}
		}

	}

	/**
	 * Each byte becomes two lowercase hex digits after a space, so {0x0a, 0xff} gives " 0a ff".
	 */
	private static String byte2hex(byte[] buffer) {
		String h = "";

		for (int i = 0; i < buffer.length; i++) {
			String temp = Integer.toHexString(buffer[i] & 0xFF);
			if (temp.length() == 1) {
				temp = "0" + temp;
			}
			h = h + " " + temp;
		}

		return h;

	}

	/**
	 * Least significant byte first: 33 gives {0x21, 0, 0, 0}.
	 */
	public static byte[] intToByteArray(int k) {
		byte[] result = new byte[] { (byte) (k & 0xFF),
				(byte) ((k >> 8) & 0xFF), (byte) ((k >> 16) & 0xFF),
				(byte) ((k >> 24) & 0xFF) };
		return result;
	}

	/**
	 * b must hold at least four bytes, little-endian as intToByteArray writes them; byte i is
	 * shifted by i * offset bits.
	 */
	public static int byteArrayToInt(byte[] b, int offset) {
		// With offset 8, {0x21, 0, 0, 0} rebuilds 33; masking with 0xff keeps negative bytes from
		// spreading sign bits.
		int value = 0;
		for (int i = 0; i < 4; i++) {
			value |= (b[i] & 0xff) << (i * offset);
		}
		return value;
	}

	/**
	 * Starts a thread that runs while runFlag is true and decodes incoming data on that thread, so
	 * ips must be open before the call.
	 */
	private void tcpRev() {
		bgRunnable = new Runnable() {

			@Override
			public void run() {
				try {
					while (runFlag) {
						// Each pass reads the bytes already buffered into a new recvData and hands
						// them to decodeData as one frame; any exception ends the thread.
						if (ips.available() > 0) {
							recvData = new byte[ips.available()];
							ips.read(recvData);
							decodeData(recvData);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Thread bgThread = new Thread(bgRunnable);
		bgThread.start();
	}

	/**
	 * Splits interleaved chroma into two planes; both arrays must be exactly width * height * 3 /
	 * 2 long, and otherwise the method returns without writing.
	 */
	private static void YUV420SP2YUV420(byte[] yuv420sp, byte[] yuv420,
			int width, int height) {
		int framesize = width * height;
		int i = 0, j = 0;
		if ((framesize * 3 / 2 != yuv420.length)
				|| (framesize * 3 / 2 != yuv420sp.length)) {
			return;
		}
		if (width <= 0 || height <= 0) {
			return;
		}
		for (i = 0; i < framesize; i++) {
			yuv420[i] = yuv420sp[i];
		}

		// Even chroma offsets come first, then odd ones: in a 4x2 frame, bytes 8 and 10 fill slots
		// 8 and 9, and bytes 9 and 11 fill slots 10 and 11.
		for (j = framesize; j < framesize / 2 + framesize; j += 2) {
			yuv420[i++] = yuv420sp[j];
		}

		for (j = framesize + 1; j < framesize / 2 + framesize; j += 2) {
			yuv420[i++] = yuv420sp[j];
		}

	}

	/**
	 * -1 until a decode message records the focus index of a frame.
	 */
	private int autoFocusIndex = -1;

	private int autoFocusNum = 0;
	private Runnable bgRunnable = null;
	/**
	 * Keeps the reader thread in tcpRev looping while true.
	 */
	private boolean runFlag = true;

	private boolean backEndDecode = false;

	private Socket socket = null;
	private OutputStream ops = null;
	private InputStream ips = null;
	private byte[] sendData = null;
	private byte[] recvData = null;
	private int successFlag = -1;
	private int vedioType = 0;
	private int vedioFlag = 0;
	private int vedioProgress = 0;
	private String vedioName = "";
	private String bgRawResult = "";
	private static final int byteLen = 100;
	private static final String HOST = "192.168.8.23";
	private static final int PORT = 8889;
	private boolean initYuvScale = true;
	private YuvScale yuvScal;
}
