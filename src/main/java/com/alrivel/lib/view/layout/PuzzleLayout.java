/*
 * Lays out image pieces on a board. The board is a RelativeLayout whose ClipView children are cut
 * by a numeric mode into overlapping rectangles, polygons, a star or an oval. The constructors run
 * applyLayout to create the pieces, and each piece takes a slot number from the child count right
 * after it is added. relayout later reruns applyLayout in move mode, which finds the pieces by
 * slot. An unlocked board also gets backLayer, a second board of the same mode that receives the
 * same color, radius, spacing and background calls, plus a full-size sticker FrameLayout. Touch
 * handlers select pieces and report to pieceListener, and transferTo moves images, stickers,
 * overlay and frame to another board.
 */
package com.alrivel.lib.view.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alrivel.bitmap.BitmapLoader;
import com.alrivel.lib.callback.TouchCallback;
import com.alrivel.lib.callback.ViewCallback;
import com.alrivel.sticker.TextSticker;

import java.util.ArrayList;
import java.util.List;

/**
 * Child order matters here. The constructors add the pieces first, then backLayer, then the
 * sticker layer; overlay and frame images are added later by their setters. A ViewGroup draws
 * later children over earlier ones, and every piece loop in this class skips children that aren't
 * ClipView.
 */
public class PuzzleLayout extends RelativeLayout
{
	/**
	 * Kept so pieces, the sticker layer and backLayer can be built after super has run.
	 */
	Context context;

	/**
	 * 选中的片块
	 */
	ClipView selectedPiece;

	/**
	 * 与本拼图板样式相同的下层拼图板
	 */
	PuzzleLayout backLayer;

	/**
	 * 拼图样式
	 */
	public int mode;
	/**
	 * Set by the two sizing constructors before applyLayout runs, so attachTouchListener already
	 * sees it when the pieces are created. A locked board gets no touch listeners, no backLayer
	 * and no sticker layer.
	 */
	boolean locked=false;

	/**
	 * 边框尺寸
	 */
	public int borderWidth = 5;

	/**
	 * 是否生效触摸操作
	 */
	boolean touchEnabled = true;

	public boolean edited = false;
	
	/**
	 * Receives onSelect when a piece becomes selected, and onScroll when an already selected piece
	 * is touched again. While it is null, touches still change the selection but nobody is told.
	 */
	ViewCallback pieceListener;

	public void setPieceListener(ViewCallback pieceListener)
	{
		this.pieceListener = pieceListener;
	}
	
	/**
	 * Counts only ClipView children, so backLayer, the sticker layer and overlay or frame images
	 * are left out. An unlocked board in mode 14 has six children and returns 4.
	 */
	public int getPieceCount()
	{
		int nums=0;
		for(int i=0;i<getChildCount();i++)
		{
			if(getChildAt(i) instanceof ClipView )
			{
				nums++;
			}
		}
		return nums;
	}
	
	/**
	 * Builds a bare board with touch off and is used for backLayer, so pieces created later by
	 * applyLayout get no mask and no touch listener. It sets no layout params on itself, so the
	 * parent's addView falls back to default params.
	 */
	public PuzzleLayout(Context context, int mode)
	{
		super(context);
		this.context = context;
		this.mode = mode;
		// A ViewGroup skips its own onDraw by default; this call turns drawing on for the board.
		setWillNotDraw(false);

		// Must be cleared before applyLayout is called on this board, because addPiece and
		// createPiece read it when each piece is created.
		touchEnabled = false;
	}
	
	/**
	 * Builds a w by h board with the given spacing. A locked board only restyles its pieces. An
	 * unlocked board gets touchable pieces with masks, a backLayer and a sticker layer.
	 */
	public PuzzleLayout(Context context, int mode, int borderWidth, int w, int h, boolean locked)
	{
		super(context);
		this.context = context;

		// Gives the board its own size before any piece is added; each piece is then positioned by
		// margins inside this box.
		layoutView(this, 0, 0, w, h);

		this.mode = mode;
		this.locked =locked;
		// A locked board turns touch off before any piece exists, so its pieces get neither mask
		// nor listener. On an unlocked board touchEnabled stays true, and every piece created next
		// gets both.
		if(this.locked)
		{
			touchEnabled=false;
		}
		// Assigned before applyLayout because the polygon, star and oval modes stroke their pieces
		// with this field, not with the borderSize argument.
		this.borderWidth = borderWidth;
		// Runs while the board has no children, so the pieces get slots 1, 2, 3 in creation order.
		// Adding backLayer or the sticker layer first would shift every slot and break relayout's
		// lookups by slot.
		applyLayout(mode, w, h, borderWidth, true);
		if(!this.locked)
		{
			// Every child is a ClipView at this point, which is what lets the unchecked cast
			// succeed. This loop has to stay ahead of addView(backLayer), or the cast would throw
			// on the PuzzleLayout child.
			for (int i = 0; i < getChildCount(); i++)
			{
				ClipView clip = (ClipView) getChildAt(i);
				// Replaces the mask that addPiece or createPiece already set (touch is on here)
				// with a new ALPHA_8 bitmap of the piece's layout size. A zero width or height
				// makes Bitmap.createBitmap throw.
				Bitmap bmClip = Bitmap.createBitmap(clip.getLayoutParams().width, clip.getLayoutParams().height, Bitmap.Config.ALPHA_8);
				clip.setMask(bmClip);
			}
			
			// backLayer repeats this board's mode, size and spacing. It is built with touch off
			// and added after the pieces, so it follows them in child order and the piece loops
			// pass over it.
			backLayer = new PuzzleLayout(context, mode);
			backLayer.applyLayout(mode, w, h, borderWidth, true);
			this.addView(backLayer);
			// Posts a redraw request for backLayer through the UI message queue, which may be done
			// from any thread.
			backLayer.postInvalidate();
			
			// The layer spans the whole board and is added after backLayer, so stickers sit above
			// both the pieces and backLayer.
			if (stickerLayer == null)
			{
				stickerLayer = new FrameLayout(context);
				layoutView(stickerLayer, 0, 0, w, h);
				addView(stickerLayer);
			}
		}
		else
		{
			// Locked pieces are only styled: an opaque white outline of borderWidth, and a fill
			// whose alpha of 0 makes it fully transparent whatever the gray values are.
			for (int i = 0; i < getChildCount(); i++)
			{
				ClipView clip = (ClipView) getChildAt(i);
				clip.strokeColor = Color.WHITE;
				clip.setStrokeWidth(borderWidth);
				clip.fillColor = Color.argb(0, 218, 218, 218);
			}
		}
		setWillNotDraw(false);
	}

	/**
	 * Works like the six-argument constructor with a fixed spacing of 5, except that an unlocked
	 * board preselects its first piece and a locked board scales the outline to the width.
	 * touchEnabled is not cleared when locked, so locked pieces still receive a mask, while
	 * attachTouchListener still skips them because locked is set first.
	 */
	public PuzzleLayout(Context context, int mode, int w, int h,boolean locked)
	{
		super(context);
		this.context = context;

		layoutView(this, 0, 0, w, h);

		this.mode = mode;
		this.locked = locked;
		// borderWidth keeps its default of 5, which matches the 5 passed here, so shape modes and
		// rectangle modes get the same stroke.
		applyLayout(mode, w, h,5, true);
		if(!this.locked)
		{
			for (int i = 0; i < getChildCount(); i++)
			{
				ClipView clip = (ClipView) getChildAt(i);
				Bitmap bmClip = Bitmap.createBitmap(clip.getLayoutParams().width, clip.getLayoutParams().height, Bitmap.Config.ALPHA_8);
				clip.setMask(bmClip);
				// Only the first child, slot 1, becomes selectedPiece. It does not go through
				// selectPiece, so its selected flag stays as it was and pieceListener is not
				// called.
				if (selectedPiece == null)
				{
					selectedPiece = clip;
				}
			}
			
			backLayer = new PuzzleLayout(context, mode);
			backLayer.applyLayout(mode, w, h,5, true);
			this.addView(backLayer);
			
			if (stickerLayer == null)
			{
				stickerLayer = new FrameLayout(context);
				layoutView(stickerLayer, 0, 0, w, h);
				addView(stickerLayer);
			}
		}
		else
		{
			for (int i = 0; i < getChildCount(); i++)
			{
				ClipView clip = (ClipView) getChildAt(i);
				clip.strokeColor = Color.WHITE;
				// The outline width scales with the board: w = 1000 gives 40, and any w below 25
				// gives 0.
				clip.setStrokeWidth(w / 25);
				clip.fillColor = Color.argb(0, 218, 218, 218);
			}
		}
		setWillNotDraw(false);
	}

	/**
	 * A full-board FrameLayout that holds stickers above the pieces. It stays null on locked
	 * boards, and transferTo hands it over to the destination board.
	 */
	FrameLayout stickerLayer=null;
	
	/**
	 * Needs an unlocked board, since a locked one has no sticker layer to add to.
	 */
	public void addSticker(TextSticker textSticker)
	{
		stickerLayer.addView(textSticker);
	}
	public void addSticker(MyStickerView stickerView)
	{
		stickerLayer.addView(stickerView);
	}
	/**
	 * Returns null on a locked board.
	 */
	public FrameLayout getStickerLayer()
	{
		return stickerLayer;
	}
	/**
	 * Null until a piece is touched, except that the five-argument unlocked constructor presets
	 * the first piece.
	 */
	public ClipView getSelectedPiece()
	{
		return selectedPiece;
	}

	/**
	 * 将现有图片、贴纸层与样式设置转移到目标拼图板
	 * @param dstLayout - 目标板对象
	 * @param w - 目标板宽度
	 * @param h - 目标板高度
	 */
	public void transferTo(PuzzleLayout dstLayout, int w, int h)
	{
		// Both counts include non-piece children, which the instanceof checks skip. The
		// destination's count is read once, which is enough because this loop never adds or
		// removes destination children.
		int from_count = getChildCount();
		int to_count = dstLayout.getChildCount();
		for (int i = 0; i < from_count; i++)
		{
			View from_piece = getChildAt(i);
			if (from_piece instanceof ClipView)
			{
				ClipView from_clip = (ClipView) from_piece;
				// Source pieces without an image are skipped. Each one with an image is paired
				// with the first destination piece, in child order, that still has no image, so
				// the images keep their relative order. Extra source images are dropped once the
				// destination has no empty pieces left.
				if (from_clip.getImageBitmap() != null)
				{
					for (int j = 0; j < to_count; j++)
					{
						View to_piece = dstLayout.getChildAt(j);
						if (to_piece instanceof ClipView)
						{
							ClipView to_clip = (ClipView) to_piece;
							if (to_clip.getImageBitmap() == null)
							{
								// The image is decoded again from the source piece's clip tag with
								// a 400 by 400 request instead of reusing its bitmap. It is then
								// scaled by scaleToPiece to cover the target piece.
								Bitmap bitmap = BitmapLoader.decodeSampledBitmap(from_clip.getClipTag(), 400, 400);
								if (bitmap != null)
								{
									to_clip.setImage(scaleToPiece(bitmap, to_clip));
									to_clip.setClipTag(from_clip.getClipTag());
								}
								if (from_clip.getFrameBitmap() != null)
								{
									to_clip.setFrame(scaleToPiece(from_clip.getFrameBitmap(), to_clip));
								}
								// The search ends at the first empty target even when decoding
								// returned null. That target then stays empty and is offered to
								// the next source piece with an image. The frame bitmap is copied
								// whether or not decoding succeeded.
								break;
							}
						}
					}
				}
			}
		}
		
		// A view must leave its parent before another parent can add it, otherwise addView throws
		// IllegalStateException. dstLayout's own empty layer leaves, and its field takes the moved
		// one. On a locked source stickerLayer is null, and adding null throws.
		removeView(stickerLayer);
		dstLayout.removeView(dstLayout.stickerLayer);
		dstLayout.stickerLayer = stickerLayer;
		dstLayout.addView(stickerLayer);
		// Brings the moved layer above the destination's pieces and backLayer; the overlay and
		// frame images are raised again afterwards by their setters.
		stickerLayer.bringToFront();
		// The style follows the source: its first piece's color, its borderWidth as spacing and
		// its first piece's radius. w and h are the destination's own size, and relayout only
		// moves the destination's existing pieces without creating any.
		dstLayout.setPieceColor(getPieceColor());
		dstLayout.relayout(borderWidth, w, h);
		// Copies the first source piece's corner radius, or 0 when there is none.
		dstLayout.setPieceRadius(getPieceRadius());
		
		// Each image view leaves this board first, because setOverlayImage and setFrameImage add
		// it to the destination, and a view that still has a parent can't be added again.
		if (overlayImage != null)
		{
			this.removeView(overlayImage);
			dstLayout.setOverlayImage(overlayImage);
		}
		if (frameImage != null)
		{
			this.removeView(frameImage);
			dstLayout.setFrameImage(frameImage);
		}
		// Only asks the VM to collect the bitmaps dropped above; the runtime may ignore the
		// request.
		System.gc();
	}

	/**
	 * Both views fill the board. When both are set, the frame is raised above the overlay, which
	 * is raised above the sticker layer.
	 */
	ImageView overlayImage;
	ImageView frameImage;
	
	/**
	 * 设置Frame边框图片到PuzzleLayout上
	 * @param image - Frame边框图片控件
	 */
	public void setFrameImage(ImageView image)
	{
		// With no frame yet, the view is stretched to MATCH_PARENT and added. Otherwise the old
		// view is removed and the method calls itself once, this time taking the first branch.
		if (frameImage == null)
		{
			frameImage = image;
			LayoutParams sparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			sparams.setMargins(0, 0, 0, 0);
			frameImage.setLayoutParams(sparams);
			this.addView(frameImage);
		}
		else
		{
			removeView(frameImage);
			frameImage = null;
			setFrameImage(image);
		}
		// Raising the overlay and then the frame leaves the frame on top of every child; the
		// sticker layer is not moved here. After the recursive call these lines run twice, which
		// gives the same order.
		if (overlayImage != null)
			overlayImage.bringToFront();
		if (frameImage != null)
			frameImage.bringToFront();
	}

	/**
	 * 获取第一个片块的strokeColor，没有片块时返回-1
	 */
	public int getPieceColor()
	{
		// -1 means there are no pieces, but -1 is also the int value of opaque white (0xFFFFFFFF),
		// so a board with white outlines returns the same number.
		int color = -1;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child instanceof ClipView)
			{
				color = ((ClipView) child).strokeColor;
				break;
			}
		}
		return color;
	}

	/**
	 * Sets the corner radius of each piece, both here and in backLayer.
	 */
	public void setPieceRadius(int radius)
	{
		// backLayer is built by the two-argument constructor and has no backLayer of its own, so
		// this recursion, like the ones in setBackgroundBitmap, setPieceColor and relayout, goes
		// one level deep.
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child instanceof ClipView)
				((ClipView) child).setCornerRadius(radius);
		}
		if (backLayer != null)
			backLayer.setPieceRadius(radius);
	}

	/**
	 * Gives the same bitmap to every piece of this board and of backLayer as its shader bitmap,
	 * then redraws the board.
	 */
	public void setBackgroundBitmap(Bitmap bmp)
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child instanceof ClipView)
			{
				ClipView clipPiece = (ClipView) child;
				clipPiece.setShaderBitmap(bmp);
			}
		}
		if (backLayer != null)
			backLayer.setBackgroundBitmap(bmp);
		this.invalidate();
	}

	/**
	 * Returns the first piece's cornerRadius, or 0 when the board has no pieces.
	 */
	public int getPieceRadius()
	{
		int cornerRadius = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child instanceof ClipView)
			{
				ClipView clipPiece = (ClipView) child;
				cornerRadius = clipPiece.cornerRadius;
				break;
			}
		}
		return cornerRadius;
	}

	/**
	 * Sets the stroke color of each piece, both here and in backLayer.
	 */
	public void setPieceColor(int color)
	{
		// Each piece is invalidated right after the change, so its outline is redrawn in the new
		// color.
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child instanceof ClipView)
			{
				ClipView clipPiece = (ClipView) child;
				clipPiece.setStrokeColor(color);
				clipPiece.invalidate();
			}
		}
		if (backLayer != null)
			backLayer.setPieceColor(color);
		this.invalidate();
	}

	/**
	 * 按新的间隙和尺寸重新排列片块
	 * @param border - 片块间隙
	 * @param w - 画板宽度
	 * @param h - 画板高度
	 */
	public void relayout(int border,int w, int h)
	{
		// The field is set first because the polygon, star and oval modes of applyLayout read
		// borderWidth, not the border argument, when they restroke. The board's own layout params
		// are not resized here.
		borderWidth=border;
		applyLayout(mode, w, h, borderWidth, false);
		// backLayer gets the same spacing and size, which keeps both layers aligned.
		if (backLayer != null)
		{
			backLayer.relayout(borderWidth,w,h);
		}
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child instanceof ClipView)
			{
				((ClipView) child).invalidate();
			}
		}
	}

	/**
	 * Returns the current spacing, which relayout updates.
	 */
	public int getSpacing()
	{
		return borderWidth;
	}

	/**
	 * 设置控件(View)的坐标和宽度高度
	 * @param view - 控件对象
	 * @param left - 左边横坐标
	 * @param top - 上边纵坐标
	 * @param w - 控件宽度
	 * @param h - 控件高度
	 */
	private void layoutView(View view, int left, int top, int w, int h)
	{
		// LayoutParams here resolves to RelativeLayout.LayoutParams. ALIGN_PARENT_TOP pins the
		// view's top edge, so topMargin and leftMargin give its position inside the board. For
		// example, (295, 0, 305, 800) places a 305 by 800 view 295 px from the left.
		LayoutParams lParams = new LayoutParams(w, h);
		lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lParams.leftMargin = left;
		lParams.topMargin = top;
		lParams.height = h;
		lParams.width = w;
		view.setLayoutParams(lParams);
	}

	/**
	 * 将PieceRect中的左上角与宽度高度数据应用到View上
	 * @param pieceRect - 片块坐标与大小结构对象
	 * @param child - 控件对象
	 */
	private void applyRect(View child, PieceRect pieceRect)
	{
		// Places the view the same way as layoutView, reading from the PieceRect. A PieceRect
		// holds left, top, width and height, so its last two values are sizes, not right and
		// bottom edges.
		LayoutParams lParams = new LayoutParams(pieceRect.width, pieceRect.height);
		lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lParams.leftMargin = pieceRect.left;
		lParams.topMargin = pieceRect.top;
		lParams.height = pieceRect.height;
		lParams.width = pieceRect.width;
		child.setLayoutParams(lParams);
	}

	/**
	 * With no overlay yet, the view is stretched over the board, faded and added. Otherwise the
	 * old view is removed and this method runs again with the field cleared.
	 */
	public void setOverlayImage(ImageView image)
	{
		if (overlayImage == null)
		{
			overlayImage = image;
			LayoutParams sparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			sparams.setMargins(0, 0, 0, 0);
			overlayImage.setLayoutParams(sparams);
			// ImageView.setAlpha(int) takes an image alpha from 0 to 255, so 70 makes the overlay
			// about 27% opaque (70 / 255).
			overlayImage.setAlpha(70);
			this.addView(overlayImage);
		}
		else
		{
			removeView(overlayImage);
			overlayImage = null;
			setOverlayImage(image);
		}
		// The resulting order from bottom to top is: pieces and backLayer, then the sticker layer,
		// then the overlay, then the frame.
		if (stickerLayer != null)
			stickerLayer.bringToFront();
		if (overlayImage != null)
			overlayImage.bringToFront();
		if (frameImage != null)
			frameImage.bringToFront();
	}

	/**
	 * Marks the given piece selected and notifies pieceListener. It then clears the flag on every
	 * other selected piece and redraws that piece, and finally redraws the new one. The listener
	 * is called while the previous piece is still flagged as selected.
	 */
	private void selectPiece(ClipView clipPiece)
	{
		this.selectedPiece = clipPiece;
		clipPiece.setClipSelected(true);
		if(pieceListener!=null)
		{
			pieceListener.onSelect(clipPiece);
		}
		//取消其余片块的选中状态
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child instanceof ClipView)
			{
				if (child != clipPiece)
				{
					ClipView clip = (ClipView) child;
					if (clip.isClipSelected())
					{
						clip.setClipSelected(false);
						clip.invalidate();
					}
				}
			}
		}
		clipPiece.invalidate();
	}

	/**
	 * 为片块增加触摸事件
	 * @param clip - 图片片块对象
	 */
	private void attachTouchListener(final ClipView clip)
	{
		// Locked boards never get a listener. Unlocked ones get it only through addPiece or
		// createPiece while touchEnabled is true.
		if(!locked)
		{
			clip.setTouchListener(new TouchCallback()
			{
				@Override
				public boolean onTouchDown(View v, MotionEvent event)
				{
					// x and y are in the touched piece's own coordinates, and containsPoint uses
					// them as they are.
					float x = event.getX();
					float y = event.getY();
					boolean result = clip.containsPoint(x, y);
					if (result)
					{
						// Assigned before the branch, so an already selected piece stays current.
						// A first tap selects the piece; another tap on the selected piece reports
						// onScroll with the same local point.
						selectedPiece = clip;
						if (!clip.isClipSelected())
							selectPiece(clip);
						else if(pieceListener!=null)
                        {
							pieceListener.onScroll(x,y);
                        }
					}
					else
					{
						// 点不在本片块内时，查找包含该点的其他片块
						Point pt = clip.toParentPoint((int) x, (int) y);
						// When the point fails the touched piece's containsPoint, it is moved to
						// board coordinates and every other piece tests it in its own coordinates.
						// This matters because piece boxes overlap. The first hit in child order
						// wins, and a miss everywhere changes nothing.
						for (int i = 0; i < getChildCount(); i++)
						{
							View child = getChildAt(i);
							if (child instanceof ClipView)
							{
								if (child != clip)
								{
									ClipView otherClip = (ClipView) child;
									Point otherPoint = otherClip.toLocalPoint(pt);
									// otherPoint is the same board point expressed in otherClip's
									// coordinates.
									if(otherClip.containsPoint((float) otherPoint.x, (float) otherPoint.y))
									{
										selectedPiece = otherClip;
										if (!otherClip.isClipSelected())
											selectPiece(otherClip);
                                        else if(pieceListener!=null)
                                        {
											// x and y here are still in the coordinates of the
											// piece that received the touch, not otherClip's.
											pieceListener.onScroll(x,y);
                                        }
										break;
									}
								}
							}
						}
					}
					// Returns true in every case, on a hit and on a miss alike.
					return true;
				}

				// Move events are accepted and otherwise ignored; returning true is all this
				// handler does.
				@Override
				public boolean onTouchMove(View v, MotionEvent event)
				{
					return true;
				}
			});
		}
	}

	/**
	 * 向拼图控件中添加活动片块
	 * @param left - 左边
	 * @param top - 顶边
	 * @param width - 宽度
	 * @param height - 高度
	 * @param border - 边框尺寸
	 */
	private void addPiece(int left, int top, int width, int height, int border)
	{
		// Creates a piece at an explicit box. addPiece and createPiece differ only in taking four
		// ints instead of a PieceRect, and in createPiece returning the new piece.
		ClipView clipPiece = new ClipView(context, border, width, height);
		this.addView(clipPiece);
		// slot is read right after addView, so it equals the new child count: 1 for the first
		// piece on an empty board, 2 for the second, and so on. The move mode of applyLayout
		// relies on these numbers.
		clipPiece.slot = getChildCount();
		layoutView(clipPiece, left, top, width, height);
		// Masks and listeners are attached only while touchEnabled is true, which the first
		// constructor and a locked six-argument board turn off.
		if (touchEnabled)
		{
			// ALPHA_8 stores one byte of alpha per pixel, so a 300 by 400 piece costs 120,000
			// bytes. The layout params were just set by layoutView, so they match the box.
			Bitmap bmClip = Bitmap.createBitmap(clipPiece.getLayoutParams().width, clipPiece.getLayoutParams().height, Bitmap.Config.ALPHA_8);
			clipPiece.setMask(bmClip);
			attachTouchListener(clipPiece);
		}
	}

	private ClipView createPiece(PieceRect rect, int border)
	{
		ClipView clipPiece = new ClipView(context, border, rect.width, rect.height);
		this.addView(clipPiece);
		clipPiece.slot = getChildCount();
		applyRect(clipPiece, rect);

		if (touchEnabled)
		{
			Bitmap bmClip = Bitmap.createBitmap( clipPiece.getLayoutParams().width,  clipPiece.getLayoutParams().height, Bitmap.Config.ALPHA_8);
			clipPiece.setMask(bmClip);
			attachTouchListener(clipPiece);
		}

		// The returned piece lets the shape helpers set its clip path or points right after
		// creation.
		return clipPiece;
	}

	/**
	 * 应用拼图样式
	 * @param mode - 拼图样式
	 * @param w - 画板宽度
	 * @param h - 画板高度
	 * @param borderSize - 片块间隙
	 * @param isAddPiece - 是否增加新的片块对象，true-是; false-否(重新排列已有片块).
	 */
	public void applyLayout(int mode, int w, int h, int borderSize, boolean isAddPiece)
	{
		// Builds the pieces for mode at w by h when isAddPiece is true, or moves the existing
		// pieces when it is false. In the move branch each piece is found by its slot number
		// (slot). A piece whose slot the mode does not list keeps its place but still gets
		// the new stroke width. No piece is created or removed in that branch, so the board must
		// still hold the pieces this mode created. In rectangle modes each later piece starts
		// borderSize before the seam it shares with an earlier piece, and is borderSize wider or
		// taller, so the two overlap by borderSize and the later one draws on top. An unknown mode
		// falls through to default and gets one full-board piece.
		switch (mode)
		{
			// Modes 0, 1, 70 and default each produce one piece covering the board; with w = 600
			// and h = 800 it is (0, 0, 600, 800).
			case 0:
				if (isAddPiece)
				{
					addPiece(0, 0, w, h, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) layoutView(clipPiece, 0, 0, w, h);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
				break;
			case 1:
				if (isAddPiece)
				{
					addPiece(0, 0, w, h, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							// Re-placed over the whole board, as it was created.
							if (clipPiece.slot == 1) layoutView(clipPiece, 0, 0, w, h);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
				break;
			// Two side-by-side halves. With w = 600 and borderSize 5, slot 1 spans x 0..300, and
			// slot 2 starts at 295 with width 305, spanning 295..600.
			case 2:
			{
				PieceRect pieceRect1 = new PieceRect(0, 0, w / 2, h);
				PieceRect pieceRect2 = new PieceRect(w / 2 - borderSize, 0, w / 2 + borderSize, h);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			// Left third and right two thirds. For w = 600 and b = 5, slot 1 is x 0..200, and slot
			// 2 starts at 195 with width 600 - 200 + 5 = 405, ending at 600. Using w - w / 3 keeps
			// the right edge exact when w isn't a multiple of 3: for w = 100, slot 2 starts at 28
			// and is 72 wide.
			case 3:
				if (isAddPiece)
				{
					addPiece(0, 0, w / 3, h, borderSize);
					addPiece(w / 3 - borderSize, 0, w - w / 3 + borderSize, h, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) layoutView(clipPiece, 0, 0, w / 3, h);
							if (clipPiece.slot == 2) layoutView(clipPiece, w / 3 - borderSize, 0, w - w / 3 + borderSize, h);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
				break;
			// Top and bottom halves. With h = 600 and b = 5, slot 1 covers rows 0..300 and slot 2
			// covers rows 295..600 (top 295, height 305).
			case 4:
				if (isAddPiece)
				{
					addPiece(0, 0, w, h / 2, borderSize);
					addPiece(0, h / 2 - borderSize, w, h / 2 + borderSize, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) layoutView(clipPiece, 0, 0, w, h / 2);
							if (clipPiece.slot == 2) layoutView(clipPiece, 0, h / 2 - borderSize, w, h / 2 + borderSize);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
				break;
			case 5:
				if (isAddPiece)
				{
					addPiece(0, 0, w, h / 3, borderSize);
					addPiece(0, h / 3 - borderSize, w, h - h / 3 + borderSize, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) layoutView(clipPiece, 0, 0, w, h / 3);
							if (clipPiece.slot == 2) layoutView(clipPiece, 0, h / 3 - borderSize, w, h - h / 3 + borderSize);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
				break;
			// Left column split in two, right half whole. For w = 600, h = 800 and b = 5: slot 1
			// is (0, 0, 300, 400), slot 2 is (0, 395, 300, 405) reaching row 800, and slot 3 is
			// (295, 0, 305, 800).
			case 6:
				if (isAddPiece)
				{
					addPiece(0, 0, w / 2, h / 2, borderSize);
					addPiece(0, h / 2 - borderSize, w / 2, h / 2 + borderSize, borderSize);
					addPiece(w / 2 - borderSize, 0, w / 2 + borderSize, h, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) layoutView(clipPiece, 0, 0, w / 2, h / 2);
							if (clipPiece.slot == 2) layoutView(clipPiece, 0, h / 2 - borderSize, w / 2, h / 2 + borderSize);
							if (clipPiece.slot == 3) layoutView(clipPiece, w / 2 - borderSize, 0, w / 2 + borderSize, h);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
				break;
			// Left third whole, right two thirds split into top and bottom. For w = 600, h = 800
			// and b = 5: slot 1 is (0, 0, 200, 800), slot 2 is (195, 0, 405, 400) and slot 3 is
			// (195, 395, 405, 405).
			case 7:
				if (isAddPiece)
				{
					addPiece(0, 0, w / 3, h, borderSize);
					addPiece(w / 3 - borderSize, 0, w - w / 3 + borderSize, h / 2, borderSize);
					addPiece(w / 3 - borderSize, h / 2 - borderSize, w - w / 3 + borderSize, h / 2 + borderSize, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) layoutView(clipPiece, 0, 0, w / 3, h);
							if (clipPiece.slot == 2) layoutView(clipPiece, w / 3 - borderSize, 0, w - w / 3 + borderSize, h / 2);
							if (clipPiece.slot == 3) layoutView(clipPiece, w / 3 - borderSize, h / 2 - borderSize, w - w / 3 + borderSize, h / 2 + borderSize);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
				break;
			case 8:
				if (isAddPiece)
				{
					addPiece(0, 0, w, h / 2, borderSize);
					addPiece(0, h / 2 - borderSize, w / 2, h / 2 + borderSize, borderSize);
					addPiece(w / 2 - borderSize, h / 2 - borderSize, w / 2 + borderSize, h / 2 + borderSize, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) layoutView(clipPiece, 0, 0, w, h / 2);
							if (clipPiece.slot == 2) layoutView(clipPiece, 0, h / 2 - borderSize, w / 2, h / 2 + borderSize);
							if (clipPiece.slot == 3) layoutView(clipPiece, w / 2 - borderSize, h / 2 - borderSize, w / 2 + borderSize, h / 2 + borderSize);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
				break;
			case 9:
				if (isAddPiece)
				{
					addPiece(0, 0, w / 2, h / 2, borderSize);
					addPiece(0, h / 2 - borderSize, w, h / 2 + borderSize, borderSize);
					addPiece(w / 2 - borderSize, 0, w / 2 + borderSize, h / 2, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) layoutView(clipPiece, 0, 0, w / 2, h / 2);
							if (clipPiece.slot == 2) layoutView(clipPiece, 0, h / 2 - borderSize, w, h / 2 + borderSize);
							if (clipPiece.slot == 3) layoutView(clipPiece, w / 2 - borderSize, 0, w / 2 + borderSize, h / 2);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
				break;
			// Top two thirds whole, bottom third split in half. For h = 900, w = 600 and b = 5, h
			// * 2 / 3 = 600, so slot 1 is (0, 0, 600, 600), slot 2 is (0, 595, 300, 305) and slot
			// 3 is (295, 595, 305, 305); slots 2 and 3 both end at row 900.
			case 10:
				if (isAddPiece)
				{
					addPiece(0, 0, w, h * 2 / 3, borderSize);
					addPiece(0, h * 2 / 3 - borderSize, w / 2, h - h * 2 / 3 + borderSize, borderSize);
					addPiece(w / 2 - borderSize, h * 2 / 3 - borderSize, w / 2 + borderSize, h - h * 2 / 3 + borderSize, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) layoutView(clipPiece, 0, 0, w, h * 2 / 3);
							if (clipPiece.slot == 2) layoutView(clipPiece, 0, h * 2 / 3 - borderSize, w / 2, h - h * 2 / 3 + borderSize);
							if (clipPiece.slot == 3) layoutView(clipPiece, w / 2 - borderSize, h * 2 / 3 - borderSize, w / 2 + borderSize, h - h * 2 / 3 + borderSize);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
				break;
			case 11:
				if (isAddPiece)
				{
					addPiece(0, 0, w / 3, h / 2, borderSize);
					addPiece(0, h / 2 - borderSize, w / 3, h / 2 + borderSize, borderSize);
					addPiece(w / 3 - borderSize, 0, w - w / 3 + borderSize, h, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) layoutView(clipPiece, 0, 0, w / 3, h / 2);
							if (clipPiece.slot == 2) layoutView(clipPiece, 0, h / 2 - borderSize, w / 3, h / 2 + borderSize);
							if (clipPiece.slot == 3) layoutView(clipPiece, w / 3 - borderSize, 0, w - w / 3 + borderSize, h);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
				break;
			// Three columns. For w = 100 and b = 5, w / 3 = 33 and w * 2 / 3 = 66. Slot 1 spans
			// 0..33, slot 2 starts at 28 with width 38 (ending at 66), and slot 3 starts at 61
			// with width 100 - 66 + 5 = 39, ending exactly at 100.
			case 12:
				if (isAddPiece)
				{
					addPiece(0, 0, w / 3, h, borderSize);
					addPiece(w / 3 - borderSize, 0, w / 3 + borderSize, h, borderSize);
					addPiece(w * 2 / 3 - borderSize, 0, w - w * 2 / 3 + borderSize, h, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) layoutView(clipPiece, 0, 0, w / 3, h);
							if (clipPiece.slot == 2) layoutView(clipPiece, w / 3 - borderSize, 0, w / 3 + borderSize, h);
							if (clipPiece.slot == 3) layoutView(clipPiece, w * 2 / 3 - borderSize, 0, w - w * 2 / 3 + borderSize, h);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
				break;
			case 13:
				if (isAddPiece)
				{
					addPiece(0, 0, w, h / 3, borderSize);
					addPiece(0, h / 3 - borderSize, w, h / 3 + borderSize, borderSize);
					addPiece(0, h * 2 / 3 - borderSize, w, h - h * 2 / 3 + borderSize, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) layoutView(clipPiece, 0, 0, w, h / 3);
							if (clipPiece.slot == 2) layoutView(clipPiece, 0, h / 3 - borderSize, w, h / 3 + borderSize);
							if (clipPiece.slot == 3) layoutView(clipPiece, 0, h * 2 / 3 - borderSize, w, h - h * 2 / 3 + borderSize);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
				break;
			// A 2 by 2 grid, numbered left to right and top to bottom. For w = 600, h = 800 and b
			// = 5 the slots are (0, 0, 300, 400), (295, 0, 305, 400), (0, 395, 300, 405) and (295,
			// 395, 305, 405).
			case 14:
				if (isAddPiece)
				{
					addPiece(0, 0, w / 2, h / 2, borderSize);
					addPiece(w / 2 - borderSize, 0, w / 2 + borderSize, h / 2, borderSize);
					addPiece(0, h / 2 - borderSize, w / 2, h / 2 + borderSize, borderSize);
					addPiece(w / 2 - borderSize, h / 2 - borderSize, w / 2 + borderSize, h / 2 + borderSize, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) layoutView(clipPiece, 0, 0, w / 2, h / 2);
							if (clipPiece.slot == 2) layoutView(clipPiece, w / 2 - borderSize, 0, w / 2 + borderSize, h / 2);
							if (clipPiece.slot == 3) layoutView(clipPiece, 0, h / 2 - borderSize, w / 2, h / 2 + borderSize);
							if (clipPiece.slot == 4) layoutView(clipPiece, w / 2 - borderSize, h / 2 - borderSize, w / 2 + borderSize, h / 2 + borderSize);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
				break;
			// Left third split into three rows, right two thirds whole. For w = 600, h = 900 and b
			// = 5, slots 1 to 3 are 200 wide and cover rows 0..300, 295..600 and 595..900; slot 4
			// is (195, 0, 405, 900).
			case 15:
				if (isAddPiece)
				{
					addPiece(0, 0, w / 3, h / 3, borderSize);
					addPiece(0, h / 3 - borderSize, w / 3, h / 3 + borderSize, borderSize);
					addPiece(0, h * 2 / 3 - borderSize, w / 3, h - h * 2 / 3 + borderSize, borderSize);
					addPiece(w / 3 - borderSize, 0, w - w / 3 + borderSize, h, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) layoutView(clipPiece, 0, 0, w / 3, h / 3);
							if (clipPiece.slot == 2) layoutView(clipPiece, 0, h / 3 - borderSize, w / 3, h / 3 + borderSize);
							if (clipPiece.slot == 3) layoutView(clipPiece, 0, h * 2 / 3 - borderSize, w / 3, h - h * 2 / 3 + borderSize);
							if (clipPiece.slot == 4) layoutView(clipPiece, w / 3 - borderSize, 0, w - w / 3 + borderSize, h);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
				break;
			case 16:
				if (isAddPiece)
				{
					addPiece(0, 0, w / 3, h / 2, borderSize);
					addPiece(0, h / 2 - borderSize, w / 3, h / 2 + borderSize, borderSize);
					addPiece(w / 3 - borderSize, 0, w / 3 + borderSize, h, borderSize);
					addPiece(w * 2 / 3 - borderSize, 0, w - w * 2 / 3 + borderSize, h, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) layoutView(clipPiece, 0, 0, w / 3, h / 2);
							if (clipPiece.slot == 2) layoutView(clipPiece, 0, h / 2 - borderSize, w / 3, h / 2 + borderSize);
							if (clipPiece.slot == 3) layoutView(clipPiece, w / 3 - borderSize, 0, w / 3 + borderSize, h);
							if (clipPiece.slot == 4) layoutView(clipPiece, w * 2 / 3 - borderSize, 0, w - w * 2 / 3 + borderSize, h);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
				break;
			case 17:
				if (isAddPiece)
				{
					addPiece(0, 0, w / 3, h, borderSize);
					addPiece(w / 3 - borderSize, 0, w / 3 + borderSize, h, borderSize);
					addPiece(w * 2 / 3 - borderSize, 0, w - w * 2 / 3 + borderSize, h / 2, borderSize);
					addPiece(w * 2 / 3 - borderSize, h / 2 - borderSize, w - w * 2 / 3 + borderSize, h / 2 + borderSize, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) layoutView(clipPiece, 0, 0, w / 3, h);
							if (clipPiece.slot == 2) layoutView(clipPiece, w / 3 - borderSize, 0, w / 3 + borderSize, h);
							if (clipPiece.slot == 3) layoutView(clipPiece, w * 2 / 3 - borderSize, 0, w - w * 2 / 3 + borderSize, h / 2);
							if (clipPiece.slot == 4) layoutView(clipPiece, w * 2 / 3 - borderSize, h / 2 - borderSize, w - w * 2 / 3 + borderSize, h / 2 + borderSize);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
				break;
			// Three columns with the middle one split. For w = 600, h = 800 and b = 5: slot 1 is
			// (0, 0, 200, 800), slot 2 is (195, 0, 205, 400), slot 3 is (395, 0, 205, 800) and
			// slot 4 is (195, 395, 205, 405). So the right column comes before the lower middle
			// piece.
			case 18:
			{
				PieceRect pieceRect1 = new PieceRect(0, 0, w / 3, h);
				PieceRect pieceRect2 = new PieceRect(w / 3 - borderSize, 0, w / 3 + borderSize, h / 2);
				PieceRect pieceRect3 = new PieceRect(w * 2 / 3 - borderSize, 0, w - w * 2 / 3 + borderSize, h);
				PieceRect pieceRect4 = new PieceRect(w / 3 - borderSize, h / 2 - borderSize, w / 3 + borderSize, h / 2 + borderSize);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			case 19:
			{
				PieceRect pieceRect1 = new PieceRect(0, 0, w / 2, h / 3);
				PieceRect pieceRect2 = new PieceRect(0, h / 3 - borderSize, w, h / 3 + borderSize);
				PieceRect pieceRect3 = new PieceRect(0, h * 2 / 3 - borderSize, w, h - h * 2 / 3 + borderSize);
				PieceRect pieceRect4 = new PieceRect(w / 2 - borderSize, 0, w / 2 + borderSize, h / 3);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			// Three rows with the middle one split. For w = 600, h = 900 and b = 5: slot 1 is (0,
			// 0, 600, 300), slot 2 is (0, 295, 300, 305), slot 3 is (0, 595, 600, 305) and slot 4
			// is (295, 295, 305, 305), so the right half of the middle row is created last.
			case 20:
			{
				PieceRect pieceRect1 = new PieceRect(0, 0, w, h / 3);
				PieceRect pieceRect2 = new PieceRect(0, h / 3 - borderSize, w / 2, h / 3 + borderSize);
				PieceRect pieceRect3 = new PieceRect(0, h * 2 / 3 - borderSize, w, h - h * 2 / 3 + borderSize);
				PieceRect pieceRect4 = new PieceRect(w / 2 - borderSize, h / 3 - borderSize, w / 2 + borderSize, h / 3 + borderSize);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			case 21:
			{
				PieceRect pieceRect1 = new PieceRect(0, 0, w, h / 3);
				PieceRect pieceRect2 = new PieceRect(0, h / 3 - borderSize, w, h / 3 + borderSize);
				PieceRect pieceRect3 = new PieceRect(0, h * 2 / 3 - borderSize, w / 2, h - h * 2 / 3 + borderSize);
				PieceRect pieceRect4 = new PieceRect(w / 2 - borderSize, h * 2 / 3 - borderSize, w / 2 + borderSize, h - h * 2 / 3 + borderSize);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			case 22:
			{
				PieceRect pieceRect1 = new PieceRect(0, 0, w / 3, h / 2);
				PieceRect pieceRect2 = new PieceRect(w / 3 - borderSize, 0, w * 2 / 3 + borderSize, h / 2);
				PieceRect pieceRect3 = new PieceRect(0, h / 2 - borderSize, w * 2 / 3, h / 2 + borderSize);
				PieceRect pieceRect4 = new PieceRect(w * 2 / 3 - borderSize, h / 2 - borderSize, w / 3 + borderSize, h / 2 + borderSize);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			case 23:
			{
				PieceRect pieceRect1 = new PieceRect(0, 0, w * 2 / 3, h / 2);
				PieceRect pieceRect2 = new PieceRect(w * 2 / 3 - borderSize, 0, w / 3 + borderSize, h / 2);
				PieceRect pieceRect3 = new PieceRect(0, h / 2 - borderSize, w / 3, h / 2 + borderSize);
				PieceRect pieceRect4 = new PieceRect(w / 3 - borderSize, h / 2 - borderSize, w * 2 / 3 + borderSize, h / 2 + borderSize);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			case 24:
			{
				PieceRect pieceRect1 = new PieceRect(0, 0, w / 2, h / 3);
				PieceRect pieceRect2 = new PieceRect(w / 2 - borderSize, 0, w / 2 + borderSize, h * 2 / 3);
				PieceRect pieceRect3 = new PieceRect(0, h / 3 - borderSize, w / 2, h * 2 / 3 + borderSize);
				PieceRect pieceRect4 = new PieceRect(w / 2 - borderSize, h * 2 / 3 - borderSize, w / 2 + borderSize, h / 3 + borderSize);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			case 25:
			{
				PieceRect pieceRect1 = new PieceRect(0, 0, w / 2, h * 2 / 3);
				PieceRect pieceRect2 = new PieceRect(w / 2 - borderSize, 0, w / 2 + borderSize, h / 3);
				PieceRect pieceRect3 = new PieceRect(0, h * 2 / 3 - borderSize, w / 2, h / 3 + borderSize);
				PieceRect pieceRect4 = new PieceRect(w / 2 - borderSize, h / 3 - borderSize, w / 2 + borderSize, h * 2 / 3 + borderSize);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			case 26:
			{
				PieceRect pieceRect1 = new PieceRect(0, 0, w / 3, h * 2 / 3);
				PieceRect pieceRect2 = new PieceRect(w / 3 - borderSize, 0, w * 2 / 3 + borderSize, h / 3);
				PieceRect pieceRect3 = new PieceRect(0, h * 2 / 3 - borderSize, w / 3, h / 3 + borderSize);
				PieceRect pieceRect4 = new PieceRect(w / 3 - borderSize, h / 3 - borderSize, w * 2 / 3 + borderSize, h * 2 / 3 + borderSize);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			case 27:
			{
				PieceRect pieceRect1 = new PieceRect(0, 0, w / 3, h / 3);
				PieceRect pieceRect2 = new PieceRect(w / 3 - borderSize, 0, w * 2 / 3 + borderSize, h * 2 / 3);
				PieceRect pieceRect3 = new PieceRect(0, h / 3 - borderSize, w / 3, h * 2 / 3 + borderSize);
				PieceRect pieceRect4 = new PieceRect(w / 3 - borderSize, h * 2 / 3 - borderSize, w * 2 / 3 + borderSize, h / 3 + borderSize);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			case 28:
			{
				PieceRect pieceRect1 = new PieceRect(0, 0, w, h * 2 / 3);
				PieceRect pieceRect2 = new PieceRect(0, h * 2 / 3 - borderSize, w / 3, h / 3 + borderSize);
				PieceRect pieceRect3 = new PieceRect(w / 3 - borderSize, h * 2 / 3 - borderSize, w / 3 + borderSize, h / 3 + borderSize);
				PieceRect pieceRect4 = new PieceRect(w * 2 / 3 - borderSize, h * 2 / 3 - borderSize, w / 3 + borderSize, h / 3 + borderSize);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			// Here the large lower piece is slot 1 and is created first. For h = 900, w = 600 and
			// b = 5, slot 1 covers rows 295..900 (top 295, height 605). Slots 2 to 4 are 300 tall
			// across the top at x 0..200, 195..400 and 395..600, so they draw over slot 1's rows
			// 295..300.
			case 29:
			{
				PieceRect pieceRect1 = new PieceRect(0, h / 3 - borderSize, w, h * 2 / 3 + borderSize);
				PieceRect pieceRect2 = new PieceRect(0, 0, w / 3, h / 3);
				PieceRect pieceRect3 = new PieceRect(w / 3 - borderSize, 0, w / 3 + borderSize, h / 3);
				PieceRect pieceRect4 = new PieceRect(w * 2 / 3 - borderSize, 0, w / 3 + borderSize, h / 3);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			case 30:
			{
				PieceRect pieceRect1 = new PieceRect(0, 0, w * 2 / 3, h);
				PieceRect pieceRect2 = new PieceRect(w * 2 / 3 - borderSize, 0, w / 3 + borderSize, h / 3);
				PieceRect pieceRect3 = new PieceRect(w * 2 / 3 - borderSize, h / 3 - borderSize, w / 3 + borderSize, h / 3 + borderSize);
				PieceRect pieceRect4 = new PieceRect(w * 2 / 3 - borderSize, h * 2 / 3 - borderSize, w / 3 + borderSize, h / 3 + borderSize);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			// Four columns. For w = 800 and b = 5 the slots cover x 0..200, 195..400, 395..600 and
			// 595..800; each column after the first is w / 4 + b = 205 wide.
			case 31:
			{
				PieceRect pieceRect1 = new PieceRect(0, 0, w / 4, h);
				PieceRect pieceRect2 = new PieceRect(w / 4 - borderSize, 0, w / 4 + borderSize, h);
				PieceRect pieceRect3 = new PieceRect(w / 2 - borderSize, 0, w / 4 + borderSize, h);
				PieceRect pieceRect4 = new PieceRect(w * 3 / 4 - borderSize, 0, w / 4 + borderSize, h);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			// Four rows. For h = 800 and b = 5 the slots cover rows 0..200, 195..400, 395..600 and
			// 595..800.
			case 32:
			{
				PieceRect pieceRect1 = new PieceRect(0, 0, w, h / 4);
				PieceRect pieceRect2 = new PieceRect(0, h / 4 - borderSize, w, h / 4 + borderSize);
				PieceRect pieceRect3 = new PieceRect(0, h / 2 - borderSize, w, h / 4 + borderSize);
				PieceRect pieceRect4 = new PieceRect(0, h * 3 / 4 - borderSize, w, h / 4 + borderSize);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			case 33:
			{
				PieceRect pieceRect1 = new PieceRect(0, 0, w / 3, h / 3);
				PieceRect pieceRect2 = new PieceRect(w / 3 - borderSize, 0, w * 2 / 3 + borderSize, h / 3);
				PieceRect pieceRect3 = new PieceRect(0, h / 3 - borderSize, w / 3, h * 2 / 3 + borderSize);
				PieceRect pieceRect4 = new PieceRect(w / 3 - borderSize, h / 3 - borderSize, w * 2 / 3 + borderSize, h * 2 / 3 + borderSize);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			case 34:
			{
				PieceRect pieceRect1 = new PieceRect(0, 0, w / 3, h * 2 / 3);
				PieceRect pieceRect2 = new PieceRect(w / 3 - borderSize, 0, w * 2 / 3 + borderSize, h * 2 / 3);
				PieceRect pieceRect3 = new PieceRect(0, h * 2 / 3 - borderSize, w / 3, h / 3 + borderSize);
				PieceRect pieceRect4 = new PieceRect(w / 3 - borderSize, h * 2 / 3 - borderSize, w * 2 / 3 + borderSize, h / 3 + borderSize);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			case 35:
			{
				PieceRect pieceRect1 = new PieceRect(0, 0, w * 2 / 3, h * 2 / 3);
				PieceRect pieceRect2 = new PieceRect(w * 2 / 3 - borderSize, 0, w / 3 + borderSize, h * 2 / 3);
				PieceRect pieceRect3 = new PieceRect(0, h * 2 / 3 - borderSize, w / 3, h / 3 + borderSize);
				PieceRect pieceRect4 = new PieceRect(w / 3 - borderSize, h * 2 / 3 - borderSize, w * 2 / 3 + borderSize, h / 3 + borderSize);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			case 36:
			{
				PieceRect pieceRect1 = new PieceRect(0, 0, w * 2 / 3, h / 3);
				PieceRect pieceRect2 = new PieceRect(w * 2 / 3 - borderSize, 0, w / 3 + borderSize, h / 3);
				PieceRect pieceRect3 = new PieceRect(0, h / 3 - borderSize, w / 3, h * 2 / 3 + borderSize);
				PieceRect pieceRect4 = new PieceRect(w / 3 - borderSize, h / 3 - borderSize, w * 2 / 3 + borderSize, h * 2 / 3 + borderSize);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			// Two columns on top, three below. For w = 600, h = 900 and b = 5: slot 1 is (0, 0,
			// 300, 600) and slot 2 is (295, 0, 305, 600). The bottom pieces are 305 tall from row
			// 595: slot 3 spans x 0..200, slot 4 spans 195..400 and slot 5 spans 395..600.
			case 37:
			{
				PieceRect pieceRect1 = new PieceRect(0, 0, w / 2, h * 2 / 3);
				PieceRect pieceRect2 = new PieceRect(w / 2 - borderSize, 0, w / 2 + borderSize, h * 2 / 3);
				PieceRect pieceRect3 = new PieceRect(0, h * 2 / 3 - borderSize, w / 3, h / 3 + borderSize);
				PieceRect pieceRect4 = new PieceRect(w / 3 - borderSize, h * 2 / 3 - borderSize, w / 3 + borderSize, h / 3 + borderSize);
				PieceRect pieceRect5 = new PieceRect(w * 2 / 3 - borderSize, h * 2 / 3 - borderSize, w / 3 + borderSize, h / 3 + borderSize);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
					createPiece(pieceRect5, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							if (clipPiece.slot == 5) applyRect(clipPiece, pieceRect5);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			case 38:
			{
				PieceRect pieceRect1 = new PieceRect(0, h / 3 - borderSize, w / 2, h * 2 / 3 + borderSize);
				PieceRect pieceRect2 = new PieceRect(0, 0, w / 3, h / 3);
				PieceRect pieceRect3 = new PieceRect(w / 3 - borderSize, 0, w / 3 + borderSize, h / 3);
				PieceRect pieceRect4 = new PieceRect(w * 2 / 3 - borderSize, 0, w / 3 + borderSize, h / 3);
				PieceRect pieceRect5 = new PieceRect(w / 2 - borderSize, h / 3 - borderSize, w / 2 + borderSize, h * 2 / 3 + borderSize);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
					createPiece(pieceRect5, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							if (clipPiece.slot == 5) applyRect(clipPiece, pieceRect5);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			case 39:
			{
				PieceRect pieceRect1 = new PieceRect(0, 0, w / 3, h / 3);
				PieceRect pieceRect2 = new PieceRect(0, h / 3 - borderSize, w / 3, h / 3 + borderSize);
				PieceRect pieceRect3 = new PieceRect(0, h * 2 / 3 - borderSize, w / 3, h / 3 + borderSize);
				PieceRect pieceRect4 = new PieceRect(w / 3 - borderSize, 0, w * 2 / 3 + borderSize, h / 2);
				PieceRect pieceRect5 = new PieceRect(w / 3 - borderSize, h / 2 - borderSize, w * 2 / 3 + borderSize, h / 2 + borderSize);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
					createPiece(pieceRect5, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							if (clipPiece.slot == 5) applyRect(clipPiece, pieceRect5);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			// The right column comes first here. For w = 600, h = 900 and b = 5, slots 1 to 3
			// start at x 395 with width 205 and cover rows 0..300, 295..600 and 595..900. Slot 4
			// (0, 0, 400, 450) and slot 5 (0, 445, 400, 455) come later, so they draw over the
			// column's strip at x 395..400.
			case 40:
			{
				PieceRect pieceRect1 = new PieceRect(w * 2 / 3 - borderSize, 0, w / 3 + borderSize, h / 3);
				PieceRect pieceRect2 = new PieceRect(w * 2 / 3 - borderSize, h / 3 - borderSize, w / 3 + borderSize, h / 3 + borderSize);
				PieceRect pieceRect3 = new PieceRect(w * 2 / 3 - borderSize, h * 2 / 3 - borderSize, w / 3 + borderSize, h / 3 + borderSize);
				PieceRect pieceRect4 = new PieceRect(0, 0, w * 2 / 3, h / 2);
				PieceRect pieceRect5 = new PieceRect(0, h / 2 - borderSize, w * 2 / 3, h / 2 + borderSize);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
					createPiece(pieceRect5, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							if (clipPiece.slot == 5) applyRect(clipPiece, pieceRect5);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			case 41:
			{
				PieceRect pieceRect1 = new PieceRect(0, 0, w * 2 / 3, h / 2);
				PieceRect pieceRect2 = new PieceRect(w * 2 / 3 - borderSize, 0, w / 3 + borderSize, h / 2);
				PieceRect pieceRect3 = new PieceRect(0, h / 2 - borderSize, w / 3, h / 2 + borderSize);
				PieceRect pieceRect4 = new PieceRect(w / 3 - borderSize, h / 2 - borderSize, w / 3 + borderSize, h / 2 + borderSize);
				PieceRect pieceRect5 = new PieceRect(w * 2 / 3 - borderSize, h / 2 - borderSize, w / 3 + borderSize, h / 2 + borderSize);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
					createPiece(pieceRect5, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							if (clipPiece.slot == 5) applyRect(clipPiece, pieceRect5);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			case 42:
			{
				PieceRect pieceRect1 = new PieceRect(0, 0, w / 3, h / 2);
				PieceRect pieceRect2 = new PieceRect(w / 3 - borderSize, 0, w * 2 / 3 + borderSize, h / 2);
				PieceRect pieceRect3 = new PieceRect(0, h / 2 - borderSize, w / 3, h / 2 + borderSize);
				PieceRect pieceRect4 = new PieceRect(w / 3 - borderSize, h / 2 - borderSize, w / 3 + borderSize, h / 2 + borderSize);
				PieceRect pieceRect5 = new PieceRect(w * 2 / 3 - borderSize, h / 2 - borderSize, w / 3 + borderSize, h / 2 + borderSize);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
					createPiece(pieceRect5, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							if (clipPiece.slot == 5) applyRect(clipPiece, pieceRect5);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			case 43:
			{
				PieceRect pieceRect1 = new PieceRect(0, 0, w / 3, h * 2 / 3);
				PieceRect pieceRect2 = new PieceRect(w / 3 - borderSize, 0, w * 2 / 3 + borderSize, h * 2 / 3);
				PieceRect pieceRect3 = new PieceRect(0, h * 2 / 3 - borderSize, w / 3, h / 3 + borderSize);
				PieceRect pieceRect4 = new PieceRect(w / 3 - borderSize, h * 2 / 3 - borderSize, w / 3 + borderSize, h / 3 + borderSize);
				PieceRect pieceRect5 = new PieceRect(w * 2 / 3 - borderSize, h * 2 / 3 - borderSize, w / 3 + borderSize, h / 3 + borderSize);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
					createPiece(pieceRect5, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							if (clipPiece.slot == 5) applyRect(clipPiece, pieceRect5);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			case 44:
			{
				PieceRect pieceRect1 = new PieceRect(0, 0, w / 3, h / 2);
				PieceRect pieceRect2 = new PieceRect(w / 3 - borderSize, 0, w / 3 + borderSize, h / 2);
				PieceRect pieceRect3 = new PieceRect(w * 2 / 3 - borderSize, 0, w / 3 + borderSize, h / 2);
				PieceRect pieceRect4 = new PieceRect(0, h / 2 - borderSize, w / 3, h / 2 + borderSize);
				PieceRect pieceRect5 = new PieceRect(w / 3 - borderSize, h / 2 - borderSize, w * 2 / 3 + borderSize, h / 2 + borderSize);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
					createPiece(pieceRect5, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							if (clipPiece.slot == 5) applyRect(clipPiece, pieceRect5);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			case 45:
			{
				PieceRect pieceRect1 = new PieceRect(0, 0, w / 3, h / 3);
				PieceRect pieceRect2 = new PieceRect(w / 3 - borderSize, 0, w / 3 + borderSize, h / 3);
				PieceRect pieceRect3 = new PieceRect(w * 2 / 3 - borderSize, 0, w / 3 + borderSize, h / 3);
				PieceRect pieceRect4 = new PieceRect(0, h / 3 - borderSize, w / 3, h * 2 / 3 + borderSize);
				PieceRect pieceRect5 = new PieceRect(w / 3 - borderSize, h / 3 - borderSize, w * 2 / 3 + borderSize, h * 2 / 3 + borderSize);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
					createPiece(pieceRect5, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							if (clipPiece.slot == 5) applyRect(clipPiece, pieceRect5);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			case 46:
			{
				PieceRect pieceRect1 = new PieceRect(0, 0, w / 2, h / 3);
				PieceRect pieceRect2 = new PieceRect(0, h / 3 - borderSize, w / 2, h / 3 + borderSize);
				PieceRect pieceRect3 = new PieceRect(0, h * 2 / 3 - borderSize, w / 2, h / 3 + borderSize);
				PieceRect pieceRect4 = new PieceRect(w / 2 - borderSize, 0, w / 2 + borderSize, h * 2 / 3);
				PieceRect pieceRect5 = new PieceRect(w / 2 - borderSize, h * 2 / 3 - borderSize, w / 2 + borderSize, h / 3 + borderSize);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
					createPiece(pieceRect5, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							if (clipPiece.slot == 5) applyRect(clipPiece, pieceRect5);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			case 47:
			{
				PieceRect pieceRect1 = new PieceRect(0, 0, w / 3, h / 3);
				PieceRect pieceRect2 = new PieceRect(0, h / 3 - borderSize, w / 3, h / 3 + borderSize);
				PieceRect pieceRect3 = new PieceRect(0, h * 2 / 3 - borderSize, w / 3, h / 3 + borderSize);
				PieceRect pieceRect4 = new PieceRect(w / 3 - borderSize, 0, w * 2 / 3 + borderSize, h * 2 / 3);
				PieceRect pieceRect5 = new PieceRect(w / 3 - borderSize, h * 2 / 3 - borderSize, w * 2 / 3 + borderSize, h / 3 + borderSize);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
					createPiece(pieceRect5, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							if (clipPiece.slot == 5) applyRect(clipPiece, pieceRect5);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			case 48:
			{
				PieceRect pieceRect1 = new PieceRect(0, 0, w / 2, h / 3);
				PieceRect pieceRect2 = new PieceRect(0, h / 3 - borderSize, w / 2, h / 3 + borderSize);
				PieceRect pieceRect3 = new PieceRect(0, h * 2 / 3 - borderSize, w / 2, h / 3 + borderSize);
				PieceRect pieceRect4 = new PieceRect(w / 2 - borderSize, 0, w / 2 + borderSize, h / 3);
				PieceRect pieceRect5 = new PieceRect(w / 2 - borderSize, h / 3 - borderSize, w / 2 + borderSize, h * 2 / 3 + borderSize);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
					createPiece(pieceRect5, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							if (clipPiece.slot == 5) applyRect(clipPiece, pieceRect5);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			case 49:
			{
				PieceRect pieceRect1 = new PieceRect(0, 0, w / 3, h / 3);
				PieceRect pieceRect2 = new PieceRect(0, h / 3 - borderSize, w / 3, h / 3 + borderSize);
				PieceRect pieceRect3 = new PieceRect(0, h * 2 / 3 - borderSize, w / 3, h / 3 + borderSize);
				PieceRect pieceRect4 = new PieceRect(w / 3 - borderSize, 0, w * 2 / 3 + borderSize, h / 3);
				PieceRect pieceRect5 = new PieceRect(w / 3 - borderSize, h / 3 - borderSize, w * 2 / 3 + borderSize, h * 2 / 3 + borderSize);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
					createPiece(pieceRect5, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							if (clipPiece.slot == 5) applyRect(clipPiece, pieceRect5);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			// Six pieces. For w = h = 600 and b = 5: slot 1 is (0, 0, 200, 200), slot 2 is (0,
			// 195, 200, 205), slot 3 is (195, 0, 405, 200) across the top right, slot 4 is (0,
			// 395, 200, 205), and slots 5 (195, 195, 205, 405) and 6 (395, 195, 205, 405) reach
			// down to row 600.
			case 50:
			{
				PieceRect pieceRect1 = new PieceRect(0, 0, w / 3, h / 3);
				PieceRect pieceRect2 = new PieceRect(0, h / 3 - borderSize, w / 3, h / 3 + borderSize);
				PieceRect pieceRect3 = new PieceRect(w / 3 - borderSize, 0, w * 2 / 3 + borderSize, h / 3);
				PieceRect pieceRect4 = new PieceRect(0, h * 2 / 3 - borderSize, w / 3, h / 3 + borderSize);
				PieceRect pieceRect5 = new PieceRect(w / 3 - borderSize, h / 3 - borderSize, w / 3 + borderSize, h * 2 / 3 + borderSize);
				PieceRect pieceRect6 = new PieceRect(w * 2 / 3 - borderSize, h / 3 - borderSize, w / 3 + borderSize, h * 2 / 3 + borderSize);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
					createPiece(pieceRect5, borderSize);
					createPiece(pieceRect6, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							if (clipPiece.slot == 5) applyRect(clipPiece, pieceRect5);
							if (clipPiece.slot == 6) applyRect(clipPiece, pieceRect6);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			case 51:
			{
				PieceRect pieceRect1 = new PieceRect(0, 0, w / 3, h / 3);
				PieceRect pieceRect2 = new PieceRect(0, h / 3 - borderSize, w / 3, h / 3 + borderSize);
				PieceRect pieceRect3 = new PieceRect(0, h * 2 / 3 - borderSize, w / 3, h / 3 + borderSize);
				PieceRect pieceRect4 = new PieceRect(w / 3 - borderSize, 0, w / 3 + borderSize, h / 3);
				PieceRect pieceRect5 = new PieceRect(w * 2 / 3 - borderSize, 0, w / 3 + borderSize, h / 3);
				PieceRect pieceRect6 = new PieceRect(w / 3 - borderSize, h / 3 - borderSize, w * 2 / 3 + borderSize, h * 2 / 3 + borderSize);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
					createPiece(pieceRect5, borderSize);
					createPiece(pieceRect6, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							if (clipPiece.slot == 5) applyRect(clipPiece, pieceRect5);
							if (clipPiece.slot == 6) applyRect(clipPiece, pieceRect6);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			case 52:
			{
				PieceRect pieceRect1 = new PieceRect(0, 0, w / 3, h / 3);
				PieceRect pieceRect2 = new PieceRect(w / 3 - borderSize, 0, w / 3 + borderSize, h * 2 / 3);
				PieceRect pieceRect3 = new PieceRect(w * 2 / 3 - borderSize, 0, w / 3 + borderSize, h * 2 / 3);
				PieceRect pieceRect4 = new PieceRect(0, h / 3 - borderSize, w / 3, h / 3 + borderSize);
				PieceRect pieceRect5 = new PieceRect(0, h * 2 / 3 - borderSize, w / 3, h / 3 + borderSize);
				PieceRect pieceRect6 = new PieceRect(w / 3 - borderSize, h * 2 / 3 - borderSize, w * 2 / 3 + borderSize, h / 3 + borderSize);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
					createPiece(pieceRect5, borderSize);
					createPiece(pieceRect6, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							if (clipPiece.slot == 5) applyRect(clipPiece, pieceRect5);
							if (clipPiece.slot == 6) applyRect(clipPiece, pieceRect6);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			case 53:
			{
				PieceRect pieceRect1 = new PieceRect(0, 0, w / 3, h / 3);
				PieceRect pieceRect2 = new PieceRect(0, h / 3 - borderSize, w / 3, h / 3 + borderSize);
				PieceRect pieceRect3 = new PieceRect(0, h * 2 / 3 - borderSize, w / 3, h / 3 + borderSize);
				PieceRect pieceRect4 = new PieceRect(w / 3 - borderSize, 0, w * 2 / 3 + borderSize, h * 2 / 3);
				PieceRect pieceRect5 = new PieceRect(w / 3 - borderSize, h * 2 / 3 - borderSize, w / 3 + borderSize, h / 3 + borderSize);
				PieceRect pieceRect6 = new PieceRect(w * 2 / 3 - borderSize, h * 2 / 3 - borderSize, w / 3 + borderSize, h / 3 + borderSize);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
					createPiece(pieceRect5, borderSize);
					createPiece(pieceRect6, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							if (clipPiece.slot == 5) applyRect(clipPiece, pieceRect5);
							if (clipPiece.slot == 6) applyRect(clipPiece, pieceRect6);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			// Polygon modes pass board coordinates to applyPolygon with an explicit slot. For w =
			// h = 800, slot 1 is (0,0), (400,0), (500,266), (400,500), (0,500), boxed as (0, 0,
			// 500, 500). Slot 2's box is (400, 0, 400, 266), so the two boxes share x 400..500 in
			// rows 0..266.
			case 54:
			{
				List<Point> points = new ArrayList<Point>();
				points.add(new Point(0, 0));
				points.add(new Point(w / 2, 0));
				points.add(new Point(w * 5 / 8, h / 3));
				points.add(new Point(w / 2, h * 5 / 8));
				points.add(new Point(0, h * 5 / 8));
				applyPolygon(points, isAddPiece, 1);

				points = new ArrayList<Point>();
				points.add(new Point(w / 2, 0));
				points.add(new Point(w * 5 / 8, h / 3));
				points.add(new Point(w, h / 3));
				points.add(new Point(w, 0));
				applyPolygon(points, isAddPiece, 2);

				points = new ArrayList<Point>();
				points.add(new Point(w * 5 / 8, h / 3));
				points.add(new Point(w / 2, h * 5 / 8));
				points.add(new Point(w * 5 / 8, h));
				points.add(new Point(w, h));
				points.add(new Point(w, h / 3));
				applyPolygon(points, isAddPiece, 3);

				points = new ArrayList<Point>();
				points.add(new Point(w / 2, h * 5 / 8));
				points.add(new Point(w * 5 / 8, h));
				points.add(new Point(0, h));
				points.add(new Point(0, h * 5 / 8));
				applyPolygon(points, isAddPiece, 4);
			}
			break;
			// offsetX and offsetY bend the seams; w = 800 and h = 600 give offsets of 40 and 30.
			// Slot 1 then runs (0,0), (400,0), (360,200), (400,300), (266,330), (0,300) and is
			// boxed as (0, 0, 400, 330). All four pieces meet at the centre (400, 300).
			case 55:
			{
				int offsetX = w / 20;
				int offsetY = h / 20;

				List<Point> points = new ArrayList<Point>();
				points.add(new Point(0, 0));
				points.add(new Point(w / 2, 0));
				points.add(new Point(w / 2 - offsetX, h / 3));
				points.add(new Point(w / 2, h / 2));
				points.add(new Point(w / 3, h / 2 + offsetY));
				points.add(new Point(0, h / 2));
				applyPolygon(points, isAddPiece, 1);

				points = new ArrayList<Point>();
				points.add(new Point(w / 2, 0));
				points.add(new Point(w / 2 - offsetX, h / 3));
				points.add(new Point(w / 2, h / 2));
				points.add(new Point(w * 2 / 3, h / 2 - offsetY));
				points.add(new Point(w, h / 2));
				points.add(new Point(w, 0));
				applyPolygon(points, isAddPiece, 2);

				points = new ArrayList<Point>();
				points.add(new Point(w / 2, h / 2));
				points.add(new Point(w / 2 + offsetX, h * 2 / 3));
				points.add(new Point(w / 2, h));
				points.add(new Point(w, h));
				points.add(new Point(w, h / 2));
				points.add(new Point(w * 2 / 3, h / 2 - offsetY));
				applyPolygon(points, isAddPiece, 3);

				points = new ArrayList<Point>();
				points.add(new Point(w / 2, h / 2));
				points.add(new Point(offsetX + w / 2, h * 2 / 3));
				points.add(new Point(w / 2, h));
				points.add(new Point(0, h));
				points.add(new Point(0, h / 2));
				points.add(new Point(w / 3, offsetY + h / 2));
				applyPolygon(points, isAddPiece, 4);
			}
			break;
			// Four pieces meeting at the centre; w = h = 800 gives offsets of 100. Slot 1 is
			// (0,0), (300,0), (400,400), (0,500), (0,400), boxed as (0, 0, 400, 500). Slot 3 is
			// (400,400), (800,300), (800,800), (500,800), boxed as (400, 300, 400, 500).
			case 56:
			{
				int offsetX = w / 8;
				int offsetY = h / 8;

				List<Point> points = new ArrayList<Point>();
				points.add(new Point(0, 0));
				points.add(new Point(w / 2 - offsetX, 0));
				points.add(new Point(w / 2, h / 2));
				points.add(new Point(0, h / 2 + offsetY));
				points.add(new Point(0, h / 2));
				applyPolygon(points, isAddPiece, 1);

				points = new ArrayList<Point>();
				points.add(new Point(w / 2 - offsetX, 0));
				points.add(new Point(w / 2, h / 2));
				points.add(new Point(w, h / 2 - offsetY));
				points.add(new Point(w, 0));
				applyPolygon(points, isAddPiece, 2);

				points = new ArrayList<Point>();
				points.add(new Point(w / 2, h / 2));
				points.add(new Point(w, h / 2 - offsetY));
				points.add(new Point(w, h));
				points.add(new Point(w / 2 + offsetX, h));
				applyPolygon(points, isAddPiece, 3);

				points = new ArrayList<Point>();
				points.add(new Point(0, offsetY + h / 2));
				points.add(new Point(w / 2, h / 2));
				points.add(new Point(offsetX + w / 2, h));
				points.add(new Point(0, h));
				applyPolygon(points, isAddPiece, 4);
			}
			break;
			// Three pieces. For w = h = 800 the offsets are 200 and 100. Slot 1 runs from (200,0)
			// through the centre to (600,800) and is boxed as (0, 0, 600, 800). Slot 2, boxed
			// (200, 0, 600, 400), and slot 3, boxed (400, 300, 400, 500), split the right side
			// along a line to (800, 300).
			case 57:
			{
				int offsetX = w / 4;
				int offsetY = h / 8;

				List<Point> points = new ArrayList<Point>();
				points.add(new Point(0, 0));
				points.add(new Point(w / 2 - offsetX, 0));
				points.add(new Point(w / 2, h / 2));
				points.add(new Point(w / 2 + offsetX, h));
				points.add(new Point(0, h));
				applyPolygon(points, isAddPiece, 1);

				points = new ArrayList<Point>();
				points.add(new Point(w / 2 - offsetX, 0));
				points.add(new Point(w / 2, h / 2));
				points.add(new Point(w, h / 2 - offsetY));
				points.add(new Point(w, 0));
				applyPolygon(points, isAddPiece, 2);

				points = new ArrayList<Point>();
				points.add(new Point(w / 2, h / 2));
				points.add(new Point(w, h / 2 - offsetY));
				points.add(new Point(w, h));
				points.add(new Point(offsetX + w / 2, h));
				applyPolygon(points, isAddPiece, 3);
			}
			break;
			case 58:
			{
				int offsetX = w / 4;
				int offsetY = h / 8;

				List<Point> points = new ArrayList<Point>();
				points.add(new Point(0, 0));
				points.add(new Point(w / 2 - offsetX, 0));
				points.add(new Point(w / 2, h / 2));
				points.add(new Point(w / 2 - offsetX, h));
				points.add(new Point(0, h));
				applyPolygon(points, isAddPiece, 1);

				points = new ArrayList<Point>();
				points.add(new Point(w / 2 - offsetX, 0));
				points.add(new Point(w / 2, h / 2));
				points.add(new Point(w, h / 2 - offsetY));
				points.add(new Point(w, 0));
				applyPolygon(points, isAddPiece, 2);

				points = new ArrayList<Point>();
				points.add(new Point(w / 2, h / 2));
				points.add(new Point(w, h / 2 - offsetY));
				points.add(new Point(w, h));
				points.add(new Point(w / 2 - offsetX, h));
				applyPolygon(points, isAddPiece, 3);
			}
			break;
			// Two pieces split by a bent line. For w = 600, offsetX = 100, so the seam runs
			// (200,0), (300,h/2), (400,h); slot 1 is boxed (0, 0, 400, h) and slot 2 is boxed
			// (200, 0, 400, h).
			case 59:
			{
				int offsetX = w / 6;

				List<Point> points = new ArrayList<Point>();
				points.add(new Point(0, 0));
				points.add(new Point(w / 2 - offsetX, 0));
				points.add(new Point(w / 2, h / 2));
				points.add(new Point(w / 2 + offsetX, h));
				points.add(new Point(0, h));
				applyPolygon(points, isAddPiece, 1);

				points = new ArrayList<Point>();
				points.add(new Point(w / 2 - offsetX, 0));
				points.add(new Point(w / 2, h / 2));
				points.add(new Point(offsetX + w / 2, h));
				points.add(new Point(w, h));
				points.add(new Point(w, 0));
				applyPolygon(points, isAddPiece, 2);
			}
			break;
			// The mirror of mode 59. With w = 600 the seam runs (400,0), (300,h/2), (200,h), and
			// both boxes are 400 wide: slot 1 starts at x 0 and slot 2 at x 200.
			case 60:
			{
				int offsetX = w / 6;

				List<Point> points = new ArrayList<Point>();
				points.add(new Point(0, 0));
				points.add(new Point(w / 2 + offsetX, 0));
				points.add(new Point(w / 2, h / 2));
				points.add(new Point(w / 2 - offsetX, h));
				points.add(new Point(0, h));
				applyPolygon(points, isAddPiece, 1);

				points = new ArrayList<Point>();
				points.add(new Point(w / 2 + offsetX, 0));
				points.add(new Point(w / 2, h / 2));
				points.add(new Point(w / 2 - offsetX, h));
				points.add(new Point(w, h));
				points.add(new Point(w, 0));
				applyPolygon(points, isAddPiece, 2);
			}
			break;
			// Modes 61 to 65 each give one board-sized piece in slot 1, clipped to a star with
			// edgeCount 5, 6, 7, 9 and 4 respectively.
			case 61:
				applyStarShape(isAddPiece, w, h, 1, 5);
				break;
			case 62:
				applyStarShape(isAddPiece, w, h, 1, 6);
				break;
			case 63:
				applyStarShape(isAddPiece, w, h, 1, 7);
				break;
			case 64:
				applyStarShape(isAddPiece, w, h, 1, 9);
				break;
			case 65:
				applyStarShape(isAddPiece, w, h, 1, 4);
				break;
			// Four corner pieces around a centre diamond. For w = h = 800 the offsets are 200, so
			// slot 1 is (0,0), (400,0), (400,200), (200,400), (0,400), boxed as (0, 0, 400, 400).
			// Slot 5, the diamond (200,400), (400,600), (600,400), (400,200), is boxed as (200,
			// 200, 400, 400) and overlaps all four corner boxes.
			case 66:
			{
				int offsetX = w / 4;
				int offsetY = h / 4;

				List<Point> points = new ArrayList<Point>();
				points.add(new Point(0, 0));
				points.add(new Point(w / 2, 0));
				points.add(new Point(w / 2, h / 2 - offsetY));
				points.add(new Point(w / 2 - offsetX, h / 2));
				points.add(new Point(0, h / 2));
				applyPolygon(points, isAddPiece, 1);

				points = new ArrayList<Point>();
				points.add(new Point(w / 2, 0));
				points.add(new Point(w / 2, h / 2 - offsetY));
				points.add(new Point(w / 2 + offsetX, h / 2));
				points.add(new Point(w, h / 2));
				points.add(new Point(w, 0));
				applyPolygon(points, isAddPiece, 2);

				points = new ArrayList<Point>();
				points.add(new Point(w / 2 + offsetX, h / 2));
				points.add(new Point(w, h / 2));
				points.add(new Point(w, h));
				points.add(new Point(w / 2, h));
				points.add(new Point(w / 2, h / 2 + offsetY));
				applyPolygon(points, isAddPiece, 3);

				points = new ArrayList<Point>();
				points.add(new Point(w / 2 - offsetX, h / 2));
				points.add(new Point(w / 2, h / 2 + offsetY));
				points.add(new Point(w / 2, h));
				points.add(new Point(0, h));
				points.add(new Point(0, h / 2));
				applyPolygon(points, isAddPiece, 4);

				points = new ArrayList<Point>();
				points.add(new Point(w / 2 - offsetX, h / 2));
				points.add(new Point(w / 2, h / 2 + offsetY));
				points.add(new Point(offsetX + w / 2, h / 2));
				points.add(new Point(w / 2, h / 2 - offsetY));
				applyPolygon(points, isAddPiece, 5);
			}
			break;
			// A pinwheel around a centre piece. For w = 600, h = 900 and b = 5: slot 1 is (0, 0,
			// 400, 300), slot 2 is (395, 0, 205, 600), slot 3 is (0, 295, 200, 605) and slot 4 is
			// (195, 595, 405, 305). Slot 5, (195, 295, 205, 305) in the middle, is created last.
			case 67:
			{
				PieceRect pieceRect1 = new PieceRect(0, 0, w * 2 / 3, h / 3);
				PieceRect pieceRect2 = new PieceRect(w * 2 / 3 - borderSize, 0, w / 3 + borderSize, h * 2 / 3);
				PieceRect pieceRect3 = new PieceRect(0, h / 3 - borderSize, w / 3, h * 2 / 3 + borderSize);
				PieceRect pieceRect4 = new PieceRect(w / 3 - borderSize, h * 2 / 3 - borderSize, w * 2 / 3 + borderSize, h / 3 + borderSize);
				PieceRect pieceRect5 = new PieceRect(w / 3 - borderSize, h / 3 - borderSize, w / 3 + borderSize, h / 3 + borderSize);
				if (isAddPiece)
				{
					createPiece(pieceRect1, borderSize);
					createPiece(pieceRect2, borderSize);
					createPiece(pieceRect3, borderSize);
					createPiece(pieceRect4, borderSize);
					createPiece(pieceRect5, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) applyRect(clipPiece, pieceRect1);
							if (clipPiece.slot == 2) applyRect(clipPiece, pieceRect2);
							if (clipPiece.slot == 3) applyRect(clipPiece, pieceRect3);
							if (clipPiece.slot == 4) applyRect(clipPiece, pieceRect4);
							if (clipPiece.slot == 5) applyRect(clipPiece, pieceRect5);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
			}
			break;
			// w = 600 gives the box (10, 10, 580, 580) whatever h is, and ovalPath turns it into
			// the RectF 20, 20, 570, 570, which is a circle.
			case 68:
				// 宽高都取画板宽度
				applyOvalShape(isAddPiece, 10, 10, w - 20, w - 20, 1);
				break;
			// The same inset box, built from both board sides. For w = 600 and h = 800 the box is
			// (10, 10, 580, 780) and the oval's RectF is 20, 20, 570, 770.
			case 69:
				applyOvalShape(isAddPiece, 10, 10, w - 20, h - 20, 1);
				break;
			// Behaves like modes 0 and 1: one board-sized piece in slot 1.
			case 70:
				if (isAddPiece)
				{
					addPiece(0, 0, w, h, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1) layoutView(clipPiece, 0, 0, w, h);
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
				break;
			// Any other mode, negative ones included, gets one board-sized piece, which relayout
			// moves through slot 1.
			default:
				if (isAddPiece)
				{
					addPiece(0, 0, w, h, borderSize);
				}
				else
				{
					for (int i = 0; i < getChildCount(); i++)
					{
						View child = getChildAt(i);
						if (child instanceof ClipView)
						{
							ClipView clipPiece = (ClipView) child;
							if (clipPiece.slot == 1)
							{
								layoutView(clipPiece, 0, 0, w, h);
							}
							clipPiece.setStrokeWidth(borderSize);
						}
					}
				}
				break;
		}
	}

	/**
	 * Returns a closed path centred at (starSize / 2, starSize / 2). Outer points lie at radius
	 * starSize / 2 every 360 / starEdges degrees from 0, and inner points lie at half that radius
	 * halfway between. For starSize 600 and starEdges 5, outer points are 300 from (300, 300) at
	 * 0°, 72°, 144°, and inner points are 150 away at 36°, 108°. With y pointing down, the angles
	 * turn clockwise on screen.
	 */
	private Path starPath(float starSize, int starEdges)
	{
		float r;
		float triangle = (float) Math.toRadians(360f / starEdges);
		float halfTriangle = triangle / 2f;

		float radius = starSize / 2;
		float halfRadius = radius / 2;

		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		// Starts at the outer point for angle 0, (starSize, radius), which the loop's first lineTo
		// repeats.
		path.moveTo(starSize, radius);
		// angular is a double that steps by the float triangle and stops before a full turn;
		// close() then joins the last inner point back to the start.
		for (double angular = 0; angular < (float) (Math.PI * 2); angular += triangle)
		{
			r = radius;
			path.lineTo((float) (radius + r * Math.cos(angular)), (float) (radius + r * Math.sin(angular)));
			r = halfRadius;
			path.lineTo((float) (radius + r * Math.cos(angular + halfTriangle)), (float) (radius + r * Math.sin(angular + halfTriangle)));
		}
		path.close();
		return path;
	}

	/**
	 * Builds a clockwise oval inside the box, 10 in from its left and top and 20 in from its right
	 * and bottom edges. With l = t = 10, width = 580 and height = 780, the RectF is 20, 20, 570,
	 * 770.
	 */
	private Path ovalPath(int l, int t, int width, int height)
	{
		final RectF mOvalRect = new RectF(l + 10, t + 10, l + width - 20, t + height - 20);
		final Path p = new Path();
		p.addOval(mOvalRect, Path.Direction.CW);
		return p;
	}

	/**
	 * Creates, or on relayout re-places, the piece in the given slot as an oval. The path is
	 * rebuilt for the new box, and the stroke uses the borderWidth field.
	 */
	private void applyOvalShape(boolean isAddPiece, int l, int t, int width, int height, int slot)
	{
		// The box comes straight from the caller. The stroke width is the borderWidth field, which
		// relayout sets before it calls applyLayout.
		PieceRect pieceRect1 = new PieceRect(l, t, width, height);
		if (isAddPiece)
		{
			ClipView clip = createPiece(pieceRect1, borderWidth);
			clip.setClipPath(ovalPath(l, t, width, height));
		}
		else
		{
			for (int i = 0; i < getChildCount(); i++)
			{
				View child = getChildAt(i);
				if (child instanceof ClipView)
				{
					ClipView clipPiece = (ClipView) child;
					if (clipPiece.slot == slot)
					{
						applyRect(clipPiece, pieceRect1);
						clipPiece.setClipPath(ovalPath(l, t, width, height));
						clipPiece.setStrokeWidth(borderWidth);
					}
				}
			}
		}
	}

	/**
	 * Creates, or on relayout re-places, the board-sized piece in slot as a star whose size is the
	 * shorter board side. The piece sits at (0, 0), so its box and the board share an origin.
	 */
	private void applyStarShape(boolean isAddPiece, int w, int h, int slot, int edgeCount)
	{
		PieceRect pieceRect1 = new PieceRect(0, 0, w, h);
		if (isAddPiece)
		{
			ClipView clip = createPiece(pieceRect1, borderWidth);
			// On a 600 by 800 board the star spans 600 by 600 from the top-left corner, leaving
			// the bottom 200 rows outside it.
			clip.setClipPath(starPath(Math.min(w, h), edgeCount));
		} else
		{
			for (int i = 0; i < getChildCount(); i++)
			{
				View child = getChildAt(i);
				if (child instanceof ClipView)
				{
					ClipView clipPiece = (ClipView) child;
					if (clipPiece.slot == slot)
					{
						applyRect(clipPiece, pieceRect1);
						clipPiece.setClipPath(starPath(Math.min(w, h), edgeCount));
						clipPiece.setStrokeWidth(borderWidth);
					}
				}
			}
		}
	}

	/**
	 * Creates, or on relayout re-places, the piece in the given slot as a polygon given in board
	 * coordinates. Points must follow the outline in order. The piece is sized to the polygon's
	 * bounding box, so neighbouring polygons overlap as rectangles even when their outlines only
	 * share edges. No borderSize overlap is added here.
	 */
	private void applyPolygon(List<Point> points, boolean isAddPiece, int slot)
	{
		// Seeds for the min and max scan; they give the right box for coordinates from 0 to 10000.
		int left = 10000;
		int top = 10000;
		int right = 0;
		int bottom = 0;
		// 计算多边形的外接矩形
		for (int i = 0; i < points.size(); i++)
		{
			Point point = points.get(i);
			left = Math.min(left, point.x);
			top = Math.min(top, point.y);

			right = Math.max(right, point.x);
			bottom = Math.max(bottom, point.y);
		}
		// The box comes from the extreme points. For (400,0), (500,266), (800,266), (800,0) it is
		// left 400, top 0, width 400 and height 266.
		PieceRect pieceRect1 = new PieceRect(left, top, right - left, bottom - top);
		if (isAddPiece)
		{
			// The piece is placed at the box before each board point goes through its
			// toLocalPoint, and the move branch below keeps the same order.
			ClipView clip = createPiece(pieceRect1, borderWidth);
			List<Point> newPoints = new ArrayList<Point>();
			for (int i = 0; i < points.size(); i++)
			{
				newPoints.add(clip.toLocalPoint(points.get(i)));
			}
			clip.setClipPoints(newPoints);
		}
		else
		{
			for (int i = 0; i < getChildCount(); i++)
			{
				View child = getChildAt(i);
				if (child instanceof ClipView)
				{
					ClipView clipPiece = (ClipView) child;
					if (clipPiece.slot == slot)
					{
						applyRect(clipPiece, pieceRect1);
						List<Point> newPoints = new ArrayList<Point>();
						for (int j = 0; j < points.size(); j++)
						{
							newPoints.add(clipPiece.toLocalPoint(points.get(j)));
						}
						clipPiece.setClipPoints(newPoints);
						clipPiece.setStrokeWidth(borderWidth);
					}
				}
			}
		}
	}

	/**
	 * Scales the image so its shorter side becomes the larger of the piece's width and height,
	 * keeping the aspect ratio, so the image covers the piece in both directions. Returns null
	 * when an Exception is thrown, and the unscaled image on OutOfMemoryError.
	 */
	public static Bitmap scaleToPiece(Bitmap image, ClipView pieceView)
	{
		Bitmap bmp = image;

		int paramWidth = 0, paramHeight = 0;

		try
		{
			// The sizes come from the layout params set by layoutView or applyRect, not from a
			// measured size, so this can run before the piece has been laid out.
			paramWidth = pieceView.getLayoutParams().width;
			paramHeight = pieceView.getLayoutParams().height;

			// 等比缩放
			if (image.getWidth() > image.getHeight())
			{
				// Landscape example: an image of 1200 by 800 and a piece of 300 by 400 give height
				// max(300, 400) = 400 and width 1200 * 400 / 800 = 600.
				paramHeight = Math.max(paramWidth, paramHeight);
				paramWidth = image.getWidth() * paramHeight / image.getHeight();
			}
			else
			{
				// Portrait or square example: an image of 600 by 900 and a piece of 300 by 400
				// give width 400 and height 900 * 400 / 600 = 600.
				paramWidth = Math.max(paramWidth, paramHeight);
				paramHeight = image.getHeight() * paramWidth / image.getWidth();
			}

			// scaleBitmap catches its own failures and returns the source image, so a null result
			// only comes from failures before this call, such as null layout params or a null
			// image.
			Bitmap scaled = scaleBitmap(image, paramWidth, paramHeight);
			System.gc();
			bmp = scaled;
		}
		catch (Exception ex)
		{
			bmp = null;
		}
		catch (OutOfMemoryError err)
		{
			// On OutOfMemoryError, bmp still holds the unscaled image, and that is what is
			// returned.
			System.gc();
		}
		return bmp;
	}

	/**
	 * 根据指定的输出长宽值来缩放照片, 失败时返回源照片
	 * @param image - 源照片
	 * @param newWidth - 新照片的输出长度值
	 * @param newHeight - 新照片的输出高度值
	 * @return - 缩放后的照片
	 */
	public static Bitmap scaleBitmap(Bitmap image, int newWidth, int newHeight)
	{
		// Scales by independent x and y factors, so the aspect ratio changes unless the caller
		// preserves it. 1200 by 800 to 600 by 400 uses factors of 0.5 and 0.5.
		try
		{
			int width = image.getWidth();
			int height = image.getHeight();

			// 计算缩放比例
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// The filter flag set to true smooths the scaled result. This method does not recycle
			// the source, so the caller ends up holding both bitmaps.
			Bitmap resizedBitmap = Bitmap.createBitmap(image, 0, 0, width, height, matrix, true);
			System.gc();

			return resizedBitmap;
		}
		catch(Exception ex)
		{
			return image;
		}
		catch(OutOfMemoryError err)
		{
			System.gc();
			return image;
		}
	}

	/**
	 * 回收整个拼图布局的图像对象
	 */
	public void recycleImages()
	{
		// Recycles each piece's bitmaps, then the frame's and the overlay's drawables. Any
		// exception ends the work at that point: a frame drawable that isn't a BitmapDrawable
		// throws ClassCastException and leaves the overlay unrecycled. backLayer's pieces are not
		// visited, since backLayer is not a ClipView.
		try
		{
			for (int i = 0; i < getChildCount(); i++)
			{
				View child = getChildAt(i);
				if (child instanceof ClipView)
				{
					ClipView clipPiece = (ClipView) child;
					clipPiece.recycleBitmaps();
				}
			}

			if (frameImage != null)
			{
				// The image views keep their recycled bitmaps, and drawing a recycled bitmap
				// throws, so these views should not be drawn after this call.
				Drawable drawable = frameImage.getDrawable();
				if (drawable != null)
					((BitmapDrawable) drawable).getBitmap().recycle();
			}

			if (overlayImage != null)
			{
				Drawable drawable = overlayImage.getDrawable();
				if (drawable != null)
				{
					((BitmapDrawable) drawable).getBitmap().recycle();
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
