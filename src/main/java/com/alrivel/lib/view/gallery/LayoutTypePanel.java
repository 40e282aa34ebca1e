/*
 * Shows a horizontal list of layout types fetched from the server and, for the chosen type, a grid
 * of thumbnails built locally from its sub-items; a tap on a thumbnail passes its SubItem to the
 * ResultCallback. The constructor starts the type request, showTypes fills the list and schedules
 * the first pick, and selectType moves the highlight and starts loadThumbnails, which builds the
 * PuzzleLayout views in a background task before filling the grid.
 */
package com.alrivel.lib.view.gallery;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alrivel.gallery.R;
import com.alrivel.lib.adapter.GridAdapter;
import com.alrivel.lib.adapter.TextAdapter;
import com.alrivel.lib.model.Item;
import com.alrivel.lib.model.ItemList;
import com.alrivel.lib.model.SubItem;
import com.alrivel.lib.callback.LoadCallback;
import com.alrivel.lib.callback.ResultCallback;
import com.alrivel.lib.network.ServerLoader;
import com.alrivel.lib.view.layout.HorizontalListView;
import com.alrivel.lib.view.layout.PuzzleLayout;

import java.util.List;

public class LayoutTypePanel {
	Context context;
	ViewGroup container;
	ResultCallback listener;
	
	/**
	 * One-based number of the type picked first; the default 1 means position 0, and a value of 3
	 * given to the constructor selects position 2.
	 */
	int selectedIndex = 1;
	
	public LayoutTypePanel(Context context, int selected, ViewGroup parent, ResultCallback listener)
	{
		this.context = context;
		this.selectedIndex = selected;
		this.container = parent;
		this.listener = listener;
		
		// inflate
		LayoutInflater inflater = (LayoutInflater)context.getSystemService( 
			      Context.LAYOUT_INFLATER_SERVICE );

		View v = inflater.inflate(R.layout.layout_thumbnail_panel, null);
		this.container.addView(v);
		this.container.bringToFront();

		ServerLoader loader = new ServerLoader(context, "layouttype.txt",
				"http://photo-server.example/photo.ashx?action=SSLAYOUTTYPE", 
				new LoadCallback() {
					// A failure that still carries text is parsed like a successful reply; null or
					// empty text and parse errors are ignored.
					public void onFailed(String json) {

						try {
							if (json == null || json.isEmpty())
								return; // We do nothing when we have error!
							else {
								ItemList response = new Gson()
										.fromJson(json, ItemList.class);
								showTypes(response);
							}

						} catch (Exception e) {

						}
					}

					public void onCancelled(String message) {
						Toast.makeText(
								context,
								"Could not connect to server. Please check your Internet connection",
								Toast.LENGTH_LONG).show();

					}

					public void onLoaded(String json) {

						try {
							if (json == null || json.isEmpty())
								return; // We do nothing when we have error!
							else {

								ItemList response = new Gson()
										.fromJson(json, ItemList.class);
								showTypes(response);

							}

						} catch (Exception e) {

						}
					}
				});

		loader.load();
		
		
	}
	
	void loadThumbnails(final List<SubItem> items)
	{
		class ThumbnailLoadTask extends AsyncTask<Void, Void, Void> {
			LoadingDialog dialog;
	        @Override
	        protected void onPreExecute() {
	        	super.onPreExecute();
	        	dialog = new LoadingDialog(context, "Waiting ...");
				dialog.show();
				// Old thumbnails are dropped on the UI thread, after the dialog is shown and
				// before the rebuild starts.
				for(int index = 0; index < items.size(); ++index)
					items.get(index).extra = null;
	        }
	        							        							        

	        @Override
	        protected Void doInBackground(Void... params) {
	        	for(int index = 0; index < items.size(); ++index) 
	        	{
	        		// Each thumbnail is 70 dp square in pixels; the border is a 25th of that,
	        		// raised to the next even number, so 140 px gives 5 then 6, while 210 px gives
	        		// 8 unchanged.
	        		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
		   	                70, context.getResources().getDisplayMetrics());
	        		SubItem item = items.get(index);
	        		int border = size / 25;
		        	if(border % 2 != 0)
		        		border++;
	        	
		        	PuzzleLayout thumbnail = new PuzzleLayout(context, item.id, border, size, size, true);
		        	item.extra = thumbnail;
	        	}
	            return null;
	        }

	        @Override
	        protected void onPostExecute(Void aVoid) {
				
	            super.onPostExecute(aVoid);
	            
	            final GridView grid = (GridView)container.findViewById(R.id.thumbnail_grid);
	            // The grid is filled and wired only after every thumbnail exists, and the dialog
	            // closes last.
	            grid.setAdapter(new GridAdapter(context, items));
	            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	        public void onItemClick(
	    	        		AdapterView<?> parent, 
	    	        		View itemView, 
	    	        		int position,
	    	        		long id) {
	    	        	SubItem item = (SubItem)grid.getItemAtPosition(position);
	    	        	if(item != null && listener != null)
	    	        		listener.onResult(item);
	    	        	
	    	        }
	    	    });
	            
	            dialog.dismiss();
	            
	        }
	    }
		
		ThumbnailLoadTask task = new ThumbnailLoadTask();
		task.execute();
		
	}
	
	void showTypes(final ItemList items)
	{
		// show types
        final HorizontalListView list = (HorizontalListView)container.findViewById(R.id.pattern_type_list);
		TextAdapter adapter = new TextAdapter(context, items);
		list.setListAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(
	        		AdapterView<?> parent, 
	        		View itemView, 
	        		int position,
	        		long id) {
	        	selectType(list, items, position);
	        }
	    });
		
		// Runs the first pick 100 ms later, only while no label has been highlighted.
		if(selectedView == null)
		{
			Handler updateHandler = new Handler();
			updateHandler.postDelayed(new Runnable() 
			{ 
			    public void run() { 
			    	selectType(list, items, selectedIndex - 1);
			    }}, 100);
		}
		
	}
	
	TextView selectedView = null;
	void selectType(HorizontalListView list, final ItemList items, int position)
	{
        	// The same position indexes both the list adapter, for the label, and items.items, for
        	// the sub-items.
        	Item item = (Item)list.getItemAtPosition(position);
        	
        	if(item.extra != null)
    		{
    			if(selectedView != null)
    			{
    				selectedView.setTextColor(context.getResources().getColor(R.color.deselect_color));
    	        
    			}
    		
    			RelativeLayout layout = (RelativeLayout)item.extra;
    			selectedView = (TextView)layout.findViewById(R.id.text);
    			selectedView.setTextColor(context.getResources().getColor(R.color.select_color));
    		}

        	
        	Item tappedItem = items.items.get(position);
        	// A type without sub-items changes only the highlight and leaves the grid showing the
        	// previous thumbnails.
        	if(tappedItem.subItems != null)
        	{
        		loadThumbnails(tappedItem.subItems);
        	}
        		
	
	}

}
