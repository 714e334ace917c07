/*
 * Runs a camera scanning screen that shows a live preview, lets the user switch between QR, poster
 * and video search modes, and returns a result string to the calling activity. Lifecycle callbacks
 * drive the camera: onResume or surfaceCreated open the driver through CameraManager and create a
 * CaptureActivityHandler, and onPause quits that handler and closes the driver. Decoding code
 * reports back through the public setters and the handle* methods, which beep, vibrate, put the
 * stored outcome into a result Intent and finish. The poster and video server lists arrive as
 * intent extras and are parsed into SvrInfo objects.
 */
package com.pelvarex.scanner.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Canvas;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pelvarex.notification.BadgeUtil;
import com.pelvarex.notification.NotificationService;
import com.pelvarex.scanner.camera.CameraManager;
import com.pelvarex.scanner.camera.CapturedImages;
import com.pelvarex.scanner.decoding.CaptureActivityHandler;
import com.pelvarex.scanner.decoding.CommonUtility;
import com.pelvarex.scanner.decoding.InactivityTimer;
import com.pelvarex.scanner.decoding.SearchContext;
import com.pelvarex.tvhelper.R;

import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This activity opens the camera, draws a viewfinder and scans for a QR code,
 * poster, video or station logo. The result is returned to the caller as a
 * JSON-like string.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
	
	private static final String TAG = "hsac_" + CaptureActivity.class.getSimpleName();

	/**
	 * Created once per camera open in initCamera and registered with CameraManager; onPause quits
	 * it and sets it back to null, so every use below checks for null first.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView finderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to decide whether to open
	 * the camera at once or wait for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * Reset to null in onResume and passed as is to the handler constructor in initCamera.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * Recomputed in each onResume from the ringer mode; initBeepSound and playBeepSoundAndVibrate
	 * both check it.
	 */
	private boolean playBeep;
	private boolean vibrate;

	/**
	 * Outcome state filled in through the public setters by the decoding code; GetJasonResult
	 * reads these four fields to build the string returned to the caller.
	 */
	private boolean qrDecodeSuccess = false;
    private boolean searchVideoSuccess = false;
    private String searchResult = "";
    private String qrDecodeResult = "";

    private CommonUtility mCommonUtility;
    private SensorManager mSensorManager;
    /**
     * Display size in pixels, written in onCreate from the default display metrics and shared
     * statically with other classes.
     */
    public static int width;
    public static int height;
	
    /**
     * Built from the "posterSvr" and "videoSvr" intent extras in onCreate; each holds parallel ip
     * and port arrays.
     */
    private SvrInfo posterSvrInfo;
    private SvrInfo videoSvrInfo;
    
    private boolean svrConnected = false;
    private boolean initSvr = false;
    
    private VideoBtnListener videoBtnListener = null;
    private PosterBtnListener posterBtnListener = null;
    private QrBtnListener qrBtnListener = null;
    private LogoBtnListener logoBtnListener = null;
    private TextView stateTextView;
    
    private SurfaceView surfaceView;
    /**
     * Guards surfaceChanged so that the preview is sized only once, after the camera has reported
     * a preview size.
     */
    private boolean initSurfaceHolder = false;
    private TextView logTextView;
    // 蜂鸣的音频播放完成后，跳到音频文件的起始位置
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };
    private static final long VIBRATE_DURATION = 200L;
    private static final float BEEP_VOLUME = 0.10f;    

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public String getQrDecodeResult()
    {
        return qrDecodeResult;
    }

    public SvrInfo getVideoSvrInfo() {
        return videoSvrInfo;
    }

	
	public void setHandler(CaptureActivityHandler handler) {
		this.handler = handler;
	}

    public CaptureActivityHandler getHandler()
    {
        return handler;
    }

    public boolean isQrDecodeSuccess()
    {
        return qrDecodeSuccess;
    }

    public void setQrDecodeSuccess(boolean qrDecodeSuccess)
    {
        this.qrDecodeSuccess = qrDecodeSuccess;
    }

    public void setSearchVideoSuccess(boolean searchVideoSuccess)
    {
        this.searchVideoSuccess = searchVideoSuccess;
    }

    public boolean isSearchVideoSuccess()
    {
        return searchVideoSuccess;
    }

    public String getSearchResult()
    {
        return searchResult;
    }

    public void setSearchResult(String searchResult)
    {
        this.searchResult = searchResult;
    }

    public void setQrDecodeResult(String qrDecodeResult)
    {
        this.qrDecodeResult = qrDecodeResult;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    Log.d(TAG, "onCreate begin.");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);

		// CameraManager.init must run before any CameraManager.get() call here and in the
		// lifecycle methods.
		CameraManager.init(getApplication());
		CameraManager.get().setActivity(this);

        //获取屏幕尺寸
        DisplayMetrics displaysMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
        width = displaysMetrics.widthPixels;
        height = displaysMetrics.heightPixels;
        Log.d(TAG, "displaysMetrics width: " + width + " height: " + height);
		
		finderView = (ViewfinderView) findViewById(R.id.scanner_finderView);
		finderView.draw(new Canvas());
		
		surfaceView = (SurfaceView) findViewById(R.id.scanner_preview);
		
		mCommonUtility = CommonUtility.getInstance();
		mSensorManager = (SensorManager) getSystemService(Activity.SENSOR_SERVICE);
		if (mSensorManager != null && mCommonUtility != null) {
			mCommonUtility.initSensorUtil(mSensorManager);
		}
	
		stateTextView = (TextView)findViewById(R.id.stateTextView);
		
		View backBtn = this.findViewById(R.id.btn_back);
		backBtn.setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					    finish();
					}
				});
		
		//二维码按钮
		qrBtnListener = new QrBtnListener(this);
		View qrBtnView = findViewById(R.id.scanner_qrBtn);
		qrBtnView.setOnClickListener(qrBtnListener);
		// QR starts as the highlighted mode, matching changeFindMode(QR) issued from
		// surfaceCreated.
		ImageButton qrBtnImg = (ImageButton)this.findViewById(R.id.scanner_qrBtn);
		qrBtnImg.setImageResource(R.drawable.qr_focused); 
		
		//海报按钮
        posterBtnListener = new PosterBtnListener(this);
        View posterBtnView = findViewById(R.id.scanner_posterBtn);
		posterBtnView.setOnClickListener(posterBtnListener);
		
        //视频按钮
		videoBtnListener = new VideoBtnListener(this);
		View videoBtnView = findViewById(R.id.scanner_videoBtn);
		videoBtnView.setOnClickListener(videoBtnListener);
		
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		//读取服务器地址
		Intent intent = getIntent();
		// Both server extras are expected to be present in "ip:port,ip:port" form; buildSvr parses
		// them without defaults.
		Bundle bundle = intent.getExtras();
		String posterSvr = bundle.getString("posterSvr");
		String videoSvr = bundle.getString("videoSvr");
		posterSvrInfo = buildSvr(posterSvr);
		videoSvrInfo = buildSvr(videoSvr);

		SearchContext.getInstance().init();
		
		//初始化角标信息
		BadgeUtil.resetBadgeCount(getApplicationContext());
		// Starts the notification service only when the running-service list does not already
		// contain its class name, so a second start request is avoided.
		boolean isRunning = isServiceRunning(this,"com.pelvarex.notification.NotificationService");	
		if(!isRunning)
		{
			Intent serviceInstent = new Intent(this,NotificationService.class);
			getApplicationContext().startService(serviceInstent);
		}	
		Log.d(TAG, "onCreate end.");
	}
	
	/**
	 * Scans at most 300 running services reported by ActivityManager and compares each class name
	 * exactly; an empty list returns false straight away.
	 */
	public static boolean isServiceRunning(Context mContext,String className){
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager)mContext.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(300);
		if(!(serviceList.size() > 0)){
			return false;
		}
		for(int i=0;i<serviceList.size();i++){
			if(serviceList.get(i).service.getClassName().equals(className) == true){
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	public SvrInfo getPosterSvrInfo() {
	    return posterSvrInfo;
	}
	
	// parses "ip:port,ip:port,..." into a SvrInfo
	private SvrInfo buildSvr(String svrStr) {

	    Vector<String> ips = new Vector<String>();
	    Vector<Integer> ports = new Vector<Integer>();
	    SvrInfo tempInfo = new SvrInfo();
	    StringTokenizer st = new StringTokenizer(svrStr, ",");
	    while(st.hasMoreElements()) {
	        String[] subStr = st.nextToken().split(":");
	        ips.add(subStr[0]);
	        ports.add(Integer.parseInt(subStr[1]));
	    }
	    
	    // Both arrays get the same length, so index i of ips always pairs with index i of ports.
	    tempInfo.ips = new String[ips.size()];
	    tempInfo.ports = new int[ips.size()];
	    for (int i=0; i<ips.size(); i++) {
	        tempInfo.ips[i] = ips.get(i);
	        tempInfo.ports[i] = ports.get(i);
	    }
	    
	    return tempInfo;
	    
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.scanner_preview);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();

		if (hasSurface) {
			
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		// Clearing these means the handler built in initCamera receives null formats and a null
		// character set.
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Any ringer mode other than normal (silent or vibrate) disables the beep sound for this
		// resume.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
		
		CommonUtility.getInstance().registerSensorListener();
		
		// Clears images left from an earlier session so a resumed scan does not reuse old
		// captures.
		CapturedImages.getInstance().clear();
		
		if (handler != null) {
		    // resume work thread
		    handler.startWorkThread(SearchContext.getInstance().getFindMode());
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		Log.d(TAG, "onPause begin");
		if (handler != null) {
			// The work thread is stopped before the camera driver is closed below, so decoding
			// never touches a closed camera; passing the now-null handler clears CameraManager's
			// reference too.
			handler.synchronizedQuit();
			handler = null;
			CameraManager.get().setMainHandler(handler);		
		}
		
		CameraManager.get().closeDriver();
		CommonUtility.getInstance().unregisterSensorListener();
		CapturedImages.getInstance().clear();
		Log.d(TAG, "onPause end");
	}

	@Override
	protected void onDestroy() {

	    Log.d(TAG, "onDestroy start");
	    // Releases the beep player here rather than in onPause, so the same player is reused
	    // across pause and resume.
	    inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
		Log.d(TAG, "onDestroy end");
	}
	
	/**
	 * Handler scan result
	 * 
	 * @param result
	 */
	public void handleDecode(Result result) {
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();

		String resultString = GetJasonResult();

		Log.d(TAG, "result string: " + resultString);

		if (resultString.equals("")) {
			
			Toast.makeText(CaptureActivity.this, "Scan failed!",
					Toast.LENGTH_SHORT).show();
				
		} else {
			
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("result", resultString);
			resultIntent.putExtras(bundle);
			this.setResult(RESULT_OK, resultIntent);
			
		}
		finish();
	}
	
	/**
	 * Handler scan result
	 * 
	 * @param result
	 */
	public void handleSearchResult(String result) {

		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		
    	String resultString = GetJasonResult();
        Log.d(TAG, "result string: " + resultString);

		if (resultString.equals("")) {

			Toast.makeText(CaptureActivity.this, "Scan failed!",
					Toast.LENGTH_SHORT).show();

		} else {

			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("result", resultString);
			resultIntent.putExtras(bundle);
			this.setResult(RESULT_OK, resultIntent);
			
		}
		finish();
	}

	/**
	 * Plain holder for parallel server address arrays; as a non-static inner class each instance
	 * is tied to a CaptureActivity.
	 */
	public class SvrInfo {
	    public String[] ips = null;
	    public int[] ports = null;

	}

    /**
     * Example: with qrDecodeSuccess set and qrDecodeResult "abc" the result is
     * {"typeId":1,"qrCode":"abc"}, and JSONObject.quote escapes any quotes inside the code.
     * searchResult is appended raw, so it must already be key:value text, such as "name":"x",
     * which gives {"typeId":2,"name":"x"}. If both flags are set the two objects are written back
     * to back; if neither is set the result is "".
     */
    public String GetJasonResult()
    {
        StringBuilder outputJasonStr = new StringBuilder();
        StringBuilder qrStr = new StringBuilder();
        StringBuilder videoStr = new StringBuilder();

        if (isQrDecodeSuccess()) {
        	qrStr.append("\"typeId\":1,\"qrCode\":" + JSONObject.quote(qrDecodeResult));
            outputJasonStr.append("{");
            outputJasonStr.append(qrStr);
            outputJasonStr.append("}");
        }

        if (isSearchVideoSuccess()) {
            videoStr.append("\"typeId\":2,");
            videoStr.append(searchResult);
            outputJasonStr.append("{");
            outputJasonStr.append(videoStr);
            outputJasonStr.append("}");
        }

        return outputJasonStr.toString();
    }

    /**
     * get video decode result
     *
     * @param resultString video decode result
     */
    public void handleVedioDecode(String resultString) {

		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		
		Log.d(TAG, "handleVedioDecode");

		if (resultString.equals("")) {

			Toast.makeText(CaptureActivity.this, "Scan failed!",
					Toast.LENGTH_SHORT).show();

		} else {

			Log.d(TAG, "setResult begin");
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("result", resultString);
			resultIntent.putExtras(bundle);
			this.setResult(RESULT_OK, resultIntent);
			Log.d(TAG, "setResult end");
		}
		Log.d(TAG, "finish begin");
		finish();
		Log.d(TAG, "finish end");
	}

	private void initCamera(SurfaceHolder surfaceHolder) {

	    Log.d(TAG, "initCamera begin");
	    try {
		    Log.d(TAG, "initCamera Camera start");
			// The driver is opened on the given surface and the light is switched off before any
			// handler exists, so decoding only starts on an opened camera.
			CameraManager.get().openDriver(surfaceHolder);
			CameraManager.get().closeLight();
		} catch (IOException ioe) {
		    // Any failure to open shows a dialog and returns before the handler is created,
		    // leaving the screen without decoding.
		    new AlertDialog.Builder(this)
		    .setTitle("\u76f8\u673a\u6545\u969c")
		    .setMessage("\u65e0\u6cd5\u8fde\u63a5\u5230\u76f8\u673a\uff0c\u8bf7\u91cd\u542f\u60a8\u7684\u624b\u673a\u3002")
		    .setPositiveButton("\u786e\u5b9a", null)
		    .show();
			ioe.printStackTrace();
			return;
		}
		catch (RuntimeException e) {
		    new AlertDialog.Builder(this)
		    .setTitle("\u76f8\u673a\u6545\u969c")
		    .setMessage("\u65e0\u6cd5\u8fde\u63a5\u5230\u76f8\u673a\uff0c\u8bf7\u91cd\u542f\u60a8\u7684\u624b\u673a\u3002")
		    .setPositiveButton("\u786e\u5b9a", null)
		    .show();
			e.printStackTrace();
			return;
		}
		// Keeps a single handler per camera session and hands it to CameraManager so camera
		// callbacks reach the same object.
		if (handler == null) {
			Log.d(TAG, "initCamera create CaptureActivityHandler");
			handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
			CameraManager.get().setMainHandler(handler);
		}
		Log.d(TAG, "initCamera end");
	}
	
	/**
	 * The branch is picked by which of the four sizes is smallest, with ties going to the earlier
	 * branch, and the preview aspect ratio pWidth/pHeight is kept. Example: a 1280x720 preview on
	 * a 1080x1920 surface takes the second branch, with y=1920 and x=(int)(1920*1.777)=3413. A
	 * 1920x1080 preview on a 1200x800 surface takes the fourth branch, with x=800 and
	 * y=(int)(800/1.777)=450.
	 */
	private Point calcSurfaceSize(int pWidth, int pHeight, int sWidth, int sHeight) {
	    
	    Point point = new Point(0, 0);
	    int x, y;
	    float scale = (float)pWidth / (float)pHeight;
	    if ((pWidth <= pHeight) && (pWidth <= sWidth) && (pWidth <= sHeight)) {
	        y = sHeight;
	        x = (int)((float)y * scale);
	    }
	    else if ((pHeight <= pWidth) && (pHeight <= sWidth) && (pHeight <= sHeight)) {
	        y = sHeight;
	        x = (int)((float)y * scale);
	    }
	    else if ((sWidth <= pWidth) && (sWidth <= pHeight) && (sWidth <= sHeight)) {
	        y = sWidth;
	        x = (int)((float)y * scale);
	    }
	    else if ((sHeight <= pWidth) && (sHeight <= pHeight) && (sHeight <= sWidth)) {
	        x = sHeight;
	        y = (int)((float)x / scale);
	    }
	    else {
	        y = sHeight;
	        x = (int)((float)y * scale);
	    }
	    
	    point.set(x, y);

	    return point;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	    Log.d(TAG, "surfaceChanged surface width:" + width + "height:" + height);
	    if (!initSurfaceHolder) {
	        // The preview size is known only after openDriver; if it is still null, the flag stays
	        // false and sizing is retried on the next surfaceChanged.
	        Camera.Size size = CameraManager.get().getPreviewSize();
	        if (size != null) {
    	        Point point = calcSurfaceSize(size.width, size.height, width, height);
    	        CameraManager.get().setScreenSize(point);
	            holder.setFixedSize(point.x, point.y);
    	        // set preview size
    	        if (surfaceView != null) {
        	        ViewGroup.LayoutParams para = surfaceView.getLayoutParams();
        	        Log.d(TAG, "layout height0: " + para.height);
    	            Log.d(TAG, "layout width0: " + para.width);
    	            // The computed point is applied with its axes swapped, so the layout width
    	            // takes point.y and the height takes point.x, while setFixedSize above uses
    	            // them unswapped.
    	            para.width = point.y;
    	            para.height = point.x;
    	            surfaceView.setLayoutParams(para);
    	            surfaceView.invalidate();
            	    initSurfaceHolder = true;
    	        }
	        }
	    }
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// Opens the camera only on the first creation; the QR mode switch that follows acts only
		// if initCamera managed to create a handler.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
		changeFindMode(SearchContext.FindMode.QR);
		if (handler != null
		        && SearchContext.getInstance().getFindMode() != SearchContext.FindMode.VIDEOCLIP
		        && SearchContext.getInstance().getFindMode() != SearchContext.FindMode.NONE) {
		    // Autofocus and capture are started for every mode except VIDEOCLIP and NONE.
		    handler.startFoucsAndCapture();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag makes the next onResume wait for surfaceCreated instead of opening the
		// camera on a surface that is gone.
		hasSurface = false;
	}

	public ViewfinderView getFinderView() {
		return finderView;
	}

	public void drawViewfinder() {
		finderView.drawViewfinder();
	}

	private void initBeepSound() {
		// Skips setup when the ringer mode disabled the beep or a player already exists. On an
		// IOException the player is dropped to null, so later scans only vibrate.
		if (playBeep && mediaPlayer == null) {
			// play the beep on the music stream
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		// vibrate is set to true on every onResume, so each successful scan vibrates for
		// VIBRATE_DURATION milliseconds.
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

    /**
     * change find mode
     * 
     * @param findMode
     *            current find mode on user interface
     */
    public void changeFindMode(SearchContext.FindMode findMode) {
        
    	// Nothing changes until a handler exists, and nothing happens when the requested mode
    	// equals the handler's previous mode, so repeated presses of the active button do not
    	// restart work.
    	if (handler != null) {
    		if (handler != null) {
    			if (findMode != handler.getPreFindMode()) {
    				
    	    			ImageButton qrBtn = (ImageButton)this.findViewById(R.id.scanner_qrBtn);
    	    			ImageButton posterBtn = (ImageButton)this.findViewById(R.id.scanner_posterBtn);
    	    			ImageButton videoBtn = (ImageButton)this.findViewById(R.id.scanner_videoBtn);
    	    	        
    	    	        // Each case highlights the matching button and sets the mode label; NONE
    	    	        // and unknown modes leave the UI as it is but still restart the work
    	    	        // thread below.
    	    	        switch (findMode) {

    	    	            case QR :
    	    	            	stateTextView.setText("二维码");
    	    	            	qrBtn.setImageResource(R.drawable.qr_focused); 
    	    	            	posterBtn.setImageResource(R.drawable.poster_normal); 
    	    	            	videoBtn.setImageResource(R.drawable.video_normal); 
    	    	                break;
    	    	            case POSTER :
    	    	                qrBtn.setImageResource(R.drawable.qr_normal); 
    	    	                posterBtn.setImageResource(R.drawable.poster_focused); 
    	    	                videoBtn.setImageResource(R.drawable.video_normal); 
    	    	                stateTextView.setText("电影海报");
    	    	                break;
    	    	            case VIDEO :
    	    	            	qrBtn.setImageResource(R.drawable.qr_normal); 
    	    	                posterBtn.setImageResource(R.drawable.poster_normal); 
    	    	                videoBtn.setImageResource(R.drawable.video_focused); 
    	    	            	stateTextView.setText("视频");
    	    	                break;
    	    	            case VIDEOCLIP :
    	    	            	qrBtn.setImageResource(R.drawable.qr_normal); 
    	    	                posterBtn.setImageResource(R.drawable.poster_normal); 
    	    	                videoBtn.setImageResource(R.drawable.video_focused); 
    	    	            	stateTextView.setText("视频");
    	    	                break;
    	    	            case LOGO :
    	    	                qrBtn.setImageResource(R.drawable.qr_normal); 
    	    	                posterBtn.setImageResource(R.drawable.poster_normal); 
    	    	                videoBtn.setImageResource(R.drawable.video_normal); 
    	    	                stateTextView.setText("台标");
    	    	                break;
    	    	            case NONE :
    	    	                break;
    	    	            default :
    	    	                break;
    	    	        }
    	    	        
    				// The old work thread is closed before the new one starts in the requested
    				// mode, so only one mode is decoding at a time.
    				handler.closeWorkThread();
    				handler.startWorkThread(findMode);
    				//清除屏幕上的上一次扫描的图标
    				if (finderView != null) {
    					finderView.invalidate();
    				}
    			}
    		}
    	}
    	
    }
}
