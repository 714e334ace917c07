/*
 * Runs one camera scanning session as a Handler. The constructor starts the preview,
 * startWorkThread launches one worker for the chosen find mode, and startCapture or
 * startFoucsAndCapture requests auto focus, whose auto_focus completion messages re-request focus
 * while loopFlag is set and state is PREVIEW. A decode_successed or search_successed message moves
 * state to SUCCESS, ends the focus loop, tells every worker to stop and passes the result to the
 * activity. state, loopFlag and the worker fields are shared by the message handling and the
 * control methods. synchronizedQuit stops and joins the workers, then clears captured images and
 * stops the preview.
 */
package com.pelvarex.scanner.decoding;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pelvarex.scanner.camera.CameraManager;
import com.pelvarex.scanner.camera.CapturedImages;
import com.pelvarex.scanner.view.CaptureActivity;
import com.pelvarex.scanner.view.ViewfinderResultPointCallback;
import com.pelvarex.tvhelper.R;

import java.util.Vector;

/**
 * This class handles all the messaging which comprises the state machine for
 * capture.
 */
public final class CaptureActivityHandler extends Handler {

	private static final String TAG = "hsac_"+CaptureActivityHandler.class.getSimpleName();
	/**
	 * closeWorkThread and synchronizedQuit null-check each worker, so any of these may be unset; a
	 * field keeps the last thread started for its mode.
	 */
	public QrDecodeThread qrDecodeThread = null;
	public SearchVideoThread searchVideoThread = null;
	public SearchPosterThread searchPosterThread = null;
	public SearchClipThread searchClipThread = null;
	public SearchLogoThread searchLogoThread = null;
	
	/**
	 * Last mode passed to startWorkThread; closeWorkThread does not reset it.
	 */
	private SearchContext.FindMode preFindMode = null;

	/**
	 * PREVIEW keeps the auto focus loop alive; SUCCESS is the only state startFoucsAndCapture
	 * starts focusing from.
	 */
	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final CaptureActivity activity;
	/**
	 * Starting in SUCCESS lets the first startFoucsAndCapture call begin focusing.
	 */
	private State state = State.SUCCESS;
	private Vector<BarcodeFormat> decodeFormats = null;
	private String characterSet = "";

	// while true, auto focus keeps being requested again.
	private boolean loopFlag = true;

	public SearchContext.FindMode getPreFindMode() {
		return preFindMode;
	}

	public void setPreFindMode(SearchContext.FindMode preFindMode) {
		this.preFindMode = preFindMode;
	}


	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		this.decodeFormats = decodeFormats;
		this.characterSet = characterSet;
		state = State.SUCCESS;
		// Start the camera preview.
		CameraManager.get().startPreview();
	}

	@Override
	public void handleMessage(Message message) {
		// Message codes not listed here are ignored.
		switch (message.what) {
		// Enters PREVIEW without requesting focus, so only a later auto_focus message continues
		// the loop.
		case R.id.debug_message:
			state = State.PREVIEW;
			break;

		case R.id.auto_focus:
			// When one auto focus pass finishes, start another. This is the
			// closest thing to
			// continuous AF.
			if (isLoopFlag() && state == State.PREVIEW) {
				CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			}
			break;
		case R.id.decode_successed:
			Log.d(TAG, "handleMessage qr decode_succeeded ");
			state = State.SUCCESS;
			// message.obj must be a zxing Result here, or the cast throws.
			String resultStr = ((Result) message.obj).getText();
			// The result is stored on the activity before workers are stopped and before
			// handleDecode runs.
			activity.setQrDecodeResult(resultStr);
			activity.setQrDecodeSuccess(true);
			setLoopFlag(false);
			closeWorkThread();
			activity.handleDecode((Result) message.obj);
			break;

		case R.id.search_successed:
			// For this message obj carries the search result as a String.
			String searchResultStr = (String) message.obj;
			state = State.SUCCESS;
			activity.setSearchResult(searchResultStr);
			activity.setSearchVideoSuccess(true);
			setLoopFlag(false);
			closeWorkThread();
			activity.handleSearchResult(searchResultStr);
			break;
		case R.id.launch_product_query:
			Log.d(TAG, "Got product query message");
			// obj is the URL string; it is opened with ACTION_VIEW in a new document task.
			String url = (String) message.obj;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			activity.startActivity(intent);
			break;
		}
	}

	/**
	 * 
	 * returns the auto focus loop flag.
	 * */
	public boolean isLoopFlag() {
		return loopFlag;
	}

	/**
	 * 
	 * sets the auto focus loop flag.
	 * */
	public void setLoopFlag(boolean loopFlag) {
		this.loopFlag = loopFlag;
	}

	/**
	 * Drops queued messages, then sets the stop flag on every existing worker without waiting, so
	 * threads may still be running on return. The state ends as SUCCESS, ready for a new focus
	 * round.
	 */
	public void closeWorkThread() {
		StopCapture();

		if (qrDecodeThread != null) {
			qrDecodeThread.setStop(true);
			Log.d(TAG, "closeWorkThread qrDecodeThread end");
		}

		if (searchPosterThread != null) {
			searchPosterThread.setStop(true);
			Log.d(TAG, "closeWorkThread searchPosterThread end");
		}

		if (searchVideoThread != null) {
			searchVideoThread.setStop(true);
			Log.d(TAG, "closeWorkThread searchVideoThread end");
		}
		
		if (searchClipThread != null) {
			searchClipThread.setStop(true);
			Log.d(TAG, "closeWorkThread searchClipThread end");
		}
		
		if (searchLogoThread != null) {
			searchLogoThread.setStop(true);
			Log.d(TAG, "closeWorkThread searchClipThread end");
		}
		
		State tempState = state;
		this.state = State.SUCCESS;
		
	}

	/**
	 * Clears captured images and records the mode both in SearchContext and preFindMode before
	 * creating a fresh thread for that mode. VIDEOCLIP stops preview capture instead of starting
	 * it; any other unlisted mode only gets the clearing and recording.
	 */
	public void startWorkThread(SearchContext.FindMode findMode) {
		// 清缓存
		CapturedImages.getInstance().clear();
		SearchContext.getInstance().setFindMode(findMode);
		preFindMode = findMode;
		switch (findMode) {
		case VIDEO:
			CameraManager.get().startPreviewCapture();

			searchVideoThread = new SearchVideoThread(activity);
			searchVideoThread.setStop(false);
			searchVideoThread.start();
			Log.d(TAG, "startWorkThread searchVideoThread start");
			break;
		case LOGO:
			searchLogoThread = new SearchLogoThread(activity);
			CameraManager.get().startPreviewCapture();
			searchLogoThread.setStop(false);
			searchLogoThread.start();
			Log.d(TAG, "startWorkThread qrDecodeThread start");
			break;
		case QR:
			// The QR worker gets the formats and character set from the constructor and a callback
			// that draws on the activity's finder view.
			qrDecodeThread = new QrDecodeThread(activity, decodeFormats,characterSet, new ViewfinderResultPointCallback(activity.getFinderView()));
			CameraManager.get().startPreviewCapture();
			qrDecodeThread.setStop(false);
			qrDecodeThread.start();

			Log.d(TAG, "startWorkThread qrDecodeThread start");
			break;
		case POSTER:
			searchPosterThread = new SearchPosterThread(activity);
			CameraManager.get().startPreviewCapture();
			searchPosterThread.setStop(false);
			searchPosterThread.start();
			Log.d(TAG, "startWorkThread searchPosterThread start");
			break;
		case VIDEOCLIP:
			CameraManager.get().stopPreviewCapture();
			searchClipThread = new SearchClipThread(activity);
			searchClipThread.setStop(false);
			searchClipThread.start();
			Log.d(TAG, "startWorkThread searchClipThread start");
			break;

		default:
			
			break;
		}
	}
	
	public void startCapture() {
		
		// The mode is read back from SearchContext, so startWorkThread must have set it; VIDEOCLIP
		// and NONE never start focusing.
		SearchContext.FindMode findMode = SearchContext.getInstance().getFindMode();
		if (findMode != SearchContext.FindMode.VIDEOCLIP
				&& findMode != SearchContext.FindMode.NONE) {
			this.setLoopFlag(true);
			this.startFoucsAndCapture();
		}

	}

	/**
	 * Blocks the caller until the QR, video, clip, poster and logo threads exit, so it must not run
	 * on one of those threads.
	 */
	public void synchronizedQuit() {
		Log.d(TAG, "synchronizedQuit begin");
		// closeWorkThread below ends by setting state to SUCCESS.
		this.state = State.DONE;
		Log.d(TAG, " synchronizedQuit  qrDecodeThread and searchVideoThread quit");
		closeWorkThread();
		// An interrupted join is only logged; the remaining workers are still joined.
		if (qrDecodeThread != null) {

			try {
				qrDecodeThread.join();
				Log.d(TAG, "closeWorkThread qrDecodeThread.join()");
			} catch (InterruptedException e) {
				Log.d(TAG, "join InterruptedException" + e);
				e.printStackTrace();
			}
		}

		if (searchVideoThread != null) {
			try {
				searchVideoThread.join();
				Log.d(TAG, "closeWorkThread searchVideoThread.join()");
			} catch (InterruptedException e) {
				Log.d(TAG, "join InterruptedException" + e);
				e.printStackTrace();
			}
		}
		
		if (searchClipThread != null) {
			try {
				searchClipThread.join();
				Log.d(TAG, "closeWorkThread searchVideoThread.join()");
			} catch (InterruptedException e) {
				Log.d(TAG, "join InterruptedException" + e);
				e.printStackTrace();
			}
		}

		if (searchPosterThread != null) {
			try {
				searchPosterThread.join();
				Log.d(TAG, "closeWorkThread searchPosterThread.join()");
			} catch (InterruptedException e) {
				Log.d(TAG, "join InterruptedException" + e);
				e.printStackTrace();
			}
		}

		if (searchLogoThread != null) {
			try {
				searchLogoThread.join();
				Log.d(TAG, "closeWorkThread searchLogoThread.join()");
			} catch (InterruptedException e) {
				Log.d(TAG, "join InterruptedException" + e);
				e.printStackTrace();
			}
		}
		
		// Images are cleared and the preview stopped only after the joins return.
		CapturedImages.getInstance().clear();
		Log.d(TAG, "synchronizedQuit stop preview");
		CameraManager.get().stopPreview();
		Log.d(TAG, "synchronizedQuit end");

	}

	/**
	 * auto foucus and capture screenshot
	 * */
	public void startFoucsAndCapture() {
		Log.d(TAG, "StartFoucsAndCapture begin");
		
		// A second call while in PREVIEW issues no duplicate focus request.
		if(state == State.SUCCESS){
			state = State.PREVIEW;
			Log.d(TAG, "StartFoucsAndCapture set callback handle");
			CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
		}
		Log.d(TAG, "StartFoucsAndCapture end");
	}

	/**
	 * Clears the loop flag and drops queued messages of these kinds; launch_product_query messages
	 * stay queued.
	 */
	public void StopCapture() {

		this.setLoopFlag(false);
		removeMessages(R.id.decode);
		removeMessages(R.id.auto_focus);
		removeMessages(R.id.decode_successed);
		removeMessages(R.id.search_successed);
		removeMessages(R.id.decode_failed);
		removeMessages(R.id.debug_message);

	}

}
