/*
 * Runs on a looper thread and turns camera preview frames into barcode results. A decode message
 * carries a TagImage, and handleMessage scales its bytes with a YuvScale. decodeQr then turns the
 * luma plane a quarter turn and reads it with a ZXing MultiFormatReader, posting the result, a
 * cropped greyscale bitmap and timing text to the activity's handler. The auto-focus counters are
 * guarded by this handler's own monitor and updated after each frame. Helpers save preview frames
 * as JPEG files, pack and unpack a little-endian framed byte protocol read from a socket stream,
 * and split NV21 chroma into planes.
 */
package com.zxing.decoding;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pelvarex.tvhelper.R;
import com.zxing.CaptureActivity;
import com.zxing.camera.CameraManager;
import com.zxing.camera.PlanarYUVLuminanceSource;
import com.zxing.camera.TagImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public final class QrDecodeHandler extends Handler {

	private static final String TAG = "hsac_"
			+ QrDecodeHandler.class.getSimpleName();

	/**
	 * handleMessage locks on this object before it checks for null, so it has to be set before the
	 * first message arrives; setActivity swaps it for later messages.
	 */
	private CaptureActivity activity;
	/**
	 * Becomes true when a decode_failed_time message arrives and is not reset in this class.
	 */
	private boolean backEndDecode = false;
	/**
	 * One reader serves every frame; the hints are fixed in the constructor, and decodeQr resets
	 * the reader after each attempt.
	 */
	private final MultiFormatReader multiFormatReader;

	public void setActivity(CaptureActivity activity) {
		this.activity = activity;
	}

	QrDecodeHandler(CaptureActivity activity,
			Hashtable<DecodeHintType, Object> hints) {
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
		this.activity = activity;
		yuvScal = new YuvScale();
	}

	public int getAutoFocusNum() {
		// The counter accessors all lock on this handler, while handleMessage already holds the
		// activity's monitor, so the lock order there is activity first, then this.
		synchronized (this) {
			return autoFocusNum;
		}
	}

	public void setAutoFocusNum(int autoFocusNum) {
		synchronized (this) {
			this.autoFocusNum = autoFocusNum;
		}
	}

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

	public void IncreaseAutoFocusNum() {
		// The read-modify-write stays under the monitor so that concurrent increments and
		// decrements are not lost.
		synchronized (this) {
			this.autoFocusNum = this.autoFocusNum + 1;
		}
	}

	public void DecreaseAutoFocusNum() {
		synchronized (this) {
			this.autoFocusNum = this.autoFocusNum - 1;
		}
	}

	public boolean isInitYuvScale() {
		return initYuvScale;
	}

	public void setInitYuvScale(boolean initYuvScale) {
		this.initYuvScale = initYuvScale;
	}

	@Override
	public void handleMessage(Message message) {
		// The whole dispatch, including the decode itself, runs while holding the activity's
		// monitor, so other threads locking the activity wait for each frame; unknown message
		// codes are ignored.
		synchronized (activity) {
			Log.d(TAG, "handleMessage");
			switch (message.what) {
			case R.id.decode:
				Log.d(TAG, "Got decode message");
				// The obj field has to be a TagImage, and arg1 and arg2 carry the frame size that
				// the scaler is set up from.
				TagImage tagImage = (TagImage) message.obj;
				if (activity != null) {
					String resultStr = "decoding image focusIndex: "
							+ tagImage.getAutoFocusIndex() + " imageIndex:"
							+ tagImage.getIndex();
					Log.d(TAG, resultStr);

					Message logMessage = Message.obtain(activity.getHandler(),
							R.id.debug_message, resultStr);
					logMessage.sendToTarget();

				}

				// initYuv420 runs for every frame while initYuvScale is true;
				// setInitYuvScale(false) makes later frames reuse the last setup.
				if (initYuvScale) {
					yuvScal.initYuv420(message.arg1, message.arg2, 800);
				} else {

					initYuvScale = false;
				}
				byte[] temp = yuvScal.scale(tagImage.getData());

				// decodeQr gets the scaler's output size, not the arg1/arg2 size, because the
				// bytes it receives are the scaled ones.
				int x = yuvScal.getTargetWidth();
				int y = yuvScal.getTargetHeight();

				decodeQr(temp, x, y);

				// A frame from a new focus round decrements the pending count once and records
				// that round; for example, with the index at -1, a frame tagged 0 drops
				// autoFocusNum by one and sets the index to 0, and later frames tagged 0 change
				// nothing.
				if (tagImage.getAutoFocusIndex() != getAutoFocusIndex()) {
					DecreaseAutoFocusNum();
					setAutoFocusIndex(tagImage.getAutoFocusIndex());
				}

				break;
			case R.id.decode_failed_time:
				Log.d(TAG, "Got decode_failed_time message");
				backEndDecode = true;
				break;
			case R.id.quit:
				Log.d(TAG, "Got quit message");
				// Stops the looper of the current thread, so messages still queued for this
				// handler are not handled.
				Looper.myLooper().quit();
				break;
			}
		}
	}

	private void decodeQr(byte[] YUV, int width, int height) {
		long start = System.currentTimeMillis();
		Result rawResult = null;

		byte[] rotatedData = new byte[YUV.length];
		// Only the first width*height bytes (luma) are rotated; the rest of rotatedData stays
		// zero. Pixel (x,y) lands at row x, column height-1-y, a clockwise turn: with width 4 and
		// height 2, index 0 goes to 1 and index 7 goes to 6.
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++)
				rotatedData[x * height + height - y - 1] = YUV[x + y * width];
		}
		int tmp = width; // Here we are swapping
		width = height;
		height = tmp;

		PlanarYUVLuminanceSource source = CameraManager.get()
				.buildLuminanceSource(rotatedData, width, height);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			// A ReaderException means no barcode was found and leaves rawResult null; the finally
			// block resets the reader either way before the next frame.
			rawResult = multiFormatReader.decodeWithState(bitmap);
		} catch (ReaderException re) {
			re.printStackTrace();
		} finally {
			multiFormatReader.reset();
		}

		long end = System.currentTimeMillis();
		if (rawResult != null) {
			Log.d(TAG, "Found barcode (" + (end - start) + " ms):"
					+ rawResult.getText());
			Log.i(TAG, "decodeQr decode_succeeded send message");
			// The success message carries the Result as obj and the cropped greyscale bitmap under
			// "barcode_bitmap" in its data bundle.
			Message message = Message.obtain(activity.getHandler(),
					R.id.decode_successed, rawResult);
			Bundle bundle = new Bundle();
			bundle.putParcelable("barcode_bitmap",
					source.renderCroppedGreyscaleBitmap());
			message.setData(bundle);
			Log.d(TAG, "Sending decode succeeded message...");
			message.sendToTarget();

			new StringBuilder().append("qr decode success, time(")
					.append(end - start).append("ms)").append("\r\n")
					.toString();

			String resultStr = "qr decode result:" + rawResult.getText();

			Message logMessage = Message.obtain(activity.getHandler(),
					R.id.debug_message, resultStr);
			logMessage.sendToTarget();

		} else {
			// On failure only a debug text with the elapsed milliseconds goes to the activity.
			String resultStr = new StringBuilder()
					.append("qr decode failed time(").append(end - start)
					.append("ms)").toString();
			Message logMessage = Message.obtain(activity.getHandler(),
					R.id.debug_message, resultStr);
			logMessage.sendToTarget();

			Log.d(TAG, resultStr);
		}
	}

	/**
	 * Writes data, which must be NV21 of width by height, as a full-frame JPEG at quality 90 into
	 * testPic on external storage. The name carries the time to the millisecond, and if a file
	 * with that name already exists nothing is written.
	 */
	public void saveNV21Pic(byte[] data, int width, int height) {
		String stringDateFormat = "yyyyMMdd_HHmmssSSS";
		String stringDate = new SimpleDateFormat(stringDateFormat)
				.format(new Date()).toString() + ".jpg";
		String fileNmae = "IMG_" + stringDate;
		Log.i(TAG, "savePic fileNmae" + fileNmae);
		File fileFolder = null;
		File fileDate = Environment.getExternalStorageDirectory();
		fileFolder = new File(fileDate, "testPic");
		if (!fileFolder.exists()) {
			fileFolder.mkdirs();
		}
		File file = new File(fileFolder, fileNmae);
		if (!file.exists()) {
			try {
				file.createNewFile();
				YuvImage image = new YuvImage(data, ImageFormat.NV21, width,
						height, null);
				try (FileOutputStream filecon = new FileOutputStream(file)) {
					image.compressToJpeg(new Rect(0, 0, image.getWidth(),
							image.getHeight()), 90, filecon);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Works the same way as saveNV21Pic, but takes the size and format from the camera's current
	 * preview parameters, so data must match the live preview settings.
	 */
	public void savePic(byte[] data, Camera camera) {
		String stringDateFormat = "yyyyMMdd_HHmmssSSS";
		String stringDate = new SimpleDateFormat(stringDateFormat)
				.format(new Date()).toString() + ".jpg";
		String fileNmae = "IMG_" + stringDate;
		Log.i(TAG, "savePic:" + fileNmae);

		File fileFolder = null;
		File fileDate = Environment.getExternalStorageDirectory();
		fileFolder = new File(fileDate, "testPic");
		if (!fileFolder.exists()) {
			fileFolder.mkdirs();
		}

		File file = new File(fileFolder, fileNmae);
		if (!file.exists()) {
			try {
				file.createNewFile();
				Camera.Parameters parameters = camera.getParameters();
				Camera.Size size = parameters.getPreviewSize(); // 获取预览大小
				final int w = size.width; // 宽度
				final int h = size.height;
				final YuvImage image = new YuvImage(data,
						parameters.getPreviewFormat(), w, h, null);
				try (FileOutputStream filecon = new FileOutputStream(file)) {
					image.compressToJpeg(new Rect(0, 0, image.getWidth(),
							image.getHeight()), 90, filecon);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void closeSocket() {
		// All three closes share one try, so an IOException from one skips the closes after it and
		// is only printed.
		try {
			this.ops.close();
			this.ips.close();
			socket.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

	}

	private static final String HOST = "192.168.8.23";
	private static final int PORT = 8889;
	private static final int byteLen = 100;
	private Socket socket = null;
	private OutputStream ops = null;
	private InputStream ips = null;
	private byte[] sendData = null;
	private byte[] recvData = null;
	/**
	 * Fields filled by decodeData from a reply; successFlag stays -1 until a reply arrives, and 0
	 * marks success.
	 */
	private int successFlag = -1;
	private int vedioType = 0;
	private int vedioFlag = 0;
	private int vedioProgress = 0;
	private String vedioName = "";
	private String bgRawResult = "";
	private Runnable bgRunnable = null;
	/**
	 * The receive loop in tcpRev keeps polling while this is true.
	 */
	private boolean runFlag = true;
	private int imgIndex = 0;

	private void encodeData(byte[] out) {

		// Header layout: bytes 0-3 are 0xFD, 4-15 are zero, 16-19 hold the payload length, 20-23
		// hold 33, 24-27 hold length/16, the payload starts at 28 and 8 zero bytes end it. For a
		// 32-byte payload the buffer is 68 bytes and the last length field is 2.
		int OthHead = 7;
		int otherLen = 4 * OthHead;
		int i = 0, ncodelen = 0, ncodefristlen = 0, j = 0, listlen = out.length;

		// Every call replaces sendData with a new buffer sized to this payload.
		sendData = new byte[otherLen + listlen + 8];

		// 包头
		for (i = 0; i < 4; i++) {
			sendData[0 + i] = (byte) 0xFD;
		}

		for (i = 4; i < 16; i++) {
			sendData[i] = 0;
		}

		// 长度
		for (i = 16, j = 0; i < 20; i++, j++) {
			sendData[i] = intToByteArray(listlen)[j];
		}

		// 第一个长度字段
		ncodefristlen = 16 + 17;
		for (i = 20, j = 0; i < 20 + 4; i++, j++) {
			sendData[i] = intToByteArray(ncodefristlen)[j];
		}

		// 第二个长度字段
		ncodelen = listlen / 16;
		for (i = 24, j = 0; i < 24 + 4; i++, j++) {
			sendData[i] = intToByteArray(ncodelen)[j];
		}

		// 数据内容
		for (i = 28, j = 0; j < listlen; i++, j++) {
			sendData[i] = out[j];
		}

		for (j = 0; j < 8; i++, j++) {
			sendData[i] = 0;
		}

	}

	/**
	 * Reads the head from bytes 0-3, the payload length from bytes 16-19 and the payload from byte
	 * 20 on, each int little-endian. The fields are parsed only when all four head bytes are 0xFD,
	 * and input shorter than 20 plus the length throws ArrayIndexOutOfBoundsException.
	 */
	private void decodeData(byte[] in) {

		int listlen = in.length;
		int i = 0, pHead = 0, j = 0, dataLen = 0;
		byte[] dataContent = null;
		byte[] btemp = new byte[4];

		for (i = 0; i < 4; i++) {

			// 包头
			btemp[i] = in[i];
		}

		pHead = byteArrayToInt(btemp, 8);

		for (i = 0, j = 16; i < 4; i++, j++) {

			// 数据内容字节
			btemp[i] = 0;
			btemp[i] = in[j];
		}

		dataLen = byteArrayToInt(btemp, 8); // 数据字节长度

		dataContent = new byte[dataLen];

		for (i = 0, j = 20; i < dataLen; i++, j++) {

			// 取其中字节到dataContent中
			dataContent[i] = in[j];
		}

		// Both sides are int, so four 0xFD bytes give the same negative value as this literal.
		if (pHead == 0xfdfdfdfd) {

			// The payload starts with four little-endian ints at offsets 0, 4, 8 and 12, so a
			// payload under 16 bytes throws while they are read.
			for (i = 0, j = 0; i < 4; i++) {

				btemp[i] = 0;
				btemp[i] = dataContent[j++];
			}

			successFlag = byteArrayToInt(btemp, 8); // 0 表示成功

			for (i = 0; i < 4; i++) {

				btemp[i] = 0;
				btemp[i] = dataContent[j++];
			}

			vedioType = byteArrayToInt(btemp, 8);

			for (i = 0; i < 4; i++) {

				btemp[i] = 0;
				btemp[i] = dataContent[j++];
			}

			vedioFlag = byteArrayToInt(btemp, 8);

			for (i = 0; i < 4; i++) {

				btemp[i] = 0;
				btemp[i] = dataContent[j++];
			}

			vedioProgress = byteArrayToInt(btemp, 8);

			// The name is the rest of the payload; ISO-8859-1 maps each byte to exactly one char.
			byte[] bytevedioName = new byte[dataLen - 16];

			for (i = 0; i < dataLen - 16; i++) {
				bytevedioName[i] = dataContent[j++];
			}

			try {
				vedioName = new String(bytevedioName, "ISO-8859-1");

			} catch (IOException ex) {
				ex.printStackTrace();

			}

			// Text is built only on success and only for types 1 to 3; types 2 and 3 append the
			// flag, the progress and the name, and any other type leaves bgRawResult as it was.
			if (successFlag == 0) {

				if (vedioType == 1) {

					bgRawResult = "\u951f\u65a4\u62f7\u951f\u65a4\u62f7";

				} else if (vedioType == 2) {
					bgRawResult = "\u951f\u65a4\u62f7\u9891,";
					bgRawResult += "\u951f\u65a4\u62f7\u9891\u951f\u65a4\u62f7\u951f\ufffd " + vedioFlag + ",";
					bgRawResult += "\u951f\u65a4\u62f7\u9891\u951f\u65a4\u62f7\u951f\ufffd " + vedioProgress + "\u951f\u8beb\uff0c";
					bgRawResult += "\u951f\u65a4\u62f7\u9891\u951f\u65a4\u62f7\u951f\u65a4\u62f7: " + vedioName;

				} else if (vedioType == 3) {
					bgRawResult = "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u9891\u951f\u65a4\u62f7,";
					bgRawResult += "\u9891\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\ufffd " + vedioFlag + ",";
					bgRawResult += "\u951f\u65a4\u62f7\u9891\u951f\u65a4\u62f7\u951f\ufffd " + vedioProgress + "\u951f\u8beb\uff0c";
					bgRawResult += "\u951f\u65a4\u62f7\u9891\u951f\u65a4\u62f7\u951f\u65a4\u62f7: " + vedioName;

				}
			}

		}
	}

	/**
	 * Masks each byte to 0-255, pads it to two hex digits and puts a space before it, so {0x0A,
	 * (byte) 0xFF} gives " 0a ff" and an empty array gives "".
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
	 * Little-endian with the low byte first: 33 gives {0x21, 0, 0, 0}, and -1 gives four 0xFF
	 * bytes.
	 */
	public static byte[] intToByteArray(int k) {
		byte[] result = { (byte) (k & 0xff), (byte) ((k >> 8) & 0xff),
				(byte) ((k >> 16) & 0xff), (byte) ((k >> 24) & 0xff) };

		return result;
	}

	/**
	 * Reads b[0] as the lowest-order byte, the order intToByteArray writes; byte i is shifted by
	 * i * offset bits.
	 */
	public static int byteArrayToInt(byte[] b, int offset) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			value |= (b[i] & 0xff) << (i * offset);
		}
		return value;
	}

	/**
	 * Starts a thread that spins on ips.available() while runFlag is true and treats each chunk it
	 * reads as one whole packet. ips has to be open first, and any exception ends the loop.
	 */
	private void tcpRev() {

		bgRunnable = new Runnable() {

			@Override
			public void run() {

				try {
					while (runFlag) {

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
	 * 将YUV（NV21）格式转 YUV(420)
	 * 
	 * @param yuv420sp
	 *            待转换的数据
	 * @param yuv420
	 *            转换后的数据
	 * @param width
	 *            data中数据的宽度
	 * @param height
	 *            data中数据的高度
	 */
	private static void YUV420SP2YUV420(byte[] yuv420sp, byte[] yuv420,
			int width, int height) {
		// If either array is null the method returns without writing anything.
		if (yuv420sp == null || yuv420 == null)
			return;
		int framesize = width * height;
		int i = 0, j = 0;
		for (i = 0; i < framesize; i++) {
			yuv420[i] = yuv420sp[i];
		}
		i = 0;
		// Even-offset interleaved chroma bytes fill the plane at framesize, and odd-offset ones
		// fill the plane at framesize*5/4, so yuv420 must hold framesize*3/2 bytes. For 4x2,
		// framesize is 8: bytes 8 and 10 go to 8 and 9, and bytes 9 and 11 go to 10 and 11.
		for (j = 0; j < framesize / 2; j += 2) {
			yuv420[i + framesize] = yuv420sp[j + framesize];
			i++;
		}
		i = 0;
		for (j = 1; j < framesize / 2; j += 2) {
			yuv420[i + framesize * 5 / 4] = yuv420sp[j + framesize];
			i++;
		}
	}

	private int autoFocusNum = 0;

	/**
	 * -1 means no round is recorded yet, so the first frame with any other index triggers a
	 * decrement.
	 */
	private int autoFocusIndex = -1;
	/**
	 * True at start, so the first decode sets up the scaler.
	 */
	private boolean initYuvScale = true;
	private YuvScale yuvScal;

}
