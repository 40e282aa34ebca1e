/*
 * Lets the user pick device images and returns their file paths to the caller as the activity
 * result. Start-up sets a column count from screen width, adds a banner ad and sets up the shared
 * image loader. It then reads MediaStore on a worker thread and groups the images into albums by
 * parent folder for the album grid. Tapping an album swaps in a photo grid for it, and Back swaps
 * back or finishes. Tapping a photo returns its path under "single_path", unless the intent action
 * is the multiple-pick string; then photos collect in selectedPhotos, up to five, shown in a
 * horizontal strip, and a floating button returns them all under "all_path".
 */
package com.jalmebex.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.gallery.res.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.alrivel.gallery.GalleryImage;
import com.alrivel.lib.view.layout.HorizontalListView;
import com.alrivel.lib.view.layout.SquareImageView;
import com.jalmebex.floating.ActionListener;
import com.jalmebex.floating.FloatingButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class CustomGalleryActivity extends Activity {
	GridView photoGrid;
	GridView albumGrid;
	/**
	 * Logo view shown when no albums exist; each show method and each pick looks it up again
	 * before use.
	 */
	ImageView emptyView;
	/**
	 * Each show method and each multi-pick replaces this with a new Handler, all built on the main
	 * thread, so a worker posting through whichever instance the field holds runs its runnable on
	 * the main thread.
	 */
	Handler handler;

	ViewGroup bottomBar;
	/**
	 * Picks in tap order for multiple-pick mode, capped at five entries; a photo tapped twice is
	 * added twice. The strip's adapter copies this list, and its remove buttons delete from both
	 * at the same index.
	 */
	ArrayList<GalleryImage> selectedPhotos = new ArrayList<GalleryImage>();
	PhotoAdapter photoAdapter;
	AlbumAdapter albumAdapter;

	/**
	 * Null, or any value other than the multiple-pick string, means single pick.
	 */
	String action;
	/**
	 * Overwritten in onCreate before either grid reads it.
	 */
	public int columnCount = 3;

	TextView countText;

	/**
	 * Universal Image Loader singleton set by initImageLoader; it stays null if setup throws
	 * before the assignment. The scroll listeners and the selected strip use it.
	 */
	private ImageLoader imageLoader;

	View.OnClickListener doneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Collects photos whose selected flag is set in the photo adapter, in grid order,
			// rather than reading selectedPhotos, and returns their paths as a string array under
			// "all_path".
			ArrayList<GalleryImage> selected = photoAdapter.getSelectedPhotos();
			String[] allPath = new String[selected.size()];
			for (int i = 0; i < allPath.length; i++) {
				allPath[i] = selected.get(i).path;
			}
			Intent data = new Intent().putExtra("all_path", allPath);
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	};

	AdapterView.OnItemClickListener toggleClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The view must be a cell built by PhotoAdapter.getView, whose tag holds the view
			// holder.
			photoAdapter.toggleSelection(view, position);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since the framework rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics metrics = new DisplayMetrics();
		// Feeds the column formula below. Example: 1080 px wide at 480 dpi is 2.25 inches; squared
		// that is 5.0625, the int cast gives 5, and minus 2 gives 3 columns. A width below about
		// 1.73 inches yields 0 or less.
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// column count grows with the square of the screen width in inches
		columnCount = (int) Math.pow(
				metrics.widthPixels / (double) metrics.densityDpi, 2) - 2;
		setContentView(R.layout.custom_gallery);
		LinearLayout adContainer = (LinearLayout) findViewById(R.id.ad_container);
		// A failure building or loading the banner only prints a trace, and the gallery still
		// opens.
		try {
			AdView adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
			adContainer.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}

		action = getIntent().getAction();
		// Must run before showAlbumGrid, which hands the imageLoader field to its scroll listener.
		initImageLoader();
		showAlbumGrid();

		// Only this branch looks up bottomBar and countText, so code using them runs only in
		// multiple-pick mode.
		if (action != null
				&& action.equalsIgnoreCase("PHOTO1.ACTION_MULTIPLE_PICK")) {
			ViewGroup fNewView = (ViewGroup) findViewById(R.id.ll_fNewView);
			fNewView.setVisibility(View.VISIBLE);

			bottomBar = (ViewGroup) findViewById(R.id.bottom_bar);
			countText = (TextView) findViewById(R.id.count);
			// Delayed 100 ms so that bottomBar has been laid out; during onCreate its width and
			// height are still zero, and the floating button is sized from them.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {

					FloatingButton floatingButton = new FloatingButton(
							CustomGalleryActivity.this, R.drawable.floating_icon,
							bottomBar, 0.0f, 0.0f, bottomBar.getWidth(),
							bottomBar.getHeight());

					floatingButton.animate();

					floatingButton.setListener(new ActionListener() {

						@Override
						public void perform() {
							// Returns selectedPhotos in pick order, duplicates included, as the
							// "all_path" array.
							String[] allPath = new String[selectedPhotos.size()];
							for (int i = 0; i < allPath.length; i++) {
								allPath[i] = selectedPhotos.get(i).path;
							}
							Intent data = new Intent().putExtra("all_path",
									allPath);
							setResult(Activity.RESULT_OK, data);
							finish();
						}
					});

					// The bar starts hidden and reappears when the first photo is picked.
					bottomBar.setVisibility(View.GONE);
				}
			}, 100);

		}

	}

	@Override
	public void onBackPressed() {
		// Back on the album grid leaves the activity; from the photo grid it animates back to the
		// albums without finishing.
		if (albumGrid.getVisibility() == View.VISIBLE) {
			finish();
		} else {
			// photoGrid stays null until an album has been opened.
			if (photoGrid != null) {
				photoGrid.setVisibility(View.GONE);
				photoGrid
						.setAnimation(AnimationUtils.loadAnimation(
								getApplicationContext(),
								R.anim.hide_anim));
			}
			albumGrid.setVisibility(View.VISIBLE);
			albumGrid
					.setAnimation(AnimationUtils.loadAnimation(
							getApplicationContext(),
							R.anim.show_anim));
		}
	}

	private void initImageLoader() {
		try {
			// Disk cache folder under the external storage root; mkdirs does nothing if the folder
			// exists, and its result is not checked.
			String CACHE_DIR = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/.temp_tmp";
			new File(CACHE_DIR).mkdirs();

			File cacheDir = StorageUtils.getOwnCacheDirectory(getBaseContext(), CACHE_DIR);
			// RGB_565 uses two bytes per pixel instead of four and drops alpha, halving bitmap
			// memory; EXACTLY scales decoded images to the target view size.
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

			// The unlimited disk cache never evicts by size, and the weak memory cache lets the
			// garbage collector drop bitmaps under pressure.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getBaseContext()).defaultDisplayImageOptions(
					defaultOptions)
					.diskCache(new UnlimitedDiskCache(cacheDir)).memoryCache(new WeakMemoryCache()).build();

			imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);
		} catch (Exception e) {
		}
	}

	AdapterView.OnItemClickListener albumClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Album album = albumAdapter.getAlbum(position);
			// Hands over the album's own photo list, so selection flags set in the grid live on
			// the shared GalleryImage objects.
			showPhotoGrid(album);
		}
	};

	AdapterView.OnItemClickListener photoClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			GalleryImage photo = photoAdapter.getPhoto(position);
			// A null or single-pick action returns the tapped path under "single_path" and
			// finishes.
			if (action != null) {
				if (action.equalsIgnoreCase("PHOTO1.ACTION_MULTIPLE_PICK")) {
					// Example: with four picked, a tap adds the fifth and shows "(5)"; later taps
					// change nothing while five are held.
					if (selectedPhotos.size() < 5) {
						selectedPhotos.add(photo);
						countText.setText("(" + selectedPhotos.size() + ")");
						bottomBar.setVisibility(View.VISIBLE);

						handler = new Handler();
						// A fresh strip adapter is built on every pick, loaded with the whole
						// selection, and replaces the previous one on the horizontal list.
						final SelectedAdapter selectedAdapter = new SelectedAdapter(
								getApplicationContext(), imageLoader);
						HorizontalListView selectedList = (HorizontalListView) findViewById(R.id.selected_photo);
						selectedList.setListAdapter(selectedAdapter);

						emptyView = (ImageView) findViewById(R.id.logo);
						// The thread only posts, so setPhotos runs later on the main thread and
						// copies whatever selectedPhotos holds at that moment.
						new Thread() {
							public void run() {
								handler.post(new Runnable() {
									public void run() {
										selectedAdapter
												.setPhotos(selectedPhotos);
									}
								});
							};
						}.start();

					}
				} else {
					Intent data = new Intent().putExtra("single_path",
							photo.path);
					setResult(Activity.RESULT_OK, data);
					finish();
				}
			} else {
				Intent data = new Intent().putExtra("single_path", photo.path);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
	};

	private void showAlbumGrid() {
		// Built on the main thread, so the worker's post below updates the adapter there.
		handler = new Handler();
		albumGrid = (GridView) findViewById(R.id.album_grid);
		albumGrid.setNumColumns(columnCount);
		albumGrid.setFastScrollEnabled(true);
		albumAdapter = new AlbumAdapter(getApplicationContext(), imageLoader);
		// Pauses the universal loader while the grid is touch-scrolled or flung and resumes it
		// when scrolling stops.
		PauseOnScrollListener listener = new PauseOnScrollListener(
				imageLoader, true, true);
		albumGrid.setOnScrollListener(listener);
		albumGrid.setOnItemClickListener(albumClickListener);
		albumGrid.setAdapter(albumAdapter);

		emptyView = (ImageView) findViewById(R.id.logo);
		// The media query runs on this thread, which ends once it has posted the albums.
		new Thread() {
			public void run() {
				final ArrayList<Album> albums = loadAlbums();
				handler.post(new Runnable() {

					public void run() {
						// The adapter and the empty view are touched only inside this posted
						// runnable, on the main thread.
						albumAdapter.setAlbums(albums);
						updateEmptyView();
					}
				});
			};
		}.start();
	}

	private void showPhotoGrid(final Album album) {
		// Each call rebuilds the photo adapter, so check marks come from the GalleryImage flags
		// rather than from adapter state.
		handler = new Handler();
		photoGrid = (GridView) findViewById(R.id.photo_grid);
		photoGrid.setNumColumns(columnCount);
		photoGrid.setFastScrollEnabled(true);
		photoGrid.setVisibility(View.VISIBLE);
		albumGrid.setVisibility(View.GONE);
		photoAdapter = new PhotoAdapter(getApplicationContext(), imageLoader);

		PauseOnScrollListener listener = new PauseOnScrollListener(
				imageLoader, true, true);
		photoGrid.setOnScrollListener(listener);
		photoGrid.setOnItemClickListener(photoClickListener);
		// With multi-select off, new cells hide their check box and binding skips the selected
		// state.
		photoAdapter.setMultiSelect(false);

		photoGrid.setAdapter(photoAdapter);

		emptyView = (ImageView) findViewById(R.id.logo);
		// The thread does no loading; it only posts, so the photos appear on the main thread after
		// this method returns.
		new Thread() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						photoAdapter.setPhotos(album.photos);
						updateEmptyView();
					}
				});
			};
		}.start();
	}

	/**
	 * Follows the album count alone: zero albums shows the logo and any albums hide it, whichever
	 * grid made the call.
	 */
	private void updateEmptyView() {
		if (albumAdapter.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Adapter over a private copy of the album list; each cell shows the folder name, the photo
	 * count and the album's first photo.
	 */
	class AlbumAdapter extends BaseAdapter {
		private ArrayList<Album> albums = new ArrayList<Album>();
		private LayoutInflater inflater;
		com.alrivel.lib.adapter.ImageLoader imageLoader;

		public AlbumAdapter(Context context, ImageLoader imageLoader) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The universal loader passed in is not kept; thumbnails go through a loader of the
			// lib adapter package built from the context.
			this.imageLoader = new com.alrivel.lib.adapter.ImageLoader(
					context);
		}

		public int getCount() {
			return albums.size();
		}

		public Object getItem(int position) {
			return getAlbum(position);
		}

		public Album getAlbum(int position) {
			return albums.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Copies into the adapter's own list and then refreshes; a null argument makes addAll
		 * throw after clear, leaving the list empty.
		 */
		public void setAlbums(ArrayList<Album> albums) {
			try {
				this.albums.clear();
				this.albums.addAll(albums);
			} catch (Exception e) {
				e.printStackTrace();
			}
			notifyDataSetChanged();
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AlbumViewHolder holder;
			View view = convertView;
			// A recycled cell reuses the holder from its tag and skips the lookups; a new cell is
			// inflated without a parent.
			if (view == null) {
				view = inflater.inflate(R.layout.gallery_album_item, null);
				holder = new AlbumViewHolder();
				holder.thumbnail = (SquareImageView) view
						.findViewById(R.id.thumbnail);
				holder.titleText = (TextView) view
						.findViewById(R.id.title_text);
				holder.countText = (TextView) view
						.findViewById(R.id.count_text);
				view.setTag(holder);
			} else
				holder = (AlbumViewHolder) view.getTag();
			holder.thumbnail.setTag(position);
			holder.titleText.setText(albums.get(position).name);
			holder.countText
					.setText(albums.get(position).photos.size() + "");

			try {
				// Index 0 exists for every album from loadAlbums, which only creates an album
				// together with a photo; it is the photo with the highest _ID. Any failure only
				// prints a trace.
				imageLoader.displayImage(
						albums.get(position).photos.get(0).path,
						holder.thumbnail);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		public class AlbumViewHolder {
			SquareImageView thumbnail;
			TextView titleText;
			TextView countText;
		}
	}

	/**
	 * Adapter over a copy of one album's photos; selection lives in each GalleryImage's selected
	 * flag, not in the adapter.
	 */
	class PhotoAdapter extends BaseAdapter {
		private ArrayList<GalleryImage> photos = new ArrayList<GalleryImage>();
		private boolean multiSelect;
		private LayoutInflater inflater;
		com.alrivel.lib.adapter.ImageLoader imageLoader;

		public PhotoAdapter(Context context, ImageLoader imageLoader) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.imageLoader = new com.alrivel.lib.adapter.ImageLoader(
					context);
		}

		public int getCount() {
			return photos.size();
		}

		public Object getItem(int position) {
			return getPhoto(position);
		}

		public GalleryImage getPhoto(int position) {
			return photos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public void setMultiSelect(boolean multiSelect) {
			this.multiSelect = multiSelect;
		}

		/**
		 * Walks the list in order and returns a new list of flagged photos, empty when none is
		 * flagged.
		 */
		public ArrayList<GalleryImage> getSelectedPhotos() {
			ArrayList<GalleryImage> selectedPhotos = new ArrayList<GalleryImage>();
			for (int i = 0; i < photos.size(); i++) {
				if (photos.get(i).selected)
					selectedPhotos.add(photos.get(i));
			}
			return selectedPhotos;
		}

		public void setPhotos(ArrayList<GalleryImage> photos) {
			try {
				this.photos.clear();
				this.photos.addAll(photos);
			} catch (Exception e) {
				e.printStackTrace();
			}
			notifyDataSetChanged();
		}

		/**
		 * Flips the flag and redraws only this cell's check box, without notifyDataSetChanged; the
		 * view must carry a PhotoViewHolder tag.
		 */
		public void toggleSelection(View view, int position) {
			if (photos.get(position).selected) {
				photos.get(position).selected = false;
			} else if (!photos.get(position).selected) {
				photos.get(position).selected = true;
			}
			PhotoViewHolder holder = (PhotoViewHolder) view.getTag();
			holder.checkBox.setSelected(photos.get(position).selected);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PhotoViewHolder holder;
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.gallery_photo_item, null);
				holder = new PhotoViewHolder();
				try {
					holder.thumbnail = (SquareImageView) view
							.findViewById(R.id.thumbnail);
					holder.checkBox = (SquareImageView) view
							.findViewById(R.id.check_box);
					// Visibility is fixed when a cell is inflated and recycled cells keep it, so a
					// later setMultiSelect change reaches only newly inflated cells.
					if (multiSelect)
						holder.checkBox.setVisibility(View.VISIBLE);
					else
						holder.checkBox.setVisibility(View.GONE);
					view.setTag(holder);
				} catch (Exception e) {
					e.toString();
				}

			} else
				holder = (PhotoViewHolder) view.getTag();
			holder.thumbnail.setTag(position);

			try {
				imageLoader.displayImage(photos
						.get(position).path, holder.thumbnail);
				// The selected state is rebound only in multi-select mode.
				if (multiSelect)
					holder.checkBox.setSelected(photos.get(position).selected);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}

		public class PhotoViewHolder {
			SquareImageView thumbnail;
			SquareImageView checkBox;
		}
	}

	/**
	 * Adapter for the strip of picks; unlike the grid adapters, it draws through the universal
	 * loader it is given.
	 */
	class SelectedAdapter extends BaseAdapter {
		private ArrayList<GalleryImage> photos = new ArrayList<GalleryImage>();
		private LayoutInflater inflater;
		ImageLoader imageLoader;

		public SelectedAdapter(Context context, ImageLoader imageLoader) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.imageLoader = imageLoader;
		}

		public int getCount() {
			return photos.size();
		}

		public Object getItem(int position) {
			return getPhoto(position);
		}

		public GalleryImage getPhoto(int position) {
			return photos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public void setPhotos(ArrayList<GalleryImage> photos) {
			try {
				this.photos.clear();
				this.photos.addAll(photos);
			} catch (Exception e) {
				e.printStackTrace();
			}

			notifyDataSetChanged();
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int i, View convertView, ViewGroup parent) {
			SelectedViewHolder holder;
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.gallery_selected_item, null);
				holder = new SelectedViewHolder();
				holder.thumbnail = (ImageView) view
						.findViewById(R.id.thumbnail);
				holder.removeButton = (ImageView) view
						.findViewById(R.id.remove_button);
				view.setTag(holder);
			} else
				holder = (SelectedViewHolder) view.getTag();

			holder.thumbnail.setTag(i);
			try {
				final SelectedViewHolder thumbHolder = holder;
				imageLoader.displayImage("file://"
						+ photos.get(i).path, holder.thumbnail, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// A recycled cell shows the placeholder, not its previous picture, until
						// the new one loads.
						thumbHolder.thumbnail
								.setImageResource(R.drawable.image_placeholder);
						super.onLoadingStarted(imageUri, view);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Plays the show animation as each thumbnail finishes loading.
						Animation anim = AnimationUtils.loadAnimation(
								CustomGalleryActivity.this, R.anim.show_anim);
						thumbHolder.thumbnail.setAnimation(anim);
						anim.start();
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}

			holder.removeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes by int index from both this copy and selectedPhotos, which share one
					// order. Example: with picks [A, B, C], removing at i = 1 leaves [A, C] in
					// both and shows "(2)".
					photos.remove(i);
					selectedPhotos.remove(i);
					countText.setText("(" + selectedPhotos.size() + ")");
					// The refresh rebinds every cell, so each remove button gets the index its
					// cell now holds.
					notifyDataSetChanged();

					// Hides the bar once the last pick is removed; the next pick shows it again.
					if (selectedPhotos.size() == 0) {
						bottomBar.setVisibility(View.GONE);
					}
				}
			});

			return view;
		}

		public class SelectedViewHolder {
			ImageView thumbnail;
			ImageView removeButton;
		}
	}

	/**
	 * One folder's images, keyed only by folder name; photos are held in descending _ID order.
	 */
	class Album {
		String name;
		ArrayList<GalleryImage> photos = new ArrayList<GalleryImage>();

		public Album(String name) {
			this.name = name;
		}
	}

	// groups the device's images into albums named after their parent folder
	private ArrayList<Album> loadAlbums() {
		ArrayList<Album> albums = new ArrayList<Album>();
		try {
			Album album = null;
			GalleryImage photo;
			String[] projection = new String[] {
					MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
			// Rows come back in ascending _ID order; managedQuery ties the cursor's lifecycle to
			// this activity.
			Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
					null, null, MediaStore.Images.Media._ID);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					photo = new GalleryImage();
					photo.path = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Images.Media.DATA));
					// The album name is the second-to-last path segment. Example:
					// /storage/emulated/0/DCIM/Camera/a.jpg ends in "Camera", "a.jpg", so the
					// album is Camera. A path with no slash gives index -1 and throws; the outer
					// catch ends the scan and keeps the albums found so far.
					String[] values = photo.path.split("/");
					String albumName = values[values.length - 2];
					// Consecutive rows from the same folder reuse the last album and skip the
					// search; otherwise albums are searched by name, so same-named folders in
					// different places merge.
					if (album == null || !album.name.equals(albumName)) {
						album = null;
						for (int i = 0; i < albums.size(); i++) {
							if (albums.get(i).name.equals(albumName)) {
								album = albums.get(i);
								break;
							}
						}
						if (album == null) {
							album = new Album(albumName);
							// New albums and each album's photos go to the front; the final
							// reverse puts albums back in first-seen order, while photos stay
							// newest _ID first.
							albums.add(0, album);
						}
					}
					album.photos.add(0, photo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Collections.reverse(albums);
		return albums;
	}

}
