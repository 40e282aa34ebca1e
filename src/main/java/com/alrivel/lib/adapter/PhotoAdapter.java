/*
 * Builds one cell per layer of a Scene, showing the layer's small image, a marker for whether its
 * large file is stored, its down value as title and a zero-padded id as subtitle. When the small
 * image is downloaded, the callback saves it to the storage folder under the layer's small file
 * name, which is the same name the exists check looks for, so later calls for that layer take the
 * local branch.
 */
package com.alrivel.lib.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrivel.gallery.R;
import com.alrivel.lib.model.Layer;
import com.alrivel.lib.model.Scene;
import com.alrivel.lib.storage.StorageUtils;
import com.alrivel.lib.view.layout.ImageViewFrame;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

/**
 * One cell per layer of the scene. The small image is read from local storage when present,
 * otherwise through UrlImageViewHelper from folderName.
 */
public class PhotoAdapter extends BaseAdapter {

    Scene dataSource;
    LayoutInflater inflater;
    Context context;

    ImageLoader loader = null;

    String folderName;

    public PhotoAdapter(Context context,Scene dataSource,String folderName){
        this.dataSource = dataSource;
        this.folderName = folderName;
        this.context = context;
        inflater = LayoutInflater.from(this.context);

        // One loader per adapter, used only for small images already present in local storage.
        loader = new ImageLoader(this.context);
    }


    @SuppressLint("InflateParams") @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Layer layer = dataSource.layers.get(position);

        PhotoHolder holder;

        if (convertView == null) {
            convertView  = inflater.inflate(R.layout.gallery_photo_cell, null);

            holder = new PhotoHolder();

            holder.frame = (ImageViewFrame) convertView.findViewById(R.id.control);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            convertView.setTag(holder);
            // Assigned after setTag, which still works because the tag holds this same holder
            // object.
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.status_icon);
        }else {
            holder =  (PhotoHolder) convertView.getTag();
        }


        // A null layer leaves the cell showing whatever a recycled view last held.
        if(layer != null)
        {
            try {

                // The check icon marks layers whose large file is already stored; a recycled cell
                // loses it otherwise.
                if(StorageUtils.bitmapExists(context.getString(R.string.storage_folder),layer.getLargeFileName())){
                    holder.statusIcon.setImageResource(R.drawable.check_icon);
                } else {
                    holder.statusIcon.setImageDrawable(null);
                }

                // Checked separately from the large file, so a layer can have either, both or
                // neither stored.
                if(StorageUtils.bitmapExists(context.getString(R.string.storage_folder),layer.getSmallFileName()))
                {
                    try {
                        loader.displayImage(buildPath(context.getString(R.string.storage_folder))+layer.getSmallFileName(), holder.frame);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    // The URL is folderName followed by the layer's small image name, so
                    // folderName must carry its own trailing separator when one is needed; a null
                    // bitmap saves nothing.
                    UrlImageViewHelper.setUrlDrawable(holder.frame ,folderName+layer.getSmallImage(),new UrlImageViewCallback(){
                        @Override
                        public void onLoaded(ImageView view, Bitmap bmp,
                                      String url, boolean newBmp) {
                            if(bmp!=null){
                                String path = layer.getSmallFileName();
                                StorageUtils.saveBitmap(context, context.getString(R.string.storage_folder), path, bmp);
                            }
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The empty-string concatenation turns the value into a String whatever type getDown
            // returns.
            holder.title.setText(""+layer.getDown());

            // Pads the id to three characters: 7 becomes "007", 42 becomes "042", and 123 or
            // anything longer is shown unchanged.
            if((""+layer.getId()).length()==1){
                holder.subtitle.setText("00"+layer.getId());
            }else if((""+layer.getId()).length()==2){
                holder.subtitle.setText("0"+layer.getId());
            }else{
                holder.subtitle.setText(""+layer.getId());
            }
        }
        return convertView;
    }

    /**
     * External storage root with a trailing slash, computed once per adapter.
     */
    public String rootPath = Environment.getExternalStorageDirectory().toString() + "/";
    /**
     * For example, if rootPath were "/sdcard/" and path "pics", the result would be
     * "/sdcard/pics/", ready for a file name to be appended.
     */
    public String buildPath(String path) { return rootPath+path+"/";}

    static class PhotoHolder {
        ImageViewFrame frame;
        ImageView statusIcon;
        TextView title;
        TextView subtitle;
    }

    @Override
    public int getCount() {
        return dataSource.layers.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSource.layers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
