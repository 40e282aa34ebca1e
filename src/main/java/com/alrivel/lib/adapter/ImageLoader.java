/*
 * Loads bitmaps into image views by url. It tries a memory cache, then the url as a local file,
 * then a disk cache file, and finally downloads into that cache file. displayImage either shows a
 * memory-cached bitmap at once or clears the view and queues a PhotosLoader on a five-thread pool.
 * That worker fetches through getBitmap, stores the result in memory and posts a BitmapDisplayer
 * to the handler. imageViews records the latest url asked for each view, and each stage checks it
 * so a rebound view never receives an outdated bitmap.
 */
package com.alrivel.lib.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.alrivel.lib.storage.DiskCache;
import com.alrivel.lib.storage.MemoryCache;
import com.alrivel.lib.storage.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    MemoryCache memoryCache=new MemoryCache();
    DiskCache diskCache;
    /**
     * Maps each view to the url most recently requested for it. Weak keys let discarded views be
     * collected, and the synchronized wrapper matters because worker threads read the map while
     * the UI thread writes it.
     */
    private Map<ImageView, String> imageViews= Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    ExecutorService executor;

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the loader, so
     * construct it on the UI thread for BitmapDisplayer to run there.
     */
    Handler handler=new Handler();//handler to display images in UI thread

    public ImageLoader(Context context){
        diskCache=new DiskCache(context);
        executor= Executors.newFixedThreadPool(5);
    }

    public void displayImage(String url, ImageView imageView)
    {
        // This is recorded before any lookup, so a load already queued for this view under an
        // older url sees the mismatch and drops its result.
        imageViews.put(imageView, url);
        Bitmap bitmap=memoryCache.get(url);
        if(bitmap!=null)
            imageView.setImageBitmap(bitmap);
        else
        {
            queuePhoto(url, imageView);
            imageView.setImageDrawable(null);
        }
    }

    private void queuePhoto(String url, ImageView imageView)
    {
        PhotoToLoad p=new PhotoToLoad(url, imageView);
        executor.submit(new PhotosLoader(p));
    }

    public Bitmap getBitmap(String url)
    {
        File f=diskCache.fileFor(url);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // A url that is a local file path is decoded directly as RGB_565. For a remote url no such
        // file exists, decodeFile returns null and the lookup falls through.
        Bitmap b = BitmapFactory.decodeFile(url,options);
        // A remote image downloaded before is read back from its disk cache file.
        if (b == null)
            b = decodeFile(f);
        if (b == null) {
            try {
                HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setInstanceFollowRedirects(true);
                InputStream is = conn.getInputStream();
                // The download is written into the cache file and then decoded from it, so the
                // next call for this url is served by decodeFile(f) without a network request.
                OutputStream os = new FileOutputStream(f);
                try {
                    StreamUtils.copyStream(is, os);
                } finally {
                    os.close();
                    is.close();
                    conn.disconnect();
                }
                b = decodeFile(f);
            } catch (Throwable ex){
                ex.printStackTrace();
                // Clearing the memory cache after running out of memory frees room for later
                // decodes; any failure here makes the call return null.
                if(ex instanceof OutOfMemoryError)
                    memoryCache.clear();
                b = null;
            }
        }
        return b;
    }

    /**
     * Returns null quietly when the cache file does not exist yet, which is the normal case for a
     * url never downloaded. The first pass only fills o with the image bounds; the bitmap comes
     * from the second, full decode with default options.
     */
    private Bitmap decodeFile(File f){
        try {
            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream stream1=new FileInputStream(f);
            BitmapFactory.decodeStream(stream1,null,o);
            stream1.close();

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            FileInputStream stream2=new FileInputStream(f);
            Bitmap bitmap=BitmapFactory.decodeStream(stream2, null, o2);
            stream2.close();
            return bitmap;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    //Task for the queue
    private class PhotoToLoad
    {
        public String url;
        public ImageView imageView;

        public PhotoToLoad(String u, ImageView i){
            url=u;
            imageView=i;
        }
    }

    class PhotosLoader implements Runnable {
        PhotoToLoad photoToLoad;
        PhotosLoader(PhotoToLoad photoToLoad){
            this.photoToLoad=photoToLoad;
        }

        @Override
        public void run() {
            try{
                if(imageViewReused(photoToLoad))
                    return;
                Bitmap bmp=getBitmap(photoToLoad.url);
                // The bitmap is cached before the second check, so a later request for the same
                // url hits memory even if this view has moved on.
                memoryCache.put(photoToLoad.url, bmp);
                if(imageViewReused(photoToLoad))
                    return;
                BitmapDisplayer bd=new BitmapDisplayer(bmp, photoToLoad);
                handler.post(bd);
            }catch(Throwable th){
                th.printStackTrace();
            }
        }
    }

    /**
     * Returns true when the view's latest url is missing or differs from the task's, e.g. a
     * recycled list row now asking for b.png while this task loaded a.png.
     */
    boolean imageViewReused(PhotoToLoad photoToLoad){
        String tag= imageViews.get(photoToLoad.imageView);
        if(tag==null || !tag.equals(photoToLoad.url))
            return true;
        return false;
    }

    //Used to display bitmap in the UI thread
    class BitmapDisplayer implements Runnable
    {
        Bitmap bitmap;
        PhotoToLoad photoToLoad;
        public BitmapDisplayer(Bitmap b, PhotoToLoad p){
            bitmap=b;
            photoToLoad=p;
        }

        public void run()
        {
            // Checked again on the UI thread because the view may have been rebound between the
            // post and this run.
            if(imageViewReused(photoToLoad))
                return;
            if(bitmap!=null)
                photoToLoad.imageView.setImageBitmap(bitmap);
            else{
                photoToLoad.imageView.setImageDrawable(null);
            }
        }
    }

}
