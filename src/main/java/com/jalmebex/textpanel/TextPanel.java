/*
 * Builds a text-styling panel in the parent, with a text box, a size slider, a colour strip and a
 * font list, and sends every change to a TextPanelListener. The colour, size and font layouts
 * start hidden; a tab click goes through showLayout, which hides all three, recolours the tabs and
 * shows one with an animation. Font names come from the assets folder "fonts". The listener is
 * stored after all handlers are attached, and they read it only when they fire.
 */
package com.jalmebex.textpanel;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.res.R;
import com.jalmebex.adapter.FontAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TextPanel {
	
	private Context context;
	private View root;
	private ImageButton clearButton;
	private ImageButton optionOff;
	private ImageButton optionOn;
	/**
	 * On/off state set by the option buttons; it starts true, matching optionOn being drawn active
	 * at construction.
	 */
	private Boolean enabled = true;
	public EditText searchBox;
	public RelativeLayout colorLayout;
	public RelativeLayout sizeLayout;
	public RelativeLayout fontLayout;
	public TextView colorTab;
	public TextView sizeTab;
	public TextView fontTab;
	private TextPanelListener listener;
	/**
	 * Normal tab colour, set only by showLayout; until a tab has been shown it is null, and
	 * refreshColors passes it on as is.
	 */
	private String currentColor;
	
	/**
	 * Names listed from the fonts asset folder, copied in the same order into fontNames.
	 */
	public String[] fonts;
	private List<String> fontNames;
	
	public TextPanel(Context _context, ViewGroup parent, String currentTheme, TextPanelListener l){
		context = _context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		root = inflater.inflate(R.layout.text_panel, null);
		parent.addView(root);
		
		// currentTheme must be a string Color.parseColor accepts, such as #336699; otherwise
		// Color.parseColor throws IllegalArgumentException and construction stops here.
		root.setBackgroundColor(Color.parseColor(currentTheme));
		// loadFonts looks up the font list inside root, so it must run after inflation.
		loadFonts();
		
		searchBox = (EditText) root.findViewById(R.id.search_box);
		
		searchBox.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires on every edit, including setQuery and the clear button, since both go
				// through setText.
				listener.onTextChanged(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		clearButton = (ImageButton) root.findViewById(R.id.clear_button);
		clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchBox.setText("");
			}
		});
		
		fontLayout = (RelativeLayout) root.findViewById(R.id.font_layout);
		fontLayout.setVisibility(View.GONE);
		
		colorLayout = (RelativeLayout) root.findViewById(R.id.color_layout);
		colorLayout.setVisibility(View.GONE);
		
		sizeLayout = (RelativeLayout) root.findViewById(R.id.size_layout);
		sizeLayout.setVisibility(View.GONE);
		
		SeekBar seek = (SeekBar) root.findViewById(R.id.size_seek);
		// Progress runs from 0 to 20 and is passed on unscaled; the midpoint gives
		// onSizeChanged(10).
		seek.setMax(20);
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean isChanged) {
				// Programmatic progress changes are reported too, because the from-user flag is
				// ignored.
				listener.onSizeChanged(progress);
			}
		});
		
		colorTab = (TextView) root.findViewById(R.id.color_tab);
		colorTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showLayout(colorLayout, colorTab);
			}
		});
		
		optionOn = (ImageButton) root.findViewById(R.id.option_on);
		optionOn.setImageResource(R.drawable.option_on_active);
		optionOn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each option button sets both images, so exactly one of the two is drawn active
				// after any click.
				enabled = true;
				optionOn.setImageResource(R.drawable.option_on_active);
				optionOff.setImageResource(R.drawable.option_off_inactive);
			}
		});
		
		optionOff = (ImageButton) root.findViewById(R.id.option_off);
		optionOff.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				enabled = false;
				optionOn.setImageResource(R.drawable.option_on_inactive);
				optionOff.setImageResource(R.drawable.option_off_active);
			}
		});
		
		
		sizeTab = (TextView) root.findViewById(R.id.size_tab);
		sizeTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showLayout(sizeLayout, sizeTab);
				// Only the size tab notifies onTabOpened.
				listener.onTabOpened();
			}
		});
		
		fontTab = (TextView) root.findViewById(R.id.font_tab);
		fontTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showLayout(fontLayout, fontTab);
				fontLayout.setVisibility(View.VISIBLE);
			}
		});
		
		listener = l;
		
		LinearLayout sizeBar = (LinearLayout) root.findViewById(R.id.size_bar);
		// The ColorBar is not kept in a field; its strip and click handler stay attached inside
		// sizeBar.
		new ColorBar(context, sizeBar, new ColorBar.ColorListener() {
			
			@Override
			public void onColorChanged(int color) {
				// Each colour pick is sent together with the current on/off state chosen by the
				// option buttons.
				listener.onStyleChanged(color, enabled);
			}
		});
		
	}
	
	/**
	 * Implementers receive raw slider progress from 0 to 20 and, with each colour, the current
	 * on/off state.
	 */
	public abstract static class TextPanelListener{
		abstract public void onTextChanged(String text);
		abstract public void onFontSelected(String fontName);
		abstract public void onSizeChanged(int progress);
		abstract public void onStyleChanged(int color, Boolean enabled);
		abstract public void onTabOpened();
	}
	
	public void setQuery(String cont){
		searchBox.setText(cont);
	}
	
	public void loadFonts(){
		// Loads only once: a later call finds fontNames filled and does nothing. If the folder is
		// empty, the list stays empty and the next call loads again.
		if(fontNames==null || fontNames.size()<=0){
			fontNames = new ArrayList<String>();
			AssetManager mngr = context.getAssets();
			try {
				// An IOException here skips the rest of the block, so font_list is left without an
				// adapter.
				fonts = mngr.list("fonts");
				for(int n=0;n<fonts.length;n++){
					try{
						fontNames.add(fonts[n]);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				ListView list = (ListView) root.findViewById(R.id.font_list);
				FontAdapter adapter = new FontAdapter(context, fontNames);
				list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
						// pos is used directly as an index into fontNames.
						listener.onFontSelected(fontNames.get(pos));
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Hides all three at once, without the hide animation that hideLayout plays.
	 */
	public void hideLayouts(){
		colorLayout.setVisibility(View.GONE);
		sizeLayout.setVisibility(View.GONE);
		fontLayout.setVisibility(View.GONE);
	}
	
	public void hideLayout(RelativeLayout lay){
		// isShown is false when any ancestor is hidden, so in that case the layout keeps its
		// visibility and no animation is set.
		if(lay.isShown()){
			lay.setVisibility(View.GONE);
			lay.setAnimation(AnimationUtils.loadAnimation(context, R.anim.panel_hide));
		}
	}
	
	
	public void applyColor(TextView view, String color){
		try{
			// Parse failures, including a null colour, are printed and the tab keeps its previous
			// colour.
			view.setTextColor(Color.parseColor(color));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void showLayout(RelativeLayout lay, TextView tab){
		// Hiding every layout first leaves exactly one visible afterwards, even when lay was
		// already open.
		hideLayout(colorLayout);
		hideLayout(fontLayout);
		hideLayout(sizeLayout);
		currentColor = context.getString(R.string.tab_color_normal);
		applyColor(colorTab, currentColor);
		applyColor(fontTab, currentColor);
		applyColor(sizeTab, currentColor);
		
		// Applied after the normal colour, so the chosen tab ends up highlighted.
		applyColor(tab, context.getString(R.string.tab_color_selected));
		
		lay.setVisibility(View.VISIBLE);
		lay.setAnimation(AnimationUtils.loadAnimation(context, R.anim.panel_show));
	}
	
	public void refreshColors(){
		// Sets all three tabs to the last normal colour, the selected one included, so no tab
		// stays highlighted.
		applyColor(colorTab, currentColor);
		applyColor(sizeTab, currentColor);
		applyColor(fontTab, currentColor);
	}

}
