/*
 * Builds a vertical panel into the parent: a five-column grid of the thumbnails, a labelled blur
 * bar from 0 to 25 starting at START_LEVEL, a Lines switch, and a line-height bar from 0 to 100
 * starting at 100. A grid tap sends the thumbnail's position to the listener, the blur bar sends
 * its level, and both the switch and the height bar send the switch state and the current height
 * together. Seek bars report only when the finger lifts, through Change.
 */
package com.talbefen.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.jalmebex.adapter.BitmapAdapter;

import java.util.List;

/**
 * The editor's blur tools in the given area: the shape thumbnails, the blur level, and the line
 * overlay with its setting; each change goes to the BlurListener.
 */
public class BlurPanel {

    public interface BlurListener {
        void onBlurChanged(int level);

        void onShapeSelected(int position);

        /**
         * Called with both values whichever control changed, so the receiver always gets the whole
         * overlay setting.
         */
        void onOverlayChanged(Boolean doCombine, int height);
    }

    /** The blur level the seek bar starts at, as ScratchCardView starts. */
    static final int START_LEVEL = 8;

    public BlurPanel(Context context, ViewGroup parent, final BlurListener listener, List<Bitmap> thumbnails) {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);

        GridView shapes = new GridView(context);
        shapes.setNumColumns(5);
        shapes.setAdapter(new BitmapAdapter(context, thumbnails));
        shapes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> grid, View view, int position, long id) {
                listener.onShapeSelected(position);
            }
        });
        // Height 0 with weight 1 gives the grid whatever height the controls below leave.
        panel.addView(shapes, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        final SeekBar level = seekBar(panel, "Blur", 25, START_LEVEL);
        level.setOnSeekBarChangeListener(new Change() {
            void changed(int progress) {
                listener.onBlurChanged(progress);
            }
        });

        final Switch overlay = new Switch(context);
        overlay.setText("Lines");
        overlay.setTextColor(Color.WHITE);
        panel.addView(overlay);
        // Starts at its maximum of 100.
        final SeekBar height = seekBar(panel, "Line height", 100, 100);
        overlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Reads the height bar's current value, whether or not it has been let go.
                listener.onOverlayChanged(checked, height.getProgress());
            }
        });
        height.setOnSeekBarChangeListener(new Change() {
            void changed(int progress) {
                listener.onOverlayChanged(overlay.isChecked(), progress);
            }
        });
        parent.addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Adds the label and then the bar, so each bar sits under its title.
     */
    private static SeekBar seekBar(LinearLayout panel, String title, int max, int progress) {
        TextView label = new TextView(panel.getContext());
        label.setText(title);
        label.setTextColor(Color.WHITE);
        panel.addView(label);
        SeekBar bar = new SeekBar(panel.getContext());
        bar.setMax(max);
        bar.setProgress(progress);
        panel.addView(bar);
        return bar;
    }

    /** Reports a change once the finger lets go. */
    private abstract static class Change implements SeekBar.OnSeekBarChangeListener {
        abstract void changed(int progress);

        /**
         * Empty, so values passed while dragging don't reach the listener.
         */
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        }

        public void onStartTrackingTouch(SeekBar bar) {
        }

        public void onStopTrackingTouch(SeekBar bar) {
            // Sends the final value once per touch; setProgress from code never calls this.
            changed(bar.getProgress());
        }
    }
}
