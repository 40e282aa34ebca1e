/*
 * Walks MainCollageActivity through whole sessions against a stub content server. In the first, a
 * photo is picked and cropped into a piece, decorated with frame colour, sticker, caption and
 * filter, carried across a layout change and saved. In the second, a camera shot must reach the
 * crop screen after the activity is recreated. In the third, back presses close the panel, finish
 * the screen and leave the layout for the next start. Helpers wait for the collage view or a
 * grid's items, because both fill in after setup.
 */
package com.talbefen.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alrivel.lib.model.SubItem;
import com.alrivel.lib.view.layout.ClipView;
import com.alrivel.lib.view.layout.HorizontalListView;
import com.alrivel.lib.view.layout.MyStickerView;
import com.alrivel.lib.view.layout.PuzzleLayout;
import com.alrivel.sticker.TextSticker;
import com.talbefen.picmagcollage.R;
import com.talbefen.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.time.Duration;

import stubserver.ContentServer;
import testsupport.Photos;
import testsupport.Screens;
import testsupport.Touch;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class MainCollageActivityTest {

    @Before
    public void startServer() throws Exception {
        ContentServer.start();
        // Holds frame callbacks for every test, as the gallery test does for its pulsing button.
        ShadowChoreographer.setPaused(true);
    }

    static MainCollageActivity open() {
        MainCollageActivity activity = Robolectric.buildActivity(MainCollageActivity.class).setup().get();
        // The collage view appears after setup returns, so callers wait for it.
        Wait.until(() -> activity.collageView != null);
        return activity;
    }

    static GridView listed(MainCollageActivity activity, int panel, int grid) {
        GridView view = activity.findViewById(panel).findViewById(grid);
        Wait.until(() -> view.getAdapter() != null && view.getAdapter().getCount() > 0);
        return view;
    }

    static void back(MainCollageActivity activity) {
        long now = SystemClock.uptimeMillis();
        // Calls onKeyDown directly, so the activity's own back handling decides what happens.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
    }

    @Test
    public void aPhotoIsCroppedIntoAPieceKeptAcrossLayoutsDecoratedAndSaved() throws Exception {
        String photo = Photos.make("DCIM/Camera/one.png", 300, 200, 0xFF3366CC).getPath();
        MainCollageActivity activity = open();
        // A fresh screen starts in mode 46 with five pieces.
        assertEquals(46, activity.collageView.mode);
        assertEquals(5, activity.collageView.getPieceCount());

        activity.onOpenGallery(null);
        Screens.crop(activity, Screens.pickPhoto(activity, photo));
        ClipView piece = activity.collageView.getSelectedPiece();
        assertNotNull(piece.getImageBitmap());
        // The crop result fills the selected piece, tagged with the photo's path.
        assertEquals(photo, piece.getClipTag());

        // two quick taps on neighbouring swatches: the second colour is the frame's
        activity.onClickShowSettingColorFrame(null);
        HorizontalListView colors = activity.findViewById(R.id.mToolsMain_Color).findViewById(R.id.color_list);
        Wait.forMillis(50);
        // The swatches only have their 40 px width after the wait.
        assertEquals(40, colors.getChildAt(3).findViewById(R.id.color).getWidth());
        Touch.tap(colors.getChildAt(3));
        Wait.forMillis(100);
        Touch.tap(colors.getChildAt(4));
        int frameColor = Color.parseColor("#9fc569");
        assertEquals(frameColor, activity.collageView.getPieceColor());

        activity.onShowSticker(null);
        GridView stickers = listed(activity, R.id.mViewFSticker_Lib, R.id.gridView1);
        // Sticker thumbnails load after the adapter fills, so the click waits for the first
        // bitmap.
        Wait.until(() -> ((com.alrivel.lib.model.Asset) stickers.getAdapter().getItem(0)).bitmap != null);
        stickers.performItemClick(null, 0, 0);
        activity.CollageAddTextOnclick(null);
        // The text editor's box writes into the caption added just before.
        activity.textEditor.searchBox.setText("Hello");
        TextSticker caption = activity.textStickers.get(0);
        assertEquals("Hello", caption.getTextView().getText().toString());

        // the frame list: tapping a two-photo layout rebuilds the collage, keeping photo, colour,
        // sticker and caption
        activity.onClickShowFrameList(null);
        HorizontalListView types = activity.findViewById(R.id.mViewFrameList_Lib).findViewById(R.id.pattern_type_list);
        Wait.until(() -> types.getChildCount() == 6);
        // Type 1's grid must list layout id 2 first before that layout is tapped.
        types.performItemClick(types.getChildAt(1), 1, 1);
        GridView layouts = activity.findViewById(R.id.mViewFrameList_Lib).findViewById(R.id.thumbnail_grid);
        Wait.until(() -> layouts.getAdapter() != null && ((SubItem) layouts.getAdapter().getItem(0)).id == 2);
        PuzzleLayout before = activity.collageView;
        layouts.performItemClick(null, 0, 0);
        // The layout change builds a new PuzzleLayout, so the photo, colour, sticker and caption
        // must all be carried over to it.
        assertNotSame(before, activity.collageView);
        assertEquals(2, activity.collageView.getPieceCount());
        ClipView kept = (ClipView) activity.collageView.getChildAt(0);
        assertNotNull(kept.getImageBitmap());
        assertEquals(photo, kept.getClipTag());
        assertEquals(frameColor, activity.collageView.getPieceColor());
        ViewGroup layer = activity.collageView.getStickerLayer();
        // The caption and the sticker now sit on the new board's sticker layer.
        assertSame(layer, caption.getParent());
        MyStickerView sticker = (MyStickerView) layer.getChildAt(0);

        // a finger drags the sticker; the photo under it stays
        Wait.forMillis(50);
        View image = sticker.findViewById(R.id.sticker_image);
        int left = image.getLeft();
        float[] photoPlace = new float[9];
        // Copies the photo's matrix before the drag so it can be compared afterwards.
        kept.imageHolder.getImageMatrix().getValues(photoPlace);
        Touch.at(image, MotionEvent.ACTION_DOWN, 30, 30);
        Touch.at(image, MotionEvent.ACTION_MOVE, 60, 30);
        Touch.at(image, MotionEvent.ACTION_UP, 60, 30);
        Wait.forMillis(50);
        assertEquals(left + 30, image.getLeft());
        float[] photoAfter = new float[9];
        kept.imageHolder.getImageMatrix().getValues(photoAfter);
        // The sticker took the touch: it moved 30 px and the photo's matrix is unchanged.
        assertArrayEquals(photoPlace, photoAfter, 1e-3f);

        activity.CollageFilterOnclick(null);
        HorizontalListView filters = (HorizontalListView) ((ViewGroup) activity.findViewById(R.id.mViewFFilter)).getChildAt(0);
        // past PhotoProcessing's eleven, "Edges": a photo of one colour has none, so turns black
        filters.performItemClick(filters.getChildAt(13), 13, 13);
        // Waits until the filtered frame bitmap is set before reading a pixel.
        Wait.until(() -> activity.collageView.getSelectedPiece().getFrameBitmap() != null);
        assertEquals(Color.BLACK, activity.collageView.getSelectedPiece().getFrameBitmap().getPixel(5, 5));

        File saved = Screens.save(() -> activity.SaveOnclick(null));
        // The save lands in a PicMag folder on external storage, and the decoded image has the
        // board's size.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "PicMag"), saved.getParentFile());
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(activity.collageView.getWidth(), jpeg.getWidth());
        assertEquals(activity.collageView.getHeight(), jpeg.getHeight());
    }

    @Test
    public void aCameraPhotoGoesToTheCropEvenWhenTheScreenWasRecreatedMeanwhile() throws Exception {
        ActivityController<MainCollageActivity> controller = Robolectric.buildActivity(MainCollageActivity.class).setup();
        Wait.until(() -> controller.get().collageView != null);
        controller.get().onOpenCamera(null);
        Intent camera = shadowOf(controller.get()).getNextStartedActivity();
        // The camera intent's "output" extra says where the shot goes, and the photo is made under
        // that file name.
        File shot = new File(((Uri) camera.getParcelableExtra("output")).getPath());
        Photos.make("Camera/" + shot.getName(), 300, 200, Color.RED);

        // the system ends the screen while the camera is open and builds a new one for the result
        Bundle state = new Bundle();
        // Destroying after saving state stands for the system ending the screen; only the Bundle
        // is passed to the new instance.
        controller.pause().saveInstanceState(state).stop().destroy();
        MainCollageActivity again = Robolectric.buildActivity(MainCollageActivity.class).setup(state).get();
        // The result arrives with null data, so the new screen must already know the shot's path.
        again.onActivityResult(0, Activity.RESULT_OK, null);
        Intent crop = shadowOf(again).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(shot.getPath(), crop.getStringExtra("image_url"));
    }

    @Test
    public void backClosesThePanelThenTwiceStoresTheLayoutForTheNextStart() {
        MainCollageActivity activity = open();
        // a device has been up for longer than the two seconds between back presses
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // a one-photo layout: its piece fills the whole board
        HorizontalListView types = activity.findViewById(R.id.mViewFrameList_Lib).findViewById(R.id.pattern_type_list);
        Wait.until(() -> types.getChildCount() == 6);
        // Tapping type 0 shows a grid whose item 1 must have id 1 before it is tapped.
        types.performItemClick(types.getChildAt(0), 0, 0);
        GridView layouts = activity.findViewById(R.id.mViewFrameList_Lib).findViewById(R.id.thumbnail_grid);
        Wait.until(() -> layouts.getAdapter() != null && ((SubItem) layouts.getAdapter().getItem(1)).id == 1);
        layouts.performItemClick(null, 1, 1);
        assertEquals(1, activity.collageView.mode);
        // The single piece is as tall as the board.
        assertEquals(activity.collageView.getLayoutParams().height, activity.collageView.getChildAt(0).getLayoutParams().height);
        assertTrue(activity.findViewById(R.id.mViewFrameList_Lib).isShown());
        // The first back only closes the open frame list.
        back(activity);
        assertTrue(!activity.findViewById(R.id.mViewFrameList_Lib).isShown());
        // Changes the board's height, which is the value that must come back on the next start.
        activity.onSetSizeLayout4x3(null);
        int height = activity.collageView.getLayoutParams().height;
        back(activity);
        // One back after closing the panel does not finish; a second one does.
        assertTrue(!activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());

        MainCollageActivity next = open();
        // The new instance restores mode 1 and the 4x3 height, so both were stored when the
        // previous screen finished.
        assertEquals(1, next.collageView.mode);
        assertEquals(height, next.collageView.getLayoutParams().height);
    }
}
