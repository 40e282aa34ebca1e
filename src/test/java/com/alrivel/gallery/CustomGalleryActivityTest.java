/*
 * Robolectric tests for the gallery picker. A single pick returns one path, a multiple pick
 * toggles checks and returns the checked paths, and a missing action closes the screen. Each test
 * puts photos in the media store first and builds the activity with the action in its intent. It
 * then polls until the grid has one child per photo before tapping.
 */
package com.alrivel.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Photos;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class CustomGalleryActivityTest {

    static CustomGalleryActivity open(String action) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        return Robolectric.buildActivity(CustomGalleryActivity.class, new Intent(action)).setup().get();
    }

    static GridView grid(Activity activity, int count) {
        GridView grid = activity.findViewById(R.id.grid);
        // The grid fills asynchronously, so taps wait until one child per photo is laid out.
        Wait.until(() -> grid.getChildCount() == count);
        return grid;
    }

    @Test
    public void pickReturnsTheTappedPathNewestFirst() throws Exception {
        String[] paths = Photos.inMediaStore("DCIM/a.png", "DCIM/b.png");
        CustomGalleryActivity activity = open("picstyles.ACTION_PICK");
        grid(activity, 2).performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Position 0 holds the last photo added, paths[1], because the grid lists newest first.
        assertEquals(paths[1], shadowOf(activity).getResultIntent().getStringExtra("single_path"));
        Wait.untilNoThreadRuns(CustomGalleryActivity.class);
    }

    @Test
    public void multiplePickTogglesAndDoneReturnsTheSelected() throws Exception {
        String[] paths = Photos.inMediaStore("DCIM/a.png", "DCIM/b.png", "DCIM/c.png");
        CustomGalleryActivity activity = open("picstyles.ACTION_MULTIPLE_PICK");
        GridView grid = grid(activity, 3);
        // Position 1 is tapped twice and ends unchecked; positions 0 and 2 stay checked.
        for (int position : new int[] {0, 2, 1, 1})
            grid.performItemClick(grid.getChildAt(position), position, 0);
        assertTrue(grid.getChildAt(2).findViewById(R.id.check_box).isSelected());
        activity.findViewById(R.id.done_button).performClick();
        // Newest first, positions 0 and 2 hold paths[2] and paths[0]; position 1, which was
        // toggled off, is absent.
        assertArrayEquals(new String[] {paths[2], paths[0]},
                shadowOf(activity).getResultIntent().getStringArrayExtra("all_path"));
    }

    @Test
    public void withoutAnActionItCloses() {
        // With a null action the screen has nothing to do and is already finishing after setup.
        assertTrue(open(null).isFinishing());
    }
}
