/*
 * Shrinks a TextView's font until its text fits the measured content area, and draws the text as
 * an outline pass followed by a fill pass. Setters for size, lines, typeface and text all end in
 * resizeText, which works out the content box and calls applyTextSize. That in turn calls
 * findMaxFittingSize, which binary-searches between the minimum size and the requested textSize
 * with the SizeTester. Results are cached in sizeCache by text length. Until the constructor sets
 * initialized, resize requests do nothing.
 */
package com.alrivel.lib.view.layout;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {
	private final RectF availableArea = new RectF();
	/**
	 * Set at the end of the constructor; it reads workPaint, contentWidth, the line spacing fields
	 * and maxLines from this object.
	 */
	private final SizeTester sizeTester;
	/**
	 * 14 sp converted to pixels in the constructor; it is the lowest size the search tries.
	 */
	private float minTextSize;
	/**
	 * Maps a text length to the size found for it; setTextSize, setAutoSize and onSizeChanged
	 * clear it.
	 */
	private final SparseIntArray sizeCache = new SparseIntArray();
	private float lineSpacingMultiplier = 1.0f;
	private float lineSpacingExtra = 0.0f;
	private boolean autoSize = true;
	private boolean initialized = false;
	/**
	 * A separate copy of the view's paint, created on the first setTypeface call. Trial sizes are
	 * applied to this copy rather than to the drawing paint.
	 */
	private TextPaint workPaint;
	private int contentWidth;
	private float strokeWidth;
	private Integer strokeColor;
	int textColor;
	/**
	 * The largest size in pixels the search may use; the setTextSize overloads set it, while the
	 * fitted size goes straight to super.
	 */
	private float textSize;
	/**
	 * -1 means no line limit, and 1 makes the tester measure a single line.
	 */
	private int maxLines;

	public AutoResizeTextView(Context context) {
		this(context, null, 0);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public void setTypeface(Typeface tf) {
		if (this.workPaint == null) {
			this.workPaint = new TextPaint(this.getPaint());
		}
		this.workPaint.setTypeface(tf);
		resizeText();
		super.setTypeface(tf);
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
		this.sizeCache.clear();
		resizeText();
	}

	public void setMaxLines(int lines) {
		super.setMaxLines(lines);
		this.maxLines = lines;
		requestResize();
	}

	public int getMaxLines() {
		return this.maxLines;
	}

	public void setSingleLine() {
		super.setSingleLine();
		this.maxLines = 1;
		requestResize();
	}

	public void setSingleLine(boolean singleLine) {
		super.setSingleLine(singleLine);
		if (singleLine) {
			this.maxLines = 1;
		} else {
			this.maxLines = -1;
		}
		requestResize();
	}

	public void setLines(int lines) {
		super.setLines(lines);
		this.maxLines = lines;
		requestResize();
	}

	public void setTextSize(int unit, float size) {
		Context context = getContext();
		Resources res;
		if (context == null) {
			res = Resources.getSystem();
		} else {
			res = context.getResources();
		}
		// The value is converted to pixels with the display metrics, using system resources when
		// the view has no context.
		this.textSize = TypedValue.applyDimension(unit, size, res.getDisplayMetrics());
		this.sizeCache.clear();
		resizeText();
	}

	/**
	 * Only records spacing for later StaticLayout measurements; it clears no cache and starts no
	 * resize.
	 */
	public void setLineSpacing(float add, float mult) {
		super.setLineSpacing(add, mult);
		this.lineSpacingMultiplier = mult;
		this.lineSpacingExtra = add;
	}

	private void requestResize() {
		resizeText();
	}

	private void resizeText() {
		if (this.initialized) {
			int minSize = (int) this.minTextSize;
			// The available box is the measured size minus compound paddings. A zero or negative
			// width skips the resize, as happens before the first layout pass.
			int measuredHeight = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
			this.contentWidth = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
			if (this.contentWidth > 0) {
				this.availableArea.right = this.contentWidth;
				this.availableArea.bottom = measuredHeight;
				applyTextSize(minSize);
			}
		}
	}

	private void applyTextSize(int start) {
		// Calling super bypasses this class's setTextSize, so textSize stays the upper bound.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, findMaxFittingSize(start, (int) this.textSize, this.sizeTester, this.availableArea));
	}

	public void setAutoSize(boolean autoSize) {
		this.autoSize = autoSize;
		this.sizeCache.clear();

		resizeText();
	}

	// Sizes are cached by text length while auto sizing is enabled
	private int findMaxFittingSize(int start, int maxSize, SizeTester sizeTester, RectF availableSpace) {
		int size;
		if (this.autoSize) {
			int cacheKey;
			CharSequence text = getText().toString();
			if (text == null) {
				cacheKey = 0;
			} else {
				cacheKey = text.length();
			}
			// SparseIntArray returns 0 for a missing key, so 0 is taken to mean not cached yet and
			// triggers a search.
			size = this.sizeCache.get(cacheKey);
			if (size == 0) {
				size = binarySearchSize(start, maxSize, sizeTester, availableSpace);
				this.sizeCache.put(cacheKey, size);
			}
		} else {
			size = binarySearchSize(start, maxSize, sizeTester, availableSpace);
		}
		return size;
	}

	/**
	 * Searches sizes from start to maxSize - 1. For example, start 10 and maxSize 20 try 14, which
	 * fits, then 17, which does not (high 16). Then 15 fits (low 16), and 16 fits (low 17), ending
	 * with 16.
	 */
	private int binarySearchSize(int start, int maxSize, SizeTester sizeTester, RectF availableSpace) {
		int lastBest = start;
		int low = start;
		int high = maxSize - 1;
		while (low <= high) {
			int middle = (low + high) >>> 1;
			int sizeTesterResult = sizeTester.measure(middle, availableSpace);
			if (sizeTesterResult < 0) {
				lastBest = low;
				low = middle + 1;
			} else if (sizeTesterResult > 0) {
				high = middle - 1;
				lastBest = high;
			} else {
				return middle;
			}
		}
		return lastBest;
	}

	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		requestResize();
	}

	protected void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
		this.sizeCache.clear();
		super.onSizeChanged(width, height, oldwidth, oldheight);
		// The cache is always cleared, but a resize runs only when a dimension really changed.
		if (width != oldwidth || height != oldheight) {
			requestResize();
		}
	}

	public void setStroke(float width, int color)
	{
		// Uses a mitre join with a mitre limit of 10.
		setStrokeStyle(width,color,Paint.Join.MITER,10);
	}
	public void setFillColor(int color)
	{
		this.textColor = color;
		refresh();
	}
	public void setStrokeStyle(float width, int color, Paint.Join join, float mitre)
	{
		this.strokeWidth = width;
		this.strokeColor = color;
		getPaint().setStrokeJoin(join);
		getPaint().setStrokeMiter(mitre);
		refresh();
	}
	public void refresh()
	{
		// Resetting the same text goes through onTextChanged, which resizes and redraws with the
		// new colours.
		setText(getText());
	}
	// Draws the outline first, then the filled text on top of it
	protected void onDraw(Canvas canvas) {
		// Without a stroke colour the outline pass uses the current text colour, and strokeWidth
		// stays 0 until setStrokeStyle is called.
		if(this.strokeColor != null)
		{
		setTextColor(this.strokeColor);
		}
		getPaint().setStrokeWidth(this.strokeWidth);
		getPaint().setStyle(Paint.Style.STROKE);
		super.onDraw(canvas);
		setTextColor(this.textColor);
		getPaint().setStrokeWidth(0.0f);
		getPaint().setStyle(Paint.Style.FILL);
		super.onDraw(canvas);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
		this.textSize = getTextSize();
		// The fill starts as the view's own text colour, so text shows before setFillColor.
		this.textColor = getCurrentTextColor();
		// maxLines has no initializer, so a value stored by setMaxLines during the superclass
		// constructor survives. A 0 here means none was stored, and it becomes -1, no limit.
		if (this.maxLines == 0) {
			this.maxLines = -1;
		}
		this.sizeTester = new SizeTester() {
			final RectF bounds = new RectF();

			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			public int measure(int textSize, RectF availableSpace) {
				workPaint.setTextSize(textSize);
				String text = getText().toString();
				boolean singleline = getMaxLines() == 1;
				if (singleline) {
					this.bounds.bottom = workPaint.getFontSpacing();
					this.bounds.right = workPaint.measureText(text);
				} else {
					// The text is wrapped at contentWidth, and any layout with more lines than
					// maxLines counts as too large. Otherwise the box is the layout height and its
					// widest line.
					StaticLayout layout = new StaticLayout(text, workPaint, contentWidth, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, true);
					if (getMaxLines() != -1 && layout.getLineCount() > getMaxLines()) {
						return 1;
					}
					this.bounds.bottom = layout.getHeight();
					int widestLine = -1;
					for (int i = 0; i < layout.getLineCount(); i++) {
						if (widestLine < layout.getLineRight(i) - layout.getLineLeft(i)) {
							widestLine = ((int) layout.getLineRight(i)) - ((int) layout.getLineLeft(i));
						}
					}
					this.bounds.right = widestLine;
				}
				this.bounds.offsetTo(0.0f, 0.0f);
				// availableArea keeps left and top at 0, so after the bounds are moved to the
				// origin this checks width and height against right and bottom.
				return availableSpace.contains(this.bounds) ? -1 : 1;
			}
		};
		this.initialized = true;
	}

	// Returns -1 when text at the given size fits the available space, 1 otherwise
	private interface SizeTester {
		int measure(int textSize, RectF availableSpace);
	}
}
