/*
 * Lists the items of an ItemList as text rows in the label layout, showing each item's name.
 */
package com.alrivel.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrivel.gallery.R;
import com.alrivel.lib.model.Item;
import com.alrivel.lib.model.ItemList;

public class TextAdapter extends BaseAdapter {

	private Context context;
	private ItemList list;
	
	public TextAdapter(Context context,ItemList list){
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.items.size();
	}

	@Override
	public Object getItem(int position) {
		return list.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = list.items.get(position);

        if (convertView == null) {
        	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView  =  inflater.inflate(R.layout.label_control, null);
            // An item's extra is set only when its row is newly inflated; rows reused from
            // recycling leave it unchanged.
            item.extra = convertView;
        }
		
		// No holder is kept, so the label is looked up on every call and always reset, which keeps
		// recycled rows showing the right name.
		TextView label = (TextView)convertView.findViewById(R.id.text);
		label.setText(item.name);
		
		return convertView;
	}

}
