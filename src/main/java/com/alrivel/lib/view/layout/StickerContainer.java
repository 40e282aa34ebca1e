/*
 * Builds a collage frame that positions itself by margins. It creates one ClipView cell for each
 * scaled template path, giving each an ALPHA_8 mask and its polygon in local coordinates, then
 * adds a full-size FrameLayout above the cells for stickers and text stickers. A touch-down that
 * misses a cell's polygon is offered to the other cells through container coordinates. The cell
 * that takes it is selected, or, if it is already selected, the ViewCallback gets onScroll.
 * selectClip keeps a single cell selected and can restack the layers.
 */
package com.alrivel.lib.view.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alrivel.lib.callback.TouchCallback;
import com.alrivel.lib.callback.ViewCallback;
import com.alrivel.lib.model.Layer;
import com.alrivel.sticker.TextSticker;

import java.util.ArrayList;
import java.util.List;

public class StickerContainer extends RelativeLayout {
	ImageView topImage;
	ImageView bottomImage;
	ClipView selectedClip;
	FrameLayout stickerLayer = null;
	Layer template;
	Context context;
	int strokeWidth = 0;
	ViewCallback listener;

	/**
	 * With a null template this returns early and stickerLayer stays null, so addSticker and
	 * addStickerItem then throw.
	 */
	public StickerContainer(Context context, Layer template, int x, int y, int width, int height, float scale) {
		super(context);
		this.context = context;
		// Positioned before the null check, so even an empty container gets its bounds.
		layoutAt(this, x, y, width, height);
		if (template == null) {
			return;
		}

		// Cells are added in template order, so each later cell stacks above the earlier ones.
		for (int i = 0; i < template.pathData.size(); i++) {
			buildClip(template.pathData.get(i).getScaledPoints(scale), true, i);
		}

		this.template = template;
		// Added after the cells, so stickers start above every cell.
		if (stickerLayer == null) {
			stickerLayer = new FrameLayout(context);
			layoutAt(stickerLayer, 0, 0, width, height);
			this.addView(stickerLayer);
		}
	}

	public void addSticker(MyStickerView smv) {
		stickerLayer.addView(smv);
	}

	public void addStickerItem(TextSticker ts) {
		stickerLayer.addView(ts);
	}

	public FrameLayout getStickerLayer() {
		return stickerLayer;
	}

	public ClipView getSelectedClip() {
		return selectedClip;
	}

	public void setListener(ViewCallback listener) {
		this.listener = listener;
	}

	/**
	 * Fractional positions and sizes are truncated; an x of 10.7 becomes a 10 px margin.
	 */
	private void layoutAt(View view, float x, float y, float w, float h) {
		RelativeLayout.LayoutParams RlLp = new RelativeLayout.LayoutParams((int) w, (int) h);
		RlLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		RlLp.leftMargin = (int) x;
		RlLp.topMargin = (int) y;
		RlLp.height = (int) h;
		view.setLayoutParams(RlLp);
	}

	private void layoutByBounds(View view, PieceRect bounds) {
		RelativeLayout.LayoutParams RlLp = new RelativeLayout.LayoutParams(bounds.width, bounds.height);
		RlLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		RlLp.leftMargin = bounds.left;
		RlLp.topMargin = bounds.top;
		RlLp.height = bounds.height;
		view.setLayoutParams(RlLp);
	}

	private ClipView createClip(PieceRect rect, int strokeWidth) {

		ClipView view = new ClipView(context, strokeWidth, rect.width, rect.height);

		StickerContainer.this.addView(view);
		// getChildCount is read after addView, so the slot counts this view itself.
		view.slot = getChildCount();
		layoutByBounds(view, rect);
		return view;
	}

	private void selectClip(final ClipView clip) {
		selectedClip = clip;
		clip.setClipSelected(true);
		if (listener != null) {
			listener.onSelect(clip);
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof ClipView) {
				if (child == clip)
					continue;
				ClipView cv = (ClipView) child;
				if (cv.isClipSelected() == true) {
					cv.setClipSelected(false);
				}
			}
		}

		// Each bringToFront moves a view to the top, so the final order from the top is
		// bottomImage, stickerLayer, topImage, then the clip.
		if (template != null) {
			if (!template.isBringToFront()) {
				return;
			}
			clip.bringToFront();
			if (topImage != null) {
				topImage.bringToFront();
			}
			if (stickerLayer != null) {
				stickerLayer.bringToFront();
			}
			if (bottomImage != null) {
				bottomImage.bringToFront();
			}
		}
	}

	private void buildClip(List<Point> points, boolean createBg, int index) {
		// The starting values assume coordinates between 0 and 10000. For the corners 50,20 and
		// 250,180 the box is left 50, top 20, 200 wide and 160 high.
		int minX = 10000;
		int minY = 10000;
		int maxX = 0;
		int maxY = 0;
		for (int i = 0; i < points.size(); i++) {
			Point p = points.get(i);
			minX = Math.min(minX, p.x);
			minY = Math.min(minY, p.y);
			maxX = Math.max(maxX, p.x);
			maxY = Math.max(maxY, p.y);
		}

		PieceRect rect = new PieceRect(minX, minY, maxX - minX, maxY - minY);

		if (createBg) {

			final ClipView clip = createClip(rect, strokeWidth);

			// Sized from the params layoutByBounds just set. A zero-width or zero-height box makes
			// createBitmap throw IllegalArgumentException.
			Bitmap temp = Bitmap.createBitmap(clip.getLayoutParams().width, clip.getLayoutParams().height, Bitmap.Config.ALPHA_8);
			clip.setMask(temp);

			List<Point> p = new ArrayList<Point>();
			for (int k = 0; k < points.size(); k++) {
				// Works only after createClip, because toLocalPoint subtracts the margins that
				// layoutByBounds set.
				p.add(clip.toLocalPoint(points.get(k)));
			}
			clip.setClipPoints(p);
			// After the constructor's loop this holds the last cell built.
			selectedClip = clip;
			clip.setTouchListener(new TouchCallback() {
				public boolean onTouchMove(View view, MotionEvent event) {
					return true;
				}

				public boolean onTouchDown(View view, MotionEvent event) {
					float x = event.getX();
					float y = event.getY();
					if (!clip.containsPoint(x, y)) {
						// the touch is outside this clip's shape: find the clip under it
						Point p = clip.toParentPoint((int) x, (int) y);
						for (int i = 0; i < getChildCount(); i++) {
							View child = getChildAt(i);
							if (child instanceof ClipView) {
								if (child == clip)
									continue;
								ClipView cv = (ClipView) child;
								Point local = cv.toLocalPoint(p);
								if (cv.containsPoint(local.x, local.y)) {
									selectedClip = cv;
									if (cv.isClipSelected()){
										if(listener!=null)
										listener.onScroll(x, y);
									}
									else
										selectClip(cv);
									return true;
								}
							}
						}
					} else {
						selectedClip = clip;
                        if (!clip.isClipSelected()) {
                            selectClip(clip);
                        }
                        else {
                            if (listener != null)
                            	listener.onScroll(x, y);
                        }
                    }
					// Returns true even when no cell contains the point, so the event is consumed
					// either way.
					return true;
				}
			});
		}
	}

	/**
	 * Creates a full-size FIT_XY image once and reuses it. It then restacks in the same order as
	 * selectClip, so stickerLayer stays above topImage.
	 */
	public void setBackgroundImage(Bitmap b) {
		if (topImage == null) {
			topImage = new ImageView(context);
			topImage.setImageBitmap(b);
			topImage.setScaleType(ImageView.ScaleType.FIT_XY);
			RelativeLayout.LayoutParams ImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			ImageParams.setMargins(0, 0, 0, 0);
			topImage.setLayoutParams(ImageParams);
			this.addView(topImage);
		} else {
			topImage.setImageBitmap(b);
		}

		if (topImage != null) {
			topImage.bringToFront();
		}

		if (stickerLayer != null) {
			stickerLayer.bringToFront();
		}

		if (bottomImage != null) {
			bottomImage.bringToFront();
		}
	}

	
}
