/*
 * A RelativeLayout cell that shows one image inside a polygon or rectangle and paints its own fill
 * and border in onDraw through drawClip. setImage, setMask and setFrame create the imageHolder
 * child on first use, and they recycle the bitmaps they replace, so callers hand ownership over.
 * setClipPoints or setClipPath build the path and the region that containsPoint hit-tests against.
 * With neither set, every point counts as inside and drawing uses the whole view rectangle. The
 * fill depends on whether imageBitmap is set, on selection, and, when the parent is a
 * PuzzleLayout, on its backLayer and locked fields.
 */
package com.alrivel.lib.view.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.alrivel.lib.callback.TouchCallback;

import java.util.List;

public class ClipView extends RelativeLayout	 {

	/**
	 * Created lazily by the first setImage, setMask or setFrame call, and added as this cell's
	 * only child view.
	 */
	public ZoomRotateImageView imageHolder;
	/**
	 * Non-null only after setImage; setMask sets it back to null. drawClip reads it to choose the
	 * gray empty-cell fill.
	 */
	Bitmap imageBitmap;
	
	/**
	 * StickerContainer sets this to the child count right after adding the cell, so the first
	 * child added gets 1.
	 */
	public int slot;
	String tag;

	public int cornerRadius = 0;
	public int strokeColor = Color.WHITE;
	public int fillColor = Color.DKGRAY;

	Path clipPath;
    /**
     * Stays null until setClipPoints or setClipPath runs. While both this and clipPath are null,
     * containsPoint accepts every point.
     */
    Region clipRegion = null;
	Paint strokePaint = null;
	Paint fillPaint = null;

	int strokeWidth;
	boolean selected;
	Context context;
	Bitmap frameBitmap;
	TouchCallback touchListener;
	int clipWidth;
	int clipHeight;

	public ClipView(Context context, int strokeWidth, int clipWidth, int clipHeight) {
		super(context);

		// ViewGroups skip onDraw by default; without this call drawClip would never run.
		setWillNotDraw(false);
		// Runs before strokeWidth is assigned, so strokePaint starts with width 0. drawClip sets
		// the width again on every draw.
		initPaints();
		this.context = context;
		selected = false;
		this.strokeWidth = strokeWidth;
		this.clipWidth = clipWidth;
		this.clipHeight = clipHeight;
		try{
			// Forces software rendering so that canvas.clipPath with an arbitrary path takes
			// effect; hardware-accelerated canvases on older releases do not support it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}catch (Exception ex){
			
		}
	}

	public void setClipSelected(boolean s){
		this.selected = s;
		// Redraws so the fill switches between the gray selected colour and fillColor.
		invalidate();
	}
	/*
	 *  Trả về trạng thái select hay không
	 */
	public boolean isClipSelected(){
		return this.selected;
	}
	public Bitmap getImageBitmap()
	{
		return this.imageBitmap;
	}
	public Bitmap getFrameBitmap(){
		return this.frameBitmap;
	}
	public String getClipTag(){
		return this.tag;
	}
	public void setClipTag(String tag){
		this.tag = tag;
	}
	/*
	 * Hàm giải phóng tài nguyên
	 */
	public void recycleBitmaps()
	{
		// The fields are not cleared, so the getters still return these bitmaps after they have
		// been recycled.
		if(this.imageBitmap!=null)
		{
			this.imageBitmap.recycle();
		}
		if(this.frameBitmap!=null)
		{
			this.frameBitmap.recycle();
		}
		if(this.imageHolder!=null)
		{
			Drawable d =this. imageHolder.getDrawable();
			// The cast requires the holder's drawable to be a BitmapDrawable; any other drawable
			// type throws ClassCastException.
			if(d!=null)
				((BitmapDrawable)d).getBitmap().recycle();
		}
	}
	
	public void setTouchListener(TouchCallback l)
	{
		this.touchListener = l;
	}
	/**
	 * Move events are consumed and dropped. Down events are forwarded to touchListener, which is
	 * read when the event arrives, so setTouchListener may be called before or after the holder
	 * exists.
	 */
	private void attachTouchListener() {
		if (imageHolder != null) {
			imageHolder.setTransformListener(new TouchCallback() {
				@Override
				public boolean onTouchMove(View view, MotionEvent event) {
					return true;
				}
				
				@Override
				public boolean onTouchDown(View view, MotionEvent event) {
					if(ClipView.this.touchListener!=null)
					ClipView.this.touchListener.onTouchDown(view, event);
					return true;
				}
			});
		}
	}
	/**
	 * The holder's current bitmap is recycled first, so bmp must not be that bitmap. Afterwards
	 * bmp is kept as imageBitmap, and a non-null imageBitmap marks the cell as holding an image. bmp
	 * is recycled by the next setImage or by recycleBitmaps.
	 */
	public void setImage(Bitmap bmp) {
		// On the first call there is no previous drawable to recycle, so the holder is created,
		// filled and wired for touches.
		if (imageHolder == null) {
			imageHolder = new ZoomRotateImageView(context);
			addView(imageHolder);
			imageHolder.resetImageBitmap(bmp, clipWidth, clipHeight);
			attachTouchListener();
		}else{
			if(imageHolder!=null){
				Drawable oldDr = imageHolder.getDrawable();
				if(oldDr!=null)
					((BitmapDrawable)oldDr).getBitmap().recycle();
			}
			
			imageHolder.resetImageBitmap(bmp, clipWidth, clipHeight);
		}
		
		if (imageBitmap != null) {
			imageBitmap.recycle();
		}
		if(frameBitmap!=null){
			frameBitmap.recycle();
			// Nulled so that recycleBitmaps does not recycle the same frame again.
			frameBitmap = null;
		}
		System.gc();
		this.imageBitmap = bmp;
	}
	/**
	 * Shows bmp but leaves imageBitmap null, so a selected cell still gets the gray empty-cell
	 * fill.
	 */
	public void setMask(Bitmap bmp) {
		if (imageHolder == null) {
			imageHolder = new ZoomRotateImageView(context);
			addView(imageHolder);
			imageHolder.resetImageBitmap(bmp, clipWidth, clipHeight);
			attachTouchListener();
		}else{
			// Unlike setImage, this does not recycle the bitmap the holder showed before.
			imageHolder.resetImageBitmap(bmp, clipWidth, clipHeight);
		}
		if (imageBitmap != null) {
			imageBitmap.recycle();
		}
		if(frameBitmap!=null){
			frameBitmap.recycle();
			frameBitmap = null;
		}
		System.gc();
		this.imageBitmap = null;
	}

	
	/**
	 * Shows bmp through setImageBitmap rather than resetImageBitmap and attaches no touch
	 * listener. imageBitmap is left as it is, and only the previous frame is recycled.
	 */
	public void setFrame(Bitmap bmp) {
		if (imageHolder == null) {
			imageHolder = new ZoomRotateImageView(context);
			imageHolder.setImageBitmap(bmp);
			addView(imageHolder);
		}else{
			imageHolder.setImageBitmap(bmp);
		}
		if(frameBitmap!=null){
			frameBitmap.recycle();
		}
		System.gc();
		this.frameBitmap = bmp;
	}
	
	/**
	 * Does not invalidate; the new width appears at the next draw, where drawClip applies
	 * strokeWidth again.
	 */
	public void setStrokeWidth(int width) {
		this.strokeWidth = width;
	}

	public void setCornerRadius(int n) {
		this.cornerRadius = n;
		invalidate();
	}
	
	/**
	 * initPaints rebuilds both paints, which drops any shader from setShaderBitmap and resets
	 * fillPaint to fillColor. No redraw is requested.
	 */
	public void setStrokeColor(int color) {
		this.strokeColor = color;
		initPaints();
	}

	/**
	 * Builds a closed polygon by repeating the first point at the end. For (0,0),(100,0),(0,80)
	 * the path runs 0,0 to 100,0 to 0,80 and back to 0,0, with bounds 0,0,100,80. An empty list
	 * gives an empty region, so containsPoint then rejects every point. No redraw is requested.
	 */
	public void setClipPoints(List<Point> points) {
		clipPath = new Path();
		for (int i = 0; i < points.size(); i++) {
			if (i == 0) {
				clipPath.moveTo((float) points.get(i).x, (float) points.get(i).y);
			} else {
				clipPath.lineTo((float) points.get(i).x, (float) points.get(i).y);
			}
		}
		if (points.size() > 0)
			clipPath.lineTo((float) points.get(0).x, (float) points.get(0).y);
		
		RectF rectF = new RectF();
		clipPath.computeBounds(rectF, true);
		clipRegion = new Region();
		// Region.setPath needs a clip region; the path's bounds are truncated to int, so the
		// region covers exactly the path's pixels.
		clipRegion.setPath(clipPath, new Region((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom));
	}

	/**
	 * p is kept by reference and must be non-null, because computeBounds is called on it.
	 */
	public void setClipPath(Path p) {
		this.clipPath = p;
		invalidate();
		RectF rectF = new RectF();
		clipPath.computeBounds(rectF, true);
		clipRegion = new Region();
		clipRegion.setPath(clipPath, new Region((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom));
	}
	
	/**
	 * x and y are local to this view and are truncated to int. A null path without a region is
	 * treated as a plain rectangle that contains everything.
	 */
	public boolean containsPoint(float x, float y) {
		if (clipRegion != null) {
        	return clipRegion.contains((int)x, (int)y);
        } else if (clipPath == null) {
        	return true;
        }
		return false;
	}
	
	/**
	 * Requires RelativeLayout layout params. With margins 40,30, the parent point 100,50 becomes
	 * 60,20.
	 */
	public Point toLocalPoint(Point p) {
		LayoutParams lc = (LayoutParams) getLayoutParams();
		return new Point(p.x - lc.leftMargin, p.y - lc.topMargin);
	}
	
	/**
	 * The inverse of toLocalPoint: with margins 40,30, the local point 60,20 becomes 100,50 in the
	 * parent.
	 */
	public Point toParentPoint(int x, int y) {
		LayoutParams lc = (LayoutParams) getLayoutParams();
		return new Point(x + lc.leftMargin, y + lc.topMargin);
	}

	private void initPaints() {
		strokePaint = new Paint();
		strokePaint.setColor(strokeColor);
		strokePaint.setAntiAlias(true);

		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);

		strokePaint.setStrokeWidth( (float) strokeWidth);

		fillPaint = new Paint();
		fillPaint.setColor(fillColor);
		fillPaint.setAntiAlias(true);
		// fillPaint is created with STROKE style; drawClip switches it to FILL and sets its colour
		// before each use.
		fillPaint.setStyle(Paint.Style.STROKE);
		fillPaint.setStrokeJoin(Paint.Join.ROUND);
		fillPaint.setStrokeCap(Paint.Cap.ROUND);
	}
    
	public void setShaderBitmap(Bitmap bitmap) {
		Shader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		// With a shader set, only the paint's alpha applies, so opaque white draws the repeated
		// bitmap at full strength.
		strokePaint.setColor(Color.WHITE);
		strokePaint.setShader(shader);
		invalidate();
	}

	public void drawClip(Canvas canvas) {
		if (clipPath != null) {
			strokePaint.setStrokeWidth((float) strokeWidth);
			// The clip is applied without save/restore. A stroke centred on the path then shows
			// only its inner half, strokeWidth/2 wide, inside the cell.
			canvas.clipPath(clipPath);
			
			// Draw background
			if(imageBitmap==null &&isClipSelected()){
				if(getParent() instanceof PuzzleLayout){
					
					PuzzleLayout p = (PuzzleLayout)getParent();
					if(p.backLayer!=null && p.locked==false) {
						fillPaint.setStyle(Paint.Style.FILL);
						fillPaint.setColor(Color.GRAY);
						
						canvas.drawPath(clipPath, fillPaint);
					}
					
				}else{
					fillPaint.setStyle(Paint.Style.FILL);
					fillPaint.setColor(Color.GRAY);
					
					canvas.drawPath(clipPath, fillPaint);
				}
			}else{
				
				if(getParent() instanceof PuzzleLayout){
					PuzzleLayout p = (PuzzleLayout)getParent();
					if(p.backLayer!=null && p.locked==false) {
						fillPaint.setStyle(Paint.Style.FILL);
						fillPaint.setColor(fillColor);
						
						canvas.drawPath(clipPath, fillPaint);
					}
				}else{
					fillPaint.setStyle(Paint.Style.FILL);
					fillPaint.setColor(fillColor);
					
					canvas.drawPath(clipPath, fillPaint);
				}
				
			}

			// Draw stroke
			if (strokeWidth > 0) {
				strokePaint.setStrokeWidth(strokeWidth);
				strokePaint.setStrokeMiter( strokeWidth / 2);
				canvas.drawPath(clipPath, strokePaint);
				// Doubled for the edge lines: each line sits on the view border, so half of it
				// falls outside and strokeWidth stays visible. Edges shared with a neighbour get
				// two half strokes from the path instead.
				strokePaint.setStrokeWidth( (float) strokeWidth*2);

				float width = getWidth();
				float height = getHeight();

				// draw border lines on edges that touch the parent's bounds
				if (getLeft() == 0) {
					canvas.drawLine(0, 0, 0, height, strokePaint);
				}
				if (getTop() == 0) {
					canvas.drawLine(0, 0, width, 0, strokePaint);
				}
				// Exact float comparison, so it fires only when the cell ends flush with the
				// parent's right edge.
				if (getLeft() + width == ((View) getParent()).getWidth()) {
					canvas.drawLine(width, 0, width, height, strokePaint);
				}
				if (getTop() + height == ((View) getParent()).getHeight()) {
					canvas.drawLine(0, height, width, height, strokePaint);
				}
			}
		} else {
			// Without a path the cell is the full view rectangle. If the parent is not a
			// PuzzleLayout, no fill is drawn in this branch.
			float width = getWidth();
			float height = getHeight();
			RectF rect = new RectF();
			rect.set(0, 0, width, height);
			
			if(imageBitmap==null&&isClipSelected()){
				if(getParent() instanceof PuzzleLayout){

					PuzzleLayout p = (PuzzleLayout)getParent();
					if(p.backLayer!=null && p.locked==false) {
						fillPaint.setStyle(Paint.Style.FILL);
						fillPaint.setColor(Color.GRAY);
						
						canvas.drawRect(rect, fillPaint);
					}

				}
			}else {
				if(getParent() instanceof PuzzleLayout){
					PuzzleLayout p = (PuzzleLayout)getParent();
					if(p.backLayer!=null && p.locked==false) {
						fillPaint.setStyle(Paint.Style.FILL);
						fillPaint.setColor(fillColor);
						
						canvas.drawRect(rect, fillPaint);
					}
				}
			}

			// Draw stroke
			if (strokeWidth > 0) {
				// The rectangle lies on the view bounds, so doubling keeps strokeWidth visible
				// inside.
				strokePaint.setStrokeWidth( (float) strokeWidth * 2);
				canvas.drawRect(rect, strokePaint);
				if(getParent() instanceof PuzzleLayout){
					if(((PuzzleLayout)getParent()).locked==false)
					for (int r = 1; r < cornerRadius; r++) {
						canvas.drawRoundRect(rect, r, r, strokePaint);
					}
				}
			}
		}
        
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Children such as imageHolder are drawn after onDraw, so they appear above the fill
		// painted here.
		super.onDraw(canvas);
		drawClip(canvas);
	}

}
