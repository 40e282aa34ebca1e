/*
 * A movable sticker: a LinearLayout that inflates a frame holding the sticker image, a border, and
 * rotate and delete handles, all sized from a bitmap. The constructor stores the bitmap sizes
 * before initViews, because initViews sizes the image and border from them. The first measure pass
 * that has layout params places every piece once, offset by marginLeft and marginTop. The rotate
 * handle, image and delete handle each get their own touch listener class. onAction passes this
 * sticker to the StickerDeleteListener, and updateControlsVisibility shows or hides the handles
 * and border for the current selection.
 */
package com.alrivel.lib.view.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alrivel.gallery.R;
import com.alrivel.lib.listener.ActionListener;
import com.alrivel.lib.listener.DragTouchListener;
import com.alrivel.lib.listener.RotateScaleTouchListener;
import com.alrivel.lib.listener.StickerDeleteListener;
import com.alrivel.lib.listener.StickerSelectListener;
import com.alrivel.lib.listener.TapListener;

public class MyStickerView extends LinearLayout implements StickerSelectListener, ActionListener {

    private ImageView rotateHandle;
    private ImageView deleteHandle;
    private ImageView imageView;
    private ImageView borderView;

    /**
     * Set to 24dp in pixels in initViews; with a density of 2.0 each handle is 48 px.
     */
    private float handleWidth;
    private float handleHeight;
    StickerSelectListener listener;

    StickerDeleteListener manager;

    /**
     * Offset of the image and border inside the frame. The constructor assigns them after
     * initViews, which still works because only layoutViews reads them, at the first measure.
     */
    int marginLeft = 0;
    int marginTop = 0;

    private Context context;
    /**
     * Guards ensureLayout so that layoutViews runs only once in this view's life.
     */
    private boolean initialized = false;

    private Bitmap bitmap;
    private float bitmapWidth;
    private float bitmapHeight;

    /**
     * Compares by identity: pass the selected sticker to every sticker, and only that one shows
     * its handles and border. Passing null hides them on all.
     */
    public void updateControlsVisibility(MyStickerView selectedItem) {

        if (selectedItem != this) {
            rotateHandle.setVisibility(INVISIBLE);
            deleteHandle.setVisibility(INVISIBLE);
            borderView.setVisibility(INVISIBLE);
            borderView.setBackgroundResource(android.R.color.transparent);
        } else {
            rotateHandle.setVisibility(VISIBLE);
            deleteHandle.setVisibility(VISIBLE);
            borderView.setVisibility(VISIBLE);
            borderView.setBackgroundResource(R.drawable.sticker_border_bg);
        }
    }

    /**
     * Only calls super. The bitmap, context and child views stay unset, and defStyle is not passed
     * on.
     */
    public MyStickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    public MyStickerView(Context context, int l, int t, StickerSelectListener listener, StickerDeleteListener manager, Bitmap b) {
        this(context, null, 0);
        this.context = context;
        this.listener = listener;
        this.manager = manager;
        // Pixels per dp; layoutViews uses it through the handle sizes.
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        // Must come before initViews, which reads bitmapWidth and bitmapHeight. b must be
        // non-null.
        setBitmap(b);
        initViews();
        this.manager.onDelete(this);
        this.marginLeft = l;
        this.marginTop = t;
    }

    private float density;

    /**
     * The inflated layout must contain the four ids looked up here. Image and border are sized to
     * the bitmap in pixels.
     */
    public void initViews() {
        handleWidth = 24 * density;
        handleHeight = 24 * density;

        View mainFrame = View.inflate(context, R.layout.sticker_view, null);
        addView(mainFrame, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        this.rotateHandle = (ImageView) mainFrame.findViewById(R.id.rotate_handle);
        this.deleteHandle = (ImageView) mainFrame.findViewById(R.id.delete_handle);

        this.imageView = (ImageView) mainFrame.findViewById(R.id.sticker_image);
        this.imageView.getLayoutParams().width = (int) bitmapWidth;
        this.imageView.getLayoutParams().height = (int) bitmapHeight;

        borderView = (ImageView) mainFrame.findViewById(R.id.sticker_border);
        borderView.getLayoutParams().width = (int) bitmapWidth;
        borderView.getLayoutParams().height = (int) bitmapHeight;

        this.rotateHandle.setOnTouchListener(new RotateScaleTouchListener(this.imageView, deleteHandle, borderView));
        this.deleteHandle.setOnTouchListener(new TapListener(this));
        this.imageView.setOnTouchListener(new DragTouchListener(this.rotateHandle, this.deleteHandle, borderView, this));
    }


    /**
     * The rotate handle is centred on the image's bottom-right corner and the delete handle on its
     * top-left corner. With margins 10,20, a 200x100 bitmap and 48 px handles, rotate sits at
     * 186,96 and delete at -14,-4. The casts require these children to sit directly in
     * FrameLayouts.
     */
    private void layoutViews(int w, int h) {
        if (bitmap != null) {
            imageView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
            borderView.setBackgroundResource(R.drawable.sticker_border_bg);
        }
        rotateHandle.setBackgroundResource(R.drawable.ic_rotate);
        deleteHandle.setBackgroundResource(R.drawable.ic_delete);
        FrameLayout.LayoutParams ivParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        FrameLayout.LayoutParams borderParams = (FrameLayout.LayoutParams) borderView.getLayoutParams();
        ivParams.width = (int) bitmapWidth;
        ivParams.height = (int) bitmapHeight;
        borderParams.width = (int) bitmapWidth;
        borderParams.height = (int) bitmapHeight;
        ivParams.leftMargin = marginLeft;
        ivParams.topMargin = marginTop;
        borderParams.leftMargin = ivParams.leftMargin;
        borderParams.topMargin = ivParams.topMargin;
        imageView.setLayoutParams(ivParams);
        borderView.setLayoutParams(borderParams);
        FrameLayout.LayoutParams rhParams = (FrameLayout.LayoutParams) rotateHandle.getLayoutParams();
        rhParams.width = (int) handleWidth;
        rhParams.height = (int) handleHeight;
        rhParams.leftMargin = (int) (ivParams.leftMargin + bitmapWidth - (handleWidth / 2f));
        rhParams.topMargin = (int) (ivParams.topMargin + bitmapHeight - (handleHeight / 2f));
        rotateHandle.setLayoutParams(rhParams);
        FrameLayout.LayoutParams dhParams = (FrameLayout.LayoutParams) deleteHandle.getLayoutParams();
        dhParams.width = (int) handleWidth;
        dhParams.height = (int) handleHeight;
        dhParams.leftMargin = (int) (ivParams.leftMargin - (handleWidth / 2f));
        dhParams.topMargin = (int) (ivParams.topMargin - (handleHeight / 2f));
        deleteHandle.setLayoutParams(dhParams);

    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // Runs after super.onMeasure, so the layout params and measure specs are settled when
        // layoutViews runs.
        ensureLayout(widthSpec, heightSpec);
    }


    private void ensureLayout(int widthMeasureSpec, int heightMeasureSpec) {

        // initialized is set before layoutViews, so later changes to the bitmap or margins are not
        // laid out again.
        if (getLayoutParams() != null && !initialized) {
            initialized = true;
            // MATCH_PARENT is resolved to the spec size; any other value, including WRAP_CONTENT,
            // is passed on unchanged.
            int w = getLayoutParams().width == LayoutParams.MATCH_PARENT ? MeasureSpec.getSize(widthMeasureSpec) : getLayoutParams().width;
            int h = getLayoutParams().height == LayoutParams.MATCH_PARENT ? MeasureSpec.getSize(heightMeasureSpec) : getLayoutParams().height;
            layoutViews(w, h);
        }
    }


    /**
     * Only stores the bitmap and its pixel size; the child views are not resized.
     */
    public void setBitmap(Bitmap b) {
        bitmap = b;
        bitmapHeight = b.getHeight();
        bitmapWidth = b.getWidth();
    }


    @Override
    public void onSelect(MyStickerView selectedItem) {
        listener.onSelect(this);
    }


    @Override
    public void onAction() {
        manager.onDelete(this);
    }

}
