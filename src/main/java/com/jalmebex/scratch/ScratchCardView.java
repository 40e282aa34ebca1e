/*
 * Runs a scratch-card editor: a draggable ImageSticker sets where an SVG mask sits, and the photo
 * clipped to that mask is drawn into resultImage beside a blurred copy in blurImage. The
 * constructor inflates the layout and posts the starting geometry. loadPage builds the sticker,
 * and its gestures call refreshCover, which runs saveState to copy the sticker's bounds into
 * fields and then composeImage to redraw from them. Releasing a gesture calls the listener's
 * onComplete.
 */
package com.jalmebex.scratch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.frame.app.R;
import com.jalmebex.util.BitmapUtils;
import com.jalmebex.util.ViewUtils;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParseException;
import com.larvalabs.svgandroid.SVGParser;
import com.talbefen.utils.CommonUtils;
import com.alrivel.lib.callback.GestureCallback;
import com.alrivel.lib.view.layout.AutoResizeTextView;
import com.alrivel.sticker.ImageSticker;

import java.io.IOException;

public class ScratchCardView {
	private ScratchListener listener;
	public ImageSticker scratchLayer;
	/**
	 * It is static, so constructing another instance rebinds it to the newest layout's overlay
	 * view.
	 */
	public static ImageView overlayImage;
	public FrameLayout scratchHolder;
	public FrameLayout topHolder;
	public RelativeLayout container;
	/**
	 * This is the container's measured size after fitToSize. It is 0 until the posted runnable
	 * runs, and it is also the size the base SVG is parsed at.
	 */
	private int viewHeight;
	private int viewWidth;
	private Bitmap originalBitmap;
	private Bitmap cacheBitmap;
	/**
	 * This bitmap is put on the sticker when the container is touched or the scratch is reset,
	 * while coverBitmap is shown during and at the end of gestures.
	 */
	private Bitmap coverImage;
	private Bitmap coverBitmap;
	private Bitmap resultBitmap = null;
	private Canvas canvas;
	private Paint paint;
	private SVG baseResource;
	SVG overlayResource;
	AssetManager assets;
	private Picture basePicture;
	private Picture overlayPicture;
	private String[] baseFileNames;
	private String[] overlayFileNames;
	private ImageView scratchImage;
	private ImageView blurImage;
	private ImageView resultImage;
	/**
	 * It is static, so the level outlives instances until recycleBitmaps resets it to 0, which
	 * loadPage treats as unset and replaces with 8.
	 */
	private static int blurLevel = 0;
	private Context context;
	private View rootView;
	private Boolean pendingRedraw = true;
	private Boolean touched = false;
	private Boolean overlayVisible = false;
	/**
	 * These are the destination rectangle for the base SVG picture, refreshed from the sticker by
	 * saveState after each gesture.
	 */
	private int left = 200;
	private int top = 200;
	private int right = 200;
	private int bottom = 200;
	private float rotation = 0;
	private int scratchWidth = 300;
	private int scratchHeight = 300;
	private float pivotX;
	private float pivotY;
	private int pageIndex;
	/**
	 * False makes the next saveState recapture cacheBitmap from scratchImage's drawing cache.
	 */
	private Boolean cacheReady = false;
	public int overlayWidth = ViewGroup.LayoutParams.MATCH_PARENT;
	public int overlayHeight = ViewGroup.LayoutParams.MATCH_PARENT;
	
	/**
	 * bitmap must be non-null, because the posted runnable reads its size outside any try. The
	 * sticker itself is created only later, by loadPage.
	 */
	public ScratchCardView(Context context, ViewGroup parent, String[] bases, String[] overlays, Bitmap bitmap, ScratchListener callback){
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.ctrl_scratch, null);
		parent.addView(rootView);
		baseFileNames = bases;
		overlayFileNames = overlays;
		listener = callback;
		
		coverImage = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.frame_scratch_cover);
		container = (RelativeLayout)rootView.findViewById(R.id.container);
		scratchHolder = (FrameLayout)rootView.findViewById(R.id.scratch_holder);
		topHolder = (FrameLayout)rootView.findViewById(R.id.top_holder);
		// Measured sizes are 0 before layout, so sizing is posted to run after it. Example: a
		// 900x600 container gives a 600x300 scratch size, left/right 450, top/bottom 300, pivotY
		// 200 and pivotX 300.
		container.post(new Runnable() {
			
			@Override
			public void run() {
				viewWidth = container.getMeasuredWidth();
				viewHeight = container.getMeasuredHeight();
				// The size is read again after fitToSize, so any change fitToSize made to the
				// measurement is used by the geometry below.
				ViewUtils.fitToSize(container, viewWidth, viewHeight, bitmap.getWidth(), bitmap.getHeight()); 
				viewWidth = container.getMeasuredWidth();
				viewHeight = container.getMeasuredHeight();
				scratchWidth = (viewWidth * 2/3);
				scratchHeight = viewHeight/2;
				left = viewWidth/2;
				top = viewHeight/2;
				right = viewWidth/2;
				bottom = viewHeight/2;
				pivotX = viewWidth/3;
				pivotY = viewHeight/3;
			}
		});
		
		container.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {
						// Redrawing with touched set turns on overlay drawing and blur in
						// composeImage; the sticker then switches to coverImage and hides its
						// handles. Returning false leaves the event unconsumed.
						if(scratchLayer != null){
							touched = true;
							refreshCover();
							scratchLayer.setBitmap(coverImage);
							scratchLayer.hideControls();
						}
					} catch (Exception e){
						e.printStackTrace();
					}
					return false;
				}
			});
		
		scratchImage = (ImageView)rootView.findViewById(R.id.scratch_image);
		blurImage = (ImageView)rootView.findViewById(R.id.blur_image);
		resultImage = (ImageView)rootView.findViewById(R.id.result_image);
		overlayImage = (ImageView)rootView.findViewById(R.id.overlay_image);
		overlayImage.setVisibility(View.GONE);
		setImage(bitmap);
		
		styleLabel();
	}
	
	public void styleLabel(){
		try {
			AutoResizeTextView label = (AutoResizeTextView) rootView.findViewById(R.id.scratch_description_label);
			label.setTypeface(CommonUtils.loadTypeface(context, "black-jack.ttf"));
			label.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
			label.setFillColor(Color.WHITE);
			label.setStroke(2f, Color.BLACK);
		} catch (Exception e){
			e.printStackTrace();
		}
	}	
	public  void resetScratch(){
		try {
			if(scratchLayer!=null){
				scratchLayer.setBitmap(coverImage);
				scratchLayer.select(false);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	public void loadPage(int index) {
		try {
			overlayImage.setVisibility(View.VISIBLE);
			baseResource = null;
			overlayResource = null;
			basePicture = null;
			overlayPicture = null;
			touched = true;
			if(scratchLayer!=null) scratchHolder.removeView(scratchLayer);
			pageIndex = index;

			if(coverBitmap==null)
				coverBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.frame_scratch);
			
			// The sticker starts centered in the holder, then the saved geometry overrides that;
			// before the runnable has run, this is the field defaults such as 200 and 300.
			scratchLayer = new ImageSticker(context, scratchHolder.getWidth()/2, scratchHolder.getHeight()/2, coverBitmap);
			scratchLayer.setLeft(left);
			scratchLayer.setTop(top);
			scratchLayer.setRight(right);
			scratchLayer.setBottom(bottom);
			scratchLayer.setWidth(scratchWidth);
			scratchLayer.moveTo(pivotX, pivotY);
			scratchLayer.applyRotation(rotation);
			scratchLayer.setRotation(rotation);
			scratchLayer.setListener(new GestureCallback() {

				@Override
				public boolean onGestureStart(View view, MotionEvent event) {
					touched = true;
					refreshCover();
					return false;
				}

				@Override
				public boolean onGestureMove(View view, MotionEvent event) {
					// touched is false while moving, so live redraws show the plain mask without
					// overlay or blur.
					touched = false;
					refreshCover();
					return false;
				}

				@Override
				public boolean onGestureEnd(View view, MotionEvent event) {
					scratchLayer.setBitmap(coverBitmap);
					listener.onComplete();
					return true;
				}
			});
			scratchHolder.addView(scratchLayer);
			refreshCover();
			// A level of 0 counts as unset, so a page always opens with fastBlur at 8 or at the
			// last level set.
			if(blurLevel == 0) 
				blurLevel = 8;
			setBlurLevel(blurLevel);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	public void refreshCover() {
		try {
			scratchLayer.setBitmap(coverBitmap);
			scratchLayer.showControls();
			saveState();
			this.composeImage(cacheBitmap, resultImage);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	public void saveState() {
		try {
			// A zero width means the sticker is not laid out yet, so only the scratch size falls
			// back, to half the view width (450 for a 900-wide view), and the other fields keep
			// their values.
			if(scratchLayer.getWidth()>0){
				left = scratchLayer.getLeft();
				top = scratchLayer.getTop();
				right = scratchLayer.getRight();
				bottom = scratchLayer.getBottom();
				rotation = scratchLayer.getRotation();
				scratchWidth = scratchLayer.getWidth();
				scratchHeight = scratchLayer.getHeight();
				pivotX = scratchLayer.getCenterX();
				pivotY = scratchLayer.getCenterY();
			} else {
				scratchHeight = scratchWidth = viewWidth/2;
			}
			// The drawing cache is captured once per photo and then reused until setImage or
			// setScratchedImage clears cacheReady.
			if (cacheBitmap == null || !cacheReady) {
				scratchImage.buildDrawingCache();
				cacheBitmap = scratchImage.getDrawingCache();
				cacheReady = true;
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
		
	// Masks the source bitmap with the base picture placed at the scratch layer's bounds
	@SuppressLint("NewApi")
	public void composeImage(Bitmap source, ImageView view) {
		// A target view with width or height 0 makes createBitmap throw before the try, so the
		// exception reaches the caller.
		resultBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		canvas = new Canvas(resultBitmap);
		paint = new Paint();
		paint.setAntiAlias(true);
		try {
			if(assets == null) 
				assets = context.getAssets();
			if(baseResource == null){
				baseResource = SVGParser.getSVGFromAsset(assets, baseFileNames[pageIndex], viewWidth, viewHeight);
				basePicture = baseResource.getPicture();
			}
			if(overlayFileNames[pageIndex] != null) {
				if(overlayResource == null) {
					overlayResource = SVGParser.getSVGFromAsset(assets, overlayFileNames[pageIndex], overlayWidth, overlayHeight);
					overlayPicture = overlayResource.getPicture();
				}
			}
		} catch (SVGParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// SRC_IN keeps the source's pixels only where the base picture already painted, so the
		// picture must be drawn first for the photo to show only inside the shape.
		canvas.drawPicture(basePicture, new RectF(left, top, right, bottom));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, 0, 0, paint);
		if(touched) {
			// The overlay is drawn 3 pixels larger on each side: bounds 100,100,400,300 become
			// 97,97,403,303.
			if(overlayPicture != null && overlayVisible)
				canvas.drawPicture(overlayPicture, new RectF(left-3, top-3, right + 3, bottom + 3));
			try {
				resultBitmap = BitmapUtils.blur(context, resultBitmap, 7);
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		view.setImageBitmap(resultBitmap);
	}
	
	/**
	 * Redraws like composeImage with touched assumed, so blur is always applied. It re-parses the
	 * overlay each time, but only once an earlier parse has set overlayPicture.
	 */
	public void drawOverlay(Boolean visible){
		overlayVisible = visible;
		resultBitmap = Bitmap.createBitmap(resultImage.getWidth(), resultImage.getHeight(), Bitmap.Config.ARGB_8888);
		canvas = new Canvas(resultBitmap);
		paint = new Paint();
		paint.setAntiAlias(true);
		try {
			if(assets == null) 
				assets = context.getAssets();
			if(baseResource == null){
				baseResource = SVGParser.getSVGFromAsset(assets, baseFileNames[pageIndex], viewWidth, viewHeight);
				basePicture = baseResource.getPicture();
			}
		} catch (SVGParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		canvas.drawPicture(basePicture, new RectF(left, top, right, bottom));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(cacheBitmap, 0, 0, paint);
		if(overlayPicture != null && overlayVisible && overlayFileNames[pageIndex] != null) {
			try {
				overlayResource = SVGParser.getSVGFromAsset(assets, overlayFileNames[pageIndex], overlayWidth, overlayHeight);
			} catch (SVGParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			overlayPicture = overlayResource.getPicture();
			canvas.drawPicture(overlayPicture, new RectF(left-3, top-3, right + 3, bottom + 3));
		}
		resultBitmap = BitmapUtils.blur(context, resultBitmap, 7);
		resultImage.setImageBitmap(resultBitmap);
	}
	
	/**
	 * The new photo serves as cacheBitmap until the next saveState recaptures the view.
	 * pendingRedraw is set and then cleared within the call, so the blur is rebuilt every time.
	 */
	public void setImage(Bitmap bitmap){
		try {
			cacheReady = false;
			pendingRedraw = true;
			originalBitmap = bitmap;
			scratchImage.setImageBitmap(bitmap);
			cacheBitmap = bitmap;
			if(pendingRedraw) {
				setBlurLevel(blurLevel);
				pendingRedraw = false;
			}
			overlayImage.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setScratchedImage(Bitmap bitmap){
		try {
			cacheReady = false;
			pendingRedraw = true;
			if(scratchLayer!=null) {
				// When the resize button is shown, the bitmap replaces the scratch image and cache
				// and the result is recomposed. Otherwise it becomes originalBitmap and only the
				// blurred view is rebuilt.
				if(scratchLayer.resizeButton.isShown()){
					scratchImage.setImageBitmap(bitmap);
					cacheBitmap = bitmap;
					refreshCover();
				} else {
					originalBitmap = bitmap;
					setBlurLevel(blurLevel);
				}
			} else {
				pendingRedraw = true;
				originalBitmap = bitmap;
				if(pendingRedraw) {
					setBlurLevel(blurLevel);
					pendingRedraw = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A positive level runs fastBlur at that level before a radius-5 blur, while 0 or less applies
	 * only the radius-5 blur.
	 */
	public void setBlurLevel(int level){
		try {
			blurLevel = level;
			if(level>0)
				blurImage.setImageBitmap(BitmapUtils.blur(context, BitmapUtils.fastBlur(originalBitmap, level), 5));
			else 
				blurImage.setImageBitmap(BitmapUtils.blur(context, originalBitmap, 5));
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Also resets the shared level so the next loadPage uses 8. Views still showing these bitmaps
	 * must not draw them again after this call.
	 */
	public void recycleBitmaps(){
		try {
			blurLevel = 0;
			originalBitmap.recycle();
			cacheBitmap.recycle();
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	public void setBackground(Bitmap bitmap){
		try{
			overlayImage.setVisibility(View.VISIBLE);
			 BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
			 bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			  overlayImage.setBackgroundDrawable(bitmapDrawable);
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * loadPage's gesture callback calls onComplete once each time a drag on the sticker is
	 * released.
	 */
	public static abstract class ScratchListener{
		public abstract void onComplete();
	}

}
