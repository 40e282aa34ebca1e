/*
 * Lists the stickers of a StickerList as text rows, one per sticker, showing each sticker's name.
 */
package com.alrivel.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrivel.gallery.R;
import com.alrivel.lib.model.Sticker;
import com.alrivel.lib.model.StickerList;

public class FolderAdapter extends BaseAdapter {

	private Context context;
	private StickerList folders;
	
	public FolderAdapter(Context context,StickerList list){
		this.context = context;
		this.folders = list;
	}
	
	@Override
	public int getCount() {
		return folders.stickers.size();
	}

	@Override
	public Object getItem(int position) {
		return folders.stickers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Sticker sticker = folders.stickers.get(position);

        if (convertView == null) {
        	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView  =  inflater.inflate(R.layout.label_control, null);
            // A sticker's extra is set only when its row is newly inflated; rows reused from
            // recycling leave it unchanged.
            sticker.extra = convertView;
        }
		
		// No holder is kept, so the label is looked up on every call and always reset, which keeps
		// recycled rows showing the right name.
		TextView label = (TextView)convertView.findViewById(R.id.text);
		label.setText(sticker.name);
		
		return convertView;
	}

}
