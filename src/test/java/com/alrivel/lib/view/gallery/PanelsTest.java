/*
 * Robolectric tests of StickerPanel and PatternPanel. Each panel fills a container with a
 * horizontal list of types and a grid of items fetched from the stub server, and passes a tapped
 * item to a ResultCallback as an Asset. Each test starts the server and opens a blank activity
 * with an empty FrameLayout. It builds a panel into it and polls until types, items and the first
 * thumbnail are loaded. The last test stops the server to check that a cached list file is shown
 * instead.
 */
package com.alrivel.lib.view.gallery;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.alrivel.gallery.R;
import com.alrivel.lib.callback.ResultCallback;
import com.alrivel.lib.model.Asset;
import com.alrivel.lib.storage.StorageUtils;
import com.alrivel.lib.view.layout.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.ContentServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class PanelsTest {
    Activity activity;
    FrameLayout container;
    /**
     * Filled by the callback, so chosen.get(0) is the first asset tapped.
     */
    final List<Asset> chosen = new ArrayList<Asset>();
    final ResultCallback callback = new ResultCallback() {
        public void onResult(Object result) {
            chosen.add((Asset) result);
        }
    };

    @Before
    public void openScreen() throws Exception {
        // Called before every test, because the last test stops and restarts the server.
        ContentServer.start();
        activity = Robolectric.setupActivity(Activity.class);
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    /** Waits for the types and the first type's items, then taps the item once its image is in. */
    Asset pick(int typesId, int gridId, int types, int items) {
        HorizontalListView typeList = container.findViewById(typesId);
        Wait.until(() -> typeList.getChildCount() == types);
        GridView grid = container.findViewById(gridId);
        // Waits for the adapter, the expected item count and the first item's decoded bitmap, so
        // the tapped asset's bitmap can be checked.
        Wait.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == items
                && ((Asset) grid.getAdapter().getItem(0)).bitmap != null);
        // chosen is read right after this tap, so the panel must call back within the click
        // itself.
        grid.performItemClick(null, 0, 0);
        return chosen.get(0);
    }

    @Test
    public void stickerPanelListsTheServersStickersAndHandsBackTheTappedOne() {
        new StickerPanel(activity, container, callback);
        Asset sticker = pick(R.id.horizontalListPackages, R.id.gridView1, 2, 2);
        assertEquals("heart.png", sticker.path);
        assertEquals(64, sticker.bitmap.getWidth());

        HorizontalListView types = container.findViewById(R.id.horizontalListPackages);
        // Tapping the second type loads its own single item and gives its label the selected
        // colour.
        types.performItemClick(types.getChildAt(1), 1, 1);
        GridView grid = container.findViewById(R.id.gridView1);
        Wait.until(() -> grid.getAdapter().getCount() == 1);
        assertEquals(activity.getColor(R.color.text_selected_color),
                ((TextView) types.getChildAt(1).findViewById(R.id.text)).getCurrentTextColor());
    }

    @Test
    public void patternPanelHandsBackTheTappedPatternAndStoresItsImage() {
        new PatternPanel(activity, container, callback);
        Asset pattern = pick(R.id.pattern_type_list, R.id.thumbnail_grid, 2, 1);
        assertEquals("dots.png", pattern.path);
        // A chosen pattern is also stored under an .xml name in the storage folder; the write
        // happens later, so the test polls for it.
        Wait.until(() -> StorageUtils.bitmapExists(activity.getString(R.string.storage_folder), "dots.xml"));
    }

    @Test
    public void theCachedListIsShownWhenTheServerDoesNotAnswer() throws Exception {
        // Seeds the cache file with a one-type list before the server goes away.
        StorageUtils.writeTextFile(activity, "{\"status\":0,\"item\":[{\"id\":\"9\",\"name\":\"Saved\"}]}", "patterns.txt");
        ContentServer.stop();
        try {
            new PatternPanel(activity, container, callback);
            HorizontalListView types = container.findViewById(R.id.pattern_type_list);
            Wait.until(() -> types.getChildCount() == 1);
            assertEquals("Saved", ((TextView) types.getChildAt(0).findViewById(R.id.text)).getText().toString());
        } finally {
            // Waits 2.5 seconds and then restarts the server in finally, so later tests find it
            // running even when an assertion fails.
            Wait.forMillis(2500);
            ContentServer.start();
        }
    }
}
