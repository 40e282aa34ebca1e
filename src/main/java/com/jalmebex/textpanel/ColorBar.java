/*
 * Inflates a horizontal colour strip into the parent and reports each chosen colour, as an int, to
 * the ColorListener given at construction. The constructor calls setupList, which binds the colors
 * array to a ColorAdapter and handles taps: position 0 opens an AmbilWarnaDialog whose OK result
 * is reported, and any other position parses its preset string. Cancelling the dialog reports
 * nothing.
 */
package com.jalmebex.textpanel;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.app.res.R;
import com.jalmebex.adapter.ColorAdapter;
import com.alrivel.lib.view.layout.HorizontalListView;

import yuku.ambilwarna.AmbilWarnaDialog;

public class ColorBar {
	
	View view;
	Context context;
	HorizontalListView list;
	ColorAdapter adapter;
	ColorListener listener;
	
	/**
	 * Entries map one to one onto list positions; entry 0 stands for the picker and is never
	 * parsed.
	 */
	private String[] colors={"", "#ffffff", "#000000", "#ed7a53", "#9fc569", "#88bbc8", "#bbdce3", "#9a3b1b", "#5D8AA8", "#E32636", "#FFBF00", "#8DB600", "#FF9966", "#6D351A", "#A1CAF1", "#F4C2C2", "#FFD12A", "#848482", "#98777B", "#DE5D83", "#CC0000", "#BF94E4", "#C32148",
	"#004225", "#CD7F32", "#964B00", "#FFC1CC", "#800020", "#CC5500", "#E97451"};
	
	public ColorBar(Context _context, ViewGroup parent, ColorListener _listener){
		context = _context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.color_bar, null);
		parent.addView(view);
		listener = _listener;
		setupList();
	}
	
	public abstract static class ColorListener{
		abstract public void onColorChanged(int color);
	}
	
	public void setupList(){
		list = (HorizontalListView) view.findViewById(R.id.color_list);
		adapter = new ColorAdapter(context, colors);
		list.setListAdapter(adapter);
		adapter.notifyDataSetChanged();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The first entry opens a free colour picker instead of a preset colour
				if(position == 0){
					// 0 is the colour the picker opens with.
					new AmbilWarnaDialog(context, 0, new AmbilWarnaDialog.OnAmbilWarnaListener() {

						@Override
						public void onCancel(AmbilWarnaDialog dialog) {

						}

						@Override
						public void onOk(AmbilWarnaDialog dialog, int color) {
							listener.onColorChanged(color);
						}
					}).show();
				}else{
					// For example, position 2 parses #000000 and reports black.
					listener.onColorChanged(Color.parseColor(colors[position]));
				}
			}
		});
	}

}
