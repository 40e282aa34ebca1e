/*
 * Acts for the system between a screen and the activities it starts for a result. pickPhoto
 * answers the gallery request and checks the crop request that follows, crop runs CropActivity and
 * returns its result, and save waits for the save toast. Requests are read off the screen's shadow
 * in the order they were started, so pickPhoto must come before crop.
 */
package testsupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talbefen.activity.CropActivity;
import com.talbefen.utils.CommonUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Carries a screen's requests through the activities it starts, as the system would. */
public class Screens {

    /** Answers the picker the screen opened with a photo, and returns the crop it starts next. */
    public static Intent pickPhoto(Activity screen, String path) {
        ShadowActivity shadow = shadowOf(screen);
        // Takes the oldest queued request, which must be the picker's, with code 1.
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(1, picker.requestCode);
        // receiveResult finds the request code from the same Intent object the screen started,
        // then delivers OK with the photo path in "single_path".
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("single_path", path));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(path, crop.intent.getStringExtra("image_url"));
        return crop.intent;
    }

    /** Runs the crop the screen asked for, accepting the whole picture, and hands its result back. */
    public static void crop(Activity screen, Intent cropIntent) {
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        // Gives the crop 50 ms of looper time before it is accepted, so tasks its setup posted
        // have run.
        Wait.forMillis(50);
        crop.onDoneCrop(null);
        // The crop is expected to record the path it cropped in CommonUtils.croppedImagePath.
        assertEquals(cropIntent.getStringExtra("image_url"), CommonUtils.croppedImagePath);
        // The crop's own result code and data go back as the answer to cropIntent.
        shadowOf(screen).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** Runs a screen's save and waits for the toast that tells it is done; returns the file. */
    public static File save(Runnable save) {
        // Cleared so that a path left by an earlier save is not returned.
        CommonUtils.savedPath = "";
        // Counted before the save runs, so only a toast shown by this save ends the wait.
        int toasts = ShadowToast.shownToastCount();
        save.run();
        Wait.until(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Image saved to Sdcard", ShadowToast.getTextOfLatestToast());
        return new File(CommonUtils.savedPath);
    }
}
