/*
 * Fills a grid with the assets of a Template, drawing an asset whose id is -1 as an add button
 * instead of an image. Each loaded bitmap is kept on asset.bitmap, so later getView calls for that
 * asset skip both storage and network, and downloads are also written to the storage folder under
 * the asset's getXmlPath name. The Asset objects belong to the Template, so the bitmap and extra
 * set here are seen by any other code holding it.
 */
package com.alrivel.lib.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alrivel.gallery.R;
import com.alrivel.lib.model.Asset;
import com.alrivel.lib.model.Template;
import com.alrivel.lib.storage.StorageUtils;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

/**
 * Cells over the template's assets. Each bitmap is looked up in memory, then in local storage,
 * then through UrlImageViewHelper from data.path.
 */
public class PreviewAdapter extends BaseAdapter {

    private Context context;
    private Template data;

    ImageLoader loader = null;

    public PreviewAdapter(Context context,Template list){
        this.context = context;
        this.data = list;
    }

    @Override
    public int getCount() {
        return data.assets.size();
    }

    @Override
    public Object getItem(int position) {
        return data.assets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Asset asset = data.assets.get(position);

        PreviewHolder holder;

        if (convertView == null) {
            holder = new PreviewHolder();
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView  = inflater.inflate(R.layout.gallery_preview_cell, null);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            convertView.setTag(holder);

            // extra is set only when the cell is newly inflated, not when a recycled view is
            // reused for this asset.
            asset.extra = convertView;
        }
        else {
            holder =  (PreviewHolder) convertView.getTag();
        }


        // id -1 marks the add-button cell, which never loads an image.
        if(asset.id!=-1) {

            // Lookup order: the bitmap already on the asset, then the file stored under
            // getXmlPath, then UrlImageViewHelper on data.path plus asset.path.
            if(asset.bitmap!=null){
                holder.thumbnail.setImageBitmap(asset.bitmap);
            }else{
                if(StorageUtils.bitmapExists(context.getString(R.string.storage_folder),asset.getXmlPath())){
                    Bitmap saved = StorageUtils.loadBitmap(context.getString(R.string.storage_folder), asset.getXmlPath());

                    holder.thumbnail.setImageBitmap(saved);
                    // Keeping the bitmap on the asset means the stored file is read at most once
                    // per asset.
                    asset.bitmap = saved;
                }else{
                    // The callback runs once the download ends; a real bitmap is kept on the asset
                    // and saved so the next call finds it in memory, while a null one shows the
                    // placeholder in this cell.
                    final PreviewHolder current = holder;
                    // The URL is data.path followed by asset.path, so data.path must carry its own
                    // trailing separator when one is needed.
                    UrlImageViewHelper.setUrlDrawable(holder.thumbnail, data.path+asset.path,new UrlImageViewCallback() {
                        @Override
                        public void onLoaded(ImageView view, Bitmap bmp,final String url,final boolean fromMemory) {
                            if(bmp!=null){
                                asset.bitmap = bmp;

                                String path = asset.getXmlPath();
                                StorageUtils.saveBitmap(context, context.getString(R.string.storage_folder), path, bmp);
                            }else{
                                current.thumbnail.setImageResource(R.drawable.placeholder);
                            }
                        }
                    });
                }
            }

        }else{
            holder.thumbnail.setImageResource(R.drawable.add_btn);
        }

        return convertView;
    }


    /**
     * External storage root with a trailing slash, computed once per adapter.
     */
    public String rootPath = Environment.getExternalStorageDirectory().toString() + "/";

    class PreviewHolder {
        ImageView thumbnail;
    }

}
