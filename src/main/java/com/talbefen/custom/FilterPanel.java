/*
 * Builds a horizontal row of filter labels inside the given container and reports each tap to a
 * listener. The labels are the twelve processing names, followed by the named effects without
 * their empty first entry. Every row is drawn as centred white text. The listener receives the raw
 * row position, with no translation into either list.
 */
package com.talbefen.custom;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alrivel.lib.view.layout.HorizontalListView;

/**
 * A row of filters in the given area. The first twelve are PhotoProcessing's indexes 0 to 11; the
 * ones after them are ImageEffects' named effects, so row position p stands for filterNames[p - 11].
 */
public class FilterPanel {

    /** The named effects of ImageEffects.applyEffect; entry 0 stands for PhotoProcessing's last index. */
    public static String[] filterNames = {"", "Emboss", "Edges", "Sharpen", "Pixelate"};

    /**
     * Labels for row positions 0 to 11, in PhotoProcessing index order; adding or removing one
     * moves the row position of every named effect after it.
     */
    private static final String[] processingNames = {"Original", "Mono", "Sepia", "Negative", "Warm",
            "Cool", "Contrast", "Poster", "Faded", "Vivid", "Swap", "Ink"};

    public interface FilterListener {
        void onFilterSelected(int index);
    }

    public FilterPanel(Context context, ViewGroup parent, final FilterListener listener) {
        // One less than both lengths together, because filterNames[0] is empty and never shown: 12
        // + 5 - 1 = 16 labels, so row 12 shows filterNames[1].
        String[] labels = new String[processingNames.length + filterNames.length - 1];
        System.arraycopy(processingNames, 0, labels, 0, processingNames.length);
        System.arraycopy(filterNames, 1, labels, processingNames.length, filterNames.length - 1);
        HorizontalListView row = new HorizontalListView(context);
        row.setListAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup group) {
                // The cast holds because the root of simple_list_item_1 is a TextView; colour and
                // gravity are set on every call, so recycled rows are restyled too.
                TextView label = (TextView) super.getView(position, convertView, group);
                label.setTextColor(Color.WHITE);
                label.setGravity(Gravity.CENTER);
                return label;
            }
        });
        row.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> list, View view, int position, long id) {
                // The row position passes through unchanged, so tapping the first effect delivers
                // 12.
                listener.onFilterSelected(position);
            }
        });
        // The row takes the parent's full width and height.
        parent.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
