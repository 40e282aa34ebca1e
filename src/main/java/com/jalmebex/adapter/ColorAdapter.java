/*
 * Shows an array of color strings as grid swatches, painting each new or reused cell's ImageView
 * background from the string at its position.
 */
package com.jalmebex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.frame.app.R;

public class ColorAdapter extends BaseAdapter {
    String[] colors;
    LayoutInflater inflater;
    Context context;

    public ColorAdapter(Context c, String[] colors) {
        this.colors = colors;
        context = c;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int i) {
        return colors[i];
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids do not tell colors apart.
        return 0;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;

        if(v==null)
            v = inflater.inflate(R.layout.ctrl_color_item, null);

        // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException on
        // anything else. Entry 0 is never parsed, so it may hold any string.
        ImageView imageView = (ImageView)v.findViewById(R.id.color);
        // The first entry shows a drawable instead of a plain color
        if(i==0)
            imageView.setBackgroundResource(R.drawable.bg_joker);
        else
            imageView.setBackgroundColor(Color.parseColor(colors[i]));
        return v;
    }
}
