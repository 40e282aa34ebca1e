/*
 * Static helpers shared by the app's screens: bitmap decoding within a size bound, drawing a
 * Picture into a bitmap, timestamp and date strings, asset and font lookup, the last known
 * location, closing the keyboard, and ad requests. The three static fields are shared state with
 * no locking; one screen sets them and another reads them later, so they hold whatever was written
 * last. Each method stands alone and needs no call order.
 */
package com.talbefen.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.alrivel.bitmap.BitmapLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.talbefen.picmagcollage.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * What the screens share: the crop result, the last saved file, names from the clock, fonts,
 * assets and the ads.
 */
public class CommonUtils {

    /** The picture CropActivity hands back with result code 2. */
    public static Bitmap croppedBitmap;
    /** The file that picture was cropped from. */
    public static String croppedImagePath = "";
    /** The file a screen saved last, which its share sends. */
    public static String savedPath = "";

    /**
     * Decodes a file sampled down near the given size, then scales it to fit inside it; null when
     * the file cannot be decoded.
     */
    public static Bitmap decodeBitmap(String path, int maxWidth, int maxHeight) {
        // Sampling only gets near the bound, so the decode can still be too large; the check below
        // returns it as is when it already fits or when decoding gave null.
        Bitmap bitmap = BitmapLoader.decodeSampledBitmap(path, maxWidth, maxHeight);
        if (bitmap == null || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight))
            return bitmap;
        // Fits inside both limits and keeps the aspect ratio. A 1200 x 800 decode bounded by 600 x
        // 600 gives min(0.5, 0.75) = 0.5 and a 600 x 400 result. max(1, ...) keeps a very thin
        // image from rounding to zero pixels.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** The ads banner, added to the given area. */
    public static void addBanner(Context context, ViewGroup area) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(context.getString(R.string.ADMOBID));
        area.addView(adView);
        // loadAd returns at once; the banner already in the area fills in when the ads library
        // delivers.
        adView.loadAd(new AdRequest.Builder().build());
    }

    /** Asks the ads service for the full-screen ad. */
    public static void showAd(Activity activity) {
        InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.ADMOBIDFULL));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /** The time as yyyy-MM-dd_HH:mm:ss, which callers strip of '-', '_' and ':' for file names. */
    public static String getTimestamp() {
        // Locale.US keeps digits and separators ASCII whatever the device language, so stripping
        // '-', '_' and ':' leaves fourteen digits, year first.
        return new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.US).format(new Date());
    }

    /** Today's date as a caption shows it. */
    public static String getDateString() {
        // Locale.US keeps the month abbreviation in English on every device.
        return new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(new Date());
    }

    /** The text without any of the given character. */
    public static String removeChar(String text, char c) {
        // Every occurrence is removed, not only the first; a text without c comes back equal.
        return text.replace(String.valueOf(c), "");
    }

    /** A font from assets/fonts, by its file name. */
    public static Typeface loadTypeface(Context context, String fontName) {
        // The path is relative to the assets root, so fontName must include its extension.
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
    }

    /** The asset paths in an assets folder, such as "shape/circle.svg". */
    public static String[] getAssetList(Context context, String folder) {
        try {
            String[] names = context.getAssets().list(folder);
            // list gives bare file names, so each gets its folder prefixed and becomes a path that
            // can be opened through the AssetManager.
            for (int i = 0; i < names.length; i++)
                names[i] = folder + "/" + names[i];
            return names;
        } catch (IOException e) {
            // A folder that cannot be listed gives an empty array instead of null.
            return new String[0];
        }
    }

    /** A picture drawn into a bitmap of its own size. */
    public static Bitmap toBitmap(Picture picture) {
        // Bitmap.createBitmap rejects a zero width or height, so an empty picture still gets a 1 x
        // 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, picture.getWidth()), Math.max(1, picture.getHeight()),
                Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawPicture(picture);
        return bitmap;
    }

    /**
     * The last known position as "latitude, longitude"; throws when no provider knows one.
     */
    public static String getLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // false asks for every provider, enabled or not, so a fix held by a disabled provider
        // still counts; the fix with the latest time wins.
        for (String provider : manager.getProviders(false)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime()))
                best = location;
        }
        if (best == null)
            throw new IllegalStateException("no known location");
        // Four decimals, and Locale.US makes the separator a dot: a latitude of 52.123456 prints
        // as 52.1235.
        return String.format(Locale.US, "%.4f, %.4f", best.getLatitude(), best.getLongitude());
    }

    /** Closes the keyboard of the caption being typed. */
    public static void resetEditor(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With nothing focused there is no window token to hide from, so the keyboard is left as
        // it is.
        if (focus != null) {
            InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
