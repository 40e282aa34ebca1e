/*
 * Drives the photo-frame screen end to end under Robolectric. @Before starts ContentServer and
 * gives the device a GPS fix. Each test then builds MainMagicActivity, waits for its sticker
 * container and reads captions and clips through the helpers below. The first test carries a photo
 * through the picker, a crop, a filter and a second crop, switches frames and saves; the second
 * clears the fix and checks the empty captions. Screens answers the activities the screen starts,
 * and Wait moves the main looper on, so each step's results arrive before the next assertion.
 */
package com.talbefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import com.alrivel.lib.view.layout.ClipView;
import com.alrivel.lib.view.layout.HorizontalListView;
import com.alrivel.lib.view.layout.StickerContainer;
import com.alrivel.sticker.TextSticker;
import com.talbefen.picmagcollage.R;
import com.talbefen.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.ContentServer;
import testsupport.Photos;
import testsupport.Screens;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class MainMagicActivityTest {

    @Before
    public void startServerAndPlaceTheDevice() throws Exception {
        ContentServer.start();
        ShadowChoreographer.setPaused(true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8566);
        here.setLongitude(2.3522);
        here.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled before the fix is simulated. simulateLocation also makes this
        // the provider's last known location, which the second test clears again.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(here);
    }

    /**
     * Returns the texts of the screen's text stickers in the order of textStickers, which is the
     * order the caption assertions compare.
     */
    static List<String> captions(MainMagicActivity activity) {
        List<String> texts = new ArrayList<String>();
        for (TextSticker sticker : activity.textStickers)
            texts.add(sticker.getTextView().getText().toString());
        return texts;
    }

    /**
     * Counts only direct children that are ClipView, so other stickers and views in the container
     * are not counted.
     */
    static int clips(StickerContainer container) {
        int n = 0;
        for (int i = 0; i < container.getChildCount(); i++)
            if (container.getChildAt(i) instanceof ClipView)
                n++;
        return n;
    }

    /**
     * Reads ContentServer's layout listing for npic=0 and landscape=false as one UTF-8 string; the
     * first test polls it to see the frame pick reported.
     */
    static String layouts() throws Exception {
        try (InputStream in = new URL("http://photo-server.example/photo.ashx?action=SSLAYOUTS&npic=0&landscape=false").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aServerFrameTakesAPhotoShowsItsCaptionsKeepsThePhotoAndSaves() throws Exception {
        String photo = Photos.make("DCIM/Camera/two.png", 200, 300, 0xFF22AA44).getPath();
        // setup() runs create, start and resume, but the container is set only after that, so it
        // is polled.
        MainMagicActivity activity = Robolectric.buildActivity(MainMagicActivity.class).setup().get();
        Wait.until(() -> activity.stickerContainer != null);
        StickerContainer first = activity.stickerContainer;
        // The first frame is expected to hold two photo clips.
        assertEquals(2, clips(first));
        // The expected captions, in order, are a fixed text, today's date as CommonUtils formats
        // it, a fixed weather text, and the latitude and longitude that @Before set.
        assertEquals(List.of("Summer", CommonUtils.getDateString(), "Sunny 24ºC", "48.8566, 2.3522"), captions(activity));

        // Screens.pickPhoto answers the gallery request, checking that its request code is 1, and
        // returns the crop intent the screen starts next. Screens.crop then runs that crop and
        // hands its result back.
        activity.onOpenGallery(null);
        Screens.crop(activity, Screens.pickPhoto(activity, photo));
        // The cropped photo goes into the selected clip, which keeps the picked path as its tag.
        assertNotNull(first.getSelectedClip().getImageBitmap());
        assertEquals(photo, first.getSelectedClip().getClipTag());

        // a filter, then crop again: the photo comes back unfiltered
        activity.mag_tool_IbtFilterOnclick(null);
        HorizontalListView filters = (HorizontalListView) ((ViewGroup) activity.findViewById(R.id.mViewFFilter)).getChildAt(0);
        // Position 1 and id 1 pick the second entry of the filter list.
        filters.performItemClick(filters.getChildAt(1), 1, 1);
        // The filtered bitmap appears later, so it is polled rather than read at once.
        Wait.until(() -> first.getSelectedClip().getFrameBitmap() != null);
        // The new crop request is the next one queued on the shadow, and it is answered the same
        // way as the first.
        activity.onCropImageClick(null);
        Screens.crop(activity, shadowOf(activity).getNextStartedActivityForResult().intent);

        // a later pick of another frame from the list: its image is downloaded and shown, the
        // photo moves over and the view is reported
        HorizontalListView frames = activity.findViewById(com.alrivel.gallery.R.id.portrait_layout_list);
        // Picks the second frame. The container is replaced rather than changed, so the test waits
        // for a different object.
        frames.performItemClick(frames.getChildAt(1), 1, 1);
        Wait.until(() -> activity.stickerContainer != first);
        // The photo is expected in the new container's first child, with its path tag kept and no
        // filtered bitmap carried over.
        ClipView moved = (ClipView) activity.stickerContainer.getChildAt(0);
        assertNotNull(moved.getImageBitmap());
        assertNull(moved.getFrameBitmap());
        assertEquals(photo, moved.getClipTag());
        // Polls the layout listing until it shows the expected entry. A failed read counts as "not
        // yet", so only Wait's 20-second timeout ends the test if the server never answers.
        Wait.until(() -> {
            try {
                return layouts().contains("\"id\":102,\"down\":4");
            } catch (Exception e) {
                return false;
            }
        });

        // Screens.save waits for the save toast and returns the file named by
        // CommonUtils.savedPath.
        File saved = Screens.save(() -> activity.SaveOnclick(null));
        assertTrue(saved.getName().endsWith(".jpg"));
        // the frame's teal border
        int corner = BitmapFactory.decodeFile(saved.getPath()).getPixel(3, 3);
        assertTrue(Integer.toHexString(corner), Color.green(corner) > 100 && Color.red(corner) < 60);
    }

    @Test
    public void withNoKnownPlaceTheEmptyCaptionsGoOnDeselect() {
        // @Before has simulated a fix, so the last known location of every provider, enabled or
        // not, is cleared to leave the screen no place.
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(false))
            shadowOf(manager).setLastKnownLocation(provider, null);
        MainMagicActivity activity = Robolectric.buildActivity(MainMagicActivity.class).setup().get();
        Wait.until(() -> activity.stickerContainer != null);
        // Lets 100 ms of looper tasks run after the container appears, so captions filled in after
        // that are in place before they are read.
        Wait.forMillis(100);
        // With no place, the weather and location captions are expected to be empty strings.
        assertEquals(List.of("Summer", CommonUtils.getDateString(), "", ""), captions(activity));
        // Deselecting is expected to drop the two empty captions and keep the others in order.
        activity.deselectAll();
        assertEquals(List.of("Summer", CommonUtils.getDateString()), captions(activity));
    }
}
