/*
 * Builds a sticker picker inside the given container and reports the sticker the user taps. The
 * constructor inflates the panel and asks a ServerLoader for the list of sticker types, which Gson
 * parses into a StickerList and showStickerTypes puts in a horizontal list. Picking a type runs
 * selectType, which highlights that row's label and fills the grid through showStickerGrid. A
 * type's Template is fetched only while its category field is null; the result is then stored
 * there and reused. Tapping a grid cell passes its Asset to the ResultCallback, and selectedView
 * holds the one highlighted label across selections.
 */
package com.alrivel.lib.view.gallery;

import android.content.Context;
import android.os.Handler;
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
import com.alrivel.lib.adapter.FolderAdapter;
import com.alrivel.lib.adapter.ThumbnailAdapter;
import com.alrivel.lib.callback.LoadCallback;
import com.alrivel.lib.callback.ResultCallback;
import com.alrivel.lib.model.Asset;
import com.alrivel.lib.model.Sticker;
import com.alrivel.lib.model.StickerList;
import com.alrivel.lib.model.Template;
import com.alrivel.lib.network.ServerLoader;
import com.alrivel.lib.view.layout.HorizontalListView;

public class StickerPanel {
	
	String serviceUrl = "http://photos.example:86/photo.ashx";
	String typeAction = "SSSTICKERTYPE";
	String stickersAction = "SSSTICKERS";
	/**
	 * The label currently drawn in the selected colour; selectType resets it to the normal colour
	 * before highlighting another one.
	 */
	TextView selectedView = null;
	Context context;	
	ViewGroup container;	
	ResultCallback listener;
	public StickerPanel(final Context context,final ViewGroup container,ResultCallback listener){
		
		this.context = context;
		this.container = container;
		this.listener = listener;
		LayoutInflater inflater =
		        (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The panel is inflated with no parent and then added, so the later findViewById lookups
		// on container can find its list and grid.
		View panel = inflater.inflate(R.layout.sticker_panel, null);
		container.addView(panel);
		container.bringToFront();
		// The type request URL is serviceUrl with "?action=" and typeAction appended; the file
		// name is handed to ServerLoader with it.
		ServerLoader loader = new ServerLoader(context, "stickers.txt", serviceUrl + "?action=" + typeAction, new LoadCallback() {
			
			@Override
			public void onLoaded(String template) {
				try{
					// A null or empty reply leaves the panel empty, and a Gson or display
					// exception is caught, ending the callback silently.
					if (template != null && !template.isEmpty()) {						
						Gson g = new Gson();
						StickerList stickers = g.fromJson(template, StickerList.class);	
						showStickerTypes(stickers);
					}
				}
				catch (Exception ex){
					
				}
				
			}
			@Override
			public void onFailed(String template) {
				// The failure path parses the string it receives exactly as onLoaded does, so
				// non-empty text delivered here still fills the type list.
				try{
					if (template != null && !template.isEmpty()) {						
						Gson g = new Gson();
						StickerList stickers = g.fromJson(template, StickerList.class);	
						showStickerTypes(stickers);
					}
				}
				catch (Exception ex){
					
				}	
			}

			@Override
			public void onCancelled(String url) {
				Toast.makeText(context, "Could not connect to server. Please check your Internet connection", Toast.LENGTH_LONG).show();
			}
		});
		loader.load();
	}

	void showStickerGrid(Template category){
		// Each call swaps in a new adapter for the chosen Template and re-registers the click
		// listener on the same grid.
		GridView list = (GridView)container.findViewById(R.id.gridView1);
		final ThumbnailAdapter adapter = new ThumbnailAdapter(this.context, category);
    	list.setAdapter(adapter);
    	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter item is cast to Asset; nothing is reported if it is null or no
				// listener was given.
				Asset sticker = (Asset)list.getItemAtPosition(position);
				if (sticker != null && listener != null)
					listener.onResult(sticker);
				
			}
    		
    	});
	}
	/**
	 * Each call replaces the type list's adapter and click handler; a tap passes the tapped
	 * position on to selectType.
	 */
	void showStickerTypes(final StickerList stickers){
		final HorizontalListView list = (HorizontalListView)container.findViewById(R.id.horizontalListPackages);
		final FolderAdapter adapter = new FolderAdapter(this.context,stickers);
    	list.setListAdapter(adapter);
    	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				selectType(list, stickers, position);				
			}
    		
    	});
    	// Select the first category after a short delay when nothing is selected yet
    	if (selectedView == null) {
    		Handler handler = new Handler();
    		// Handler() posts to the calling thread's looper, and the first type is selected 100
    		// ms later. An empty list gets no selection.
    		handler.postDelayed(new Runnable() {
    			
    			@Override
    			public void run() {
    				if (stickers.stickers.size() > 0){
	    				selectType(list, stickers, 0);
	    			}
    				
    			}
    		}, 100);
    		
    	}
	}
	void selectType(final HorizontalListView list,final StickerList stickers,int position){
		// The row item and the entry from stickers.stickers are read at the same position, so the
		// adapter must keep the list's order.
		Sticker type = (Sticker) list.getItemAtPosition(position);
		// extra must hold the row's RelativeLayout with a text label. Without it, highlighting
		// is skipped but the grid still loads.
		if (type.extra!=null)
		{
			if (selectedView!=null)
				selectedView.setTextColor(context.getResources().getColor(R.color.text_color));
			RelativeLayout v = (RelativeLayout)(type.extra);
			selectedView = (TextView)v.findViewById(R.id.text);
			selectedView.setTextColor(context.getResources().getColor(R.color.text_selected_color));				
		}
		final Sticker sticker = stickers.stickers.get(position);
		if (sticker.category!=null){
			showStickerGrid(sticker.category);
			
		}
		else {
			// Each type is fetched by its own id, and the parsed Template is stored on
			// sticker.category. A second tap on that type then goes straight to showStickerGrid
			// with no request.
			ServerLoader loader = new ServerLoader(context, "tic_" + sticker.id + ".txt", serviceUrl + "?action=" + stickersAction+"&typeid=" + sticker.id, new LoadCallback() {
				
				@Override
				public void onLoaded(String template) {
					try{
						if (template != null && !template.isEmpty()) {						
							Gson g = new Gson();
							Template sticker_category = g.fromJson(template, Template.class);
							sticker.category=sticker_category;
							showStickerGrid(sticker_category);
						}
						
					}
					catch (Exception ex){
						
					}
				
				}
				@Override
				public void onFailed(String template) {
					try{
						if (template != null && !template.isEmpty()) {						
							Gson g = new Gson();
							Template sticker_category = g.fromJson(template, Template.class);
							sticker.category=sticker_category;
							showStickerGrid(sticker_category);
						}
					}
					catch (Exception ex){
						
					}
				}

				@Override
				public void onCancelled(String url) {
					Toast.makeText(context, "Could not connect to server. Please check your Internet connection", Toast.LENGTH_LONG).show();
				}
			});
			loader.load();
		}		
	}	
}
