/*
 * Checks that AboutActivity shows the about text in the first view of its layout.
 */
package com.talbefen.activity;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.talbefen.picmagcollage.R;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test
    public void showsAboutScreen() {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Finds the text by position, as the first child of the content root's first child, so
        // moving it in the layout breaks this line.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(activity.getString(R.string.about_text), text.getText().toString());
    }
}
