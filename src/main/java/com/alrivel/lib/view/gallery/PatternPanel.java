/*
 * Offers pattern folders in a horizontal list and, for the chosen folder, a grid of previews; a
 * tap on a preview passes its Asset to the ResultCallback. The constructor fetches the folder list
 * with the SSPATTERNTYPE action, showPatternTypes fills the list and picks the first folder after
 * 100 ms, and selectPatternType either reuses the Template stored on the folder or fetches it with
 * SSPATTERNS. The fetched Template is kept in the Sticker's category, so after one successful load
 * later taps on that folder send no request.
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
import com.alrivel.lib.adapter.PreviewAdapter;
import com.alrivel.lib.model.Asset;
import com.alrivel.lib.model.Sticker;
import com.alrivel.lib.model.StickerList;
import com.alrivel.lib.model.Template;
import com.alrivel.lib.callback.LoadCallback;
import com.alrivel.lib.callback.ResultCallback;
import com.alrivel.lib.network.ServerLoader;
import com.alrivel.lib.view.layout.HorizontalListView;

public class PatternPanel {
	Context context;
	ViewGroup container;
	ResultCallback listener;
	

    
	
	/**
	 * Both requests are built from this base URL plus ?action= and the action name, such as
	 * ?action=SSPATTERNS&typeid=7 for folder 7.
	 */
	String baseUrl = "http://photo-server.example/photo.ashx";
	String typeAction = "SSPATTERNTYPE";
	String patternAction = "SSPATTERNS";
	/**
	 * Label of the highlighted folder; null until the first pick, which also gates the delayed
	 * first selection.
	 */
	TextView selectedView = null;
	
	public PatternPanel(Context context, ViewGroup parent, ResultCallback listener)
	{
		this.context = context;
		this.container = parent;
		this.listener = listener;
		
		// inflate
		LayoutInflater inflater = (LayoutInflater)context.getSystemService( 
			      Context.LAYOUT_INFLATER_SERVICE );

		View v = inflater.inflate(R.layout.layout_thumbnail_panel, null);
		this.container.addView(v);
		this.container.bringToFront();
		
		ServerLoader loader = new ServerLoader(context, "patterns.txt", 
				baseUrl + "?action=" + typeAction, 
				new LoadCallback(){

					@Override
					public void onLoaded(String json) {
						try
						{
								if(json==null || json.isEmpty())
								    return; // We do nothing when we have error!
								else
								{
									
									StickerList response;
									Gson gson = new Gson();
									response = gson.fromJson(json, StickerList.class);
									showPatternTypes(response);
									
								}
								
							}
							catch(Exception e)
							{
								
							}
					}

					@Override
					public void onFailed(String message) {
						// Failure text goes through the same parse-and-show path as onLoaded;
						// null, empty or unparseable text is ignored.
						try
						{
								if(message==null || message.isEmpty())
								    return; // We do nothing when we have error!
								else
								{
									
									StickerList response;
									Gson gson = new Gson();
									response = gson.fromJson(message, StickerList.class);
									showPatternTypes(response);
									
								}
								
							}
							catch(Exception e)
							{
								
							}
						
					}

					@Override
					public void onCancelled(String message) {
						Toast.makeText(context, "Could not connect to server. Please check your Internet connection", Toast.LENGTH_LONG).show();
						
					}
					
				});
		loader.load();
		
		
	}
	
	void showPatterns(Template items)
	{
		// show patterns
		final GridView grid = (GridView)container.findViewById(R.id.thumbnail_grid);
		
		PreviewAdapter adapter = new PreviewAdapter(context, items);
		grid.setAdapter(adapter);
		
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(
	        		AdapterView<?> parent, 
	        		View itemView, 
	        		int position,
	        		long id) {
	        	
	        	// The position is mapped through the grid's adapter, and a null entry or missing
	        	// listener makes the tap do nothing.
	        	Asset item = (Asset)grid.getItemAtPosition(position);
	        	if(item != null && listener != null)
	        		listener.onResult(item);
	        	
	        }
	    });
		

		
	}
	
	void showPatternTypes(final StickerList items)
	{
		// show types
		final HorizontalListView list = (HorizontalListView)container.findViewById(R.id.pattern_type_list);
		FolderAdapter adapter = new FolderAdapter(context, items);
		list.setListAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(
	        		AdapterView<?> parent, 
	        		View itemView, 
	        		int position,
	        		long id) {
	        	selectPatternType(list, items, position);
	        	
	        }
	    });
		// The first folder is selected 100 ms later, only while nothing has been highlighted yet.
		if(selectedView == null)
		{
			Handler updateHandler = new Handler();
			updateHandler.postDelayed(new Runnable() 
			{ 
			    public void run() { 
			    	selectPatternType(list, items, 0);
			    }}, 100);
		}
		
	}
	
	void selectPatternType(HorizontalListView list, final StickerList items, int position)
	{
        	Sticker item = (Sticker)list.getItemAtPosition(position);
        	
        	// The highlight moves only when the folder's extra holds its row; the previous label
        	// is reset to the deselect colour first.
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

        	// items.stickers and the list adapter are indexed by the same position.
        	final Sticker tapItem = items.stickers.get(position);
        	if(tapItem.category != null) {
        		showPatterns(tapItem.category);
        	}
        	else 
        	{
	
				
				// The file name and the query both carry the folder id, for example pattern_7.txt
				// with typeid=7.
				ServerLoader loader = new ServerLoader(context, "pattern_" + tapItem.id + ".txt", 
						baseUrl + "?action=" + patternAction + 
						"&typeid=" + tapItem.id 
						, new LoadCallback(){
	
							@Override
							public void onLoaded(String json) {
								try
								{
										if(json==null || json.isEmpty())
										    return; // We do nothing when we have error!
										else
										{
											
											Template response;
											Gson gson = new Gson();
											response = gson.fromJson(json, Template.class);
											// The Template is stored before it is shown, so a
											// later tap on this folder takes the branch above
											// without a request.
											tapItem.category = response;
											showPatterns(response);
											
										}
										
									}
									catch(Exception e)
									{
										
									}
							}
	
							@Override
							public void onFailed(String message) {
								try
								{
										if(message==null || message.isEmpty())
										    return; // We do nothing when we have error!
										else
										{
											
											Template response;
											Gson gson = new Gson();
											response = gson.fromJson(message, Template.class);
											tapItem.category = response;
											// A failed load that still returns text is stored and
											// shown the same way.
											showPatterns(response);
										}
								} catch (Exception e)
								{
									
								}
								
							}
	
							@Override
							public void onCancelled(String message) {
								Toast.makeText(context, "Could not connect to server. Please check your Internet connection", Toast.LENGTH_LONG).show();
								
							}
							
						});
				loader.load();
        	}

        	
	}


}
