/*
 * Robolectric tests of HttpTask against a local stub server, started once for the class. Each
 * request gets a Handler on the main looper that records the replies. The test waits for three
 * recorded entries: a what of 0 with no object, then the final what with its object. The stub
 * echoes the method and body, so the expected strings show which method reached it.
 */
package com.alrivel.lib.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.ContentServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {
    static final String URL = "http://photo-server.example/echo";

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /** Sends one request and returns its replies as "what:obj" once the last one has come. */
    static List<Object> send(int method, String url, String body) {
        List<Object> replies = new ArrayList<Object>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                // A what of 0 adds one entry and any later reply adds two, so three entries means
                // both the start and the result have arrived.
                replies.add(msg.what);
                if (msg.what > 0)
                    replies.add(msg.obj);
            }
        };
        new HttpTask(handler).enqueue(method, url, body);
        Wait.until(() -> replies.size() == 3);
        return replies;
    }

    @Test
    public void methodsReachTheServerAndAnswerAsWhatTwo() {
        // Method codes 1, 2 and 3 give POST, PUT and DELETE, each answered with what 2 and the
        // echoed text; a null body leaves nothing after the space.
        assertEquals(List.of(0, 2, "POST a=1"), send(1, URL, "a=1"));
        assertEquals(List.of(0, 2, "PUT b=2"), send(2, URL, "b=2"));
        assertEquals(List.of(0, 2, "DELETE "), send(3, URL, null));
        // Code 4 fetches an image, and its object is the decoded Bitmap, here 64 pixels wide.
        List<Object> image = send(4, "http://photos.example:86/images/stickers/heart.png", null);
        assertEquals(2, image.get(1));
        assertEquals(64, ((Bitmap) image.get(2)).getWidth());
    }

    @Test
    public void aFailedRequestIsReportedAsWhatOne() {
        // A POST with a null body arrives as what 1, with the exception as its object.
        List<Object> replies = send(1, URL, null);
        assertEquals(1, replies.get(1));
        assertTrue(replies.get(2) instanceof Exception);
    }
}
