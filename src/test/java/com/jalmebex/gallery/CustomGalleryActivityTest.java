/*
 * Exercises CustomGalleryActivity against photos placed in the media store. Albums are built from
 * folders, a tap on an album opens its photo grid, and the choice goes back through the activity's
 * result Intent. With no action the screen returns one photo as "single_path". With the
 * multiple-pick action it collects picks in a bottom strip and returns them as "all_path". The
 * helpers open the screen and wait for loading to fill a grid before any tap.
 */
package com.jalmebex.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alrivel.lib.view.layout.HorizontalListView;
import com.gallery.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import testsupport.Photos;
import testsupport.Touch;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class CustomGalleryActivityTest {

    static CustomGalleryActivity open(String action) {
        ShadowChoreographer.setPaused(true); // the done button pulses for ever
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomGalleryActivity.class);
        intent.setAction(action);
        return Robolectric.buildActivity(CustomGalleryActivity.class, intent).setup().get();
    }

    /**
     * Waits until the adapter exists and holds exactly count items, because a tap made earlier
     * would land on an empty or stale grid.
     */
    static GridView grid(Activity activity, int id, int count) {
        GridView grid = activity.findViewById(id);
        Wait.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
        return grid;
    }

    @Test
    public void singlePickGroupsAlbumsByFolderAndReturnsThePath() throws Exception {
        String[] paths = Photos.inMediaStore("DCIM/Camera/a.png", "Pictures/Trip/b.png", "DCIM/Camera/c.png");
        CustomGalleryActivity activity = open(null);
        // Two of the three photos share DCIM/Camera, so there are two albums, and the first,
        // Camera, counts 2.
        GridView albums = grid(activity, R.id.album_grid, 2);
        View first = albums.getAdapter().getView(0, null, albums);
        assertEquals("Camera", ((TextView) first.findViewById(R.id.title_text)).getText().toString());
        assertEquals("2", ((TextView) first.findViewById(R.id.count_text)).getText().toString());

        albums.performItemClick(first, 0, 0);
        grid(activity, R.id.photo_grid, 2);
        // Back from the photo grid shows the album grid again instead of leaving the screen.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, albums.getVisibility());
        albums.performItemClick(first, 0, 0);
        // Position 0 is the newest photo, c.png, so paths[2] comes back.
        grid(activity, R.id.photo_grid, 2).performItemClick(null, 0, 0);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(paths[2], shadow.getResultIntent().getStringExtra("single_path"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void multiplePickKeepsFiveInPickOrderAndRemovesFromTheStrip() throws Exception {
        String[] paths = Photos.inMediaStore("A/1.png", "A/2.png", "A/3.png", "A/4.png", "A/5.png", "A/6.png");
        CustomGalleryActivity activity = open("PHOTO1.ACTION_MULTIPLE_PICK");
        grid(activity, R.id.album_grid, 1).performItemClick(null, 0, 0);
        GridView photos = grid(activity, R.id.photo_grid, 6);
        Wait.forMillis(150);
        ViewGroup bottomBar = activity.findViewById(R.id.bottom_bar);
        // The bottom bar stays gone until something has been picked.
        assertEquals(View.GONE, bottomBar.getVisibility());

        // This makes six taps against a limit of five. The last tap, position 4 (paths[1]), is not
        // kept, so the count reads (5).
        for (int position : new int[] {5, 0, 1, 2, 3, 4})
            photos.performItemClick(null, position, 0);
        TextView count = activity.findViewById(R.id.count);
        assertEquals("(5)", count.getText().toString());
        HorizontalListView strip = activity.findViewById(R.id.selected_photo);
        Wait.until(() -> strip.getAdapter().getCount() == 5);

        Wait.forMillis(50);
        assertEquals(80, strip.getChildAt(1).getWidth());
        // Strip index 1 is the second pick, position 0, which is paths[5]. Removing it leaves
        // paths[0], paths[4], paths[3] and paths[2], in pick order.
        Touch.tap(strip.getChildAt(1).findViewById(R.id.remove_button));
        assertEquals("(4)", count.getText().toString());
        bottomBar.getChildAt(0).performClick();
        // photos list newest first: position 5 is A/1.png
        assertArrayEquals(new String[] {paths[0], paths[4], paths[3], paths[2]},
                shadowOf(activity).getResultIntent().getStringArrayExtra("all_path"));
        // the threads that filled the albums, the photos and the strip have ended
        Wait.untilNoThreadRuns(CustomGalleryActivity.class);
    }
}
