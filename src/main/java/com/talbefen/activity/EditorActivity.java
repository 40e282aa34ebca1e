/*
 * Runs a photo editor screen. At start it opens the gallery, passes the picked or camera image
 * through CropActivity, then builds a ScratchCardView over the cropped bitmap held in
 * CommonUtils.croppedBitmap. Panels for filters, brightness, saturation and vignette, blur shapes,
 * background patterns, bitmap stickers and text stickers are mostly created on first use, and
 * showPanel hides the others before showing one. Edits land in primaryBitmap or secondaryBitmap,
 * chosen by whether the scratch layer's controls are visible, while currentBitmap and
 * filteredBitmap hold the committed and the previewed image. Saving or sharing renders the editor
 * container's drawing cache to a JPEG file on external storage and, for sharing, opens a chooser
 * with one send target per app.
 */
package com.talbefen.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources.NotFoundException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.talbefen.custom.BlurPanel;
import com.talbefen.custom.FilterPanel;
import com.talbefen.picmagcollage.R;
import com.talbefen.utils.CommonUtils;
import com.talbefen.utils.ImageEffects;
import com.lightbox.android.photoprocessing.PhotoProcessing;
import com.jalmebex.gallery.CustomGalleryActivity;
import com.jalmebex.scratch.ScratchCardView;
import com.jalmebex.textpanel.TextPanel;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParseException;
import com.larvalabs.svgandroid.SVGParser;
import com.alrivel.lib.callback.ResultCallback;
import com.alrivel.lib.listener.StickerDeleteListener;
import com.alrivel.lib.listener.StickerSelectListener;
import com.alrivel.lib.model.Asset;
import com.alrivel.lib.view.gallery.LoadingDialog;
import com.alrivel.lib.view.gallery.PatternPanel;
import com.alrivel.lib.view.gallery.StickerPanel;
import com.alrivel.lib.view.layout.AutoResizeTextView;
import com.alrivel.lib.view.layout.MyStickerView;
import com.alrivel.sticker.TextSticker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for every tool button and as the select and delete listener handed
 * to each MyStickerView, so sticker views call back into onSelect and onDelete here.
 */
public class EditorActivity extends BaseActivity implements OnClickListener,
		StickerSelectListener, StickerDeleteListener {
	/**
	 * Stays null until the first crop result arrives with result code 2, and is replaced by a new
	 * ScratchCardView on each later one.
	 */
	public ScratchCardView editorView;
	private Context context;
	private FrameLayout editorLayout;
	private RelativeLayout applyLayout;
	private RelativeLayout filterLayout;
	private RelativeLayout blurLayout;
	private RelativeLayout brightSaturationLayout;
	private RelativeLayout patternLayout;
	private RelativeLayout stickerLayout;
	private RelativeLayout textLayout;
	// Assets
	private String[] shapeNames;
	private String[] lineNames;
	AssetManager assets;
	List<Bitmap> thumbnails;
	// brightness, saturation, vignette
	private TextView titleText;
	private SeekBar adjustSeekBar;
	/**
	 * primaryBitmap is the target while the scratch layer's controls are visible and
	 * secondaryBitmap otherwise; currentBitmap is the image a preview started from and
	 * filteredBitmap the latest preview result.
	 */
	private Bitmap primaryBitmap, secondaryBitmap, currentBitmap, filteredBitmap;
	/**
	 * Picks which of the three effects the seek bar applies when a drag ends; set by the
	 * Brightness, Saturation and Vignette buttons.
	 */
	private int adjustMode = 0;
	private final int brightnessMode = 0;
	private final int saturationMode = 1;
	private final int vignetteMode = 2;
	/**
	 * Slider positions kept per mode, so reopening an adjustment restores the slider to its last
	 * value.
	 */
	private int brightnessProgress = 0, saturationProgress = 0,
			vignetteProgress = 0;
	/**
	 * Kept so a ScratchCardView rebuilt after a new crop gets the same background pattern again.
	 */
	private Bitmap backgroundBitmap;
	// action back btn
	private long lastBackPressTime;
	final int modeNone = 0;
	/**
	 * Target file for the camera app's output; set in onOpenCamera, saved across recreation and
	 * read when request code 0 returns.
	 */
	private File cameraFile = null;
	// limit width, height
	private int layoutWidth = 720;
	private int layoutHeight = 720;

	// textpanel
	private TextPanel textEditor;
	/**
	 * Holds only text stickers; bitmap stickers exist only as children of editorView.topHolder.
	 */
	private List<TextSticker> stickerViews;
	Typeface typeface;

	// setup screen
	private int toolsState = 1;
	private int filterState = 2;
	private int textState = 3;

	// textpanel attribute
	private int textStrokeColor = Color.WHITE;
	private int textStrokeWidth = 4;
	private int textFillColor = Color.GRAY;
	/**
	 * True between adding a caption and its first onShow, so the first selection opens the size
	 * tab and later selections close the panel's layouts.
	 */
	Boolean textNew = true;

	/**
	 * True for the Save button and false for Share; onSaveComplete reads it to toast or to open
	 * the share chooser.
	 */
	Boolean saveMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_editor);

		editorLayout = (FrameLayout) findViewById(R.id.editor_layout_polygon);
		// The listener removes itself on its first call, so the editor size is read once, after
		// the frame has been measured.
		editorLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						editorLayout.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						layoutWidth = editorLayout.getMeasuredWidth();
						layoutHeight = editorLayout.getMeasuredHeight();
					}
				});
		// Any touch on the editor frame closes open panels; returning false leaves the touch
		// unconsumed by this listener.
		editorLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hidePanels(null);
				return false;
			}
		});

		findViewById(R.id.EditorBtnGallery).setOnClickListener(this);
		findViewById(R.id.EditorBtnGallery).setOnClickListener(this);
		findViewById(R.id.EditorBtnCroper).setOnClickListener(this);
		findViewById(R.id.EditorbtnBground).setOnClickListener(this);
		findViewById(R.id.EditorBtnSticker).setOnClickListener(this);
		findViewById(R.id.EditorBtnSave).setOnClickListener(this);
		findViewById(R.id.EditorBtnShare).setOnClickListener(this);
		findViewById(R.id.EditorBtnBlur).setOnClickListener(this);
		findViewById(R.id.editorIbtTextEditor).setOnClickListener(this);
		findViewById(R.id.EditorBtnCamera).setOnClickListener(this);
		findViewById(R.id.toolEditorIbtFilter).setOnClickListener(this);

		// Must run before any Brightness, Saturation or Vignette click, since onClick uses
		// titleText and adjustSeekBar.
		initBrightnessControls();

		// show apply layout
		applyLayout = (RelativeLayout) findViewById(R.id.editorViewApplyChange);
		applyLayout.setOnClickListener(this);
		findViewById(R.id.editorTvApply).setOnClickListener(this);
		findViewById(R.id.editorTvCancel).setOnClickListener(this);

		// Opens the gallery immediately with request code 1; onActivityResult turns the chosen
		// path into a crop request.
		try {
			startActivityForResult(
					new Intent(context, CustomGalleryActivity.class), 1);
		} catch (Exception e) {

		}

		RelativeLayout mRelative = (RelativeLayout) findViewById(R.id.adview);
		CommonUtils.addBanner(context, mRelative);
	}

	/**
	 * Wires the three adjustment buttons and the shared seek bar, which applies the effect only
	 * when a drag ends.
	 */
	public void initBrightnessControls() {
		brightSaturationLayout = (RelativeLayout) findViewById(R.id.mViewBrightSaturation);
		findViewById(R.id.EditorbtnBright).setOnClickListener(this);
		findViewById(R.id.EditorbtnSaturation).setOnClickListener(this);
		findViewById(R.id.EditorbtnVignette).setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.editorTvTitleBrightSaturation);
		adjustSeekBar = (SeekBar) findViewById(R.id.editor_Seekbar_brightSaturation);
		adjustSeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// apply filter to current bitmap
						int value = adjustSeekBar.getProgress();
						currentBitmap = getActiveBitmap();
						switch (adjustMode) {
						case brightnessMode:
							brightnessProgress = value;
							filteredBitmap = ImageEffects.applyBrightness(context,
									currentBitmap, value);
							editorView.setScratchedImage(filteredBitmap);
							break;
						case saturationMode:
							saturationProgress = value;
							filteredBitmap = ImageEffects.applySaturation(context,
									currentBitmap, value);
							editorView.setScratchedImage(filteredBitmap);
							break;
						case vignetteMode:
							vignetteProgress = value;
							filteredBitmap = ImageEffects.applyVignette(context,
									currentBitmap, value);
							editorView.setScratchedImage(filteredBitmap);
							break;
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {

					}
				});
	}

	/**
	 * Returns primaryBitmap while the scratch layer exists and shows its controls, and
	 * secondaryBitmap in every other case, including when there is no scratch layer.
	 */
	public Bitmap getActiveBitmap() {

		if (editorView.scratchLayer != null) {
			if (editorView.scratchLayer.isControlsVisible())
				return primaryBitmap;
			return secondaryBitmap;
		}
		return secondaryBitmap;
	}

	/**
	 * Fills shapeNames and lineNames at once, then parses each shape SVG into a thumbnail on a
	 * background thread and builds the BlurPanel once all are done.
	 */
	public void loadAssetThumbnails() {
		shapeNames = CommonUtils.getAssetList(context,
				"shape");
		lineNames = CommonUtils.getAssetList(context,
				"line");
		assets = context.getAssets();
		thumbnails = new ArrayList<Bitmap>();

		blurLayout = (RelativeLayout) findViewById(R.id.mViewPolygonBlur);

		@SuppressWarnings({ "rawtypes", "unchecked" })
		AsyncTask myTask = new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				return loadThumbnails((Void[]) params);
			}

			@Override
			protected void onPostExecute(Object result) {
				showThumbnails((Void) result);
			}

			protected Void loadThumbnails(Void... args) {
				// A shape that fails to parse is skipped, so thumbnails can hold fewer entries
				// than shapeNames.
				for (int i = 0; i < shapeNames.length; i++) {
					SVG mask = null;
					try {
						mask = SVGParser.getSVGFromAsset(assets, shapeNames[i],
								Color.LTGRAY, Color.WHITE);
						thumbnails
								.add(CommonUtils.toBitmap(mask
										.getPicture()));
					} catch (SVGParseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			// Runs on the UI thread after loading; the BlurPanel callbacks forward blur level,
			// shape choice and overlay height straight to editorView.
			protected void showThumbnails(Void args) {
				super.onPostExecute(args);
				hideProgress();

				new BlurPanel(context, blurLayout,
						new BlurPanel.BlurListener() {
							@Override
							public void onBlurChanged(int level) {
								editorView.setBlurLevel(level);
							}

							@Override
							public void onShapeSelected(int position) {
								editorView.loadPage(position);
							}

							@Override
							public void onOverlayChanged(Boolean doCombine, int height) {
								editorView.overlayHeight = height;
								editorView.drawOverlay(doCombine);
							}
						}, thumbnails);
			}

			@Override
			protected void onPreExecute() {
				showProgress("Loading...");
				super.onPreExecute();
			}
		};
		myTask.execute(new Void[0]);
	}

	/**
	 * Writes to the same slot getActiveBitmap reads: primaryBitmap only when the scratch layer
	 * exists and its controls are visible, otherwise secondaryBitmap.
	 */
	public void setActiveBitmap(Bitmap bitmap) {
		if (editorView.scratchLayer != null) {
			if (editorView.scratchLayer.isControlsVisible()) {
				primaryBitmap = bitmap;
			} else {
				secondaryBitmap = bitmap;
			}
		} else {
			secondaryBitmap = bitmap;
		}
	}

	/**
	 * Builds the filter panel once; each selection starts a new FilterTask with the chosen index.
	 */
	public void showFilterPanel() {
		filterLayout = (RelativeLayout) findViewById(R.id.editor_layout_filter);
		new FilterPanel(context, filterLayout,
				new FilterPanel.FilterListener() {
					@Override
					public void onFilterSelected(int value) {
						new FilterTask().execute(value);
					}
				});
	}

	/**
	 * Computes a filtered copy of the cropped image off the UI thread, then commits it directly,
	 * with no Apply step as the seek bar needs.
	 */
	class FilterTask extends AsyncTask<Integer, Void, String> {
		int filterIndex;
		boolean applied = false;
		Paint paint;

		@Override
		protected String doInBackground(Integer... values) {
			try {
				// Filters always start from CommonUtils.croppedBitmap, not from the edited image,
				// so picking a second filter replaces the first instead of stacking on it.
				currentBitmap = CommonUtils.croppedBitmap;
				filterIndex = values[0];
				// Indexes up to 11 go to PhotoProcessing. Higher indexes are shifted into
				// FilterPanel.filterNames; for example, 12 uses filterNames[1] and 15 uses filterNames[4].
				if (filterIndex <= 11) {
					filteredBitmap = PhotoProcessing.a(currentBitmap,
							filterIndex, false);
				} else {
					int i = filterIndex - 11;
					filteredBitmap = ImageEffects.applyEffect(context,
							FilterPanel.filterNames[i], currentBitmap);
				}
				applied = true;
			} catch (Exception e) {
				applied = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			onFilterApplied(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				showProgress("Loading...");
				paint = new Paint();
				paint.setXfermode(new PorterDuffXfermode(Mode.MULTIPLY));
			} catch (Exception e) {
			}
		}

		/**
		 * Commits the result only when doInBackground finished without an exception; on failure
		 * the editor image is left unchanged.
		 */
		protected void onFilterApplied(String args) {
			super.onPostExecute(args);
			hideProgress();
			if (applied) {
				currentBitmap = filteredBitmap;
				setActiveBitmap(currentBitmap);
				editorView.setScratchedImage(filteredBitmap);
			}
			System.gc();
		}
	}

	@Override
	public void onSelect(MyStickerView view) {
		if(editorView.topHolder != null)
			editorView.topHolder.removeView(view);
	}

	@Override
	public void onDelete(MyStickerView view) {
		try {
			if(view != null)
				onToolChanged(toolsState);
			if(editorView.topHolder != null) {
				// Walks children from last to first, so a child that leaves topHolder during its
				// update does not shift the ones still to visit.
				for (int i = editorView.topHolder.getChildCount() - 1; i >= 0; i--) {
					View child = editorView.topHolder.getChildAt(i);
					if (child instanceof MyStickerView) {
						((MyStickerView) child).updateControlsVisibility(view);
					}
	
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Hides each of the six panels except the given one, then shows it; passing null hides all six
	 * and shows nothing.
	 */
	public void showPanel(ViewGroup showedLayout) {
		if(showedLayout != textLayout)
			hideView(textLayout);
		if(showedLayout != filterLayout)
			hideView(filterLayout);
		if(showedLayout != blurLayout)
			hideView(blurLayout);
		if(showedLayout != stickerLayout)
			hideView(stickerLayout);
		if(showedLayout != brightSaturationLayout)
			hideView(brightSaturationLayout);
		if(showedLayout != patternLayout)
			hideView(patternLayout);
		showView(showedLayout);
	}

	/**
	 * Acts only when the group is not already shown, so a visible panel is not faded in again;
	 * null is ignored.
	 */
	public void showView(ViewGroup viewGroup) {
		if(viewGroup != null)
			if (!viewGroup.isShown()) {
				viewGroup.setVisibility(View.VISIBLE);
				viewGroup.setAnimation(AnimationUtils.loadAnimation(context,
						R.anim.fade_in));
			}
	}

	/**
	 * Acts only when the group is shown; isShown also needs every ancestor visible, so a panel
	 * under a hidden parent is left as is.
	 */
	public void hideView(ViewGroup viewGroup) {
		try {
			if(viewGroup != null)
				if (viewGroup.isShown()) {
					viewGroup.setVisibility(View.GONE);
					viewGroup.setAnimation(AnimationUtils.loadAnimation(context,
							R.anim.fade_out));
				}
		} catch (NotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onBackPressed = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				if (isPanelVisible(filterLayout)
						|| isPanelVisible(textLayout)
						|| isPanelVisible(stickerLayout)
						|| isPanelVisible(patternLayout)
						|| isPanelVisible(blurLayout)
						) {
					hideView(filterLayout);
					hideView(textLayout);
					removeEmptyTexts();
					hideView(stickerLayout);
					hideView(patternLayout);
					hideView(blurLayout);
					hideView(applyLayout);
					onBackPressed = true;
				} else {
					// For example, a toast at event time 10000 followed by a press down at 11500
					// gives 1500, which finishes; a press at 12500 gives 2500, so the toast shows
					// again and 12500 is stored.
					if (event.getDownTime() - lastBackPressTime < 2000) {
						finish();
					} else {
						Toast.makeText(getApplicationContext(),
								"Press again to back", Toast.LENGTH_SHORT)
								.show();
						lastBackPressTime = event.getEventTime();
					}
					onBackPressed = true;
				}
				break;
			}

		}
		// True only for a back key going down, so the system does not also handle it; other keys
		// and back key-up events return false.
		return onBackPressed;

	}

	/**
	 * Null counts as hidden, so panels not yet created can be checked safely.
	 */
	public Boolean isPanelVisible(ViewGroup viewGroup) {
		if (viewGroup == null)
			return false;
		else if (viewGroup.isShown())
			return true;
		else
			return false;
	}

	/**
	 * Creates the text list and panel once; every panel callback acts on the selected caption
	 * through getSelectedTextView, and its try block absorbs the case where none is selected.
	 */
	public void initTextEditor() {
		stickerViews = new ArrayList<TextSticker>();
		try {
			textLayout = (RelativeLayout) findViewById(R.id.mViewFAddText);
			textEditor = new TextPanel(context, textLayout,
					context.getString(R.color.bg_tool),
					new TextPanel.TextPanelListener() {
						@Override
						public void onTextChanged(String newText) {
							try {
								getSelectedTextView().setText(newText);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFontSelected(String fontName) {
							try {
								typeface = CommonUtils.loadTypeface(
										context, fontName);
								getSelectedTextView().setTypeface(typeface);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onStyleChanged(int color, Boolean isFill) {
							try {
								if (isFill) {
									textFillColor = color;
									getSelectedTextView().setFillColor(textFillColor);
								} else {
									textStrokeColor = color;
									getSelectedTextView().setStroke(textStrokeWidth,
											textStrokeColor);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onSizeChanged(int size) {
							try {
								textStrokeWidth = size;
								getSelectedTextView().setStroke(textStrokeWidth,
										textStrokeColor);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onTabOpened() {
							try {
								textEditor.setQuery(getSelectedTextView()
										.getText().toString());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			// Asks for the keyboard on the panel's search box so the user can type the first
			// caption.
			showKeyboard();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs initTextEditor first, since it uses textEditor and stickerViews; it drops empty
	 * captions, opens the size tab and adds a selected caption reading "write caption" in the
	 * current style.
	 */
	public void addTextSticker() {
		
		textNew = true;
		removeEmptyTexts();
		
		textEditor.showLayout(textEditor.sizeLayout, textEditor.sizeTab);
		showPanel(textLayout);
		// create new text view
		AutoResizeTextView textView = new AutoResizeTextView(context);
		textEditor.searchBox.setText("write caption");
		textView.setText("write caption");
		textView.setFillColor(textFillColor);
		// set font for new text view
		try {
			// The asset font is loaded only while no font has been chosen; afterwards the last
			// font from onFontSelected is reused.
			if (typeface == null)
				typeface = Typeface.createFromAsset(context.getAssets(),
						"fonts/Qarmic-sans-Abridged.ttf");
			textView.setTypeface(typeface);
		} catch (Exception e) {
			e.printStackTrace();
		}

		textView.setStroke(textStrokeWidth, textStrokeColor);

		// Places the caption left of and above the holder's center; in a 720 by 720 holder it
		// starts at x 160, y 310.
		int width = editorView.topHolder.getWidth();
		int height = editorView.topHolder.getHeight();
		TextSticker sticker = new TextSticker(context, width / 2 - 200,
				height / 2 - 50, textView, new TextSticker.ControlsListener() {
					// Runs when the caption is selected: switches to the text tool, which clears
					// sticker controls and scratching, shows the text panel and hides the
					// keyboard.
					@Override
					public void onShow() {
						try {
							// refresh textPanel
							if(textNew){
								textEditor.showLayout(textEditor.sizeLayout, textEditor.sizeTab);
							}else{
								textEditor.hideLayouts();
							}
							textNew = false;
							
							textEditor.refreshColors();
							onToolChanged(textState);
							showPanel(textLayout);
							hideKeyboard();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onHide() {
						hideView(textLayout);
					}
				});
		// Selected before being added, so getSelectedTextView finds the new caption at once.
		sticker.select(true);
		stickerViews.add(sticker);
		editorView.topHolder.addView(sticker);
	}

	public void showKeyboard() {
		// show keyboard when add new text edit
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(textEditor.searchBox, InputMethodManager.SHOW_IMPLICIT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first selected caption's text view in list order, or null when none is selected.
	 */
	public AutoResizeTextView getSelectedTextView() {
		try {
			for (int i = 0; i < stickerViews.size(); i++) {
				if (stickerViews.get(i).getSelectedFlag())
					return stickerViews.get(i).getTextView();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Deselects every caption and removes those whose text equals the empty string from both
	 * topHolder and stickerViews.
	 */
	public void removeEmptyTexts(){
		try {
			for (int i = 0; i < stickerViews.size(); i++) {
				stickerViews.get(i).select(false);
				if(stickerViews.get(i).getTextView().getText().equals("")){
					editorView.topHolder.removeView(stickerViews.get(i));
					// Stepping i back after a removal makes the next pass check the item that
					// moved into this index; with captions A empty and B "x", A is removed and B
					// is still checked at index 0.
					stickerViews.remove(i--);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(textEditor.searchBox.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// actions for click event
	public void hidePanels(ViewGroup viewGroup) {
		// Leaves brightSaturationLayout and applyLayout as they are; besides hiding panels it
		// clears sticker controls, drops empty captions and closes the keyboard.
		hideView(textLayout);
		hideView(blurLayout);
		hideView(stickerLayout);
		hideView(patternLayout);
		hideView(filterLayout);
		onDelete(null);
		removeEmptyTexts();
		hideKeyboard();
	}

	/**
	 * Each tool clears the state of the other two: scratch drops empty captions, sticker also
	 * clears sticker controls, text clears sticker controls and resets scratching.
	 */
	public void onToolChanged(int type){
		switch(type){
		case 1://scratch
			editorView.resetScratch();
			removeEmptyTexts();
			break;
		case 2://sticker
			removeEmptyTexts();
			onDelete(null);
			break;
		case 3://text
			onDelete(null);
			editorView.resetScratch();
			break;
		}
	}
	
	/**
	 * Creates the sticker panel on the first call only; each chosen asset with a bitmap becomes a
	 * MyStickerView centered in topHolder.
	 */
	public void onShowSticker() {
		try {
			if (stickerLayout == null) {
				stickerLayout = (RelativeLayout) findViewById(R.id.EditorViewSticker);
				// initiate StickerPanel
				new StickerPanel(this, stickerLayout,
						new ResultCallback() {
							@Override
							public void onResult(Object object) {
								Asset asset = (Asset) object;
								if (asset.bitmap != null) {
									Bitmap bitmap = asset.bitmap;
									// Centering subtracts half the bitmap size from half the
									// holder size: a 200 pixel wide sticker in a 720 wide holder
									// gets x 260.
									int x = editorView.topHolder.getWidth() / 2
											- bitmap.getWidth() / 2;
									int y = editorView.topHolder.getHeight() / 2
											- bitmap.getHeight() / 2;
									MyStickerView sticker = new MyStickerView(
											EditorActivity.this, x, y,
											EditorActivity.this,
											EditorActivity.this, bitmap);

									editorView.topHolder.addView(sticker);
								}
							}
						});
				showPanel(stickerLayout);
			} else {
				showPanel(stickerLayout);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showToast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds one JPEG send intent per app that can receive one, each pinned to that app's package,
	 * so the chooser lists each app directly; with no such app nothing is shown.
	 */
	public void shareImage(String url) {
		try {
			Intent intent = null;
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/jpeg");
			List<ResolveInfo> resInfo = getPackageManager()
					.queryIntentActivities(intent, 0);
			if (!resInfo.isEmpty()) {
				for (ResolveInfo info : resInfo) {
					Intent targetedShare = new Intent(Intent.ACTION_SEND);
					targetedShare.setType("image/jpeg");
					targetedShare.putExtra(Intent.EXTRA_STREAM,
							Uri.fromFile(new File(url)));
					targetedShare.setPackage(info.activityInfo.packageName);

					targetedShareIntents.add(targetedShare);
				}
				// The first targeted intent becomes the chooser's main intent and the rest are
				// passed as extra initial intents.
				Intent chooserIntent = Intent.createChooser(
						targetedShareIntents.remove(0),
						"Choose to share your photo");
				chooserIntent
						.putExtra(
								Intent.EXTRA_INITIAL_INTENTS,
								targetedShareIntents
										.toArray(new Parcelable[] {}));
				startActivity(chooserIntent);
			}
		} catch (Exception e) {
		}
	}

	// The camera may outlive this activity, so the file it writes into is kept for the result.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (cameraFile != null)
			outState.putString("cameraFile", cameraFile.getPath());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState.getString("cameraFile") != null)
			cameraFile = new File(savedInstanceState.getString("cameraFile"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == 0) {
				// A camera result is used only when the camera reported success and the file
				// exists at cameraFile.
				if (resultCode == RESULT_OK && cameraFile.exists()) {
					if (cameraFile.exists()) {
						Intent intent = new Intent(context, CropActivity.class);
						intent.putExtra("image_url",
								cameraFile.getPath());
						intent.putExtra("widthLayout",
								layoutWidth);
						intent.putExtra("heightLayout",
								layoutHeight);
						startActivityForResult(intent, 2);
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle("Stop!");
						builder.setMessage("Can't open pictures from SD card!");
						builder.setCancelable(false).setPositiveButton("Close",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			} else if (requestCode == 1) {
				if (data != null && resultCode == RESULT_OK) {
					String pathImage = data.getStringExtra("single_path");
					// A missing or empty path shows a dialog whose Close button finishes the
					// activity.
					if (pathImage != null && !pathImage.isEmpty()) {
						Intent intent = new Intent(context,
								CropActivity.class);
						intent.putExtra("image_url",
								pathImage);
						intent.putExtra("widthLayout",
								layoutWidth);
						intent.putExtra("heightLayout",
								layoutHeight);
						startActivityForResult(intent, 2);
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle("Stop!");
						builder.setMessage("Can't open pictures from SD card!");
						builder.setCancelable(false).setPositiveButton("Close",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										finish();
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					}
				} else {
					// Leaving the gallery with nothing cropped yet finishes the activity, since
					// there is no image to edit.
					if (CommonUtils.croppedBitmap == null) {
						finish();
					}
				}
			} else if (requestCode == 2) {

				// Result code 2 means CropActivity left a bitmap in CommonUtils.croppedBitmap; the
				// old view is removed and its bitmaps recycled before the new one is built.
				if (requestCode == 2 && resultCode == 2) {
					if (CommonUtils.croppedBitmap != null) {
						editorLayout.removeAllViews();
						if (editorView != null)
							editorView.recycleBitmaps();
						primaryBitmap = CommonUtils.croppedBitmap;
						secondaryBitmap = CommonUtils.croppedBitmap;
						currentBitmap = CommonUtils.croppedBitmap;

						// Must run before the ScratchCardView is created, because it fills
						// shapeNames and lineNames synchronously; it runs only while blurLayout is
						// null, so thumbnails load once.
						if (blurLayout == null)
							loadAssetThumbnails();
						// setup scratch view
						editorView = new ScratchCardView(context, editorLayout,
								shapeNames, lineNames, CommonUtils.croppedBitmap,
								new ScratchCardView.ScratchListener() {
									// When scratching completes, sticker controls are cleared and
									// the open panels close.
									@Override
									public void onComplete() {
										onToolChanged(filterState);
										hidePanels(null);
									}
								});

						// Carries the chosen background pattern over to the new view.
						if (backgroundBitmap != null) {
							editorView.setBackground(backgroundBitmap);
						}
					}
				} else if (requestCode == 2 && resultCode == 5) {
					// Result code 5 with no cropped bitmap and an empty cropped path reopens the
					// gallery.
					if (CommonUtils.croppedBitmap == null
							&& CommonUtils.croppedImagePath.equals("")) {
						startActivityForResult(new Intent(context,
								CustomGalleryActivity.class), 1);
					}
				}
			}
		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * Creates a Camera folder in external storage and asks the camera app to write a JPEG named
	 * after the current timestamp there.
	 */
	public void onOpenCamera() {
		File file_camera = null;

		try {
			file_camera = new File(Environment.getExternalStorageDirectory()
					.toString() + "/Camera/");
			file_camera.mkdirs();
			file_camera.mkdirs();

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Removing '-', '_' and ':' from the timestamp keeps the file name to the remaining
			// characters.
			String date = CommonUtils.getTimestamp();
			date = CommonUtils.removeChar(date, '-');
			date = CommonUtils.removeChar(date, '_');
			date = CommonUtils.removeChar(date, ':');
			date = date.trim();
			cameraFile = new File(file_camera.toString() + "/" + date + ".jpg");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			startActivityForResult(intent, 0);
		} catch (Exception e) {

		}
	}

	/**
	 * Saves the rendered editor to a JPEG: the UI thread captures the drawing cache, the
	 * background thread writes the file, and the UI thread then toasts or shares.
	 */
	class SaveTask extends AsyncTask<String, Void, Void> {
		boolean saved = false;
		File myDir;
		Bitmap bmp_save;
		LoadingDialog progressDialog;

		/**
		 * Writes into a folder named after the app string under external storage, naming the file
		 * from "picmag" plus the cleaned timestamp.
		 */
		@SuppressLint("NewApi")
		protected Void saveImage(String... strings) {
			try {
				String root = Environment.getExternalStorageDirectory()
						.toString();
				myDir = new File(root + "/"
						+ getString(R.string.app_name) + "/");
				String dateFormat = "picmag" + CommonUtils.getTimestamp();
				dateFormat = CommonUtils.removeChar(dateFormat, '-');
				dateFormat = CommonUtils.removeChar(dateFormat, '_');
				dateFormat = CommonUtils.removeChar(dateFormat, ':');
				dateFormat = dateFormat.trim();
				String nameFile = dateFormat + ".jpg";
				if (!myDir.exists()) {
					myDir.mkdirs();
				}
				String filePath = root + "/"
						+ getString(R.string.app_name) + "/"
						+ nameFile;

				// Recorded before writing so onSaveComplete can share this path once saved is
				// true.
				CommonUtils.savedPath = filePath;
				// Compresses at quality 100 into memory first, then writes the bytes to the file
				// in one call.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bmp_save.compress(Bitmap.CompressFormat.JPEG, 100, bos);

				bos.close();
				// create a File object for the output file
				File pictureDirectory = myDir;
				File outputFile = new File(pictureDirectory, nameFile);
				byte[] bytes = bos.toByteArray();
				outputFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(outputFile);
				try {
					fos.write(bytes);
				} finally {
					fos.close();
				}
				// update for MediaScannerConnection
				String path[] = { root + "/"
						+ getString(R.string.app_name) + "/"
						+ nameFile };
				String mimeTypes[] = { "image/*" };
				// Asks the media scanner to index the new file so galleries can list it.
				MediaScannerConnection.scanFile(EditorActivity.this, path,
						mimeTypes, null);
				saved = true;
			} catch (Exception e) {
				e.toString();
				saved = false;
			}
			return null;
		}

		@Override
		protected Void doInBackground(String... params) {
			return saveImage(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onSaveComplete(result);
		}

		/**
		 * Runs on the UI thread, where the view's drawing cache can be built, and stores the
		 * rendered container in bmp_save before the background write starts.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog = new LoadingDialog(
						EditorActivity.this, "");
				progressDialog.show();
				editorView.container.setDrawingCacheEnabled(true);
				editorView.container.buildDrawingCache();
				bmp_save = editorView.container.getDrawingCache();
			} catch (Exception e) {
			}
		}

		/**
		 * The drawing cache is destroyed only here, after the background write has finished
		 * reading bmp_save.
		 */
		protected void onSaveComplete(Void args) {
			super.onPostExecute(args);
			try {
				editorView.container.destroyDrawingCache();
				progressDialog.dismiss();
				if (saved) {
					if (!saveMode)
						shareImage(CommonUtils.savedPath);
					else
						showToast("Image saved to Sdcard");
				} else if (!saved) {
					showToast("Image can't saved");
				}
				System.gc();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Dispatches every registered button; Apply and Cancel end an adjustment preview, and the
	 * panel buttons create their panels on the first press.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.editorViewApplyChange:
			showToast("Select apply or cancel to continue");
			break;
		// Restores currentBitmap, the image the preview started from, and discards the preview.
		case R.id.editorTvCancel:
			showPanel(null);
			hideView(applyLayout);
			editorView.setScratchedImage(currentBitmap);
			break;
		// Commits the preview into currentBitmap and into whichever slot getActiveBitmap reads.
		case R.id.editorTvApply:
			showPanel(null);
			hideView(applyLayout);
			currentBitmap = filteredBitmap;
			setActiveBitmap(currentBitmap);
			editorView.setScratchedImage(currentBitmap);
			break;
		case R.id.EditorBtnGallery:
			try {
				startActivityForResult(new Intent(context,
						CustomGalleryActivity.class), 1);
			} catch (Exception e) {
			}
			break;
		case R.id.EditorBtnCamera:
			onOpenCamera();
			break;
		// Panels close and scratching resets before capture, so they are not in the rendered
		// image.
		case R.id.EditorBtnSave:
			saveMode = true;
			hidePanels(null);
			editorView.resetScratch();
			new SaveTask().execute("");
			break;
		case R.id.EditorBtnShare:
			saveMode = false;
			hidePanels(null);
			editorView.resetScratch();
			new SaveTask().execute("");
			break;
		// Sends the path last recorded in CommonUtils.croppedImagePath back to CropActivity; its
		// result comes back to onActivityResult with request code 2.
		case R.id.EditorBtnCroper:
			try {
				Intent intent = new Intent(context, CropActivity.class);
				intent.putExtra("image_url",
						CommonUtils.croppedImagePath);
				intent.putExtra("widthLayout",
						layoutWidth);
				intent.putExtra("heightLayout",
						layoutHeight);
				startActivityForResult(intent, 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Brightness and vignette sliders run from 0 to 20, saturation from 0 to 100, each
		// starting at its remembered value.
		case R.id.EditorbtnBright:
			titleText.setText("Brightness");
			showView(applyLayout);
			adjustSeekBar.setMax(20);
			adjustSeekBar.setProgress(brightnessProgress);
			adjustMode = brightnessMode;
			showPanel(brightSaturationLayout);
			break;
		case R.id.EditorbtnSaturation:
			titleText.setText("Saturation");
			showView(applyLayout);
			adjustSeekBar.setMax(100);
			adjustSeekBar.setProgress(saturationProgress);
			adjustMode = saturationMode;
			showPanel(brightSaturationLayout);
			break;
		case R.id.EditorbtnVignette:
			titleText.setText("Vignette");
			showView(applyLayout);
			adjustSeekBar.setMax(20);
			adjustSeekBar.setProgress(vignetteProgress);
			adjustMode = vignetteMode;
			showPanel(brightSaturationLayout);
			break;
		case R.id.EditorBtnBlur:
				showPanel(blurLayout);
			break;
		case R.id.EditorbtnBground:
			// Builds the pattern panel once; each chosen bitmap becomes backgroundBitmap and is
			// applied to the current editor view.
			if (patternLayout == null) {
				patternLayout = (RelativeLayout) findViewById(R.id.EditorViewPattern);
				// initiate PatternPanel
				new PatternPanel(this, patternLayout,
						new ResultCallback() {
							@Override
							public void onResult(Object object) {
								Asset asset = (Asset) object;
								if (asset.bitmap != null) {
									backgroundBitmap = asset.bitmap;
									editorView.setBackground(backgroundBitmap);
								}
							}
						});
				showPanel(patternLayout);
			} else {
				showPanel(patternLayout);
			}
			break;
		case R.id.EditorBtnSticker:
			onShowSticker();
			break;
		case R.id.toolEditorIbtFilter:
			if (filterLayout == null) {
				showFilterPanel();
			}
			showPanel(filterLayout);
			break;
		case R.id.editorIbtTextEditor:

			// The text panel is set up on the first press only; each press then adds a new
			// caption, clears sticker controls and resets scratching.
			if (textLayout == null) {
				initTextEditor();
			}
			addTextSticker();
			onDelete(null);
			editorView.resetScratch();
			break;
		}
	}

	/**
	 * Recycles every bitmap this screen holds and clears the shared CommonUtils image state, so a
	 * later editor session starts without a cropped image.
	 */
	@Override
	protected void onDestroy() {
		// clear memory
		if (editorView != null)
			editorView.recycleBitmaps();
		if (CommonUtils.croppedBitmap != null) {
			CommonUtils.croppedBitmap.recycle();
			CommonUtils.croppedBitmap = null;
		}
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		if (filteredBitmap != null) {
			filteredBitmap.recycle();
			filteredBitmap = null;
		}
		if (currentBitmap != null) {
			currentBitmap.recycle();
			currentBitmap = null;
		}
		if (primaryBitmap != null) {
			primaryBitmap.recycle();
			primaryBitmap = null;
		}
		if (secondaryBitmap != null) {
			secondaryBitmap.recycle();
			secondaryBitmap = null;
		}
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		if (thumbnails != null) {
			thumbnails.clear();
			thumbnails = null;
		}
		
		if (stickerViews != null) {
			stickerViews.clear();
			stickerViews = null;
		}
		
		// Resetting these paths makes the crop result 5 branch reopen the gallery in a new
		// session.
		CommonUtils.croppedImagePath = "";
		CommonUtils.savedPath = "";
		super.onDestroy();

	}

}
