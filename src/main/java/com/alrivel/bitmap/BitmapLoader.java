package com.alrivel.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoader {
	/**
	 * Returns null when the file cannot be decoded or memory runs out, so callers must check the
	 * result.
	 */
	public static Bitmap decodeSampledBitmap(String filename,int width, int height)
	{
	    try{
	        // First decode with inJustDecodeBounds=true to check dimensions
	        final BitmapFactory.Options options = new BitmapFactory.Options();
	 
	        // This bounds-only pass fills outWidth and outHeight without allocating pixels.
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(filename, options);
	 
	        // Calculate inSampleSize
	        options.inSampleSize = calculateInSampleSize(options, width,
	                height);
	 
	        // Decode bitmap with inSampleSize set
	        options.inJustDecodeBounds = false;
	        // RGB_565 uses two bytes per pixel, half of ARGB_8888, and has no alpha.
	        options.inPreferredConfig = Bitmap.Config.RGB_565;
	        return BitmapFactory.decodeFile(filename, options);
	    }
	    catch(OutOfMemoryError e){
	    }
	    catch(Exception e){
	    }
	    return null;
	}
	public static int calculateInSampleSize(
	        BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	 
	    // Example: a 4000x3000 file asked as 1000x1000 gives round(3)=3 and round(4)=4, so 3. A
	    // side under half the request rounds to 0, which the decoder treats as 1.
	    if (height > reqHeight || width > reqWidth) {
	        final int heightRatio = Math.round((float)height / reqHeight);
	        final int widthRatio = Math.round((float)width / reqWidth);
	 
	        // Use the smaller of the two rounded ratios
	        inSampleSize = Math.min(heightRatio, widthRatio);
	    }
        
	    return inSampleSize;
	}
}
