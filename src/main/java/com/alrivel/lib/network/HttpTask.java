/*
 * Runs one HTTP request on a worker thread and reports back through a Handler. enqueue or execute
 * records the method, URL and body, then passes the task to the shared RequestQueue, which calls
 * run on a new thread. run sends what=0 before the request. On success it sends what=2 with the
 * text or decoded Bitmap as obj, and on failure what=1 with the exception as obj. After either
 * outcome it shuts down the client and tells the queue its slot is free.
 */
package com.alrivel.lib.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Network task that will be managed by RequestQueue
 */
public class HttpTask implements Runnable {

    /**
     * Receives every status message; they are handled on the thread whose Looper this Handler is
     * bound to.
     */
    private Handler replyHandler;
    private int tag = 0, extra = 0;

    private int method;
    private String url;
    private String body;

    public HttpTask(Handler h) {
        replyHandler = h;
    }

    public HttpTask() {
        // new Handler() binds to the calling thread's Looper, so this constructor must be called
        // on a thread that has one, such as the main thread.
        this(new Handler());
    }

    /**
     * Add task to queue for running
     * @param method 0 GET, 1 POST, 2 PUT, 3 DELETE, 4 GET image
     * @param url URL
     * @param body POST/PUT param
     */
    public void enqueue(int method, String url, String body) {
        // These fields must be set before the queue is told, since the queue may start run on
        // another thread at once.
        this.method = method;
        this.url = url;
        this.body = body;
        RequestQueue.getInstance().enqueue(this);
    }

    /**
     * Quick start GET task
     * @param url URL
     * @param tag An ID tag
     */
    public void execute(String url, int tag) {
        this.tag = tag;
        enqueue(0, url, null);
    }

    private HttpClient client;

    @Override
    public void run() {
        BasicHttpParams httpParameters = new BasicHttpParams();
        // Connecting and waiting for data each give up after 25 seconds; a timeout surfaces as an
        // exception and so as a what=1 message.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 25000);
        HttpConnectionParams.setSoTimeout(httpParameters, 25000);
        client = new DefaultHttpClient(httpParameters);

        //Start loading textual data
        Message msg = Message.obtain(replyHandler, 0);
        replyHandler.sendMessage(msg);

        try {
            HttpResponse response = null;
            HttpEntity entity = null;
            switch (method) {
                case 0: // GET
                    HttpGet get = new HttpGet(url);
                    response = client.execute(get);
                    break;
                case 1: // POST
                    HttpPost post = new HttpPost(url);
                    post.setEntity(new StringEntity(body));
                    response = client.execute(post);
                    break;
                case 2: // PUT
                    HttpPut put = new HttpPut(url);
                    put.setEntity(new StringEntity(body));
                    response = client.execute(put);
                    break;
                case 3: // DELETE
                    HttpDelete delete = new HttpDelete(url);
                    response = client.execute(delete);
                    break;
                case 4: // GET image
                    HttpGet get2 = new HttpGet(this.url);
                    response = client.execute(get2);
                    entity = response.getEntity();
                    readBitmap(entity);
                    break;
                default:
                    break;
            }

            // Text responses for everything but the image request
            if (method < 4) {
                entity = response.getEntity();
                readText(entity);
            }
        } catch (Exception ex) {
            Message msg1 = Message.obtain(replyHandler, 1, ex);
            replyHandler.sendMessage(msg1);
        }

        // Runs after success and after any caught exception, so the client's connections and the
        // queue slot are released in both cases.
        client.getConnectionManager().shutdown();
        RequestQueue.getInstance().taskFinished(this);
    }

    private void readText(HttpEntity entity) throws IllegalStateException, IOException {
        InputStream is = entity.getContent();
        BufferedReader buff = new BufferedReader(new InputStreamReader(is));
        String line = null;
        String text = "";
        while ((line = buff.readLine()) != null) {
            // Line breaks are dropped, so a body "a\nb" arrives as "ab".
            text += line;
        }
        buff.close();
        // The tag goes in both arg1 and arg2 here, whereas the bitmap reply puts extra in arg2.
        Message msg = Message.obtain(replyHandler, 2, tag, tag, text);
        replyHandler.sendMessage(msg);
    }

    private void readBitmap(HttpEntity entity) throws IOException {
        // Holds the whole body in memory before decoding; decodeStream yields a null obj if the
        // bytes are not an image.
        BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(entity);
        InputStream in = bufferedEntity.getContent();
        Bitmap bm = BitmapFactory.decodeStream(in);
        Message msg = Message.obtain(replyHandler, 2, tag, extra, bm);
        replyHandler.sendMessage(msg);
    }
}
