package com.pelvarex.scanner.decoding;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.util.Log;

import com.pelvarex.scanner.camera.CameraManager;
import com.pelvarex.scanner.view.CaptureActivity;
import com.pelvarex.tvhelper.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Clip search thread.
 * This class search the video clip from media server.
 * 1.Get video clip from camera
 * 2.Get MediaID from media server with video clip 
 *
 */
public class SearchClipThread extends Thread implements MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {
    private static final String TAG = "hsac_" + SearchClipThread.class.getSimpleName();

    private volatile boolean bStop = false;// If stop search process
    private MediaRecorder mMediaRecorder = null;// The media recorder
    private Camera mCamera = null;// The camera instance
    private CamcorderProfile camcorderProfile = null;
    private boolean initFlag = false;

    private File mMediaFile = null;// The media file instance
    private String mMediaFilePath = null;// The media file path string

    private byte[] data = null;
    private long dataLength = 0;

    private boolean bSearchSuccess = false;
    private volatile boolean recordStopFlag = false;// When the recording stop signal was received, it will become true;
    
    //  The CaptureActivity instance
    private final CaptureActivity activity;

    SearchClipThread(CaptureActivity activity) {
        Log.d(TAG, "construtor");
        this.activity = activity;

        String[] ips = activity.getVideoSvrInfo().ips;
        int[] ports = activity.getVideoSvrInfo().ports;
        CommonUtility.SetAVMServEnv(ips, ports);
    }

    public boolean isStop() {
        return bStop;
    }

    public void setStop(boolean bStop) {
        this.bStop = bStop;
    }

    /**
     * OnInfoListener interface.
     * Get MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
     */
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
      //record stop
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {   
            recordStopFlag = true;
        }
    }
    
    /**
     * OnErrorListener interface.
     * if getRecordFlag == true but get a error message ,it's called "recordStopFlag"
     */
    @Override
	public void onError(MediaRecorder mr, int what, int extra) {
    	// An error counts as a stop only while a recording is flagged. run then stops the recorder
    	// and searches whatever was written.
    	if(SearchContext.getInstance().getRecordFlag()){
    		recordStopFlag = true;
    	}
	}

	/**
	 * the Thread run
	 */
    @Override
    public void run() {
        Log.d(TAG, "run");
        while (!bStop) {
            // Get bsearch success but preview flag stop, then not preview set sleep
            if (bSearchSuccess && !CameraManager.get().isPreviewing()) {
                try {
                    Log.d(TAG, "not preview sleep 300MS");
                    Thread.sleep(500);
                    continue;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    continue;
                }
            }
            // if record stop and get recording flag is true then set false and search media file, if fail then go to record proc
            if (recordStopFlag && SearchContext.getInstance().getRecordFlag()) {
                // Stopping the recorder finalizes the MP4 file, so it has to happen before
                // searchClip reads the file back from disk. It throws after a recorder error or
                // when no frame was written; the clip is then searched as it is and released.
                try {
                    mMediaRecorder.stop(); // stop mediaRecorder
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // Clearing the shared flag lets a later pass prepare and start a fresh clip if
                // this search finds nothing.
                SearchContext.getInstance().setRecordFlag(false);

                // Search media id.
                bSearchSuccess = searchClip();
                // On success searchClip has already released the recorder. This call is then a
                // no-op because mMediaRecorder is null.
                releaseMediaRecorder();
                if (bSearchSuccess) {
                    Log.d(TAG, "searchClip  success");
                    return;
                }
            }
            // clip recording, wait until the recording stops
            if(SearchContext.getInstance().getRecordFlag() && !recordStopFlag){	
            	try {
            		Log.d(TAG, "recording  sleep 500MS");
            		Thread.sleep(500);
            		continue;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }

            // prepare Video Recorder ,set record parameter--->ready
            if (prepareVideoRecorder()) {
                Log.d(TAG, "prepareVideoRecorder  true");
                // Set true after a successful prepare, false after a failed one.
                initFlag = true;
                if (!SearchContext.getInstance().getRecordFlag()) {
                    mMediaRecorder.start();
                    Log.d(TAG, "mMediaRecorder  start");
                    // recordStopFlag is cleared before the shared record flag is set, so the stop
                    // branch in run cannot fire on a signal left over from the previous clip.
                    recordStopFlag = false;
                    SearchContext.getInstance().setRecordFlag(true);
                }
            } 
        	//prepareVideoRecorder fail then set initFalg
            else {
            	Log.d(TAG, "prepareVideoRecorder  false");
                initFlag = false;
            }
        }
        // Told to stop, perhaps mid-clip: the recorder is released and the camera relocked before
        // the record flag is cleared, so a later clip thread can record.
        releaseMediaRecorder();
        SearchContext.getInstance().setRecordFlag(false);
    }

    /**
     * Sends the whole clip file to the media server. A result containing "--" is treated as no
     * match. A match is posted to the activity handler as search_successed.
     */
    private boolean searchClip() {
        boolean result = false;
        if (readMedia(mMediaFile)) {
            // An empty clip file (length 0) counts as a failed search.
            if (data != null && dataLength != 0) {
                String resultStr = CommonUtility.getMediaIDFromMedia(data, (int) dataLength);
                if (!resultStr.contains("--")) {
                    final Message message = Message.obtain(activity.getHandler(),
                            R.id.search_successed, resultStr);
                    message.sendToTarget();
                    releaseMediaRecorder();
                    result = true;
                }
            }
        }
        return result;
    }

	/**
	 * Setters are called in the order MediaRecorder requires: camera and source, then output
	 * format, then encoder and size, then output file, then prepare. Calling them out of that
	 * order throws IllegalStateException.
	 */
	private boolean prepareVideoRecorder() {
		boolean result = false;
		if (mCamera == null) {
			mCamera = CameraManager.get().getCamera();
		}
		if ( mCamera != null) {
			if (mMediaRecorder == null) {
				mMediaRecorder = new MediaRecorder();
			}
			
			
			// The camera must be unlocked before setCamera so MediaRecorder can use it;
			// releaseMediaRecorder locks it again.
			mCamera.unlock();
			mMediaRecorder.setCamera(mCamera);
			// Step 2: Set sources
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);

			mMediaRecorder.setVideoSize(1280, 720); // fixed collect video size

			final SearchContext.Orientation orientation = SearchContext.getInstance()
					.getOrientation();
			// With a null orientation the hint, bit rate, listeners and output file are never set,
			// prepare is not called, and false is returned.
			if (orientation != null) {
				switch (orientation) {
				case PORTRAIT:
					// The hint is in degrees: PORTRAIT 90, R_PORTRAIT 270, LANDSCAPE 0,
					// R_LANDSCAPE 180.
					mMediaRecorder.setOrientationHint(90);
					break;
				case R_PORTRAIT:
					mMediaRecorder.setOrientationHint(270);
					break;
				case LANDSCAPE:
					mMediaRecorder.setOrientationHint(0);
					break;
				case R_LANDSCAPE:
					mMediaRecorder.setOrientationHint(180);
					break;
				default:
					mMediaRecorder.setOrientationHint(90);
					break;
				}
				// 15 * 1024 * 1024 = 15,728,640 bits per second.
				mMediaRecorder.setVideoEncodingBitRate(15 * 1024 * 1024);
				mMediaRecorder.setVideoFrameRate(30);
				// The limit is in milliseconds, so each clip lasts about one second. When it is
				// reached, onInfo sets recordStopFlag and the next pass of run stops the recorder
				// and searches.
				mMediaRecorder.setMaxDuration(1000);
				mMediaRecorder.setOnInfoListener(this);
				mMediaRecorder.setOnErrorListener(this);

				mMediaFile = getOutputMediaFile();
				// Without a storage directory there is no file: release, and the next pass tries again.
				if (mMediaFile == null) {
					releaseMediaRecorder();
					return result;
				}
				mMediaFilePath = mMediaFile.getPath();
				mMediaRecorder.setOutputFile(mMediaFilePath);
				// Step 5: Set the preview output
				mMediaRecorder.setPreviewDisplay(activity.getSurfaceView().getHolder()
						.getSurface());

				// Step 6: Prepare configured MediaRecorder
				try {
					mMediaRecorder.prepare();
					result = true;
				} catch (IllegalStateException e) {
					Log.d(TAG, "IllegalStateException preparing MediaRecorder: "
							+ e.getMessage());
					// On failure the recorder is released and the camera relocked, so the next
					// pass builds a new recorder.
					releaseMediaRecorder();
				} catch (IOException e) {
					Log.d(TAG,
							"IOException preparing MediaRecorder: " + e.getMessage());
					releaseMediaRecorder();
				}
			}
		}
		return result;
	}
	
    /**
     * Resets the recorder before releasing it and nulls the field, so repeated calls do nothing.
     * The camera is relocked only when a recorder existed.
     */
    public void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset(); // clear recorder configuration
            mMediaRecorder.release(); // release the recorder object
            mMediaRecorder = null;
            mCamera.lock(); // lock camera for later use
        }
    }

    /** Create a file Uri for saving an image or video */
    @SuppressWarnings("unused")
    private Uri getOutputMediaFileUri() {
        return Uri.fromFile(getOutputMediaFile());
    }

    /** Create a File for saving an image or video */
    private File getOutputMediaFile() {
        // To be safe, you should check that the SD card is mounted
        // using Environment.getExternalStorageState() before doing this.
        File DataDir = Environment.getExternalStorageDirectory();
        String MediaClipPath = "pelvarex";
        File mediaStorageDir = new File(DataDir, MediaClipPath);
        File mediaFile = null;
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(TAG, "MediaClip failed to create directory");
                return null;
            }
        }

        // Every clip uses the same fixed file, which is recreated empty so an earlier clip is
        // never read back.
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "MediaClip" + ".mp4");
        try {
            if (mediaFile.exists()) {
                mediaFile.delete();
                mediaFile.createNewFile();
            } else {
                mediaFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mediaFile;
    }

    /**
     * data and dataLength are reset first, so any failure leaves them null and 0, which searchClip
     * checks before searching.
     */
    private boolean readMedia(File file) {
        boolean result = false;
        data = null;
        dataLength = 0;
        if (file != null) {
            if (file.exists()) {
                dataLength = file.length();
                Log.d(TAG, "media file length :" + dataLength);
                data = new byte[(int) dataLength];

                FileInputStream fin = null;

                try {
                    fin = new FileInputStream(file.getPath());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return result;
                }
                try {
                    fin.read(data, 0, (int) dataLength);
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
}
