/*
 * Lets the user pick a layout type from a horizontal list, fetch that type's layouts for the
 * current orientation from the photo server, and choose one whose large image is then handed to
 * the ResultCallback. The constructor builds a fixed list of nine types and wires two orientation
 * buttons. selectLayoutType requests a Scene as JSON, bindLayouts fills one of two layout lists
 * with it, and selectLayout reads or downloads the chosen layer's large bitmap. The fields
 * landscape, selectedTypeIndex, selectedIndex, itemClicked and currentLayout are shared by these
 * steps and by the click listeners, which run after construction.
 */
package com.alrivel.lib.view.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.nineoldandroids.animation.ObjectAnimator;
import com.alrivel.gallery.R;
import com.alrivel.lib.adapter.PhotoAdapter;
import com.alrivel.lib.adapter.TextAdapter;
import com.alrivel.lib.model.Item;
import com.alrivel.lib.model.ItemList;
import com.alrivel.lib.model.Layer;
import com.alrivel.lib.model.Scene;
import com.alrivel.lib.callback.LoadCallback;
import com.alrivel.lib.callback.ResultCallback;
import com.alrivel.lib.network.ServerLoader;
import com.alrivel.lib.storage.StorageUtils;
import com.alrivel.lib.view.layout.HorizontalListView;

import java.util.ArrayList;

public class LayoutController {

	Context context;
	ViewGroup container;
	
	PhotoAdapter adapter;
	
	ResultCallback listener;
	/**
	 * Orientation sent with every layout request; it starts false and only the two buttons change
	 * it.
	 */
	boolean landscape = false;
	
	String caption;
	HorizontalListView firstList;
	HorizontalListView secondList;
	/**
	 * Position of the last tapped entry in the layout list, used to pick the child view that is
	 * animated after a download.
	 */
	int selectedIndex = 0;
	/**
	 * Set only by a user tap on a layout, so automatic selection never triggers the flip
	 * animation; cleared when the refresh after a download finishes.
	 */
	Boolean itemClicked = false;
	
	
	TextView selectedLabel = null;
	/**
	 * Last layer passed to selectLayout; nothing here clears it, so bindLayouts picks the first
	 * layer automatically only once.
	 */
	Layer currentLayout = null;
	/**
	 * Index into the type list; it starts at the first entry and only taps on the type list change
	 * it.
	 */
	int selectedTypeIndex = 0;
	
	public LayoutController(Context context, String title, ViewGroup parent, ResultCallback listener)
	{
		this.context = context;
		this.caption = title;
		this.container = parent;
		this.listener = listener;
		
		// inflate
		LayoutInflater inflater = (LayoutInflater)context.getSystemService( 
			      Context.LAYOUT_INFLATER_SERVICE );

		View v = inflater.inflate(R.layout.layout_list_panel, null);
		this.container.addView(v);
		this.container.bringToFront();
	
		
		// add items
		final ItemList items = new ItemList();
		items.items = new ArrayList<Item>();
		// Type ids run 0 to 8; entry 0 is labelled "New" and entry 3, for example, "3 - Pic".
		for(int index = 0; index < 9; ++index)
		{
			if(index == 0) 
			{
				Item item = new Item(index, "New");
				items.items.add(item);
			}
			else
		    {
				Item item = new Item(index, index + " - Pic");
				items.items.add(item);
			}
		}
		final ImageView portraitButton = (ImageView)parent.findViewById(R.id.portrait);
		portraitButton.setImageResource(R.drawable.avatar_front);
		final ImageView landscapeButton = (ImageView)parent.findViewById(R.id.landscape);
		
		portraitButton.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v) {
				// A tap on the button that already matches the orientation does nothing; otherwise
				// the stored scene of the current type is cleared and its layouts are requested
				// again for the new orientation.
				if(landscape) {
					landscape = false;
					items.items.get(selectedTypeIndex).scene = null;
					selectLayoutType(items, selectedTypeIndex);
					
					landscapeButton.setImageResource(R.drawable.avatar_back);
					portraitButton.setImageResource(R.drawable.avatar_front);
				}
				
			}
		});
		
		landscapeButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(!landscape) {
					landscape = true;
					items.items.get(selectedTypeIndex).scene = null;
					selectLayoutType(items, selectedTypeIndex);
					
					landscapeButton.setImageResource(R.drawable.avatar_back_selected);
					portraitButton.setImageResource(R.drawable.avatar_front_selected);
				}
				
			}
		});
		
		showLayoutTypes(items);
		
	}
	
	
	void showLayoutTypes(final ItemList items)
	{
		// show types
		final HorizontalListView list = (HorizontalListView)container.findViewById(R.id.layout_type_list);
		list.setListAdapter(new TextAdapter(context, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(
	        		AdapterView<?> parent, 
	        		View itemView, 
	        		int position,
	        		long id) {
	        	selectedTypeIndex = position;
	        	selectLayoutType(items, position);
	        	
	        }
	    });
		// The current type is highlighted and loaded 100 ms after the list is filled, but only
		// while no label has been highlighted yet.
		if(selectedLabel == null)
		{
			Handler updateHandler = new Handler();
			updateHandler.postDelayed(new Runnable() 
			{ 
			    public void run() { 
			    	selectLayoutType(items, selectedTypeIndex);
			    }}, 100);
			
		}
		
		
	}
	
	void bindLayouts(final Scene scene)
	{
		// With landscape false the view landscape_panel is shown and portrait_layout_list is
		// filled; with it true the other pair is used. The adapter field always holds the adapter
		// just built, which the refresh in selectLayout uses.
		if(!landscape)
		{
			ViewGroup portrait = (ViewGroup)(container.findViewById(R.id.portrait_panel));
			portrait.setVisibility(View.GONE);
			ViewGroup landscape = (ViewGroup)(container.findViewById(R.id.landscape_panel));
			landscape.setVisibility(View.VISIBLE);
			
			firstList = (HorizontalListView)container.findViewById(R.id.portrait_layout_list);
			adapter = new PhotoAdapter(context, scene, scene.path);
			firstList.setListAdapter(adapter);
			firstList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        public void onItemClick(
		        		AdapterView<?> parent, 
		        		View itemView, 
		        		int position,
		        		long id) {
		        	selectedIndex = position;
		        	// Marks the selection as user driven so a completed download runs the flip
		        	// animation and the adapter refresh.
		        	itemClicked = true;
		        	Layer layer = (Layer)firstList.getItemAtPosition(position);
		        	if(layer != null)
		        		selectLayout(scene, layer);
		        }
		    });
		}
		else
		{
			ViewGroup portrait = (ViewGroup)(container.findViewById(R.id.portrait_panel));
			portrait.setVisibility(View.VISIBLE);
			ViewGroup landscape = (ViewGroup)(container.findViewById(R.id.landscape_panel));
			landscape.setVisibility(View.GONE);
			
			secondList = (HorizontalListView)container.findViewById(R.id.landscape_layout_list);
			adapter = new PhotoAdapter(context, scene, scene.path);
			secondList.setListAdapter(adapter);
			secondList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        public void onItemClick(
		        		AdapterView<?> parent, 
		        		View itemView, 
		        		int position,
		        		long id) {
		        	selectedIndex = position;
		        	itemClicked = true;
		        	Layer layer = (Layer)secondList.getItemAtPosition(position);
		        	if(layer != null)
		        	   selectLayout(scene, layer);
		        }
		    });
		}
		
		// select first layout
		if(currentLayout == null && scene.layers.size() > 0)
			selectLayout(scene, scene.layers.get(0));

	}
	
	void selectLayout(final Scene scene, final Layer layer)
	{
		// The view request is sent 2 seconds later and only when a layout was already chosen, so
		// the automatic first selection sends none.
		if(layer != null && currentLayout != null)
		{
			Handler updateHandler = new Handler();
			updateHandler.postDelayed(new Runnable() 
			{ 
			    public void run() { 
			    	String url = "http://photo-server.example/photo.ashx?action=SSUPVIEWLAYOUT&id=" + 
					         layer.getId();
			    	
					ServerLoader loader = new ServerLoader(context, "", url, null);
					loader.load();
			    	
			    }}, 2000);
		}
			
		
		currentLayout = layer;
		
		final LoadingDialog dialog = new LoadingDialog(context, "Downloading ...");
		dialog.show();
		// When loadBitmap returns a bitmap for the large file name, the listener is told at once
		// and no download or animation happens.
		if(layer.loadBitmap(context, layer.getLargeFileName()) != null)
		{
			if(listener != null)
			    listener.onResult(layer);
			    
			dialog.dismiss();
			
		}
		else	
		{
			// Otherwise the image is downloaded from the scene path plus the layer's large image
			// path; a null bitmap only shows a toast and the listener is not called.
			String url = scene.path + layer.getLargeImage();
			UrlImageViewHelper.loadUrlDrawable(context, url, 
					new UrlImageViewCallback() {
		
				public void onLoaded(ImageView view, Bitmap bitmap, String path, boolean flag) {
					if(bitmap == null) {
						Toast.makeText(context, "Please check your Internet!", Toast.LENGTH_SHORT).show();
					}
					else {
						
						if(listener != null)
						    listener.onResult(layer);
						    
						
						String folder = context.getString(R.string.folder_name);
						// The listener is told before the bitmap is saved, so a failed save still
						// delivers the layer but skips the animation and refresh.
						boolean result = StorageUtils.saveBitmap(context, folder, 
							    layer.getLargeFileName(), 
								bitmap);
						if(result && itemClicked)
						{
						class LoadTask extends AsyncTask<Void, Void, Void> {
						        @Override
						        protected void onPreExecute() {
						        	super.onPreExecute();
						        	// The tapped child turns 0 to 90 and back to 0 degrees around
						        	// its vertical axis over 500 ms.
						        	if(!landscape)
						        	     ObjectAnimator.ofFloat(firstList.getChildAt(selectedIndex), "rotationY", new float[]{0f, 90f, 0f}).setDuration(500).start();
						        	else
						        		 ObjectAnimator.ofFloat(secondList.getChildAt(selectedIndex), "rotationY", new float[]{0f, 90f, 0f}).setDuration(500).start();
						        	
						        }
						        							        							        

						        @Override
						        protected Void doInBackground(Void... params) {
						            try {
						                // The 600 ms sleep outlasts the 500 ms flip, so the list
						                // is refreshed after the rotation ends.
						                Thread.sleep(600);
						            } catch (InterruptedException e) {
						                e.printStackTrace();
						            }


						            return null;
						        }

						        @Override
						        protected void onPostExecute(Void aVoid) {
									adapter.notifyDataSetChanged();
									itemClicked = false;
									super.onPostExecute(aVoid);
						        }
						    }

						    new LoadTask().execute();
	                    }
					}
					
					
					// The dialog is dismissed whether the download succeeded or not.
					dialog.dismiss();
					
				}
				
				
				
			});
			
		}
		
			
	}
	
	/**
	 * The parameter selectedIndex shadows the field of that name and indexes the type list here.
	 */
	void selectLayoutType(final ItemList items, final int selectedIndex)
	{
		// select layout list
		final Item item = items.items.get(selectedIndex);
		
		
		// item.extra is read as the row's ViewGroup; when it is null no label changes colour, but
		// the layouts are still requested.
		if(item.extra != null)
		{
			if(selectedLabel != null)
			{
				selectedLabel.setTextColor(context.getResources().getColor(R.color.deselect_color));
	        
			}
		
			ViewGroup layout = (ViewGroup)item.extra;
			selectedLabel = (TextView)layout.findViewById(R.id.text);
			selectedLabel.setTextColor(context.getResources().getColor(R.color.select_color));
		}

		
		item.selected = landscape;
		String action = "action=SSLAYOUTS" + "&npic=" + item.id + 
				"&landscape=" + landscape;
		
		// Orientation is part of both the query and the file name, so type 3 in landscape gives
		// npic=3&landscape=true and group_3_true.txt.
		String file = "group_" + item.id + "_" + landscape + ".txt";
		
		
		ServerLoader loader = new ServerLoader(context, 
				file, 
				"http://photo-server.example/photo.ashx?" +
				action, new LoadCallback() {
			// Failure text is parsed and bound exactly like a successful reply; null or empty
			// text, and any exception while parsing or binding, leave the lists unchanged.
			public void onFailed(String json) {
				try {
					if (json == null || json.isEmpty())
						return;

					com.alrivel.lib.model.Scene response = new Gson().fromJson(
							json, com.alrivel.lib.model.Scene.class);
					item.scene = response;
					
					bindLayouts(response);
				} catch (Exception e) {

				}
			}

			public void onCancelled(String message) {
				Toast.makeText(context, "code 2: Please check your Internet!",
						Toast.LENGTH_SHORT).show();
			}

			public void onLoaded(String json) {
				try {
					if (json == null || json.isEmpty())
						return;

					com.alrivel.lib.model.Scene response = new Gson().fromJson(
							json, com.alrivel.lib.model.Scene.class);
					
					
					
					item.scene = response;
					bindLayouts(response);
				} catch (Exception e) {

				}

			}
		});

		loader.load();
	}

	}
