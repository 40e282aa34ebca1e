/*
 * Shows every image the media store lists in a grid and returns the chosen file paths to the
 * caller. onCreate adds a banner ad, reads the intent action, configures the shared Universal
 * Image Loader instance and then builds the views. setupViews picks single or multi selection from
 * the action and starts a background thread whose loadImages result is handed to the UI thread
 * through handler. Selection state lives in the GalleryImage objects held by ImageAdapter, which
 * the done button and the item listeners read when building the result intent.
 */
package com.alrivel.gallery;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class CustomGalleryActivity extends Activity {

	GridView gridView;
	ImageAdapter adapter;
	ImageView emptyView;
	Button doneButton;
	
	/**
	 * Created in setupViews on the UI thread, so runnables posted to it run there.
	 */
	Handler handler;

	String action;
	
	private ImageLoader imageLoader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gallery);
		
		LinearLayout adArea = (LinearLayout)findViewById(R.id.ad_view);
		
		AdView			mAdView = new AdView(this);
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId(getString(R.string.ad_unit_id));
		
		adArea.addView(mAdView);
		AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
			.build();
		
		mAdView.loadAd(adRequest);
		
		// The action chooses the selection mode in setupViews; with none the activity closes at
		// once, before the image loader or views are set up, so setupViews can call
		// action.equalsIgnoreCase without a null check.
		action = getIntent().getAction();
		if (action == null) {
			finish();
			return;
		}
		
		initImageLoader();
		
		setupViews();
	}
	//спробуємо ініціалізувати з перзистативного сховища
	private void initImageLoader() {
		// Builds the cache directory from the external storage root plus a hidden folder name; any
		// exception here is swallowed and onCreate still goes on to setupViews.
		try {
			String CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp_tmp";
			new File(CACHE_DIR).mkdirs();
			
			File cacheDir = StorageUtils.getOwnCacheDirectory(getBaseContext(), CACHE_DIR);
			
			// RGB_565 uses two bytes per pixel instead of four, and EXACTLY scales each decoded
			// image down to the target view size.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
			
			// The disk cache has no size limit while the memory cache holds weak references, so
			// thumbnails in memory may be dropped while their files on disk stay.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getBaseContext())
			.defaultDisplayImageOptions(options)
			.diskCache(new UnlimitedDiskCache(cacheDir))
			.memoryCache(new WeakMemoryCache()).build();
			
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);
		} catch (Exception e) {
		}
		
	}
	
	private void setupViews() {

		handler = new Handler();
		gridView = (GridView) findViewById(R.id.grid);
		gridView.setFastScrollEnabled(true);
		
		adapter = new ImageAdapter(getApplicationContext(),imageLoader);
		
		// Pauses image loading while the grid scrolls and while it flings, and resumes it when the
		// grid stops.
		PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, true, true);
		
		gridView.setOnScrollListener(listener);

		// An action matching neither string leaves the bottom panel as laid out, sets no item
		// listener and keeps the adapter in single mode.
		if (action.equalsIgnoreCase("picstyles.ACTION_MULTIPLE_PICK")) {
			
			findViewById(R.id.bottom_panel).setVisibility(View.VISIBLE);
			
			gridView.setOnItemClickListener(multiSelectListener);
			
			// Must happen before setAdapter below, because ImageAdapter decides check box
			// visibility only when it inflates a row.
			adapter.setMultiSelect(true);
			
		} else if (action.equalsIgnoreCase("picstyles.ACTION_PICK")) {
			
			findViewById(R.id.bottom_panel).setVisibility(View.GONE);
			
			gridView.setOnItemClickListener(singleSelectListener);
			
			adapter.setMultiSelect(false);
		}

		gridView.setAdapter(adapter);
		
		emptyView = (ImageView) findViewById(R.id.empty_view);

		doneButton = (Button) findViewById(R.id.done_button);
		
		doneButton.setOnClickListener(doneClickListener);

		// The media query runs on this thread, which then ends; handler was created on the UI
		// thread in this method, so the posted runnable fills the grid there.
		new Thread() {
			@Override
			public void run() {
				
				// The media query runs here, off the UI thread; images is final so the posted
				// runnable can capture it.
				final ArrayList<GalleryImage> images = loadImages();

				handler.post(new Runnable() {
					@Override
					public void run() {
						adapter.setImages(images);
						updateEmptyView();
					}
				});
			};
		}.start();
		
	}

	/**
	 * Returns the selected paths in grid order under "all_path"; with nothing selected the array
	 * is empty but the result is still RESULT_OK.
	 */
	OnClickListener doneClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ArrayList<GalleryImage> images = adapter.getSelectedImages();

			String[] allPath = new String[images.size()];
			for (int i = 0; i < allPath.length; i++) {
				allPath[i] = images.get(i).path;
			}

			Intent data = new Intent().putExtra("all_path", allPath);
			setResult(RESULT_OK, data);
			finish();
		}
	};

	private void updateEmptyView() {
		if (adapter.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Queries path and id of every external image sorted by ascending _ID, so the reverse below
	 * puts the highest id first. managedQuery hands the cursor to the activity to manage. A null
	 * or empty cursor gives an empty list, and an exception while reading keeps the rows read so
	 * far.
	 */
	@SuppressWarnings("deprecation")
	private ArrayList<GalleryImage> loadImages() {
		ArrayList<GalleryImage> temp = new ArrayList<GalleryImage>();
		try {
			String[] projection = { MediaStore.Images.Media.DATA,
					MediaStore.Images.Media._ID };
			Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					projection, null, null, MediaStore.Images.Media._ID);

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					GalleryImage galleryImage = new GalleryImage();
					galleryImage.path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					temp.add(galleryImage);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Collections.reverse(temp); // set order from new to old
		return temp;
	}

	/**
	 * Only flips the tapped image; nothing is returned until the done button is pressed.
	 */
	OnItemClickListener multiSelectListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			adapter.toggleSelection(view, position);
		}
	};
	
	
	/**
	 * Returns the tapped image's path under "single_path" and closes at once.
	 */
	OnItemClickListener singleSelectListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			GalleryImage gi = adapter.getImage(position);
			Intent data = new Intent().putExtra("single_path", gi.path);
			setResult(RESULT_OK, data);
			finish();
		}
	};
}
