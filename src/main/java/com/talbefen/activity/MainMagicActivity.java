/*
 * Drives the photo-collage editor screen. The user picks a layout from a list panel, showEditor
 * builds a StickerContainer fitted to the editor area, and each clip slot is filled from the
 * camera or gallery by way of CropActivity. Sticker, text and filter panels are built on first use
 * and shown one at a time through switchLayer, and the back key closes an open panel before asking
 * for a second press to exit. FilterTask and SaveTask run in the background and work on the
 * selected clip, or on a drawing-cache snapshot of the container. Text stickers are tracked in
 * textStickers and styled through TextPanel callbacks, and text from WeatherClient fills layout
 * text items whose mode is WEATHER.
 */
package com.talbefen.activity;

import lib.weather.android.api.core.WeatherClient;
import lib.weather.android.api.core.WeatherExceptionListener;
import lib.weather.android.api.core.WeatherInfo;
import lib.weather.android.api.core.WeatherInfoListener;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.appexit.lib.ExitHelper;
import com.talbefen.custom.FilterPanel;
import com.talbefen.custom.FilterPanel.FilterListener;
import com.alrivel.lib.view.gallery.LoadingDialog;
import com.talbefen.picmagcollage.R;
import com.talbefen.utils.CommonUtils;
import com.talbefen.utils.FontConfig;
import com.talbefen.utils.ImageEffects;
import com.lightbox.android.photoprocessing.PhotoProcessing;
import com.jalmebex.gallery.CustomGalleryActivity;
import com.jalmebex.textpanel.TextPanel;
import com.alrivel.lib.callback.ResultCallback;
import com.alrivel.lib.callback.ViewCallback;
import com.alrivel.lib.listener.StickerDeleteListener;
import com.alrivel.lib.listener.StickerSelectListener;
import com.alrivel.lib.model.Asset;
import com.alrivel.lib.model.Layer;
import com.alrivel.lib.model.Layer.TextItem;
import com.alrivel.lib.view.layout.AutoResizeTextView;
import com.alrivel.lib.view.layout.ClipView;
import com.alrivel.lib.view.layout.MyStickerView;
import com.alrivel.lib.view.layout.StickerContainer;
import com.alrivel.lib.view.gallery.LayoutController;
import com.alrivel.lib.view.gallery.StickerPanel;
import com.alrivel.sticker.TextSticker;
import com.alrivel.sticker.TextSticker.ControlsListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own weather result and error listener, and as the select and delete listener
 * handed to every MyStickerView created in onShowSticker.
 */
public class MainMagicActivity extends Activity implements WeatherInfoListener, WeatherExceptionListener, StickerSelectListener, StickerDeleteListener {

	/**
	 * Panel containers are looked up lazily, so each stays null until its button is first used;
	 * hideLayout, showLayout and the back-key checks all skip null panels.
	 */
	RelativeLayout layoutListView;
	RelativeLayout stickerListLayout;
	RelativeLayout filterLayout;
	RelativeLayout textLayout;
	RelativeLayout optionsLayout;
	RelativeLayout extraLayout;
	RelativeLayout bottomLayout;
	/**
	 * Null until the first save or share click. SaveTask.onSaveDone reads it to choose between
	 * opening the share chooser and showing a toast.
	 */
	Boolean isSaveMode;
	/**
	 * Target file handed to the camera app; the requestCode 0 result checks that it exists before
	 * cropping it.
	 */
	File cameraFile = null;
	int requestCode;
	List<TextSticker> textStickers;
	Context context;
	String pendingText = "";
	String weatherInfo = "";
	String locationInfo = "";
	Typeface typeface;
	Boolean isNewCaption = true;
	List<Bitmap> bitmapList = null;

	private long lastBackPressTime;

	LoadingDialog loadingDialog;

	final int  unusedIndex = 0;
	/**
	 * Stays 320 only until showEditor replaces it with the measured size of the editor area. Crop
	 * requests and new sticker placement read these values.
	 */
	private int layoutWidth = 320;
	private int layoutHeight = 320;
	/**
	 * Size of the layer image after it is fitted into the editor area. Set in showEditor and used
	 * by addTextItem to map layer coordinates to screen pixels.
	 */
	int editorWidth;
	int editorHeight;

	/**
	 * Null until a layout is chosen; showEditor replaces it with a new instance on each layout
	 * pick.
	 */
	StickerContainer stickerContainer = null;
	TextPanel textPanel;


	// handle weather

	final String weatherTag = "WEATHER";
	/**
	 * Together with the WEATHER tag above, these are the mode strings addTextItem compares with
	 * TextItem.getMode(); any other mode leaves the text empty.
	 */
	final String locationTag = "LOCATION";
	final String dateTag = "DATE";
	final String textTag = "TEXT";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context = this;

		// weatherClient is set by a field initializer, so it already exists when onCreate runs.
		weatherClient.setExceptionListener(this);

		if (StartActivity.adsEnabled)
			CommonUtils.addBanner(this, (RelativeLayout)findViewById(R.id.adViewArea));

		// Opens the layout list first, because no editor exists until a layout is picked.
		onShowViewLayout(null);


		// Starts a weather request now, so weatherInfo may be filled by the time a layout with a
		// WEATHER text item is shown.
		initWeather();
	}
	
	public void onTapScreen(View v){
		// Passing null hides every panel switchLayer manages, since showLayout ignores null.
		switchLayer(null);
		deselectAll();
	}


	public void mag_tool_IbtFilterOnclick(View v) {
		// The filter panel is built once, and later taps only show it. Each picked position starts
		// a new FilterTask with that index.
		if (filterLayout == null) {
			filterLayout = (RelativeLayout) findViewById(R.id.mViewFFilter);
			FilterPanel filterPanel = new FilterPanel(context, filterLayout, new FilterListener() {
				@Override
				public void onFilterSelected(int pos) {
					new FilterTask().execute(pos);
				}
			});
		}
		switchLayer(filterLayout);
	}

	@Override
	public void onBackPressed() {
		// back key is handled in onKeyDown
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:

				// Each back press closes at most one panel, checked in this order with the text
				// panel first. Returning true consumes the key.
				if (textLayout != null && textLayout.isShown() == true) {
					deselectAll();
					hideLayout(textLayout);
					return true;
				}
				else if (optionsLayout != null && optionsLayout.isShown() == true) {
					hideLayout(optionsLayout);

					return true;
				}
				else if (filterLayout != null && filterLayout.isShown() == true) {
					hideLayout(filterLayout);
					return true;
				}
				else if (layoutListView != null && layoutListView.isShown() == true) {
					hideLayout(layoutListView);
					return true;
				}
				else if (stickerListLayout != null && stickerListLayout.isShown() == true) {
					hideLayout(stickerListLayout);
					return true;
				}
				else if (bottomLayout != null && bottomLayout.isShown() == true) {
					hideLayout(bottomLayout);
					return true;
				}
				else if (extraLayout != null && extraLayout.isShown() == true) {
					hideLayout(extraLayout);
					return true;
				}

				// Exit is reached only when no tracked panel is showing.
				deselectAll();
				System.gc();

				// Two presses within 2000 ms exit. Example: the first press at event time 10000
				// stores 10000, and a second press that went down at 11500 gives 1500, which is
				// under 2000, so the activity finishes.
				if (event.getDownTime() - lastBackPressTime < 2000) {
					ExitHelper.onExit(this);
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "Press again to back", Toast.LENGTH_SHORT).show();
					lastBackPressTime = event.getEventTime();
				}

				break;
			case KeyEvent.ACTION_UP:
				break;
			}
		}

		return false;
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
		// Restores the camera target path so a camera result that arrives after the activity was
		// recreated can still find the file.
		if (savedInstanceState.getString("cameraFile") != null)
			cameraFile = new File(savedInstanceState.getString("cameraFile"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.requestCode = requestCode;
		try {
			// Request codes are 0 for the camera, 1 for the custom gallery and 2 for CropActivity.
			// Results 0 and 1 both lead to a crop request with code 2. If cameraFile is null here,
			// the exception is caught and the result is dropped.
			if (requestCode == 0) {
				if (resultCode == Activity.RESULT_OK) {
					if (cameraFile.exists()) {
						Intent in = new Intent(context, CropActivity.class);
						in.putExtra("image_url", cameraFile.getPath());
						in.putExtra("widthLayout", layoutWidth);
						in.putExtra("heightLayout", layoutHeight);
						startActivityForResult(in, 2);
					} else {
						AlertDialog.Builder dialog = new AlertDialog.Builder(this);
						dialog.setTitle("Stop!");
						dialog.setMessage("Can't open pictures from SD card!");
						dialog.setCancelable(false).setPositiveButton("Close", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								return;
							}
						});
						dialog.create().show();
					}
				}
			} else if (requestCode == 1) {
				if (data != null) {
					if (resultCode == RESULT_OK) {
						// The gallery returns its chosen path in the single_path extra; an empty
						// path shows a dialog whose button finishes the activity.
						String single_path = data.getStringExtra("single_path");
						if (!"".equals(single_path)) {
							Intent in = new Intent(context, CropActivity.class);
							in.putExtra("image_url", single_path);
							in.putExtra("widthLayout", layoutWidth);
							in.putExtra("heightLayout", layoutHeight);
							startActivityForResult(in, 2);
						} else {
							AlertDialog.Builder dialog = new AlertDialog.Builder(this);
							dialog.setTitle("Stop!");
							dialog.setMessage("Can't open pictures from SD card!");
							dialog.setCancelable(false).setPositiveButton("Close", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Finish this activity
									finish();
								}
							});
							dialog.create().show();
						}
					}
				}
			} else if (requestCode == 2) {
				// Only result code 2 is handled. The cropped image comes from
				// CommonUtils.croppedImagePath and croppedBitmap, not from the Intent. The path goes into
				// the clip's tag so showEditor and onCropImageClick can reload it.
				if (resultCode == 2) {
						stickerContainer.getSelectedClip().setClipTag(CommonUtils.croppedImagePath);
						// fitBitmap scales the crop to cover the selected clip. If no clip is
						// selected, the exception is caught and nothing changes.
						Bitmap bitmap = fitBitmap(CommonUtils.croppedBitmap, stickerContainer.getSelectedClip());
						stickerContainer.getSelectedClip().setImage(bitmap);
				}
			}
		} catch (Exception e) {
			e.toString();
		}
	}

	public void onOpenGallery(View v) {
		try {
			Intent i = new Intent(context, CustomGalleryActivity.class);
			startActivityForResult(i, 1);
		} catch (Exception ex) {	
		}
	}	
	

	public void onOpenCamera(View v) {
		try {
			// The file name is the timestamp with '-', '_' and ':' removed, in a Camera folder on
			// external storage that is created if needed.
			File path = new File(Environment.getExternalStorageDirectory().toString() + "/Camera/");
			path.mkdirs();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String fileName = CommonUtils.removeChar(CommonUtils.getTimestamp(), '-');
			fileName = CommonUtils.removeChar(fileName, '_');
			fileName = CommonUtils.removeChar(fileName, ':');
			fileName = fileName.trim();
			cameraFile = new File(path.toString() + "/" + fileName + ".jpg");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			startActivityForResult(intent, 0);
		} catch (Exception ex) {	
		}
	}	
	
	public void onShowViewLayout(View v) {
		if (layoutListView == null) {
			layoutListView = (RelativeLayout) findViewById(R.id.mViewLayoutList_Lib);
			LayoutController ltc_Lib = new LayoutController(this, "", layoutListView, new ResultCallback() {
				@Override
				public void onResult(Object r) {
					Layer layer = (Layer)r;					
					showEditor(layer);
				}
			});
			switchLayer(layoutListView);
		} else {
			switchLayer(layoutListView);
		}
	}

	public void onShowSticker(View v) {

		
		if (stickerListLayout == null) {
			stickerListLayout = (RelativeLayout) findViewById(R.id.mViewFSticker_Lib);
			StickerPanel ltc_Lib = new StickerPanel(this, stickerListLayout, new ResultCallback() {
				@Override
				public void onResult(Object r) {
					// load sticker
					Asset sticker = (Asset) r;

					if (sticker.bitmap != null) {
						CommonUtils.showAd(MainMagicActivity.this);
						// Placement example: with layoutWidth 720 and a 100-pixel-wide sticker
						// bitmap, x is 720 / 2 - 100 = 260; y is worked out the same way from
						// layoutHeight.
						MyStickerView stickerView = new MyStickerView(
								MainMagicActivity.this,
								layoutWidth / 2 - sticker.bitmap.getWidth(), layoutHeight / 2
										- sticker.bitmap.getHeight(), MainMagicActivity.this,
								MainMagicActivity.this
								, sticker.bitmap);

						stickerContainer.addSticker(stickerView);
					}
				}
			});
			switchLayer(stickerListLayout);
		} else {
			switchLayer(stickerListLayout);
		}
	}

	public void onShowAddTextOnclick(View view) {

		if (textLayout == null) {
			// initTextPanel must run before addCaption, which uses textPanel, textLayout and
			// textStickers.
			initTextPanel();
		}
		addCaption();
	}

	public void onShareOnclick(View view) {
		try {
			isSaveMode = false;

			// onDelete(null) runs updateControlsVisibility(null) on every sticker and deselectAll
			// unselects every text sticker. Both happen before SaveTask captures the drawing cache
			// in onPreExecute.
			onDelete(null);
			deselectAll();
			// Share
			new SaveTask().execute();

		} catch (Exception ex) {
		}
	}

	public void SaveOnclick(View view) {
		try {
			isSaveMode = true;

			// Same preparation as onShareOnclick; only isSaveMode differs, and onSaveDone reads
			// it.
			onDelete(null);
			deselectAll();
			// Save
			new SaveTask().execute();
		} catch (Exception ex) {
		}
	}

	private void showEditor(final Layer layer) {

		// The loading dialog is created once and reused by every later layout pick.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(context, "Loading...");
		}
		loadingDialog.show();

		Handler handler = new Handler();
		// The work is delayed by 100 ms, after the editor is made visible, so getMeasuredWidth and
		// getMeasuredHeight below have values to return.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				RelativeLayout editor = (RelativeLayout) findViewById(R.id.layoutEditor);
				editor.setVisibility(RelativeLayout.VISIBLE);
				Animation animshow;
				animshow = AnimationUtils.loadAnimation(MainMagicActivity.this, R.anim.fade_in);
				editor.setAnimation(animshow);
				
				// The previous container is kept so that its filled clips can be copied into the
				// new layout at the end.
				final StickerContainer oldStickerContainer = stickerContainer;
				if (stickerContainer != null) editor.removeView(stickerContainer);

								
				layoutWidth = editor.getMeasuredWidth();
				layoutHeight = editor.getMeasuredHeight();

				int image_width = layer.getImageWidth();
				int image_height = layer.getImageHeight();

				// Scale layer to fit screen
				float scaleW = (float) layoutWidth / image_width;
				float scaleH = (float) layoutHeight / image_height;
				float scaleClip = Math.min(scaleW, scaleH);

				// Example: a 720x1000 editor area and a 600x600 layer give scaleW 1.2 and scaleH
				// 1.667. scaleW is not greater, so editorWidth is 720 and editorHeight is 600 *
				// 1.2 = 720, with scaleClip 1.2.
				if (scaleW > scaleH) {
					editorWidth = (int) (image_width * scaleH);
					editorHeight = layoutHeight;
				} else {
					editorWidth = layoutWidth;
					editorHeight = (int) (image_height * scaleW);
				}


				// The offsets center the fitted layer. For the 720x1000 example they are (720 -
				// 720) / 2 = 0 and (1000 - 720) / 2 = 140.
				stickerContainer = new StickerContainer(MainMagicActivity.this, layer, (layoutWidth - editorWidth) / 2, (layoutHeight - editorHeight) / 2, editorWidth, editorHeight, scaleClip);

				stickerContainer.setListener(new ViewCallback() {
					@Override
					public void onScroll(float scrollX, float scrollY) {
						animateButtons();
						onDelete(null);
					}

					@Override
					public void onSelect(View v) {
						animateButtons();
						ClipView clipView = (ClipView) v;
						if (clipView.getImageBitmap() == null) {
							onDelete(null);
						}
					}
				});

				// Index 0 places the container behind the other children of the editor, such as
				// its buttons.
				editor.addView(stickerContainer, 0);

				stickerContainer.setBackgroundImage(layer.loadBitmap(context, layer.getLargeFileName()));
				
				// insert option
				List<TextItem> list = layer.texts;

				if (list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						// Text items use the layer's original image size, so addTextItem can scale
						// their positions by editorWidth and editorHeight.
						addTextItem(list.get(i), layer.getImageWidth(), layer.getImageHeight());
					}
				}

				// Load frame in old stickerContainer
				if (oldStickerContainer != null) {
					// Each old clip that holds an image is copied into the first new clip that is
					// still empty, so clips fill in child order. The image is decoded again from
					// the clip tag, and any frame bitmap is rescaled. Old images beyond the number
					// of new clips are dropped.
					for (int i = 0; i < oldStickerContainer.getChildCount(); i++) {
						View view = oldStickerContainer.getChildAt(i);
						if (view instanceof ClipView) {
							ClipView clipOld = (ClipView) view;
							
							if (clipOld.getImageBitmap() != null) {
								
								for (int j = 0; j < stickerContainer.getChildCount(); j++) {
									View newView = stickerContainer.getChildAt(j);
									if (newView instanceof ClipView) {
										ClipView clipNew = (ClipView)newView;
										if (clipNew.getImageBitmap() == null) {
											clipNew.setClipTag(clipOld.getClipTag());
											
											Bitmap bmp = CommonUtils.decodeBitmap(clipOld.getClipTag(), clipOld.getWidth(), clipOld.getHeight());
											clipNew.setImage(fitBitmap(bmp, clipNew));
											if (clipOld.getFrameBitmap() != null) {
												Bitmap bmpFrame = clipOld.getFrameBitmap();
												clipNew.setFrame(fitBitmap(bmpFrame, clipNew));
											}
											
											break;
										}
									}
								}
								

							}
						}
					}
				}

				// Reached only if nothing above throws inside the runnable.
				loadingDialog.dismiss();
			}
		}, 100);
	}

	public void addTextItem(TextItem item, int image_width, int image_height) {

		// Layouts can hold text items before the user ever opens the text panel, so the panel and
		// the textStickers list are built here if needed.
		if (textLayout == null) {
			initTextPanel();
		}

		// scale text item
		int text_x = (editorWidth * item.getPosX()) / image_width;
		int text_y = (editorHeight * (item.getPosY() - item.getHeight())) / image_height;

		// get data
		String mode = item.getMode();
		String data = item.getContent();
		String text = "";
		String color = item.getColor();

		// check mode
		if (mode.equals(weatherTag)) {
			text = weatherInfo;
		} else if (mode.equals(locationTag)) {
			try {
				// If the location lookup throws, the stack trace is printed and the text stays
				// empty.
				locationInfo = CommonUtils.getLocation(context);
				text = locationInfo;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (mode.equals(dateTag)) {
			text = CommonUtils.getDateString();
		} else if (mode.equals(textTag)) {
			text = data;
		}

		// set data
		AutoResizeTextView tv = new AutoResizeTextView(context);
		tv.setText(text);
		tv.setTextSize(12);
		// The color string is used as a hex value without the leading '#'.
		tv.setFillColor(Color.parseColor("#"+color));

		// make sure text is showed inside frame
		if (text_y - 50 < editorHeight && text_y - 50 > 0) text_y = text_y - 50;
		if (text_x - 100 < editorWidth && text_x - 100 > 0) text_x = text_x - 100;

		TextSticker text_editor = new TextSticker(context, text_x, text_y, tv, new ControlsListener() {
			@Override
			public void onShow() {
				onDelete(null);
				// hide other layouts
				textPanel.hideLayouts();
				textPanel.refreshColors();
				switchLayer(textLayout);
				hideKeyboard();
			}

			@Override
			public void onHide() {
				hideLayout(textLayout);
			}
		});

		// The new sticker starts selected and is recorded in textStickers, which getActiveText and
		// deselectAll use.
		text_editor.select(true);
		textStickers.add(text_editor);
		stickerContainer.addStickerItem(text_editor);
	}

	public void addCaption() {
		// Every caption's onShow reads and clears this shared flag. Only the first show after an
		// add opens the size tab; later shows hide the panel's sub-layouts.
		isNewCaption = true;
		// switch off last caption
		deselectAll();

		// The panel's search box starts with the same placeholder as the new caption.
		textPanel.searchBox.setText("write caption");

		textPanel.showLayout(textPanel.sizeLayout, textPanel.sizeTab);
		switchLayer(textLayout);

		// add caption
		AutoResizeTextView tv = new AutoResizeTextView(context);

		tv.setText("write caption");
		tv.setFillColor(fillColor);

		try {
			if (typeface == null)
				typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + FontConfig.fontFile);

			tv.setTypeface(typeface);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// New captions take the current fillColor, strokeWidth and strokeColor, so they inherit
		// the style set for the previous caption.
		tv.setStroke(strokeWidth, strokeColor);

		int width = stickerContainer.getWidth();
		int height = stickerContainer.getHeight();


		// Example: in a 720x720 container the caption starts at (720 / 2 - 200, 720 / 2 - 50) =
		// (160, 310).
		TextSticker text_editor = new TextSticker(context, width / 2 - 200, height / 2 - 50, tv, new ControlsListener() {
			@Override
			public void onShow() {
				try {
					onDelete(null);
					// hide other layouts
					if (isNewCaption) 
						textPanel.showLayout(textPanel.sizeLayout, textPanel.sizeTab);
					else
						textPanel.hideLayouts();

					isNewCaption = false;

					textPanel.refreshColors();
					switchLayer(textLayout);
					hideKeyboard();

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void onHide() {
				hideLayout(textLayout);
			}
		});


		text_editor.select(true);
		textStickers.add(text_editor);

		stickerContainer.addStickerItem(text_editor);
	}

	private void animateButtons() {
		// Runs whenever the container reports a scroll or a clip selection: the editor is reset,
		// the camera and gallery buttons are shaken, text is deselected and all panels close.
		try {

			CommonUtils.resetEditor(this);

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				ImageButton btn_gallery = (ImageButton) findViewById(R.id.btnGallery);
				ImageButton btn_camera = (ImageButton) findViewById(R.id.btnCamera);

				// The shake moves translationX from 0 to -10, 10 and back to 0 over 300 ms, and
				// the gallery button moves the opposite way. ObjectAnimator requires Honeycomb or
				// later, hence the version check.
				ObjectAnimator oa = ObjectAnimator.ofFloat(btn_camera, "translationX", new float[] { 0, -10, 10, 0 });
				oa.setDuration(300).start();

				oa = ObjectAnimator.ofFloat(btn_gallery, "translationX", new float[] { 0, 10, -10, 0 });
				oa.setDuration(300).start();
			}
			
			deselectAll();
			
			switchLayer(null);
			
		} catch (Exception ex) {
		}
	}

	public void onCropImageClick(View view) {
		try {
			if (stickerContainer != null) {
				if (stickerContainer.getSelectedClip() != null) {
					// A crop is offered only for a clip whose tag holds a path. Unlike the camera
					// and gallery paths, no layout size extras are sent.
					if (stickerContainer.getSelectedClip().getClipTag().length() > 0)
						try {
							Intent in = new Intent(context, CropActivity.class);
							in.putExtra("image_url", stickerContainer.getSelectedClip().getClipTag());
							startActivityForResult(in, 2);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Hides every listed panel except the target, then shows the target. extraLayout is not in
	 * this list.
	 */
	private void switchLayer (ViewGroup layout) {
		if (layout != layoutListView) hideLayout(layoutListView);
		if (layout != textLayout) hideLayout(textLayout);
		if (layout != stickerListLayout) hideLayout(stickerListLayout);
		if (layout != optionsLayout) hideLayout(optionsLayout);
		if (layout != filterLayout) hideLayout(filterLayout);
		if (layout != bottomLayout) hideLayout(bottomLayout);

		showLayout(layout);
	}

	public void hideLayout (ViewGroup layout) {
		try {
			// isShown is true only if the view and all its ancestors are visible, so a panel
			// inside a hidden parent is left alone.
			if (layout != null && layout.isShown()) {
				layout.setVisibility(View.GONE);

				Animation animhide;
				animhide = AnimationUtils.loadAnimation(context, R.anim.fade_out);
				layout.setAnimation(animhide);
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	public void showLayout (ViewGroup layout) {
		try {
			if (layout != null && !layout.isShown()) {
				layout.setVisibility(View.VISIBLE);

				Animation animshow;
				animshow = AnimationUtils.loadAnimation(context, R.anim.fade_in);
				layout.setAnimation(animshow);

			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}	

	@Override
	public void onSelect(MyStickerView selectedSticker) {
		if (stickerContainer != null) {
			stickerContainer.getStickerLayer().removeView(selectedSticker);
		}
	}

	@Override
	public void onDelete(MyStickerView selectedSticker) {
		// A non-null sticker also clears text selection and closes the text panel. In every case
		// each MyStickerView then gets updateControlsVisibility with the given sticker, or with
		// null when called as onDelete(null).
		try {
			if (selectedSticker != null) {
				deselectAll();
				hideLayout(textLayout);
			}
			if (stickerContainer != null) {
				for (int i = stickerContainer.getStickerLayer().getChildCount() - 1; i >= 0; i--) {
					View view = stickerContainer.getStickerLayer().getChildAt(i);

					if (view instanceof MyStickerView) {
						MyStickerView sticker = (MyStickerView) view;
						sticker.updateControlsVisibility(selectedSticker);						
					}
				}
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Filters the selected clip's image off the UI thread; onPostExecute passes the result to
	 * onFilterDone on the UI thread.
	 */
	class FilterTask extends AsyncTask<Integer, Void, String> {
		LoadingDialog dialog;

		int idx;
		boolean success = false;
		Paint paintMul;
		Bitmap filteredBitmap;

		@Override
		protected String doInBackground(Integer... mVar) {
			try {
				idx = mVar[0];
				if (stickerContainer != null) {
					if ((stickerContainer.getSelectedClip() != null) && stickerContainer.getSelectedClip().getImageBitmap() != null) {

						// Example: idx 5 is passed to PhotoProcessing.a, while idx 12 becomes
						// effectIndex 1 and selects FilterPanel.filterNames[1] for ImageEffects.
						if (idx <= 11) { // PhotoProcessing filter
							filteredBitmap = PhotoProcessing.a(stickerContainer.getSelectedClip().getImageBitmap(), idx, false);
						} else {
							int effectIndex = idx - 11;
							filteredBitmap = ImageEffects.applyEffect(context, FilterPanel.filterNames[effectIndex], stickerContainer.getSelectedClip().getImageBitmap());
						}
					}
				}
				// success is also true when no clip or image is selected; onFilterDone checks the
				// selection again before applying.
				success = true;
			} catch (Exception ex) {
				success = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			onFilterDone(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				dialog = new LoadingDialog(MainMagicActivity.this, "Waiting ...");
				dialog.show();

				paintMul = new Paint();
				paintMul.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

			} catch (Exception ignored) {

			}
		}

		/**
		 * The dialog is dismissed even when filtering failed. filteredBitmap is applied only if a
		 * clip with an image is still selected.
		 */
		protected void onFilterDone(String code) {
			super.onPostExecute(code);
			dialog.dismiss();

			if (success) {
				if (stickerContainer != null) {
					if ((stickerContainer.getSelectedClip() != null) && stickerContainer.getSelectedClip().getImageBitmap() != null) {
						// The result becomes the clip's frame while the image bitmap is unchanged.
						// Each filter therefore starts from the same source.
						stickerContainer.getSelectedClip().setFrame(filteredBitmap);
					}
				}
			}
			System.gc();
		}
	}
	
	class SaveTask extends AsyncTask<String, Void, Void> {
		/**
		 * The snapshot bitmap is taken on the UI thread in onPreExecute and only compressed and
		 * written in the background.
		 */
		LoadingDialog dialog;
		boolean success = false;
		File f;
		Bitmap bitmap;

		@Override
		protected Void doInBackground(String... params) {
			return saveImage(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onSaveDone(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				dialog = new LoadingDialog(MainMagicActivity.this, "");
				dialog.show();
				// The drawing cache is built here and released in onSaveDone, after the background
				// write has finished with the bitmap.
				stickerContainer.setDrawingCacheEnabled(true);
				stickerContainer.buildDrawingCache();
				
				bitmap = stickerContainer.getDrawingCache();
				
			} catch (Exception ignored) {

			}
		}

		@SuppressLint("NewApi")
		protected Void saveImage(String... aurl) {

			try {

				// The file goes into a folder named after the app on external storage, created if
				// missing, with a timestamp name stripped of '-', '_' and ':'.
				String storagePath = Environment.getExternalStorageDirectory().toString();
				f = new File(storagePath + "/" + getString(R.string.app_name) + "/");
				if (!f.exists()) {
					f.mkdirs();
				}

				String fileName = CommonUtils.removeChar(
						CommonUtils.removeChar(
								CommonUtils.removeChar(CommonUtils.getTimestamp(), '-'),
								'_'), ':');

				fileName = fileName.trim();
				String fName = fileName + ".jpg";
				// CommonUtils.savedPath is set before writing; on success, shareImage reads it.
				CommonUtils.savedPath = storagePath + "/" + getString(R.string.app_name) + "/" + fName;

				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// The bitmap is encoded as JPEG at quality 100 into memory and then written to the
				// file in one call.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

				bytes.close();

				File newFile = new File(f, fName);
				newFile.createNewFile();
				FileOutputStream fo = new FileOutputStream(newFile);
				try {
					fo.write(bytes.toByteArray());
				} finally {
					fo.close();
				}

				String[] paths = { storagePath + "/" + getString(R.string.app_name) + "/" + fName };
				String[] mimeTypes = { "image/*" };

				// A media scan is requested so the new file shows up in gallery apps.
				MediaScannerConnection.scanFile(MainMagicActivity.this, paths, mimeTypes, null);

				success = true;

			} catch (Exception ex) {
				ex.toString();
				success = false;
			}
			return null;
		}

		protected void onSaveDone(Void code) {
			super.onPostExecute(code);
			try {
				// Any exception here is swallowed, and the dialog stays open if it happens before
				// dismiss.
				stickerContainer.destroyDrawingCache();
				dialog.dismiss();

				if (success) {
					if (!isSaveMode) {
						shareImage(CommonUtils.savedPath);
					} else {
						showToast("Image saved to Sdcard");
					}
				} else if (!success) {
					if (!isSaveMode) {
						showToast("Image can't share, Please try later");
					} else {
						showToast("Image can't saved");
					}
				}
				System.gc();
			} catch (Exception ignored) {

			}
		}
	}

	/**
	 * Scales the bitmap so its shorter side equals the larger clip dimension, keeping the aspect
	 * ratio. Example: a 200x300 clip and an 800x400 bitmap give newH 300 and newW 800 * 300 / 400
	 * = 600. Returns null on an exception and the original bitmap on OutOfMemoryError.
	 */
	Bitmap fitBitmap(Bitmap bitmap, ClipView clipView) {
		try {
			int widthClip = clipView.getLayoutParams().width;
			int heightClip = clipView.getLayoutParams().height;

			// scale bitmap to fit size of clipView
			Bitmap scaled;
			int newW;
			int newH;
			if (bitmap.getWidth() > bitmap.getHeight()) {
				newH = Math.max(widthClip, heightClip);
				newW = bitmap.getWidth() * newH / bitmap.getHeight();
			} else {
				newW = Math.max(widthClip, heightClip);
				newH = bitmap.getHeight() * newW / bitmap.getWidth();
			}
			scaled = scaleBitmap(bitmap, newW, newH);
			System.gc();

			return scaled;
		}
		catch (Exception ex) {
			return null;
		}
		catch (OutOfMemoryError ex){
			System.gc();
		}
		return bitmap;
	}

	/**
	 * Uses one Matrix scale per axis. Example: 800x400 to 600x300 gives 0.75 on both axes. On
	 * failure the input bitmap is returned unchanged.
	 */
	Bitmap scaleBitmap(Bitmap bm, int newWidth, int newHeight) {
		try {
			int width = bm.getWidth();
			int height = bm.getHeight();
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			// CREATE A MATRIX FOR THE MANIPULATION
			Matrix matrix = new Matrix();
			// RESIZE THE BIT MAP
			matrix.postScale(scaleWidth, scaleHeight);

			// "RECREATE" THE NEW BITMAP
			Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
			System.gc();
			return resizedBitmap;
		}
		catch (Exception ignored){
		}
		catch (OutOfMemoryError ex){
			System.gc();
		}

		return bm;
	}

	// handle text

	void initTextPanel() {
		// A fresh list is created on each call, so callers run this only while textLayout is still
		// null.
		textStickers = new ArrayList<TextSticker>();
		try {
			textLayout = (RelativeLayout) findViewById(R.id.mViewFAddText);
			textPanel = new TextPanel(context, textLayout, context.getString(R.color.bg_tool), new TextPanel.TextPanelListener() {

				@Override
				public void onTextChanged(String text) {
					try {
						// Every panel callback works on the selected text sticker. If none is
						// selected, getActiveText returns null and the resulting exception is
						// caught and printed.
						getActiveText().setText(text);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFontSelected(String fontPath) {
					try {
						typeface = CommonUtils.loadTypeface(context, fontPath);
						getActiveText().setTypeface(typeface);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void onStyleChanged(int color, Boolean fill) {
					try {
						if (fill) {
							// The color is also kept in fillColor or strokeColor so that later
							// captions start with it.
							fillColor = color;
							getActiveText().setFillColor(color);
						} else {
							strokeColor = color;
							getActiveText().setStroke(strokeWidth, strokeColor);
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void onSizeChanged(int sizeStroke) {
					try {
						strokeWidth = sizeStroke;
						getActiveText().setStroke(strokeWidth, strokeColor);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void onTabOpened() {
					try {
						// The panel's query box is filled with the selected sticker's current text
						// when a tab opens.
						textPanel.setQuery(getActiveText().getText().toString());
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Default style for new captions: stroke width 4, white stroke and gray fill. The text panel
	 * callbacks update these values.
	 */
	private int strokeWidth = 4;
	private int strokeColor = Color.WHITE;
	private int fillColor = Color.GRAY;

	/**
	 * Returns the text view of the first selected sticker in list order, or null when none is
	 * selected or the list is not yet created.
	 */
	public AutoResizeTextView getActiveText() {
		try {
			for (int i = 0; i < textStickers.size(); i++) {
				if (textStickers.get(i).getSelectedFlag()) return textStickers.get(i).getTextView();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Unselects every text sticker and removes any whose text is empty. Before initTextPanel runs,
	 * textStickers is null and the outer catch makes this a no-op.
	 */
	public void deselectAll() {
		try {
			for (int i = 0; i < textStickers.size(); i++) {
				try {
					textStickers.get(i).select(false);
					if (textStickers.get(i).getTextView().getText().equals("")) {
						
						stickerContainer.getStickerLayer().removeView(textStickers.get(i));
						// i-- keeps the index on the element that slid into the removed slot, so
						// the next sticker is not skipped.
						textStickers.remove(i--);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void showToast(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Builds one ACTION_SEND intent per activity that accepts image/jpeg, each bound to that
	 * activity's package and carrying the file URI. If none is found, nothing starts.
	 */
	public void shareImage(String filepath) {
		try {
			final List<Intent> targetedShareIntents = new ArrayList<Intent>();
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");
			List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIntent, 0);
			if (!resInfo.isEmpty()) {
				for (ResolveInfo info : resInfo) {
					Intent targeted = new Intent(Intent.ACTION_SEND);
					targeted.setType("image/jpeg");
					targeted.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filepath)));
					targeted.setPackage(info.activityInfo.packageName);
					targetedShareIntents.add(targeted);
				}
				// The first targeted intent becomes the chooser's main intent and the rest are
				// added as initial intents, so each resolved activity is listed once.
				Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0),
						"Choose to share your photo");
				chooserIntent
						.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
				startActivity(chooserIntent);
			}
		} catch (Exception ex) {
		}
	}

	// weather info
	private WeatherClient weatherClient = WeatherClient.getInstance(5000, 5000, true);

	/**
	 * Asks for weather in Celsius using a GPS location. The answer comes back asynchronously
	 * through onWeatherInfo.
	 */
	private void initWeather() {
		weatherClient.setEnabled(true);
		weatherClient.setUnit(WeatherClient.Unit.CELSIUS);
		weatherClient.setLocationSource(WeatherClient.LocationSource.GPS);

		weatherClient.requestWeather(getApplicationContext(), this);
	}

	@Override
	public void onWeatherInfo(WeatherInfo info) {
		if (info != null) {
			// Produces text such as the condition, a space, then the temperature followed by ºC.
			// weatherInfo stays empty until this callback arrives with non-null info.
			weatherInfo = info.getConditionText() + " " + info.getTemperature() + "ºC";
		}
	}

	/**
	 * Connection, parse and location errors are ignored, so weatherInfo keeps its last value,
	 * which is empty if no result has arrived yet.
	 */
	@Override
	public void onConnectionError(Exception ex) {
		
	}

	@Override
	public void onParseError(Exception ex) { 		
	}

	@Override
	public void onLocationError(Exception ex) {
	}



	private void hideKeyboard () {
		try {
			// Only a focused view provides a window token, so without focus there is nothing to
			// hide.
			View view = this.getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}		
	}

}
