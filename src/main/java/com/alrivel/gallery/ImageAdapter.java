/*
 * Feeds the gallery grid from its own list of GalleryImage objects, loading each thumbnail from
 * its file through the shared image loader. Selection is stored on each GalleryImage, so
 * toggleSelection and getView agree after rows are recycled, and getSelectedImages reads the same
 * flags in list order.
 */
package com.alrivel.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<GalleryImage> images;
	private boolean multiSelect;
	ImageLoader imageLoader;
	
	public ImageAdapter(Context context,ImageLoader loader) {
		this.images = new ArrayList<GalleryImage>();
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = loader;
	}

	@Override
	public Object getItem(int position) {
		return getImage(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	public GalleryImage getImage(int position) {
		return images.get(position);
	}

	public void setMultiSelect(boolean multiSelect){		
		this.multiSelect = multiSelect;
	}
	
	public ArrayList<GalleryImage> getSelectedImages() {
		ArrayList<GalleryImage> temp = new ArrayList<GalleryImage>();
		for (int i = 0; i < images.size(); i++) {
			if (images.get(i).selected) {
				temp.add(images.get(i));
			}
		}
		return temp;
	}

	/**
	 * Copies the entries into the adapter's own list, so later changes to the caller's list do not
	 * reach the grid, then redraws.
	 */
	public void setImages(ArrayList<GalleryImage> images) {
		try {
			this.images.clear();
			this.images.addAll(images);
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}

	/**
	 * Flips the flag on the model first, then mirrors it on the row's check box through the
	 * ImageHolder stored as the view's tag, so v must be a row built by getView.
	 */
	public void toggleSelection(View v, int position) {
		if(images.get(position).selected){
			images.get(position).selected = false;
		}else{
			images.get(position).selected = true;
		}
		ImageHolder holder = (ImageHolder) v.getTag();
		holder.checkBox.setSelected(images.get(position).selected);
		
	}

	public class ImageHolder {
		ImageView thumbnail;
		ImageView checkBox;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageHolder holder;

		// Check box visibility is fixed here at inflation, so changing multiSelect later affects
		// only rows inflated afterwards.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gallery_item, null);
			holder = new ImageHolder();
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.gallery_thumbnail);
			holder.checkBox = (ImageView) convertView.findViewById(R.id.check_box);

			if (multiSelect){
				holder.checkBox.setVisibility(View.VISIBLE);
			}else{
				holder.checkBox.setVisibility(View.GONE);
			}

			convertView.setTag(holder);
		} else {
			holder = (ImageHolder) convertView.getTag();
		}
		
		holder.thumbnail.setTag(position);
		
		try {
			ImageHolder current = holder; 
			
			imageLoader.displayImage("file://"+images.get(position).path, holder.thumbnail,new SimpleImageLoadingListener(){
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					current.thumbnail.setImageResource(R.drawable.holder);
					super.onLoadingStarted(imageUri, view);
				}
			});
			
			// Reapplies the stored flag because a recycled row may still show another image's
			// state.
			if (multiSelect) {
				holder.checkBox.setSelected(images.get(position).selected);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}


}
