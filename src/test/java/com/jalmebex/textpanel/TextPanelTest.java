/*
 * Checks that a TextPanel's edits land on whichever TextSticker is selected, using two captions on
 * one layer and the panel in an area beside it. The captions log when their controls are shown or
 * hidden. The panel's listener reads TextSticker.selected for text and font changes and logs the
 * other edits. Both write to the same events list, so one ordered list records both sides.
 */
package com.jalmebex.textpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.alrivel.lib.view.layout.AutoResizeTextView;
import com.alrivel.lib.view.layout.HorizontalListView;
import com.alrivel.sticker.TextSticker;
import com.app.res.R;
import com.talbefen.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextPanelTest {
    /**
     * Shared by the caption callbacks and the panel listener; its order is what the test asserts.
     */
    final List<String> events = new ArrayList<String>();

    /**
     * Builds a caption at (10, 10) around its own AutoResizeTextView and adds it to the layer; its
     * listener tags each event with the caption's text.
     */
    TextSticker caption(Activity activity, FrameLayout layer, String text) {
        AutoResizeTextView view = new AutoResizeTextView(activity);
        view.setText(text);
        TextSticker sticker = new TextSticker(activity, 10, 10, view, new TextSticker.ControlsListener() {
            public void onHide() {
                events.add("hide " + text);
            }

            public void onShow() {
                events.add("show " + text);
            }
        });
        layer.addView(sticker);
        return sticker;
    }

    @Test
    public void thePanelsEditsReachTheSelectedCaption() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LinearLayout screen = new LinearLayout(activity);
        FrameLayout layer = new FrameLayout(activity);
        LinearLayout panelArea = new LinearLayout(activity);
        screen.addView(layer);
        screen.addView(panelArea);
        activity.setContentView(screen);
        TextSticker one = caption(activity, layer, "one");
        TextSticker two = caption(activity, layer, "two");
        // the screens' listener: every edit goes to the selected caption's text view
        TextPanel panel = new TextPanel(activity, panelArea, activity.getString(R.color.bg_tool), new TextPanel.TextPanelListener() {
            AutoResizeTextView text() {
                // Goes through the static selected field, so each edit follows whichever caption
                // was selected last.
                return TextSticker.selected.getTextView();
            }

            public void onTextChanged(String text) {
                text().setText(text);
            }

            public void onFontSelected(String fontName) {
                text().setTypeface(CommonUtils.loadTypeface(activity, fontName));
                events.add("font " + fontName);
            }

            public void onSizeChanged(int progress) {
                events.add("size " + progress);
            }

            public void onStyleChanged(int color, Boolean fill) {
                events.add((fill ? "fill " : "stroke ") + Integer.toHexString(color));
            }

            public void onTabOpened() {
                events.add("tab");
            }
        });

        // Selecting two deselects one, yet the log holds only the two show events, so deselecting
        // one here does not call its onHide.
        one.select(true);
        two.select(true);
        assertFalse(one.getSelectedFlag());
        assertTrue(two.getSelectedFlag());
        assertEquals(List.of("show one", "show two"), events);

        // Typing in the panel reaches only the selected caption; one keeps its own text.
        panel.searchBox.setText("hello");
        assertEquals("hello", two.getTextView().getText().toString());
        assertEquals("one", one.getTextView().getText().toString());

        ListView fonts = panelArea.findViewById(R.id.font_list);
        assertEquals(2, fonts.getAdapter().getCount());
        fonts.performItemClick(null, 0, 0);
        assertNotNull(two.getTextView().getTypeface());

        HorizontalListView colors = panelArea.findViewById(R.id.color_list);
        // Swatch 1 is reported as a fill. After option_off, swatch 2 is reported as a stroke, so
        // that switch changes how later picks are reported. The expected events are a white fill
        // followed by a black stroke.
        colors.performItemClick(colors.getChildAt(1), 1, 0);
        panelArea.findViewById(R.id.option_off).performClick();
        colors.performItemClick(colors.getChildAt(2), 2, 0);
        ((SeekBar) panelArea.findViewById(R.id.size_seek)).setProgress(7);
        // The check starts at index 2 to skip the two show events produced by selection.
        panel.sizeTab.performClick();
        assertEquals(List.of("font " + fonts.getAdapter().getItem(0), "fill ffffffff", "stroke ff000000", "size 7", "tab"),
                events.subList(2, events.size()));

        // Swatch 0 opens a dialog instead of reporting a colour.
        colors.performItemClick(colors.getChildAt(0), 0, 0);
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
