/*
 * Feeds a list of bitmaps to a grid, one sticker cell per entry, with each cell's ImageView
 * showing the bitmap at its position. The list reference is kept rather than copied, so count and
 * contents follow the caller's list.
 */
package com.jalmebex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.frame.app.R;

import java.util.List;

public class BitmapAdapter extends BaseAdapter{
    private Context context;
    private List<Bitmap> bitmaps;

    public BitmapAdapter(Context context, List<Bitmap> bitmaps) {
        this.context = context;
        this.bitmaps = bitmaps;
    }
    @Override
    public int getCount() {
        return bitmaps.size();
    }

    @Override
    public Object getItem(int i) {
        return bitmaps.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id, so ids shift whenever the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        if(v == null){
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.griditem_sticker, null);
        }
        ImageView imageView = (ImageView)v.findViewById(R.id.sticker);
        imageView.setImageBitmap(bitmaps.get(i));
        return v;
    }
}
