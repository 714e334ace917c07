/*
 * Robolectric tests of the scanner screen from end to end. Each test opens CaptureActivity, plays
 * the system's part in creating the preview surface, and then feeds NV21 frames through the
 * emulated camera's preview callback. It waits, while running the main looper, for the activity to
 * finish with a result. The tests cover the QR, poster, video, logo and clip modes and their
 * buttons, the viewfinder clip and its drag, recording after failures, orientation, focus
 * preference, the back button and the inactivity finish. Process-wide singletons such as
 * CameraManager, CapturedImages and SearchContext carry state, so tearDown always closes the
 * activity.
 */
package com.pelvarex.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelvarex.scanner.camera.CameraManager;
import com.pelvarex.scanner.camera.CapturedImages;
import com.pelvarex.scanner.decoding.SearchClipThread;
import com.pelvarex.scanner.decoding.SearchContext;
import com.pelvarex.scanner.view.CaptureActivity;
import com.pelvarex.tvhelper.MainActivity;
import com.pelvarex.tvhelper.R;

import org.apache.cordova.AppViews;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The scanner, run from CaptureActivity's start, and once from HSPlugin.startCapture. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
	/**
	 * One comma-separated server list, passed as both posterSvr and videoSvr.
	 */
	private static final String SVR = "127.0.0.1:9000,127.0.0.1:9001";
	/**
	 * Shadows of every MediaPlayer created during a test, in creation order; the beep is expected
	 * to be the first.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private ActivityController<CaptureActivity> controller;
	private CaptureActivity activity;
	/**
	 * The sensor service the activity also uses; the tests register sensors on it and send events
	 * through it.
	 */
	private SensorManager sensors;

	@Before
	public void setUp() {
		// The device's part: both orientation sensors, and media info for the beep's data source.
		sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		// Every data source reports 100 ms of media and no prepare delay, so the beep's player can
		// prepare at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// Each player's shadow is recorded so a test can check its state afterwards.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy(); // closes the camera the process-wide CameraManager holds
		}
	}

	/** Starts the scanner; the system then creates and sizes its preview surface. */
	private void open(Intent intent) {
		// setup takes the activity through create, start and resume and makes it visible.
		controller = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
		activity = controller.get();
		SurfaceView preview = activity.findViewById(R.id.scanner_preview);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// Looping over a copy keeps the loop valid even if a callback changes the holder's
		// callback list.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		// The reported size is the view's own size after layout.
		holder.emitSurfaceChanged(PixelFormat.RGBX_8888, preview.getWidth(), preview.getHeight());
	}

	private void open() {
		// The default launch, with both server lists given.
		open(new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)
				.putExtra("posterSvr", SVR).putExtra("videoSvr", SVR));
	}

	/** The system draws the viewfinder, as for a frame of the screen; answers the clip it set. */
	private Rect drawFinder() {
		View finder = activity.findViewById(R.id.scanner_finderView);
		// Drawing into an offscreen bitmap the size of the view is what makes the finder compute
		// its clip, which SearchContext then holds.
		finder.draw(new Canvas(Bitmap.createBitmap(finder.getWidth(), finder.getHeight(), Bitmap.Config.ARGB_8888)));
		Rect clip = new Rect();
		// copyClipRect fills the given rect rather than returning a new one.
		SearchContext.getInstance().copyClipRect(clip);
		return clip;
	}

	/** An NV21 frame of the camera resolution: a QR code of the text, or grey all over for null. */
	private static byte[] frame(String text) throws Exception {
		// Frames match the preview size CameraManager picked, so the decoder reads them at their
		// true size.
		int w = CameraManager.get().getPreviewSize().width, h = CameraManager.get().getPreviewSize().height;
		// The code is drawn at the frame's own size, so each matrix cell maps to one luminance
		// byte.
		BitMatrix code = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h);
		// NV21 holds a full w*h luminance plane followed by w*h/2 bytes of interleaved chroma; for
		// 1280x720 that is 921600 + 460800 = 1382400 bytes.
		byte[] data = new byte[w * h * 3 / 2];
		for (int i = 0; i < data.length; i++) {
			// Index i is pixel (i % w, i / w), row by row. Dark modules are 0 and light ones 255.
			// Chroma bytes from w*h on are 128, as is every byte of a blank frame.
			data[i] = (byte) (code == null || i >= w * h ? 128 : code.get(i % w, i / w) ? 0 : 255);
		}
		return data;
	}

	private static void feed(byte[] frame) {
		// The emulated camera hands the frame to whatever preview callback the activity set, as a
		// device does for each new frame.
		shadowOf(CameraManager.get().getCamera()).invokePreviewCallback(frame);
	}

	/** Polls while the main looper runs what the search threads post to it. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Ten seconds in all; past that the assertion fails the test with "timed out".
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Robolectric's main looper is paused, so messages posted to it run only here; a
			// result from a worker would never be handled without this.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private String awaitResult() throws InterruptedException {
		// The scanner finishes once it has set its result, so finishing is the signal to read it.
		await(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The result is JSON text in the intent's "result" extra.
		return shadowOf(activity).getResultIntent().getStringExtra("result");
	}

	@Test
	public void startCaptureOpensScannerAndItsResultReachesThePage() throws Exception {
		// The page side: the plugin is called through the main activity, as the web page would
		// call it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// startCapture takes the poster and video server lists as its two arguments.
		List<PluginResult> results = AppViews.call(main, "HSPlugin", "startCapture", new JSONArray().put(SVR).put(SVR));
		// The plugin launches the scanner for a result instead of answering at once.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
		// The scanner is opened with the very intent the plugin sent, so its extras are tested
		// too.
		open(started.intent);
		feed(frame("scanned"));
		String result = awaitResult();
		// No answer may reach the page before the scanner's result is delivered back.
		assertTrue(results.isEmpty());
		// Delivering the result to MainActivity, as the system would, is what triggers the
		// plugin's answer.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
		assertEquals(PluginResult.Status.OK.ordinal(), results.get(0).getStatus());
		// The page receives the result text as a JSON string value, hence the quote.
		assertEquals(JSONObject.quote(result), results.get(0).getMessage());
	}

	@Test
	public void qrButtonAfterPosterThenQrCodeGivesQrResultWithBeepAndVibration() throws Exception {
		open();
		// Poster first, then QR, checks that the QR button restores QR mode after another mode was
		// chosen.
		activity.findViewById(R.id.scanner_posterBtn).performClick();
		activity.findViewById(R.id.scanner_qrBtn).performClick();
		feed(frame("hello qr"));
		// typeId 1 marks a QR result, and the code's text is in qrCode.
		assertEquals("{\"typeId\":1,\"qrCode\":\"hello qr\"}", awaitResult());
		// The first player created is the beep, which must be started; the vibration must last 200
		// ms.
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertEquals(200L, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
	}

	@Test
	public void posterButtonBlankFrameGivesNothingThenContentMatches() throws Exception {
		open();
		activity.findViewById(R.id.scanner_posterBtn).performClick();
		// The poster clip comes from drawing the finder, so the finder is drawn before any frame
		// arrives.
		drawFinder();
		feed(frame(null));
		// The blank frame is taken and searched ("--"), and the thread polls on.
		await(() -> CapturedImages.getInstance().getSize() == 0 && CapturedImages.getInstance().isSleepFlag());
		// A last idle runs anything the search posted; the scanner must then still be open, since
		// a blank frame gives no result.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		feed(frame("poster"));
		// A poster result is typeId 2 with a posterId.
		assertTrue(awaitResult().startsWith("{\"typeId\":2,\"posterId\":\""));
	}

	@Test
	public void videoButtonFrameGivesMediaIdNotTheQrCodeInIt() throws Exception {
		open();
		activity.findViewById(R.id.scanner_videoBtn).performClick();
		// Drawing the finder sets the video clip before the frame comes.
		drawFinder();
		// Shown right after the switch, while the stopped QR thread may still sleep: video takes it.
		feed(frame("video"));
		// The frame holds a QR code, yet the answer must be a mediaId, so in video mode the QR
		// thread no longer reads frames.
		assertTrue(awaitResult().startsWith("{\"typeId\":2,\"mediaId\":\""));
	}

	@Test
	public void blankFrameScaledUpTo800StaysBlankAndGivesNothing() throws Exception {
		open();
		activity.findViewById(R.id.scanner_videoBtn).performClick();
		// The clip's long side must be under 800, so this blank frame is the one the test name
		// says is scaled up.
		Rect clip = drawFinder();
		assertTrue(Math.max(clip.width(), clip.height()) < 800);
		// Waiting for the QR thread to end leaves the blank frame to the video search alone.
		await(() -> !activity.getHandler().qrDecodeThread.isAlive());
		feed(frame(null));
		// An empty queue with its sleep flag up means the frame was taken and the search is idle
		// again.
		await(() -> CapturedImages.getInstance().getSize() == 0 && CapturedImages.getInstance().isSleepFlag());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
	}

	@Test
	public void logoModeSearchesTheJpegOfTheClip() throws Exception {
		open();
		// LOGO is set on the activity directly rather than through a button.
		activity.changeFindMode(SearchContext.FindMode.LOGO);
		drawFinder();
		feed(frame("logo"));
		// A logo result is typeId 2 with a channelId.
		assertTrue(awaitResult().startsWith("{\"typeId\":2,\"channelId\":\""));
	}

	@Test
	public void videoClipModeSearchesTheRecordedClip() throws Exception {
		open();
		activity.changeFindMode(SearchContext.FindMode.VIDEOCLIP);
		// Acting as the device waits until the clip thread has started recording.
		await(() -> SearchContext.getInstance().getRecordFlag());
		// The device's part: the recorder writes the clip, then reports its one-second limit.
		try (FileOutputStream out = new FileOutputStream(
				new File(Environment.getExternalStorageDirectory(), "pelvarex/MediaClip.mp4"))) {
			out.write("....ftypmp42 one second of video".getBytes("UTF-8"));
		}
		// The recorder is private to SearchClipThread, so reflection is used to reach it and fire
		// its listener.
		Field field = SearchClipThread.class.getDeclaredField("mMediaRecorder");
		field.setAccessible(true);
		MediaRecorder recorder = (MediaRecorder) field.get(activity.getHandler().searchClipThread);
		// The info listener is called as the device would call it; the clip search must then
		// answer with a mediaId.
		shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		assertTrue(awaitResult().startsWith("{\"typeId\":2,\"mediaId\":\""));
	}

	/** The device's recorder when stop comes after an error or before any frame was written. */
	@Implements(MediaRecorder.class)
	public static class ShadowFailingRecorder extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void stop() {
			// Every stop in this test fails, so each later recording must be made with a fresh
			// recorder.
			throw new RuntimeException("stop failed");
		}
	}

	@Test
	@Config(shadows = ShadowFailingRecorder.class)
	public void clipSearchRecordsAgainAfterNoFolderAFailedStopOrAModeChange() throws Exception {
		// Storage where no folder can be made, until the file in its way is removed.
		File blocker = new File(Environment.getExternalStorageDirectory(), "card");
		// A plain file named card sits where a folder is needed, so no folder below it can be
		// made.
		assertTrue(blocker.createNewFile());
		// External storage is pointed at card/sdcard, below that file.
		ShadowEnvironment.setExternalStorageDirectory(new File(blocker, "sdcard").toPath());
		open();
		activity.changeFindMode(SearchContext.FindMode.VIDEOCLIP);
		// The clip thread logs the failure under its tag; the test waits for that log line before
		// clearing the way.
		await(() -> ShadowLog.getLogsForTag("hsac_SearchClipThread").stream()
				.anyMatch(log -> log.msg.contains("failed to create directory")));
		// With the file gone, the folder can be made; the thread must try again by itself.
		assertTrue(blocker.delete());
		// null as old accepts the first recorder seen.
		MediaRecorder recorder = awaitRecording(null);
		// The recorder reports an error; its stop then throws.
		shadowOf(recorder).getErrorListener().onError(recorder, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
		// A new recorder after the failed stop shows the thread recovered.
		recorder = awaitRecording(recorder);
		// Another mode while a clip records, then clips again.
		activity.changeFindMode(SearchContext.FindMode.QR);
		// Back in VIDEOCLIP, recording must start again with yet another recorder.
		activity.changeFindMode(SearchContext.FindMode.VIDEOCLIP);
		awaitRecording(recorder);
	}

	/** Waits until the clip thread records with a recorder other than old, and answers it. */
	private MediaRecorder awaitRecording(MediaRecorder old) throws Exception {
		Field field = SearchClipThread.class.getDeclaredField("mMediaRecorder");
		field.setAccessible(true);
		// An array of one lets the lambda hand back the recorder it read.
		MediaRecorder[] recorder = new MediaRecorder[1];
		await(() -> {
			try {
				recorder[0] = (MediaRecorder) field.get(activity.getHandler().searchClipThread);
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
			// The old recorder doesn't count, and the record flag must also be up before the new
			// recorder is accepted.
			return recorder[0] != null && recorder[0] != old && SearchContext.getInstance().getRecordFlag();
		});
		return recorder[0];
	}

	@Test
	public void buttonsSwitchImagesTextAndFrame_accelerometerSetsOrientation() throws Exception {
		open();
		// After the surface change, the enlarged preview is centred under the viewfinder.
		shadowOf(Looper.getMainLooper()).idle();
		SurfaceView preview = activity.findViewById(R.id.scanner_preview);
		View screen = (View) preview.getParent();
		// Centred means equal margins, so left+right equals the parent's width, and top+bottom its
		// height, within 1 px of rounding.
		assertTrue(preview.getWidth() > screen.getWidth());
		assertEquals(screen.getWidth(), preview.getLeft() + preview.getRight(), 1);
		assertEquals(screen.getHeight(), preview.getTop() + preview.getBottom(), 1);
		// The QR clip is kept to compare with after the round trip through poster mode.
		Rect qrClip = drawFinder();
		ImageButton qr = activity.findViewById(R.id.scanner_qrBtn);
		ImageButton poster = activity.findViewById(R.id.scanner_posterBtn);
		poster.performClick();
		// The state line switches to the poster label, the poster button shows its focused image
		// and the QR button its normal one.
		assertEquals("电影海报", ((TextView) activity.findViewById(R.id.stateTextView)).getText().toString());
		assertEquals(R.drawable.poster_focused, shadowOf(poster.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.qr_normal, shadowOf(qr.getDrawable()).getCreatedFromResId());
		// Poster mode uses a clip of its own.
		assertNotEquals(qrClip, drawFinder());
		qr.performClick();
		assertEquals(R.drawable.qr_focused, shadowOf(qr.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.poster_normal, shadowOf(poster.getDrawable()).getCreatedFromResId());
		// Back in QR mode, the clip must equal the QR clip exactly.
		assertEquals(qrClip, drawFinder());
		// Phone turned on its side: gravity along x.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {9.8f, 0f, 0f}).setTimestamp(1).build());
		// Only an accelerometer event is sent, and it alone must turn the orientation to
		// LANDSCAPE.
		assertEquals(SearchContext.Orientation.LANDSCAPE, SearchContext.getInstance().getOrientation());
	}

	@Test
	@Config(qualifiers = "w360dp-h800dp")
	public void clipIsTheFrameDrawnOnATallScreenAndFollowsADrag() throws Exception {
		// The qualifiers give a 360 by 800 dp screen, a 20:9 shape taller than 16:9.
		open();
		View finder = activity.findViewById(R.id.scanner_finderView);
		activity.findViewById(R.id.scanner_videoBtn).performClick();
		Rect screen = drawFinder(); // the video clip spans the whole screen
		activity.findViewById(R.id.scanner_posterBtn).performClick();
		Rect poster = drawFinder();
		// Taller than 16:9, the poster frame takes 80% of the width.
		assertEquals(screen.width() * 0.8, poster.width(), 2);
		// The user drags the frame by its centre, down and to the right.
		float x = finder.getWidth() / 2, y = finder.getHeight() / 2;
		// DOWN at the centre picks the frame up, MOVE by 20 right and 60 down drags it, and UP
		// drops it; the event times are 0, 10 and 20 ms.
		finder.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		finder.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + 20, y + 60, 0));
		finder.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + 20, y + 60, 0));
		// The test waits until a redraw shows the frame lower than before.
		await(() -> drawFinder().top > poster.top);
		Rect moved = drawFinder();
		assertTrue(moved.left > poster.left);
		// A drag moves the frame without changing its size.
		assertEquals(poster.width(), moved.width());
		assertEquals(poster.height(), moved.height());
	}

	@Test
	public void focusedFrameIsPreferredOverANewerOneTakenWhileTheLensMoved() throws Exception {
		open();
		// Both frames are queued before the QR thread can poll.
		synchronized (CapturedImages.getInstance()) {
			// With the lens still, the first frame is marked in focus; once the lens moves, the
			// blank frame is not.
			CameraManager.get().getAutoFocusMoveCallback().onAutoFocusMoving(false, CameraManager.get().getCamera());
			feed(frame("focused"));
			CameraManager.get().getAutoFocusMoveCallback().onAutoFocusMoving(true, CameraManager.get().getCamera());
			feed(frame(null));
		}
		// The older focused frame is decoded, not the newer blank one.
		assertEquals("{\"typeId\":1,\"qrCode\":\"focused\"}", awaitResult());
	}

	@Test
	public void backButtonFinishes() {
		open();
		// The back button alone must finish the scanner.
		activity.findViewById(R.id.btn_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fiveMinutesWithoutAResultFinishTheScanner() {
		open();
		// Four minutes of main-looper time with no result leave the scanner open; one more minute
		// reaches the five-minute limit.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertTrue(activity.isFinishing());
	}
}
