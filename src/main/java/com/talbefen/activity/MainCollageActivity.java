/*
 * Runs the collage editor screen. Once the editor area has been measured, it builds a PuzzleLayout
 * from stored or default settings and places any image passed in the start intent. The user then
 * changes layout, size, spacing, corners, colour, background pattern, filters, stickers and text
 * captions through tool panels, shown one at a time by showOnlyPanel. Camera and gallery images go
 * through CropActivity, whose output is read from static fields of CommonUtils and fitted into the
 * selected piece. Every layout or size change rebuilds through setupCollage, which carries the old
 * collage's state across. Save and share both render the collage from its drawing cache in
 * SaveTask, and a confirmed back press stores the layout settings that InitCollageTask reads on
 * the next start.
 */
package com.talbefen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talbefen.picmagcollage.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.talbefen.custom.FilterPanel;
import com.alrivel.lib.view.gallery.LoadingDialog;
import com.talbefen.utils.CommonUtils;
import com.talbefen.utils.ImageEffects;
import com.lightbox.android.photoprocessing.PhotoProcessing;
import com.jalmebex.gallery.CustomGalleryActivity;
import com.jalmebex.textpanel.ColorBar;
import com.jalmebex.textpanel.TextPanel;
import com.alrivel.lib.model.Asset;
import com.alrivel.lib.model.SubItem;
import com.alrivel.lib.callback.ResultCallback;
import com.alrivel.lib.callback.ViewCallback;
import com.alrivel.lib.listener.StickerDeleteListener;
import com.alrivel.lib.listener.StickerSelectListener;
import com.alrivel.lib.view.gallery.LayoutTypePanel;
import com.alrivel.lib.view.gallery.PatternPanel;
import com.alrivel.lib.view.gallery.StickerPanel;
import com.alrivel.lib.view.layout.AutoResizeTextView;
import com.alrivel.lib.view.layout.ClipView;
import com.alrivel.lib.view.layout.MyStickerView;
import com.alrivel.lib.view.layout.PuzzleLayout;
import com.alrivel.sticker.TextSticker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MainCollageActivity extends Activity implements StickerSelectListener, StickerDeleteListener {
    public static int[] frameResourceIds = {R.raw.f0, R.raw.f1, R.raw.f2, R.raw.f3, R.raw.f4, R.raw.f5, R.raw.f7,
            R.raw.f8, R.raw.f9, R.raw.f10, R.raw.f11, R.raw.f12, R.raw.f13, R.raw.f14, R.raw.f15, R.raw.f16,
            R.raw.f17, R.raw.f18, R.raw.f19, R.raw.f20, R.raw.f21, R.raw.f22, R.raw.f23, R.raw.f24, R.raw.f25,
            R.raw.f26};

    int requestCode;
    Context context;
    /**
     * Pattern picked in the border list, or null until one is picked; the pattern panel's callback
     * sets it.
     */
    Bitmap borderBitmap;
    /**
     * Decides what SaveTask does after writing the file: true shows a saved toast and false opens
     * the share chooser. It is a Boolean that stays null until SaveOnclick or onShareOnclick sets
     * it, just before each task starts.
     */
    Boolean saveMode;
    final int mode = 0;
    File photoFile = null;
    InterstitialAd interstitialAd;
    /**
     * Collage size in pixels. The value -1 means not yet known, and setupCollage then uses the
     * editor's measured width for both sides. Stored preferences can replace both values at start,
     * and the size handlers change only the height.
     */
    private int layoutWidth = -1;
    private int layoutHeight = -1;
    AutoResizeTextView watermarkView;
    ViewGroup extraPanel = null;
    boolean adLoaded = false;
    PuzzleLayout collageView = null;
    String filePath = "";
    ViewGroup mainToolsPanel = null;
    ViewGroup layoutPanel = null;
    ViewGroup optionsPanel = null;
    ViewGroup sizePanel = null;
    ViewGroup widthPanel = null;
    ViewGroup colorPanel = null;
    private ViewGroup framePanel = null;
    private ViewGroup borderPanel = null;
    ViewGroup stickerPanel = null;
    List<String> pathList = new ArrayList<>();
    EditText captionEdit = null;
    TextView label = null;
    ViewGroup filterPanel = null;
    ViewGroup modePanel = null;
    ViewGroup bgPanel = null;
    List<Bitmap> bitmaps = null;
    /**
     * Caption style shared by all captions. CaptionEditListener updates these from the text panel,
     * and addTextSticker applies them to each new caption, so a style chosen once carries over to
     * later captions.
     */
    private int textStrokeWidth = 4;
    private int textStrokeColor = Color.WHITE;
    private int textFillColor = Color.GRAY;
    /**
     * True right after a caption is added, so the first onShow of that caption opens the size tab.
     * onShow then clears it, and later taps hide the tab layouts instead.
     */
    Boolean firstEdit = true;
    /**
     * Caption typeface. It is picked in the font list, or loaded once from the bundled assets when
     * the first caption is created, and is then reused for each new caption.
     */
    Typeface captionTypeface;
    /**
     * Captions added so far, in creation order. The list stays null until initTextEditor runs, so
     * until then commitTextStickers and getActiveTextView end in their catch blocks and do
     * nothing.
     */
    List<TextSticker> textStickers;
    TextPanel textEditor;
    ViewGroup addTextPanel;
    /**
     * Event time of the last back press that showed the exit toast. onKeyDown compares the down
     * time of the next press against it.
     */
    private long lastBackPressTime;

    /**
     * Touch callback attached to every collage that setupCollage builds. A scroll always commits
     * captions, hides sticker controls through onDelete(null), hides the layout panel and closes
     * every other tool panel.
     */
    class PieceTouchCallback extends ViewCallback {

        @Override
        public void onScroll(float x, float y) {
            commitTextsSafely();
            onDelete(null);
            showBottomPanel(null);
            showOnlyPanel(null);
        }

        @Override
        public void onSelect(View view) {
            commitTextsSafely();
            // Selecting a piece closes the panels only when that piece has no image.
            if (((ClipView) view).getImageBitmap() == null) {
                onDelete(null);
                showBottomPanel(null);
                showOnlyPanel(null);
            }
        }
    }

    /**
     * Routes text panel events to the caption found by getActiveTextView. When no caption is
     * selected that method returns null, and each handler's catch block swallows the resulting
     * exception. The edit is then lost, but style fields set before the call still keep the new
     * value for later captions.
     */
    class CaptionEditListener extends TextPanel.TextPanelListener {

        @Override
        public void onTextChanged(String text) {
            try {
                getActiveTextView().setText(text);
            } catch (Exception en) {
                en.printStackTrace();
            }
        }

        @Override
        public void onFontSelected(String fontPath) {
            try {
                captionTypeface = CommonUtils.loadTypeface(context, fontPath);
                getActiveTextView().setTypeface(captionTypeface);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A fill colour is applied to the caption directly. Any other colour becomes the stroke
         * colour and is reapplied together with the current stroke width.
         */
        @Override
        public void onStyleChanged(int color, Boolean isFill) {
            try {
                if (isFill) {
                    textFillColor = color;
                    getActiveTextView().setFillColor(textFillColor);
                    return;
                }
                textStrokeColor = color;
                getActiveTextView().setStroke(textStrokeWidth, textStrokeColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSizeChanged(int size) {
            try {
                // The stroke width holds for this and later captions.
                textStrokeWidth = size;
                getActiveTextView().setStroke(textStrokeWidth, textStrokeColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Copies the selected caption's text into the panel's query box when a tab opens, so the
         * box edits the existing text rather than starting empty.
         */
        @Override
        public void onTabOpened() {
            try {
                textEditor.setQuery(getActiveTextView().getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posted from onCreate with a 100 ms delay, because it reads the editor area's measured width
     * and height, which stay zero until a layout pass. It resolves the layout settings, builds the
     * collage, loads a start image if one was passed, wires the spacing and corner sliders, and
     * finally opens the layout picker.
     */
    class InitCollageTask implements Runnable {

        /**
         * Spacing slider. Each change lays the collage out again at its current size, with the
         * progress value as the spacing.
         */
        class BorderWidthSeekListener implements SeekBar.OnSeekBarChangeListener {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                collageView.relayout(progress, layoutWidth, layoutHeight);
            }
        }

        /**
         * Corner slider. The progress value goes straight to the collage as the piece radius.
         */
        class CornerSeekListener implements SeekBar.OnSeekBarChangeListener {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                collageView.setPieceRadius(progress);
            }
        }

        @Override
        public void run() {
            String path = null;
            // Defaults used when nothing is stored are layout 46, colour -1, radius 5 and spacing
            // 0. A spacing of 0 triggers the width-based default further down.
            int layoutId = 46;
            int colorFrame = -1;
            int roundFrame = 5;
            int borderFrame = 0;
            if (getIntent().getExtras() != null) {
                path = getIntent().getExtras().getString("filePath");
            }
            if (path != null) {
                // an image handed over at start always opens in the first layout
                layoutId = 0;
                try {
                    // These keys are written by onKeyDown on the second back press. A missing key
                    // falls back to the default given here.
                    SharedPreferences settings = getSharedPreferences("configs", MODE_PRIVATE);
                    colorFrame = settings.getInt("LAYOUTCOLOR", -1);
                    roundFrame = settings.getInt("LAYOUTCONNER", 5);
                    borderFrame = settings.getInt("LAYOUTBWIDTH", 0);
                    layoutWidth = settings.getInt("LAYOUTWIDTH", layoutWidth);
                    layoutHeight = settings.getInt("LAYOUTHEIGHT", layoutHeight);
                } catch (Exception e) {
                }
            } else {
                // Without a start image the stored layout id is read as well. In both branches a
                // read that throws leaves the values already read in place, and the remaining ones
                // keep their defaults.
                try {
                    SharedPreferences settings = getSharedPreferences("configs", MODE_PRIVATE);
                    layoutId = settings.getInt("LAYOUTID", 46);
                    colorFrame = settings.getInt("LAYOUTCOLOR", -1);
                    roundFrame = settings.getInt("LAYOUTCONNER", 5);
                    borderFrame = settings.getInt("LAYOUTBWIDTH", 0);
                    layoutWidth = settings.getInt("LAYOUTWIDTH", layoutWidth);
                    layoutHeight = settings.getInt("LAYOUTHEIGHT", layoutHeight);
                } catch (Exception e) {
                }
            }
            // A spacing of 0, stored or default, becomes a fortieth of the editor width, and the
            // corner radius becomes twice that. A 1080-pixel-wide editor gives spacing 27 and
            // radius 54. A stored spacing of 0 is therefore never kept as is.
            if (borderFrame == 0) {
                borderFrame = ((RelativeLayout) findViewById(R.id.layoutEditor)).getMeasuredWidth() / 40;
                roundFrame = borderFrame * 2;
            }
            // setupCollage fixes layoutWidth and layoutHeight, so the decode size and slider
            // ranges below use the final collage size.
            setupCollage(layoutId, colorFrame, roundFrame, borderFrame, layoutWidth, layoutHeight);
            if (path != null) {
                // The start image is decoded at the collage size and fitted to the piece selected
                // after the build. If the collage, the bitmap or the selected piece is null, the
                // image is not placed.
                Bitmap bm = CommonUtils.decodeBitmap(path, layoutWidth, layoutHeight);
                if (!(collageView == null || bm == null || collageView.getSelectedPiece() == null)) {
                    bm = fitBitmapToView(bm, collageView.getSelectedPiece());
                    collageView.getSelectedPiece().setImage(bm);
                }
            }
            // Slider ranges scale with the collage width: at 1080 pixels, spacing runs from 0 to
            // 108 and radius from 0 to 216.
            SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar1);
            seekBar.setMax(layoutWidth / 10);
            seekBar.setProgress(borderFrame);
            seekBar.setOnSeekBarChangeListener(new BorderWidthSeekListener());
            seekBar = (SeekBar) findViewById(R.id.seekBar2);
            seekBar.setMax(layoutWidth / 5);
            seekBar.setProgress(roundFrame);
            seekBar.setOnSeekBarChangeListener(new CornerSeekListener());
            // Opening the layout picker also creates that panel, which needs the collage built
            // above for its piece count.
            onClickShowFrameList(null);
        }
    }

    /**
     * Each pick in the filter panel starts a new FilterTask with the picked index.
     */
    class FilterSelectListener implements FilterPanel.FilterListener {

        @Override
        public void onFilterSelected(int i) {
            new FilterTask().execute(new Integer[]{i});
        }
    }

    /**
     * Colour bar callback. The colour becomes the collage's piece colour, which onKeyDown later
     * stores as LAYOUTCOLOR.
     */
    class FrameColorListener extends ColorBar.ColorListener {

        @Override
        public void onColorChanged(int color) {
            try {
                collageView.setPieceColor(color);
            } catch (Exception en) {
                en.printStackTrace();
                en.toString();
            }
        }
    }

    /**
     * Filters the selected piece's image off the UI thread. onPreExecute shows a loading dialog
     * that cannot be cancelled. applyFilter runs in the background and records whether it threw.
     * finishFilter then dismisses the dialog and hands the result to the piece on the UI thread.
     */
    class FilterTask extends AsyncTask {
        LoadingDialog progressDialog;
        int filterIndex;
        Bitmap filteredBitmap;
        Paint paint;
        boolean filterApplied = false;

        public FilterTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                this.progressDialog = new LoadingDialog(MainCollageActivity.this, "Waiting ...");
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();
                this.paint = new Paint();
                this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
            } catch (Exception e) {
            }
        }

        /**
         * Indexes 0 to 11 go to PhotoProcessing. Higher indexes look up a name in
         * FilterPanel.filterNames shifted down by 11, so index 12 uses filterNames[1]. With no
         * selected piece or no image, nothing is filtered and filteredBitmap stays null, yet
         * filterApplied is still set to true.
         */
        protected String applyFilter(Integer... integers) {
            try {
                this.filterIndex = integers[0];
                if (!(collageView == null || collageView.getSelectedPiece() == null || collageView.getSelectedPiece().getImageBitmap() == null)) {
                    if (this.filterIndex <= 11) {
                        this.filteredBitmap = PhotoProcessing.a(collageView.getSelectedPiece().getImageBitmap(), this.filterIndex, false);
                    } else {
                        this.filteredBitmap = ImageEffects.applyEffect(context, FilterPanel.filterNames[this.filterIndex - 11], collageView.getSelectedPiece().getImageBitmap());
                    }
                }
                this.filterApplied = true;
            } catch (Exception e) {
                this.filterApplied = false;
            }
            return null;
        }

        /**
         * The Integer[] built in FilterSelectListener arrives here as the varargs array itself, so
         * the cast to Integer[] holds.
         */
        @Override
        protected Object doInBackground(Object... params) {
            return applyFilter((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            finishFilter((String) result);
        }

        protected void finishFilter(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the check, so it closes whether or not filtering
            // succeeded. The piece is checked again because the selection can change while the
            // background step runs.
            this.progressDialog.dismiss();
            // The result is applied only when filtering did not throw and a piece with an image
            // is still selected after the background step.
            if (!(!this.filterApplied || collageView == null || collageView.getSelectedPiece() == null || collageView.getSelectedPiece().getImageBitmap() == null)) {
                collageView.getSelectedPiece().setFrame(this.filteredBitmap);
            }
            System.gc();
        }
    }

    /**
     * Writes the rendered collage as a JPEG, then reports the save or opens the share chooser,
     * depending on saveMode. The bitmap is taken from the collage's drawing cache in onPreExecute
     * on the UI thread and written in the background. finishSave then releases the cache.
     */
    class SaveTask extends AsyncTask {
        Bitmap b;
        File folder;
        LoadingDialog pd;
        boolean result = false;

        public SaveTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                this.pd = new LoadingDialog(MainCollageActivity.this, "");
                this.pd.show();
                collageView.setDrawingCacheEnabled(true);
                collageView.buildDrawingCache();
                this.b = collageView.getDrawingCache();
            } catch (Exception e) {
            }
        }

        @SuppressLint({"NewApi"})
        protected Void saveImage(String... params) {
            try {
                String path = Environment.getExternalStorageDirectory().toString();
                // The output folder is named after the app, sits under the external storage root
                // and is created on first use.
                this.folder = new File(path + "/" + getString(R.string.app_name) + "/");
                if (!this.folder.exists()) {
                    this.folder.mkdirs();
                }
                // The file name joins the collage's layout id, the word layout and a timestamp. It
                // is passed through CommonUtils.removeChar for '_' twice and for ':' once, then
                // trimmed, and gets a .jpg suffix.
                String fname = collageView.mode + "layout" + CommonUtils.getTimestamp();
                String fileName = CommonUtils.removeChar(CommonUtils.removeChar(CommonUtils.removeChar(fname, '_'), '_'), ':').trim() + ".jpg";
                // The full path is kept in CommonUtils.savedPath so finishSave can hand it to
                // shareImage.
                CommonUtils.savedPath = path + "/" + getString(R.string.app_name) + "/" + fileName;
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // The bitmap is compressed at quality 100 into memory first and then written with
                // a single call. The finally block closes the file stream even if the write
                // throws.
                this.b.compress(Bitmap.CompressFormat.JPEG, 100, output);
                output.close();
                File f = new File(this.folder, fileName);
                f.createNewFile();
                FileOutputStream fo = new FileOutputStream(f);
                try {
                    fo.write(output.toByteArray());
                } finally {
                    fo.close();
                }

                String[] paths = new String[]{path + "/" + getString(R.string.app_name) + "/" + fileName};
                // The scan registers the new file with the media store so gallery apps can list
                // it. result becomes true only after the write and this call have both returned.
                MediaScannerConnection.scanFile(MainCollageActivity.this, paths, new String[]{"image/*"}, null);
                this.result = true;
            } catch (Exception e) {
                e.toString();
                this.result = false;
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return saveImage((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            finishSave((Void) result);
        }

        /**
         * Picks one of four outcomes from result and saveMode: saved toast, share chooser,
         * failed-share toast or failed-save toast.
         */
        protected void finishSave(Void result) {
            super.onPostExecute(result);
            try {
                collageView.destroyDrawingCache();
                this.pd.dismiss();
                if (this.result) {
                    if (!saveMode) {
                        shareImage(CommonUtils.savedPath);
                    } else {
                        showToast("Image saved to Sdcard");
                    }
                } else if (!saveMode) {
                    showToast("Image can't share, Please try later");
                } else {
                    showToast("Image can't saved");
                }
                System.gc();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Ads are set up only when StartActivity.adsEnabled is set. A banner is placed in the ad area,
     * and an interstitial is loaded whose listener sets adLoaded once it arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_collage);
        this.context = this;
        this.mainToolsPanel = (LinearLayout) findViewById(R.id.mToolsMain);
        this.layoutPanel = (LinearLayout) findViewById(R.id.mToolsMain_Layout);
        if (StartActivity.adsEnabled) {
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.adViewArea);
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(getString(R.string.ADMOBID));
            layout.addView(adView);
            // The ad area is raised above the editor.
            layout.setGravity(Gravity.CENTER);
            layout.bringToFront();
            adView.loadAd(new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE").build());
            this.interstitialAd = new InterstitialAd(this);
            this.interstitialAd.setAdUnitId(getString(R.string.ADMOBIDFULL));
            this.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adLoaded = true;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            });
            this.interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        new Handler().postDelayed(new InitCollageTask(), 100);
    }

    /**
     * Creates the filter panel on first use and wires it to FilterSelectListener. Later calls only
     * show it.
     */
    public void CollageFilterOnclick(View v) {
        if (this.filterPanel == null) {
            this.filterPanel = (RelativeLayout) findViewById(R.id.mViewFFilter);
            new FilterPanel(context, this.filterPanel, new FilterSelectListener());
        }
        showOnlyPanel(this.filterPanel);
    }

    /**
     * Hides the layout panel unless it is the panel being shown, then slides v in and keeps the
     * main tool bar above it. With null it only hides the layout panel.
     */
    private void showBottomPanel(View v) {
        if (v != this.layoutPanel && this.layoutPanel.getVisibility() == View.VISIBLE) {
            this.layoutPanel.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom));
            this.layoutPanel.setVisibility(View.GONE);
        }
        if (v != null) {
            v.setVisibility(View.VISIBLE);
            v.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom));
            v.bringToFront();
            this.mainToolsPanel.bringToFront();
        }
    }

    /**
     * Builds a new PuzzleLayout for the given layout id and size, then swaps it into the editor.
     * The colour, radius and spacing arguments are used only for the first collage. After that,
     * transferTo carries the old collage's state over instead, so callers passing -1, 5 and 5 do
     * not reset the style.
     */
    private void setupCollage(int id, int pieceColor, int pieceRadius, int border, int w, int h) {
        RelativeLayout layoutEditor = (RelativeLayout) findViewById(R.id.layoutEditor);
        // When either side is unknown, both sides take the editor's measured width, which gives a
        // square collage.
        if (w == -1 || h == -1) {
            this.layoutWidth = layoutEditor.getMeasuredWidth();
            this.layoutHeight = layoutEditor.getMeasuredWidth();
        } else {
            this.layoutWidth = w;
            this.layoutHeight = h;
        }
        PuzzleLayout puzzleLayout = new PuzzleLayout(this, id, this.layoutWidth, this.layoutHeight, false);
        // Clearing the editor also detaches the watermark, which is added back below.
        layoutEditor.removeAllViews();

        if (collageView != null) {
            collageView.transferTo(puzzleLayout, this.layoutWidth, this.layoutHeight);
        } else {
            puzzleLayout.setPieceColor(pieceColor);
            puzzleLayout.setPieceRadius(pieceRadius);
            puzzleLayout.relayout(border, layoutWidth, layoutHeight);
        }

        collageView = puzzleLayout;
        // The background pattern is kept in borderBitmap so it is reapplied to every rebuilt
        // collage.
        if (borderBitmap != null) {
            collageView.setBackgroundBitmap(borderBitmap);
        }
        layoutEditor.addView(collageView);
        // The resolved layoutWidth and layoutHeight, so a first start with no stored size places
        // the watermark at the collage's corner too.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.layoutWidth, this.layoutHeight);
        try {
            if (this.watermarkView == null) {
                this.watermarkView = new AutoResizeTextView(this.context);
                this.watermarkView.setTypeface(CommonUtils.loadTypeface(this.context, "black-jack.ttf"));
                // 12sp is converted to pixels for the current display.
                this.watermarkView.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12.0f, this.context.getResources().getDisplayMetrics()));
                this.watermarkView.setText("Ds. PicMag");
                this.watermarkView.setStroke(2.0f, Color.BLACK);
                this.watermarkView.setMaxLines(1);
                this.watermarkView.setFillColor(Color.WHITE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The watermark's top-left margin is the collage size minus 150 and 50: a 1080 by 1080
        // collage puts it at 930, 1030.
        layoutParams.setMargins(this.layoutWidth - 150, this.layoutHeight - 50, 0, 0);
        layoutEditor.addView(this.watermarkView, layoutParams);
        // The listener is attached again because each rebuild creates a new PuzzleLayout.
        this.collageView.setPieceListener(new PieceTouchCallback());
    }

    /**
     * Tapping the screen closes every tool panel and deselects captions, dropping any that are
     * empty.
     */
    public void onTapScreen(View v) {
        showOnlyPanel(null);
        commitTextStickers();
    }

    /**
     * Rebuilds at a new size while keeping the current layout id. It does nothing before the first
     * collage exists.
     */
    private void resetCollage(int w, int h) {
        if (this.collageView != null) {
            setupCollage(this.collageView.mode, -1, 5, 5, w, h);
        }
    }

    /**
     * Each size handler keeps layoutWidth, derives a new height and rebuilds. In this one the
     * height equals the width, capped at the editor's measured height.
     */
    public void onSetSizeLayout1x1(View v) {
        this.layoutHeight = this.layoutWidth;
        int screenHeight = ((RelativeLayout) findViewById(R.id.layoutEditor)).getMeasuredHeight();
        if (this.layoutHeight > screenHeight) {
            this.layoutHeight = screenHeight;
        }
        if (this.collageView != null) {
            resetCollage(this.layoutWidth, this.layoutHeight);
        }
        System.gc();
    }

    /**
     * Height is 0.9 of the width, so a width of 1000 gives 900, capped at the editor's measured
     * height.
     */
    public void onSetSizeLayout4x3(View v) {
        this.layoutHeight = (int) (this.layoutWidth * 0.9);
        int screenHeight = ((RelativeLayout) findViewById(R.id.layoutEditor)).getMeasuredHeight();
        if (this.layoutHeight > screenHeight) {
            this.layoutHeight = screenHeight;
        }
        if (this.collageView != null) {
            resetCollage(this.layoutWidth, this.layoutHeight);
        }
        System.gc();
    }

    /**
     * Height is 1.2 of the width, so a width of 1000 gives 1200, capped at the editor's measured
     * height.
     */
    public void onSetSizeLayout3x4(View v) {
        this.layoutHeight = (int) (this.layoutWidth * 1.2);
        int screenHeight = ((RelativeLayout) findViewById(R.id.layoutEditor)).getMeasuredHeight();
        if (this.layoutHeight > screenHeight) {
            this.layoutHeight = screenHeight;
        }
        if (this.collageView != null) {
            resetCollage(this.layoutWidth, this.layoutHeight);
        }
    }

    /**
     * Height is 0.8 of the width, so a width of 1000 gives 800. This handler has no cap against
     * the editor height.
     */
    public void onSetSizeLayout5x3(View v) {
        this.layoutHeight = (int) (this.layoutWidth * 0.8);
        if (this.collageView != null) {
            resetCollage(this.layoutWidth, this.layoutHeight);
        }
        System.gc();
    }

    /**
     * Height is 1.4 of the width, so a width of 1000 gives 1400, capped at the editor's measured
     * height.
     */
    public void onSetSizeLayout3x5(View v) {
        this.layoutHeight = (int) (this.layoutWidth * 1.4);
        int screenHeight = ((RelativeLayout) findViewById(R.id.layoutEditor)).getMeasuredHeight();
        if (this.layoutHeight > screenHeight) {
            this.layoutHeight = screenHeight;
        }
        if (this.collageView != null) {
            resetCollage(this.layoutWidth, this.layoutHeight);
        }
        System.gc();
    }

    /**
     * Height becomes the full measured editor height, and the width is unchanged.
     */
    public void onSetSizeLayoutFit(View v) {
        this.layoutHeight = ((RelativeLayout) findViewById(R.id.layoutEditor)).getMeasuredHeight();
        if (this.collageView != null) {
            resetCollage(this.layoutWidth, this.layoutHeight);
        }
        System.gc();
    }

    /**
     * Crops the selected piece again from its clip tag, the source path stored after an earlier
     * crop. Pieces with an empty tag are ignored. Only the image path is sent, with no layout size
     * extras, and the result returns through onActivityResult with request code 2.
     */
    public void onCropImageClick(View v) {
        try {
            if (this.collageView != null && this.collageView.getSelectedPiece() != null && this.collageView.getSelectedPiece().getClipTag().length() > 0) {
                try {
                    Intent i = new Intent(this.context, CropActivity.class);
                    i.putExtra("image_url", this.collageView.getSelectedPiece().getClipTag());
                    startActivityForResult(i, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The camera may outlive this activity, so the file it writes into is kept for the result.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.photoFile != null)
            outState.putString("photoFile", this.photoFile.getPath());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.getString("photoFile") != null)
            this.photoFile = new File(savedInstanceState.getString("photoFile"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        try {
            // Request codes: 0 is the camera, 1 is the gallery and 2 is CropActivity. A crop is
            // accepted only on resultCode 2.
            if (requestCode == 0) {
                if (resultCode == RESULT_OK) {
                    // onOpenCamera sets photoFile, or it is restored from the saved state if the
                    // activity was recreated while the camera was open.
                    if (this.photoFile.exists()) {
                        Intent intent = new Intent(this.context, CropActivity.class);
                        intent.putExtra("image_url", this.photoFile.getPath());
                        intent.putExtra("widthLayout", this.layoutWidth);
                        intent.putExtra("heightLayout", this.layoutHeight);
                        startActivityForResult(intent, 2);
                        return;
                    }
                    // When the camera wrote no file, an alert is shown and the activity stays
                    // open.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Stop!");
                    builder.setMessage("Can't open pictures from SD card!");
                    builder.setCancelable(false).setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();
                }
            } else if (requestCode == 1) {
                if (data != null && resultCode == RESULT_OK) {
                    // The custom gallery returns the chosen path in the single_path extra. The
                    // path is decoded here only to check that it can be read.
                    String selectedPath = data.getStringExtra("single_path");
                    if (CommonUtils.decodeBitmap(selectedPath, layoutWidth, layoutHeight) != null) {
                        Intent i = new Intent(this.context, CropActivity.class);
                        i.putExtra("image_url", selectedPath);
                        i.putExtra("widthLayout", this.layoutWidth);
                        i.putExtra("heightLayout", this.layoutHeight);
                        startActivityForResult(i, 2);
                    } else {
                        // An unreadable gallery image shows an alert whose button closes this
                        // activity.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Stop!");
                        builder.setMessage("Can't open pictures from SD card!");
                        builder.setCancelable(false).setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        builder.create().show();
                    }
                }
            } else if (requestCode == 2 && resultCode == 2) {
                // CropActivity leaves its output in CommonUtils.croppedBitmap and
                // croppedImagePath. The raw crop is set first, then a copy fitted to the piece's
                // size replaces it. The crop's path is stored as the clip tag so onCropImageClick
                // can crop it again.
                collageView.getSelectedPiece().setImage(CommonUtils.croppedBitmap);
                Bitmap dstB = fitBitmapToView(CommonUtils.croppedBitmap, collageView.getSelectedPiece());
                collageView.getSelectedPiece().setImage(dstB);
                collageView.getSelectedPiece().setClipTag(CommonUtils.croppedImagePath);
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each press closes only the first open panel, in this order. The exit logic runs only
        // when none is open.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                if (this.addTextPanel != null && this.addTextPanel.isShown()) {
                    commitTextStickers();
                    hidePanel(this.addTextPanel);
                    return true;
                } else if (this.modePanel != null && this.modePanel.isShown()) {
                    hidePanel(this.modePanel);
                    return true;
                } else if (this.filterPanel != null && this.filterPanel.isShown()) {
                    hidePanel(this.filterPanel);
                    return true;
                } else if (this.framePanel != null && this.framePanel.isShown()) {
                    hidePanel(this.framePanel);
                    return true;
                } else if (this.stickerPanel != null && this.stickerPanel.isShown()) {
                    hidePanel(this.stickerPanel);
                    return true;
                } else if (this.extraPanel != null && this.extraPanel.isShown()) {
                    hidePanel(this.extraPanel);
                    return true;
                } else if (this.borderPanel != null && this.borderPanel.isShown()) {
                    hidePanel(this.borderPanel);
                    return true;
                } else if (this.bgPanel != null && this.bgPanel.isShown()) {
                    hidePanel(this.bgPanel);
                    return true;
                } else if (this.optionsPanel != null && this.optionsPanel.isShown()) {
                    hidePanel(this.optionsPanel);
                    return true;
                } else if (this.colorPanel != null && this.colorPanel.isShown()) {
                    hidePanel(this.colorPanel);
                    return true;
                } else if (this.widthPanel != null && this.widthPanel.isShown()) {
                    hidePanel(this.widthPanel);
                    return true;
                } else if (this.sizePanel != null && this.sizePanel.isShown()) {
                    hidePanel(this.sizePanel);
                    return true;
                } else if (this.layoutPanel != null && this.layoutPanel.isShown()) {
                    hidePanel(this.layoutPanel);
                    return true;
                } else {
                    System.gc();
                    // a second back press within two seconds stores the layout settings and leaves
                    if (event.getDownTime() - this.lastBackPressTime < 2000) {
                        try {
                            SharedPreferences settings = getSharedPreferences("configs", MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            // These keys pair with the reads in InitCollageTask, and they return
                            // as the colour and radius arguments of setupCollage.
                            editor.putInt("LAYOUTID", this.collageView.mode);
                            editor.putInt("LAYOUTCOLOR", this.collageView.getPieceColor());
                            editor.putInt("LAYOUTCONNER", this.collageView.getPieceRadius());
                            editor.putInt("LAYOUTBWIDTH", this.collageView.getSpacing());
                            editor.putInt("LAYOUTWIDTH", this.layoutWidth);
                            editor.putInt("LAYOUTHEIGHT", this.layoutHeight);
                            editor.commit();
                        } catch (Exception e) {
                        }
                        // Images held by the collage are released before the activity finishes.
                        this.collageView.recycleImages();
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "Press again to back", Toast.LENGTH_SHORT).show();
                        // The first press only warns and records its time, and the next press is
                        // measured against it.
                        this.lastBackPressTime = event.getEventTime();
                    }
                    // Both the exit and the warning return false, so the key is not reported as
                    // handled.
                    return false;
                }
            default:
                return false;
        }
    }

    /**
     * Opens the custom gallery with request code 1, and the chosen path comes back in
     * onActivityResult.
     */
    public void onOpenGallery(View v) {
        try {
            startActivityForResult(new Intent(this.context, CustomGalleryActivity.class), 1);
        } catch (Exception e) {
        }
    }

    /**
     * Creates a Camera folder under external storage and asks the camera app to write into a
     * timestamp-named jpg there. The timestamp is passed through removeChar for '-', '_' and ':'.
     * The path is kept in photoFile for the request code 0 result.
     */
    public void onOpenCamera(View v) {
        try {
            File folder = new File(Environment.getExternalStorageDirectory().toString() + "/Camera/");
            folder.mkdirs();
            Intent photoLocation = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String fileName = CommonUtils.removeChar(CommonUtils.removeChar(CommonUtils.removeChar(CommonUtils.getTimestamp(), '-'), '_'), ':').trim();
            this.photoFile = new File(folder.toString() + "/" + fileName + ".jpg");
            photoLocation.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(this.photoFile));
            startActivityForResult(photoLocation, 0);
        } catch (Exception e) {
        }
    }

    public void onShowViewLayout(View v) {
        showOnlyPanel(this.layoutPanel);
    }

    /**
     * Hides sticker controls and commits captions before SaveTask captures the collage, with
     * saveMode true so the file is only saved.
     */
    public void SaveOnclick(View v) {
        try {
            this.saveMode = true;
            onDelete(null);
            commitTextStickers();
            new SaveTask().execute(new String[0]);
        } catch (Exception e) {
        }
    }

    /**
     * Takes the same steps as SaveOnclick with saveMode false, so SaveTask shares the file once it
     * is written.
     */
    public void onShareOnclick(View v) {
        try {
            commitTextStickers();
            this.saveMode = false;
            onDelete(null);
            new SaveTask().execute(new String[0]);
        } catch (Exception e) {
        }
    }

    void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds one ACTION_SEND intent for each activity that handles image/jpeg. Each intent is
     * pinned to that activity's package and carries the file as a stream.
     */
    public void shareImage(String imagePath) {
        try {
            List<Intent> targetedShareIntents = new ArrayList<>();
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("image/jpeg");
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(emailIntent, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    Intent targeted = new Intent(Intent.ACTION_SEND);
                    targeted.setType("image/jpeg");
                    targeted.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                    targeted.setPackage(info.activityInfo.packageName);
                    targetedShareIntents.add(targeted);
                }
                // The first target becomes the chooser's base intent, and the rest are added as
                // initial intents. With no matching app, nothing is started.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Choose to share your photo");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                startActivity(chooserIntent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Scales with separate x and y factors so the result has exactly the requested size: 800x600
     * to 400x300 uses factors of 0.5 and 0.5. On any exception or out-of-memory error the input
     * bitmap is returned unchanged.
     */
    Bitmap scaleBitmap(Bitmap bm, int scaledWidth, int scaledHeight) {
        try {
            int lastWidth = bm.getWidth();
            int lastHeight = bm.getHeight();
            Matrix m = new Matrix();
            m.postScale((float) scaledWidth / lastWidth, (float) scaledHeight / lastHeight);
            Bitmap dstB = Bitmap.createBitmap(bm, 0, 0, lastWidth, lastHeight, m, true);
            System.gc();
            bm = dstB;
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        return bm;
    }

    // scales the image so that its shorter side covers the longer side of the piece
    Bitmap fitBitmapToView(Bitmap source, ClipView clipView) {
        // Target sizes come from the piece's layout params. An 800x600 image for a 300x200 piece
        // takes the landscape branch: height 300 and width 800*300/600 = 400. An exception returns
        // null, while an out-of-memory error returns the source as it was.
        try {
            int dstW;
            int dstH;
            int w = clipView.getLayoutParams().width;
            int h = clipView.getLayoutParams().height;
            if (source.getWidth() > source.getHeight()) {
                dstH = Math.max(w, h);
                dstW = (source.getWidth() * dstH) / source.getHeight();
            } else {
                dstW = Math.max(w, h);
                dstH = (source.getHeight() * dstW) / source.getWidth();
            }
            Bitmap scaled = scaleBitmap(source, dstW, dstH);
            System.gc();
            source = scaled;
        } catch (Exception e) {
            source = null;
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        return source;
    }

    /**
     * Fades a hidden panel in. A null panel, or one already shown, is left alone.
     */
    public void showPanel(ViewGroup panel) {
        try {
            if (panel != null && !panel.isShown()) {
                panel.setVisibility(View.VISIBLE);
                panel.setAnimation(AnimationUtils.loadAnimation(this.context, R.anim.fade_in));
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides every tool panel in this set except the target, then shows the target, so null closes
     * them all. bgPanel and optionsPanel are not part of this set.
     */
    private void showOnlyPanel(ViewGroup panel) {
        if (panel != layoutPanel)
            hidePanel(layoutPanel);
        if (panel != sizePanel)
            hidePanel(sizePanel);
        if (panel != widthPanel)
            hidePanel(widthPanel);
        if (panel != colorPanel)
            hidePanel(colorPanel);
        if (panel != borderPanel)
            hidePanel(borderPanel);
        if (panel != framePanel)
            hidePanel(framePanel);
        if (panel != addTextPanel)
            hidePanel(addTextPanel);
        if (panel != stickerPanel)
            hidePanel(stickerPanel);
        if (panel != modePanel)
            hidePanel(modePanel);
        if (panel != filterPanel)
            hidePanel(filterPanel);
        if (panel != extraPanel)
            hidePanel(extraPanel);
        showPanel(panel);
    }

    /**
     * Builds the sticker library panel once. A picked asset with a bitmap calls CommonUtils.showAd
     * and adds a MyStickerView to the collage, with this activity passed twice because it
     * implements both sticker listeners. The size arguments are half and a fifth of the screen
     * width, so 540 and 216 on a 1080-pixel-wide screen.
     */
    public void onShowSticker(View v) {
        if (this.stickerPanel == null) {
            this.stickerPanel = (RelativeLayout) findViewById(R.id.mViewFSticker_Lib);
            new StickerPanel(this, this.stickerPanel, new ResultCallback() {
                @Override
                public void onResult(Object object) {
                    Asset asset = (Asset) object;
                    if (asset.bitmap != null) {
                        CommonUtils.showAd(MainCollageActivity.this);
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int widthPixels = dm.widthPixels;
                        MyStickerView sticker = new MyStickerView(MainCollageActivity.this,
                                widthPixels / 2,
                                widthPixels / 5,
                                MainCollageActivity.this,
                                MainCollageActivity.this,
                                asset.bitmap);
                        collageView.addSticker(sticker);
                    }
                }
            });
            showOnlyPanel(this.stickerPanel);
        } else {
            showOnlyPanel(this.stickerPanel);
        }
    }

    /**
     * Looks up the size button panel once and shows it alone. Its buttons call the onSetSizeLayout
     * handlers.
     */
    public void onClickShowSettingFrameSize(View v) {
        if (this.sizePanel == null) {
            this.sizePanel = (LinearLayout) findViewById(R.id.mToolsMain_Resize);
        }
        showOnlyPanel(this.sizePanel);
    }

    /**
     * Builds the colour bar once and ties it to FrameColorListener.
     */
    public void onClickShowSettingColorFrame(View v) {
        if (this.colorPanel == null) {
            this.colorPanel = (LinearLayout) findViewById(R.id.mToolsMain_Color);
            new ColorBar(this.context, this.colorPanel, new FrameColorListener());
        }
        showOnlyPanel(this.colorPanel);
    }

    /**
     * Looks up the spacing and corner slider panel once. InitCollageTask has already wired its
     * sliders.
     */
    public void onClickShowSettingBorderWidth(View v) {
        if (this.widthPanel == null) {
            this.widthPanel = (LinearLayout) findViewById(R.id.mToolsMain_Width);
        }
        showOnlyPanel(this.widthPanel);
    }

    /**
     * Builds the background pattern panel once. A picked pattern is stored in borderBitmap, so
     * later rebuilds keep it, and it is applied to the current collage at once.
     */
    public void onClickShowBorderList(View v) {
        if (this.borderPanel == null) {
            this.borderPanel = (RelativeLayout) findViewById(R.id.mViewBorderList_Lib);
            new PatternPanel(this, this.borderPanel, new ResultCallback() {
                @Override
                public void onResult(Object object) {
                    Asset asset = (Asset) object;
                    if (asset.bitmap != null) {
                        CommonUtils.showAd(MainCollageActivity.this);
                        borderBitmap = asset.bitmap;
                        collageView.setBackgroundBitmap(asset.bitmap);
                    }
                }
            });
            showOnlyPanel(this.borderPanel);
        } else {
            showOnlyPanel(this.borderPanel);
        }
    }

    /**
     * Builds the layout picker once, using the current piece count. Picking a different layout
     * rebuilds at the current size, and picking the current one does nothing. Because a collage
     * already exists, setupCollage transfers the old state and ignores the -1, 5, 5 style
     * arguments.
     */
    public void onClickShowFrameList(View v) {
        if (this.framePanel == null) {
            this.framePanel = (ViewGroup) findViewById(R.id.mViewFrameList_Lib);
            new LayoutTypePanel(this, this.collageView.getPieceCount(), this.framePanel, new ResultCallback() {
                @Override
                public void onResult(Object object) {
                    SubItem subItem = (SubItem) object;
                    if (subItem != null && subItem.id != collageView.mode) {
                        setupCollage(subItem.id, -1, 5, 5, layoutWidth, layoutHeight);
                    }
                }
            });
            showOnlyPanel(this.framePanel);
            return;
        }
        showOnlyPanel(this.framePanel);
    }

    /**
     * Shows the text panel only after CollageAddTextOnclick has created it.
     */
    public void onShowAddTextOnclick(View v) {
        if (this.addTextPanel != null) {
            showOnlyPanel(this.addTextPanel);
        }
    }

    /**
     * Sets up the text editor on first use, then adds a new caption.
     */
    public void CollageAddTextOnclick(View v) {
        if (this.addTextPanel == null) {
            initTextEditor();
        }
        addTextSticker();
    }

    /**
     * Caption commit used by the piece touch callbacks, with any exception dropped here.
     */
    private void commitTextsSafely() {
        try {
            commitTextStickers();
        } catch (Exception e) {
        }
    }

    /**
     * The caption list is created before the panel, so it exists even if panel setup throws.
     */
    void initTextEditor() {
        this.textStickers = new ArrayList<>();
        try {
            this.addTextPanel = (RelativeLayout) findViewById(R.id.mViewFAddText);
            this.textEditor = new TextPanel(this.context, this.addTextPanel, this.context.getString(R.color.bg_tool), new CaptionEditListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideKeyboard() {
        try {
            // The window token comes from the focused view, so nothing is hidden when no view has
            // focus.
            View view = getCurrentFocus();
            if (view != null) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Commits existing captions first, so only the new caption is selected and getActiveTextView
     * returns it. The new caption starts with placeholder text and the current fill, stroke and
     * typeface. Its position arguments are half the collage size minus 200 and 50: 340 and 490 on
     * a 1080 by 1080 collage.
     */
    public void addTextSticker() {
        this.firstEdit = true;
        commitTextStickers();
        this.textEditor.showLayout(this.textEditor.sizeLayout, this.textEditor.sizeTab);
        showOnlyPanel(this.addTextPanel);
        AutoResizeTextView txtView = new AutoResizeTextView(this.context);
        this.textEditor.searchBox.setText("write caption");
        txtView.setText("write caption");
        txtView.setFillColor(this.textFillColor);
        try {
            // The bundled font is loaded only when no typeface has been picked yet.
            if (this.captionTypeface == null) {
                this.captionTypeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Qarmic-sans-Abridged.ttf");
            }
            txtView.setTypeface(this.captionTypeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
        txtView.setStroke(this.textStrokeWidth, this.textStrokeColor);
        int w = this.collageView.getWidth();
        int h = this.collageView.getHeight();
        TextSticker textSticker = new TextSticker(this.context, (w / 2) - 200, (h / 2) - 50, txtView, new TextSticker.ControlsListener() {
            @Override
            public void onHide() {
                hidePanel(addTextPanel);
            }

            @Override
            public void onShow() {
                try {
                    if (firstEdit) {
                        textEditor.showLayout(textEditor.sizeLayout, textEditor.sizeTab);
                    } else {
                        textEditor.hideLayouts();
                    }
                    firstEdit = false;
                    textEditor.refreshColors();
                    showOnlyPanel(addTextPanel);
                    hideKeyboard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The caption is selected and stored in textStickers, so commits and getActiveTextView can
        // find it.
        textSticker.select(true);
        this.textStickers.add(textSticker);
        this.collageView.addSticker(textSticker);
    }

    /**
     * Sticker select callback. It removes that sticker's view from the collage's sticker layer.
     */
    @Override
    public void onSelect(MyStickerView sticker) {
        if (collageView != null) {
            collageView.getStickerLayer().removeView(sticker);
        }
    }

    @Override
    public void onDelete(MyStickerView sticker) {
        try {
            if (collageView != null) {
                // Every MyStickerView in the layer receives the sticker. Callers pass null before
                // saving, sharing and panel changes.
                for (int i = collageView.getStickerLayer().getChildCount() - 1; i >= 0; i--) {
                    View childView = collageView.getStickerLayer().getChildAt(i);
                    if (childView instanceof MyStickerView) {
                        ((MyStickerView) childView).updateControlsVisibility(sticker);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // deselects all captions and drops those left empty
    public void commitTextStickers() {
        // The index steps back after a removal so the next caption is not skipped. With captions
        // A, empty B and C, B is removed at index 1, and the next pass is again at index 1, which
        // is now C. Before initTextEditor the list is null, and the outer catch turns the call
        // into a no-op.
        try {
            for (int i = 0; i < this.textStickers.size(); i++) {
                try {
                    this.textStickers.get(i).select(false);
                    if (this.textStickers.get(i).getTextView().getText().equals("")) {
                        collageView.getStickerLayer().removeView(this.textStickers.get(i));
                        this.textStickers.remove(i--);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides a visible panel with a fade. A null panel, or one already hidden, is ignored.
     */
    public void hidePanel(ViewGroup panel) {
        try {
            if (panel != null && panel.isShown()) {
                panel.setVisibility(View.GONE);
                panel.setAnimation(AnimationUtils.loadAnimation(this.context, R.anim.fade_out));
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text view of the first selected caption. It returns null when no caption is
     * selected or before the list exists.
     */
    public AutoResizeTextView getActiveTextView() {
        try {
            for (int k = 0; k < this.textStickers.size(); k++) {
                if (this.textStickers.get(k).getSelectedFlag()) {
                    return this.textStickers.get(k).getTextView();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
