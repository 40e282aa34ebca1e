/*
 * Lists font file names and draws each row in its own font, loaded from assets at "fonts/" plus
 * the name. getView reads the name at the position, builds a Typeface through createTypeface, and
 * sets both that typeface and the name as the row's text.
 */
package com.jalmebex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.frame.app.R;

import java.util.List;

public class FontAdapter extends BaseAdapter {

    LayoutInflater inflater;
    List<String> fontNames;
    /**
     * Holds only the most recently bound row's TextView, since getView overwrites it on each call.
     */
    TextView titleView = null;
    Context context;

    public FontAdapter(Context c, List<String> names) {
        fontNames = names;
        context = c;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return fontNames.size();
    }

    @Override
    public Object getItem(int i) {
        return fontNames.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        if(v==null)
            v = inflater.inflate(R.layout.ctrl_font_item, null);

        titleView = (TextView)v.findViewById(R.id.item);
        titleView.setTypeface(createTypeface(context, fontNames.get(i)));
        titleView.setText(fontNames.get(i));
        return v;
    }

    /**
     * Loads a new Typeface on every call, with no caching. Any load failure is printed and yields
     * null, which setTypeface accepts.
     */
    public Typeface createTypeface(Context context, String name){
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/"+name);
        } catch (Exception e){
            e.printStackTrace();
        }
        return typeface;
    }
}
