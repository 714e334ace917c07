/*
 * Draws a scanning overlay over a camera preview, lets the user move and resize the scan frame by
 * touch, and hands the matching crop rectangle to the shared SearchContext. onDraw picks a frame
 * from the SearchContext find mode. It then draws corner marks, a looping scan line, a hint text
 * and a dark mask outside the frame, calls setClipRect to convert the frame into preview pixels,
 * and schedules its next redraw about 10 ms later. onTouch sorts each gesture into a corner, edge
 * or whole-frame drag and starts a short worker thread for each move event. Those threads change
 * x, y, frameWidth and frameHeight while holding the view's monitor, the same lock onDraw takes to
 * rebuild baseRect, and then post a message whose handler calls invalidate. VIDEOCLIP instead
 * draws a circular progress dial, and any other mode draws no frame and only keeps scheduling
 * redraws.
 */
package com.pelvarex.scanner.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.ResultPoint;
import com.pelvarex.scanner.camera.CameraManager;
import com.pelvarex.scanner.decoding.SearchContext;
import com.pelvarex.tvhelper.R;

import java.util.Collection;
import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, as well as the scan line
 * animation.
 */
public class ViewfinderView extends ImageView implements View.OnTouchListener {
    /**
     * Pixels the scan line moves down on each framed redraw; across a 540-pixel frame it wraps
     * after about 108 redraws.
     */
    private static final int SPEEN_DISTANCE = 5;
    /**
     * Display density, static so it is shared by all instances and overwritten by each constructor
     * call; it turns TEXT_SIZE and TEXT_PADDING_TOP from dp into pixels.
     */
    private static float density;
    private static final int TEXT_SIZE = 16;
    private static final int TEXT_PADDING_TOP = 30;
    /**
     * Fraction of the canvas width or height the POSTER frame may take, used both when drawing and
     * when building the crop.
     */
    private static final float CUTTING_SCALE = 0.8f;
    private final int resultColor;
    AttributeSet attrs;
    /**
     * Becomes true on the first framed draw; from then on slideTop keeps its own position across
     * redraws instead of restarting at the frame top.
     */
    boolean isFirst = false;

    private Bitmap resultBitmap;
    private final int maskColor;

    private final int resultPointColor;

    private Collection<ResultPoint> possibleResultPoints;
    private Collection<ResultPoint> lastPossibleResultPoints;

	   /**
	    * Origin (x,y) and size (frameWidth,frameHeight) of the frame in pixels: onDraw sets them to
	    * the mode's own frame when the mode changes, and touch drags change them.
	    */
	   int x=150,y=350,frameWidth=400,frameHeight=400;
	   /**
	    * Find mode the frame fields were last seeded for; it starts null, so the first framed draw
	    * copies that mode's frame into x, y, frameWidth and frameHeight.
	    */
	   SearchContext.FindMode frameMode;
	   /**
	    * Finger position of the previous DOWN or MOVE event, from which each MOVE measures its
	    * delta.
	    */
	   float baseX,baseY;

	    ImageView leftview;
	   	/**
	   	 * Bitmaps are read from drawable resources while the view is being constructed; the four
	   	 * scanqr images are the corner marks, drawn at 24 by 24 pixels.
	   	 */
	   	private Bitmap qrcode_scan_line=((BitmapDrawable)this.getResources().getDrawable(R.drawable.qrcode_scan_line)).getBitmap();
		private Bitmap scanqr1=((BitmapDrawable)this.getResources().getDrawable(R.drawable.scanqr1)).getBitmap();
		private Bitmap scanqr2=((BitmapDrawable)this.getResources().getDrawable(R.drawable.scanqr2)).getBitmap();
		private Bitmap scanqr3=((BitmapDrawable)this.getResources().getDrawable(R.drawable.scanqr3)).getBitmap();
		private Bitmap scanqr4=((BitmapDrawable)this.getResources().getDrawable(R.drawable.scanqr4)).getBitmap();
		private Rect lineRect=new Rect();
		/**
		 * baseRect is the frame as last drawn, clipped to the canvas; onTouch hit-tests against it
		 * and the worker threads read it.
		 */
		private Rect baseRect=new Rect();
		/**
		 * modeRect is the frame the current mode produced before any drag; setClipRect measures
		 * how far each edge of baseRect has moved away from it.
		 */
		private Rect modeRect=new Rect();
		private Rect tempRect=new Rect();
		private Rect areaRect=new Rect();
	   	/**
	   	 * Reused crop rectangle, refilled and handed to SearchContext on every framed draw.
	   	 */
	   	private Rect clipRect=new Rect();
		Paint paint=new Paint();
		Paint circlePaint;
		Paint paintoutarea;
		/**
		 * Top of the scan line in canvas pixels, stepped by SPEEN_DISTANCE on each framed draw.
		 */
		private int slideTop;
		private int slideBottom;
		/**
		 * Degrees of the VIDEOCLIP progress sweep, advanced by 10 per draw and wrapped into 0 to
		 * 350.
		 */
		private int step = 0;
	   /**
	    * isscalecorner, isscalearound and isscalecenter mark a corner, edge or whole-frame drag
	    * that lasts until ACTION_UP; the other flags name the corner or edge picked by the last
	    * DOWN in that zone.
	    */
	   boolean isscalecorner,isscalearound,isscalecenter,islefttopscale,isrighttopscale,isleftbottomscale,isrightbottomscale,isleftscale,istopscale,isrightscale,isbottomscale;
	   /**
	    * 20 dp converted to pixels.
	    */
	   private int ScreenRate;
	   
	   private static final int OPAQUE = 0xFF;
	   /**
	    * Milliseconds between scheduled redraws.
	    */
	   private static final long ANIMATION_DELAY = 10L;
	   Context context;
	   private static final float X_Y_SCALE_4_3=(4.0f/3.0f);
	   /**
	    * 16:9 makes the POSTER frame's height 16/9 of its width.
	    */
	   private static final float X_Y_SCALE_16_9=(16.0f/9.0f);
	   
	   /**
	    * Created while the view is constructed, so it delivers messages on the Looper of the
	    * constructing thread; worker threads send the view here so that invalidate runs on that
	    * thread rather than on theirs.
	    */
	   private Handler handler = new Handler()
	   {
	            @Override
	            public void handleMessage(Message msg)
	            {
	                     // 调用invalidate()间接刷新。
					((View) msg.obj).invalidate();
	                     super.handleMessage(msg);
	            }
	   };
	   
    /**
     * Sets up three paints, clears every drag flag, caches colours and density from resources, and
     * registers the view as its own touch listener so that onTouch sees every touch on it.
     */
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLUE);
		paint.setStyle(Style.FILL); // 填充
		paint.setStrokeWidth(5f);
		paint.setAlpha(0);
		
	   circlePaint=new Paint();
		circlePaint.setAntiAlias(true);
		circlePaint.setColor(Color.GREEN);
		circlePaint.setStyle(Style.FILL_AND_STROKE); // 填充
		circlePaint.setStrokeWidth(5f);
		circlePaint.setAlpha(50);
		
		paintoutarea=new Paint();
		paintoutarea.setAntiAlias(true);
		paintoutarea.setColor(Color.BLACK);
		paintoutarea.setStyle(Style.FILL); // 填充
		paintoutarea.setAlpha(120);
		
       isscalecorner=false;
        isscalearound=false;
        isscalecenter=false;
        islefttopscale=false;
        isrighttopscale=false;
       isleftbottomscale=false;
       isrightbottomscale=false;
       isleftscale=false;
       istopscale=false;
       isrightscale=false;
       isbottomscale=false;

        this.context=context;
        density = context.getResources().getDisplayMetrics().density;
         ScreenRate=(int)(20*density);
        // Replaces the paint configured above with a default one; onDraw sets this paint's colour,
        // text size, alpha and typeface itself.
        paint = new Paint();
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);
        resultPointColor = resources.getColor(R.color.possible_result_points);
        // Initial capacity 5; addPossibleResultPoint fills it.
        possibleResultPoints = new HashSet<ResultPoint>(5);
        setOnTouchListener(this);
    }

    /**
     * Computes the frame for the current find mode, then draws either the VIDEOCLIP dial or the
     * framed overlay. While computing, width and height are turned into right and bottom
     * coordinates by adding x and y. For a framed mode the steps run in order: seed the frame
     * fields on a mode change, rebuild baseRect under the lock, draw corners, scan line, hint,
     * tint and mask, publish the crop through setClipRect, and schedule the next redraw for the
     * frame region.
     */
    @SuppressLint("DrawAllocation")
	@Override
    public void onDraw(Canvas canvas) {
    	
    	super.onDraw(canvas);
    	
    	int canvasWidth = canvas.getWidth();
    	int canvasHeight = canvas.getHeight();

    	int x = 0, y = 0;
    	int width  = canvas.getWidth();
    	int height = canvas.getHeight();
    	// A zero-sized canvas, as before layout, draws nothing and schedules no further redraw, so
    	// the animation pauses until something else invalidates the view.
    	if (canvasWidth == 0 || canvasHeight == 0) return;

    	int cx      = canvasWidth  / 2;
    	int cy      = canvasHeight / 2;

    	// The shorter canvas side sizes the square frames and the dial.
    	int minSize = canvasWidth < canvasHeight ? canvasWidth : canvasHeight;

    	switch (SearchContext.getInstance().getFindMode()) {
                // Example for a 1080 by 1920 canvas: the side is 540, x = 540 - 270 = 270 and y =
                // 960 - 270 = 690, so the frame spans 270,690 to 810,1230.
                case LOGO: {
    	        width  = minSize / 2;
    	        height = minSize / 2;
    	        x = cx - width / 2;
    	        y = cy - height / 2;
    	        width  += x;
    	        height += y;
                } break;
    	    // QR uses the same centred half-size square as LOGO.
    	    case QR: {
    	    	width  = minSize / 2;
    	    	height = minSize / 2;
    	    	x = cx - width /2;
    	    	y = cy - height/2;
    	    	width  += x;
    	    	height += y;
    	    } break;
    	    // Example for a 1080 by 1600 canvas: width 864 gives height 1536, which is at least
    	    // 1280, so height becomes 1280 and width 720, and the frame spans 180,160 to 900,1440.
    	    case POSTER: {
    	    	width  = (int)(canvasWidth * CUTTING_SCALE);
    	    	height = (int)(width * X_Y_SCALE_16_9);
    	    	if (height >= canvasHeight * CUTTING_SCALE) {
    	    		height = (int)(canvasHeight * CUTTING_SCALE);
    	    		width  = (int)(height / X_Y_SCALE_16_9);
    	    	}
    	    	x = cx - width /2;
    	    	y = cy - height/2;
    	    	width  += x;
    	    	height += y;
    	    } break;
    	// VIDEO spans the full shorter side with a 3:4 height, e.g. 1080 by 1440 on a 1080 by 1920
    	// canvas, from y = 240 to 1680. On a shorter canvas y goes negative and the later clip to
    	// the canvas trims it. This case also schedules a redraw of the band before drawing
    	// continues below.
    	case VIDEO:{
    		width = minSize;
    		height =(int)(minSize * 4.0f / 3.0f);
    		x = 0;
    		y = cy - height/2;
    		height += y;
    		postInvalidateDelayed(
    				ANIMATION_DELAY,
    				 x,  y,
    				width,
    				height);
    	} break;
        // Draws a dial of radius minSize / 6 centred on the canvas and returns with no frame, crop
        // or text. With minSize 1080, width is 360, the dot radius is 7 and the centre radius is
        // 11.
        case VIDEOCLIP: {
    	    	step = step%360;
    	    	width = minSize / 3;
    	    	height = minSize / 3;
    	    	x = cx - width/2;
    	    	y = cy - height/2;
    	    	int endY = 0,endX = 0;
    	    	int radius = width/48,radius1 = width/32;
    	    	boolean recordFlag = SearchContext.getInstance().getRecordFlag();
    	    	//draw the point
    	    	for(int i = 0;i <=360;i+=10){
    	    		endX = (int)(cx + width/2*Math.cos(Math.PI*i/180));
    	    		endY = (int)(cy  - width/2* Math.sin(Math.PI*i/180));
    	    		circlePaint.setColor(Color.GRAY);
    	    		canvas.drawCircle(endX,endY,radius, circlePaint);
    	    		circlePaint.setColor(Color.GREEN);
    	    		canvas.drawCircle(endX,endY,radius-3, circlePaint);
    	    	}

    	    	//draw the progress bar
    	    	circlePaint.setColor(Color.RED);
    	    	// Red progress dots count down from 360 degrees. Because the y axis points down,
    	    	// they advance clockwise from the right; with step 30 they sit at 360, 350, 340
    	    	// and 330 degrees.
    	    	for(int i = 0;i <=step ;i+=10){
    	    		endX = (int)(cx +(width/2)*Math.cos(Math.PI*(360-i)/180));
    	    		endY = (int)(cy  - (width/2) * Math.sin(Math.PI*(360-i)/180));
    	    		canvas.drawCircle(endX,endY,radius-3,circlePaint);
    	    	}
    	    	// Hand from the centre to the last progress dot, since endX and endY keep the
    	    	// final values of the loop above.
    	    	canvas.drawLine(cx,cy, endX,endY,circlePaint);

    	    	circlePaint.setColor(Color.GRAY);
    	    	canvas.drawCircle(cx, cy,radius1, circlePaint);
    	    	// The centre dot is red while SearchContext reports recording, and yellow
    	    	// otherwise.
    	    	if(recordFlag){
    	    		circlePaint.setColor(Color.RED);
    	    	}else{
    	    		circlePaint.setColor(Color.YELLOW);
    	    	}
    	    	canvas.drawCircle(cx, cy,radius1-3, circlePaint);
    	    	// Advanced after drawing and wrapped by the modulo at the next draw, so one full
    	    	// sweep takes 36 redraws.
    	    	step +=10;
    	    	postInvalidateDelayed(
                        ANIMATION_DELAY,
                        x, y,
                        x + width, y + height);
        	return;
        }
    	default: {
    		x = 0;
    		y = 0;
    		width = canvasWidth;
    		height = canvasHeight;
    		postInvalidateDelayed(
                    ANIMATION_DELAY,
                    x, y,
                    width,
                    height);
    		return;
    	}
    	}
    	
    	// width and height now hold right and bottom coordinates, so this stops only when either
    	// one is exactly 0.
    	if (height ==0 || width ==0)  {
    		return;
    	} else {
			// The touch threads change the fields and read baseRect under the same lock.
			synchronized (this) {
				// Seeds the frame once per mode change: a drag survives redraws, but switching
				// modes resets the frame to that mode's own; modeRect keeps the unmoved frame for
				// setClipRect.
				if (frameMode != SearchContext.getInstance().getFindMode()) {
					frameMode = SearchContext.getInstance().getFindMode();
					modeRect.set(x, y, width, height);
					this.x = x; this.y = y; frameWidth = width - x; frameHeight = height - y;
				}
				// A frame dragged past its opposite edge or the canvas is kept upright and on it.
				baseRect.set(this.x, this.y, this.x + frameWidth, this.y + frameHeight);
				baseRect.sort();
				baseRect.intersect(0, 0, canvasWidth, canvasHeight);
			}

			// Each corner mark is a 24 by 24 pixel bitmap placed inside the frame at its corner.
			tempRect.left=baseRect.left;
			tempRect.top=baseRect.top;
			tempRect.right=baseRect.left+24;
			tempRect.bottom=baseRect.top+24;
			canvas.drawBitmap(scanqr1, null, tempRect, paint);

			tempRect.left=baseRect.right-24;
			tempRect.top=baseRect.top;
			tempRect.right=baseRect.right;
			tempRect.bottom=baseRect.top+24;
			canvas.drawBitmap(scanqr2, null, tempRect, paint);

			tempRect.left=baseRect.left;
			tempRect.top=baseRect.bottom-24;
			tempRect.right=baseRect.left+24;
			tempRect.bottom=baseRect.bottom;
			canvas.drawBitmap(scanqr3, null, tempRect, paint);

			tempRect.left=baseRect.right-24;
			tempRect.top=baseRect.bottom-24;
			tempRect.right=baseRect.right;
			tempRect.bottom=baseRect.bottom;
			canvas.drawBitmap(scanqr4, null, tempRect, paint);


			if (!isFirst) {
				isFirst = true;
				slideTop = baseRect.top;
				slideBottom = baseRect.bottom;
			}

			// The line steps down 5 pixels per draw and jumps back to the frame top once it
			// reaches the bottom.
			slideTop += SPEEN_DISTANCE;
			if (slideTop >= baseRect.bottom) {
				slideTop = baseRect.top;
			}

			lineRect.left=baseRect.left;
			lineRect.right=baseRect.right;
			lineRect.top=slideTop;
			// The line bitmap is stretched to the frame width and 18 pixels of height.
			lineRect.bottom=slideTop+18;
			canvas.drawBitmap(qrcode_scan_line,null,lineRect, paint);
			paint.setColor(Color.WHITE);
			paint.setTextSize(TEXT_SIZE * density);
			paint.setAlpha(0xFF);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			String text="";
			switch(SearchContext.getInstance().getFindMode()) {
			case QR:
				text = getResources().getString(R.string.scan_qr_text);
				break;
			case LOGO:
				text = getResources().getString(R.string.scan_logo_text);
				break;
			case POSTER:
				text = getResources().getString(R.string.scan_poster_text);
				break;
			case VIDEO:
				text = getResources().getString(R.string.scan_video_text);
				break;
			default:
				break;
			}
			float text_width = paint.measureText(text);
			// The hint is centred across the whole canvas, with its baseline TEXT_PADDING_TOP dp
			// below the frame.
			canvas.drawText(
					text, 
					(canvasWidth - text_width) / 2,
					baseRect.bottom + TEXT_PADDING_TOP * density,
					paint);
			// White at alpha 0x10 tints the frame's inside faintly; alpha goes back to opaque
			// afterwards for the next draw's bitmaps.
			paint.setAlpha(0x10);

			canvas.drawRect(baseRect, paint);
			paint.setAlpha(0xFF);
			// Four mask bands cover everything outside the frame: full-width strips above and
			// below it, and strips to its left and right between its top and bottom.
			areaRect.set(0,0,canvasWidth,baseRect.top);
			canvas.drawRect(areaRect, paintoutarea);
			areaRect.set(0,baseRect.top,baseRect.left,baseRect.bottom);
			canvas.drawRect(areaRect, paintoutarea);
			areaRect.set(baseRect.right,baseRect.top,canvasWidth,baseRect.bottom);
			canvas.drawRect(areaRect, paintoutarea);
			areaRect.set(0,baseRect.bottom,canvasWidth,canvasHeight);
			canvas.drawRect(areaRect, paintoutarea);

			// Runs on every framed draw, so a drag reaches SearchContext's crop at the next
			// redraw.
			setClipRect(baseRect,canvas);

			// Only the frame area is scheduled, about 10 ms later, which keeps the scan line
			// moving without any other trigger.
			postInvalidateDelayed(
                ANIMATION_DELAY,
                baseRect.left, baseRect.top,
                baseRect.right, baseRect.bottom);
    	}
    	
    }
    
    /**
     * Converts the on-screen frame into a rectangle in camera preview pixels and stores it in
     * SearchContext. The mode's base frame is rebuilt in preview units around the preview centre,
     * then shifted edge by edge by how far pRect has been dragged from modeRect. Nothing is stored
     * when the canvas is 0 by 0, pRect is null, or the preview or screen size is unknown.
     */
    private void setClipRect(Rect pRect,Canvas canvas){
    	int l=0, t=0 , b=0 , r=0;
    	int canvasWidth = canvas.getWidth();
    	int canvasHeight = canvas.getHeight();
    	if (canvasWidth ==0 && canvasHeight ==0 || pRect == null || CameraManager.get().getPreviewSize() == null) return;
		int previewWidth=CameraManager.get().getPreviewSize().width;
		int previewHeight=CameraManager.get().getPreviewSize().height;
    	int width = canvasWidth, height = canvasHeight;
    	int minSize = canvasWidth<canvasHeight?canvasWidth:canvasHeight;
    	int halfSize = minSize / 2;
    	// centre of the preview frame, with its axes swapped against the screen
    	int cx      = previewHeight  / 2;
    	int cy      = previewWidth / 2;
    	Point screenSize = CameraManager.get().getScreenSize();
    	if (screenSize !=null) {
			// Screen pixels per preview pixel on each axis; dividing a screen length by it gives
			// preview pixels, e.g. 540 screen pixels at a scale of 0.75 are 720 preview pixels.
			float scale_screen_preview_x = (float)screenSize.x / (float)previewWidth;
			float scale_screen_preview_y = (float)screenSize.y / (float)previewHeight;
    	switch (SearchContext.getInstance().getFindMode()) {
    	case VIDEO:  {
    		height = canvasHeight;
    		width = canvasWidth;
			// Compound division on ints truncates the float result back to an int.
			height /= scale_screen_preview_y ; width /= scale_screen_preview_x;
			l = cx -width / 2;
			t = cy - height / 2;
			r = l + width;
			b = t + height;
    		// Each odd edge is lowered by one so that every edge is even, e.g. 7 becomes 6 and -7
    		// becomes -8.
    		if(l % 2 != 0 ) {
    			l--;
    		}
    		if (t % 2 != 0) {
    			t--;
    		}

    		if (r % 2 != 0) {
    			r--;
    		}

    		if (b % 2 != 0) {
    			b--;
    		}
    		break;
      }
	// The QR square's side is half the shorter screen side in preview pixels, centred on cx and
	// cy; minSize 1080 at scale 0.75 gives a side of 720.
	case QR:{
		halfSize /= scale_screen_preview_x ;
		l = cx - halfSize / 2;
		t = cy - halfSize / 2;
		r = l + halfSize;
		b = t + halfSize;
		break;
	}	
	// VIDEOCLIP yields a zero rectangle at the origin before the drag offsets below are added.
	case VIDEOCLIP:{
		l = 0;
		t = 0;
		r = 0;
		b = 0;
		break;
	}
	case LOGO:{
		 // LOGO uses the QR square but raises an odd side by one to even, so the side splits
		 // evenly in half.
		 halfSize /= scale_screen_preview_x ;
		 if (halfSize % 2 != 0) {
			 halfSize++;
		 }
		 l = cx - halfSize / 2;
		 t = cy - halfSize / 2;
		 r = l + halfSize;
		 b = t + halfSize;
		break;
	}
	case POSTER:{
		// The same frame as drawn: 80% of the width, or of the height where 16:9 is too tall.
		width = (int)(canvasWidth * CUTTING_SCALE);
		height = (int)(width * X_Y_SCALE_16_9);
		if (height >= canvasHeight * CUTTING_SCALE) {
			height = (int)(canvasHeight * CUTTING_SCALE);
			width = (int)(height / X_Y_SCALE_16_9);
		}
		// Width is converted with the x scale and height with the y scale.
		height /= scale_screen_preview_y ; width /= scale_screen_preview_x;
		l = cx - width / 2;
		t = cy - height / 2;
		r = l + width;
		b = t + height;
		break;
	}
	// Other modes keep l, t, r and b at 0 before the drag offsets are added.
	default:    		
		break;
    	}
		// A dragged frame moves each edge by as many preview pixels, in pairs so even edges stay even.
		l += (int)((pRect.left - modeRect.left) / scale_screen_preview_x) & ~1;
		t += (int)((pRect.top - modeRect.top) / scale_screen_preview_y) & ~1;
		r += (int)((pRect.right - modeRect.right) / scale_screen_preview_x) & ~1;
		b += (int)((pRect.bottom - modeRect.bottom) / scale_screen_preview_y) & ~1;
		// Example for the offsets above: a left edge dragged 31 screen pixels at scale 1.5 gives
		// 20.67, truncated to 20 and already even. A -3 offset becomes -4, because clearing the
		// low bit rounds negatives down.
		clipRect.set(l,t,r,b);
		SearchContext.getInstance().setClipRect(clipRect);
	   }
    }
    /**
     * Hit-tests the touch against baseRect with a 20 pixel margin, in priority order corner, edge,
     * then inside the frame. A drag already under way keeps its zone through its flag even after
     * the finger leaves that zone. Returns false, leaving the event unconsumed, only when no zone
     * matches and no drag is active.
     */
    @SuppressLint("ClickableViewAccessibility")
	@Override
 	public boolean onTouch(View v, MotionEvent event) {
 		
 		// Each corner zone is a 40 by 40 pixel square centred on that corner of baseRect.
 		if((event.getX()>=baseRect.left-20&&event.getX()<=baseRect.left+20&&event.getY()>=baseRect.top-20&&event.getY()<=baseRect.top+20)
 				||(event.getX()<=baseRect.right+20&&event.getX()>=baseRect.right-20&&event.getY()>=baseRect.top-20&&event.getY()<=baseRect.top+20)
 				||(event.getX()<=baseRect.right+20&&event.getX()>=baseRect.right-20&&event.getY()<=baseRect.bottom+20&&event.getY()>=baseRect.bottom-20)
 				||(event.getX()>=baseRect.left-20&&event.getX()<=baseRect.left+20&&event.getY()<=baseRect.bottom+20&&event.getY()>=baseRect.bottom-20)
 				||isscalecorner){
 			// dragging one of the four corners
           if(event.getAction()==MotionEvent.ACTION_DOWN){
              // Of the four tests below, the last one that matches wins; this matters only when
              // corner zones overlap on a frame 40 pixels or smaller.
              baseX=event.getX();
              baseY=event.getY();
              isscalecorner=true;
              if(event.getX()>=baseRect.left-20&&event.getX()<=baseRect.left+20&&event.getY()>=baseRect.top-20&&event.getY()<=baseRect.top+20){
  					islefttopscale=true;
  					isrighttopscale=false;
  					isrightbottomscale=false;
  					isleftbottomscale=false;
              }
              if(event.getX()<=baseRect.right+20&&event.getX()>=baseRect.right-20&&event.getY()>=baseRect.top-20&&event.getY()<=baseRect.top+20){
  					isrighttopscale=true;
  					islefttopscale=false;
  					isrightbottomscale=false;
  					isleftbottomscale=false;
              }
              if(event.getX()<=baseRect.right+20&&event.getX()>=baseRect.right-20&&event.getY()<=baseRect.bottom+20&&event.getY()>=baseRect.bottom-20){
  					isrightbottomscale=true;
  					islefttopscale=false;
  					isrighttopscale=false;
  					isleftbottomscale=false;
              }
              if(event.getX()>=baseRect.left-20&&event.getX()<=baseRect.left+20&&event.getY()<=baseRect.bottom+20&&event.getY()>=baseRect.bottom-20){
  					isleftbottomscale=true;
  					islefttopscale=false;
  					isrighttopscale=false;
  					isrightbottomscale=false;
              }
          }
          // MOVE takes the finger's delta since the previous event. A delta that would shrink the
          // frame is zeroed once the left edge x is within 120 pixels of baseRect's right, or y
          // within 120 of its bottom, e.g. right 810 with x 700.
          if(event.getAction()==MotionEvent.ACTION_MOVE&&isscalecorner){
               float newX=event.getX()-baseX;
               float newY=event.getY()-baseY;
               if(islefttopscale){
                   if(x>baseRect.right-120&&newX>0){ newX=0; }
                   if(y>baseRect.bottom-120&&newY>0){ newY=0; }
               }else if(isrighttopscale){
                   if(x>baseRect.right-120&&newX<0){ newX=0; }
                   if(y>baseRect.bottom-120&&newY>0){ newY=0; }
               }else if(isrightbottomscale){
                   if(x>baseRect.right-120&&newX<0){ newX=0; }
                   if(y>baseRect.bottom-120&&newY<0){ newY=0; }
               }else if(isleftbottomscale){
                   if(x>baseRect.right-120&&newX>0){ newX=0; }
                   if(y>baseRect.bottom-120&&newY<0){ newY=0; }
               }
               // Each MOVE starts its own thread with the delta and the current finger position;
               // baseX and baseY then advance so the next delta counts from here.
               Thread t=new Thread(new CornerAnimThread(this,newX,newY,event.getX(),event.getY()));
               t.start();
              baseX=event.getX();
              baseY=event.getY();
          }
           // UP ends the corner drag; the chosen corner flag stays set until the next corner DOWN.
           if(event.getAction()==MotionEvent.ACTION_UP){
              isscalecorner=false;
          }
 			}
 		else if((event.getX()>baseRect.left+20&&event.getX()<baseRect.right-20&&event.getY()>baseRect.top-20&&event.getY()<baseRect.top+20)
 				||(event.getX()>baseRect.left-20&&event.getX()<baseRect.left+20&&event.getY()>baseRect.top+20&&event.getY()<baseRect.bottom-20)
 				||(event.getX()>baseRect.right-20&&event.getX()<baseRect.right+20&&event.getY()>baseRect.top+20&&event.getY()<baseRect.bottom-20)
 				||(event.getX()>baseRect.left+20&&event.getX()<baseRect.right-20&&event.getY()>baseRect.bottom-20&&event.getY()<baseRect.bottom+20)
 				||isscalearound){
 			// dragging one of the four edges
           if(event.getAction()==MotionEvent.ACTION_DOWN){
              baseX=event.getX();
              baseY=event.getY();
              isscalearound=true;
              if(event.getX()>baseRect.left+20&&event.getX()<baseRect.right-20&&event.getY()>baseRect.top-20&&event.getY()<baseRect.top+20){
  					isleftscale=false;
  					istopscale=true;
  					isrightscale=false;
  					isbottomscale=false;
              }
              if(event.getX()>baseRect.left-20&&event.getX()<baseRect.left+20&&event.getY()>baseRect.top+20&&event.getY()<baseRect.bottom-20){
  					isleftscale=true;
  					istopscale=false;
  					isrightscale=false;
  					isbottomscale=false;
              }
              if(event.getX()>baseRect.right-20&&event.getX()<baseRect.right+20&&event.getY()>baseRect.top+20&&event.getY()<baseRect.bottom-20){
  					isleftscale=false;
  					istopscale=false;
  					isrightscale=true;
  					isbottomscale=false;
              }
              if(event.getX()>baseRect.left+20&&event.getX()<baseRect.right-20&&event.getY()>baseRect.bottom-20&&event.getY()<baseRect.bottom+20){
  					isleftscale=false;
  					istopscale=false;
  					isrightscale=false;
  					isbottomscale=true;
              }
          }
          // The same 120 pixel limit as for corners; for the left and right edges a blocked move
          // also drops the vertical delta, which those edges do not use.
          if(event.getAction()==MotionEvent.ACTION_MOVE&&isscalearound){
             float newX=event.getX()-baseX;
             float newY=event.getY()-baseY;
             if(isleftscale){
                 if(x>baseRect.right-120&&newX>0){ newX=0;newY=0; }
             }else if(isrightscale){
                 if(x>baseRect.right-120&&newX<0){ newX=0;newY=0; }
             }else if(istopscale){
                 if(y>baseRect.bottom-120&&newY>0){ newY=0; }
             }else if(isbottomscale&&y>baseRect.bottom-120&&newY<0){
                 newY=0;
             }
             Thread t=new Thread(new EdgeAnimThread(this,newX,newY,event.getX(),event.getY()));
             t.start();
            baseX=event.getX();
            baseY=event.getY();
          }
           if(event.getAction()==MotionEvent.ACTION_UP){
              isscalearound=false;
          }
      }   else if(event.getX()>=baseRect.left-20&&event.getX()<=baseRect.right+20&&event.getY()>=baseRect.top-20&&event.getY()<=baseRect.bottom+20||isscalecenter){
         if(event.getAction()==MotionEvent.ACTION_DOWN){
         isscalecenter=true;
         baseX=event.getX();
         baseY=event.getY();
}
        if(event.getAction()==MotionEvent.ACTION_MOVE&&isscalecenter==true) {
        // Deltas are cast to int when the thread is built, while baseX and baseY take the exact
        // position, so any fraction of a pixel per event is lost; a 0.6 pixel move shifts nothing.
        float newX=event.getX()-baseX;
        float newY=event.getY()-baseY;
        baseX=event.getX();
        baseY=event.getY();

        Thread t=new Thread(new AnimThread(this,(int)newX,(int)newY));
        t.start();
}
if(event.getAction()==MotionEvent.ACTION_UP){
        isscalecenter=false;
}

 			}
	else{return false;}

         // Every matched zone consumes the event, whatever its action.
         return true;
 	}

    
    /**
     * Moves the frame by a whole-pixel delta: under the view's lock it adds the delta to x and y
     * once, clears it so the loop ends, and sends the view to the handler for invalidate. A zero
     * delta changes nothing and sends no message.
     */
    class AnimThread implements Runnable{
		private int newx,newy;
		private View view;

		public AnimThread(View view,int x,int y){
   	 	newx=x;
   	 	newy=y;
   	 	this.view=view;
    	}
 		@Override
 		public void run(){
    		synchronized (ViewfinderView.this) {
    		while(newx!=0||newy!=0){
        	x=x+newx;
			y=y+newy;
			newx=0;
			newy=0;
			try{

				// The handler reads only obj, so no other message fields are set.
				Message msg = new Message();
	        	msg.obj=view;
		        handler.sendMessage(msg);
	        }catch(Exception ex){}
    		}
    		}
  		}
	}

    /**
     * Resizes the frame from one corner by the drag delta under the view's lock, keeping the
     * opposite corner fixed. A branch applies when the finger is within 20 pixels of that corner
     * of baseRect or when its corner flag is set, so more than one branch can apply in one pass.
     * The loop body runs once for a nonzero delta and then asks the handler for a redraw.
     */
    class CornerAnimThread implements Runnable{
		private float distanceX,distanceY,newx,newy;
		private View view;
		public CornerAnimThread(View view,float mx,float my,float newx,float newy){
   	 	distanceX=mx;
   	 	distanceY=my;
    	this.newx=newx;
    	this.newy=newy;
    	this.view=view;
    	}

 		@Override
 		public void run(){
    		synchronized (ViewfinderView.this) {
    		while(distanceX!=0||distanceY!=0){
    			// Top-left corner: the origin follows the finger and the size shrinks by the same
    			// amount; x 150 and frameWidth 400 with dx 10 give x 160 and width 390, so the
    			// right edge stays at 550.
    			if((newx>=baseRect.left-20&&newx<=baseRect.left+20&&newy>=baseRect.top-20&&newy<=baseRect.top+20)||islefttopscale==true){
        		x=x+(int)distanceX;
        		y=y+(int)distanceY;
        		frameWidth=frameWidth-(int)distanceX;
        		frameHeight=frameHeight-(int)distanceY;
    			}
    			// Top-right corner: the top follows dy while the width grows with dx, so the left
    			// edge and the bottom stay put.
    			if((newx<=baseRect.right+20&&newx>=baseRect.right-20&&newy>=baseRect.top-20&&newy<=baseRect.top+20)||isrighttopscale==true){
        		y=y+(int)distanceY;
        		frameWidth=frameWidth+(int)distanceX;
        		frameHeight=frameHeight-(int)distanceY;
    			}
    			// Bottom-right corner: only the size changes, so the origin stays put.
    			if((newx<=baseRect.right+20&&newx>=baseRect.right-20&&newy<=baseRect.bottom+20&&newy>=baseRect.bottom-20)||isrightbottomscale==true){
        		frameWidth=frameWidth+(int)distanceX;
        		frameHeight=frameHeight+(int)distanceY;
    			}
    			// Bottom-left corner: x and the width trade dx while the height grows with dy, so
    			// the top and the right edge stay put.
    			if((newx>=baseRect.left-20&&newx<=baseRect.left+20&&newy<=baseRect.bottom+20&&newy>=baseRect.bottom-20)||isleftbottomscale==true){
        		x=x+(int)distanceX;
        		frameWidth=frameWidth-(int)distanceX;
        		frameHeight=frameHeight+(int)distanceY;
    			}

    			// Clearing the delta ends the loop after one pass.
    			distanceX=0;
    			distanceY=0;
 				try{

 					Message msg = new Message();
	        		msg.obj=view;
		        	handler.sendMessage(msg);
	        	}catch(Exception ex){}
    		}
    		}
  		}
	}
	/**
	 * Moves one side of the frame by the drag delta under the view's lock. The top and left sides
	 * shift the origin and shrink the size by the same amount, while the right and bottom sides
	 * change only the size. Zones and flags work as in CornerAnimThread, with strict bounds that
	 * match onTouch's edge bands.
	 */
	class EdgeAnimThread implements Runnable{
		private float distanceX,distanceY,newx,newy;
		private View view;

		public EdgeAnimThread(View view,float mx,float my,float newx,float newy){
   	 	this.distanceX=mx;
   	 	this.distanceY=my;
    	this.newx=newx;
    	this.newy=newy;
    	this.view=view;
    	}

 		@Override
 		public void run(){
    		synchronized (ViewfinderView.this) {
    		while(distanceX!=0||distanceY!=0){
    			if((newx>baseRect.left+20&&newx<baseRect.right-20&&newy>baseRect.top-20&&newy<baseRect.top+20)||istopscale==true){
        		y=y+(int)distanceY;
        		frameHeight=frameHeight-(int)distanceY;
    			}
    			if((newx>baseRect.left-20&&newx<baseRect.left+20&&newy>baseRect.top+20&&newy<baseRect.bottom-20)||isleftscale==true){
        		x=x+(int)distanceX;
        		frameWidth=frameWidth-(int)distanceX;
    			}
    			if((newx>baseRect.right-20&&newx<baseRect.right+20&&newy>baseRect.top+20&&newy<baseRect.bottom-20)||isrightscale==true){
        		frameWidth=frameWidth+(int)distanceX;
    			}
    			if((newx>baseRect.left+20&&newx<baseRect.right-20&&newy>baseRect.bottom-20&&newy<baseRect.bottom+20)||isbottomscale==true){
        		frameHeight=frameHeight+(int)distanceY;
    			}
    			// Clearing the delta ends the loop after one pass, as in the other threads.
    			distanceX=0;
    			distanceY=0;

    			try{

 					Message msg = new Message();
	        		msg.obj=view;
		        	handler.sendMessage(msg);
	        	}catch(Exception ex){}
    		}
    		}
  		}
	}
    
    
    /**
     * Drops any stored result image and asks for a redraw; as with any View, invalidate must be
     * called on the UI thread.
     */
    public void drawViewfinder() {
    	
        resultBitmap = null;
        
        invalidate();
         
    }

    
    /**
     * Keeps the image of the decoded barcode and redraws the view.
     * 
     * @param barcode An image of the decoded barcode.
     */
    public void drawResultBitmap(Bitmap barcode) {
        resultBitmap = barcode;
        
        invalidate();
    }

    /**
     * A HashSet keeps a single entry for points that are equal by equals().
     */
    public void addPossibleResultPoint(ResultPoint point) {
        possibleResultPoints.add(point);
    }

}
