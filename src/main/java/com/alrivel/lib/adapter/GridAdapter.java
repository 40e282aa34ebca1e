/*
 * Shows a grid where each cell hosts the PuzzleLayout stored in its SubItem's extra field. The
 * cell's thumbnail is hidden on every call, and the layout container is emptied and refilled each
 * time getView runs, so recycled cells never keep another item's layout.
 */
package com.alrivel.lib.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.alrivel.gallery.R;
import com.alrivel.lib.model.SubItem;
import com.alrivel.lib.view.layout.PuzzleLayout;
import com.alrivel.lib.view.layout.SquareImageView;

import java.util.List;

public class GridAdapter extends BaseAdapter {

    private Context context;
    List<SubItem> items;

    ImageLoader loader = null;

    public GridAdapter(Context context,List<SubItem> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubItem data = items.get(position);

        GridHolder holder;

        if (convertView == null) {
            holder = new GridHolder();
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView  = inflater.inflate(R.layout.gallery_grid_cell, null);
            holder.thumbnail = (SquareImageView) convertView.findViewById(R.id.thumbnail);
            convertView.setTag(holder);
        }
        else {
            holder =  (GridHolder) convertView.getTag();
        }

        holder.thumbnail.setVisibility(View.GONE);

        RelativeLayout root = (RelativeLayout)convertView.findViewById(R.id.root_container);
        // Emptying the container detaches the layout of whichever item used this cell before,
        // which a recycled cell would otherwise still show.
        root.removeAllViews();

        try {
            // An item without extra gets an empty container. A view can have only one parent, so
            // adding a layout still attached to another cell throws IllegalStateException, which
            // the catch only prints.
            if(data.extra!=null) {
                root.addView((PuzzleLayout) data.extra);
            }

        } catch (Exception e) {
            e.printStackTrace();
            e.toString();
        }
        return convertView;
    }


    public String rootPath = Environment.getExternalStorageDirectory().toString() + "/";

    class GridHolder {
        SquareImageView thumbnail;
    }

}
