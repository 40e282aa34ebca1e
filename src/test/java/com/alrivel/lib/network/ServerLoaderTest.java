/*
 * Robolectric tests of ServerLoader, which serves text from a cache file and refreshes it from a
 * server. load reports the cached text through the callback at once. When fetching, it writes the
 * fetched text to the file and reports again with it. A server that does not answer gives
 * onCancelled and leaves the file empty. post refreshes the file without a callback.
 */
package com.alrivel.lib.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.alrivel.lib.callback.LoadCallback;
import com.alrivel.lib.storage.StorageUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.ContentServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class ServerLoaderTest {
    static final String ADS = "http://ads.example:86/service.ashx?action=SHOWADS";

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /** Records each callback as "name:text". */
    static class Recorder extends LoadCallback {
        final List<String> calls = new ArrayList<String>();
        /**
         * Texts are trimmed before they are recorded, so trailing whitespace does not affect the
         * comparisons.
         */
        public void onLoaded(String path) { calls.add("loaded:" + path.trim()); }
        public void onFailed(String path) { calls.add("reply:" + path.trim()); }
        public void onCancelled(String path) { calls.add("cancelled"); }
    }

    @Test
    public void fetchesCachesAndServesTheCacheNextTime() {
        Context context = RuntimeEnvironment.getApplication();
        Recorder first = new Recorder();
        new ServerLoader(context, "ads.txt", ADS, first).load();
        Wait.until(() -> first.calls.size() == 2);
        String reply = "{\"status\":0,\"data\":\"ADSTRUE\"}";
        // With no cache, the first report is empty text and the second is the server's reply.
        assertEquals(List.of("loaded:", "loaded:" + reply), first.calls);
        assertEquals(reply, StorageUtils.readTextFile(context, "ads.txt").trim());

        Recorder second = new Recorder();
        new ServerLoader(context, "ads.txt", ADS, second).load();
        // Checked without waiting: with the cache filled, the reply is reported during load
        // itself.
        assertEquals(List.of("loaded:" + reply), second.calls);
    }

    @Test
    public void reportsCancelledWhenNoServerAnswers() {
        Recorder recorder = new Recorder();
        new ServerLoader(RuntimeEnvironment.getApplication(), "none.txt",
                "http://ads.example:87/service.ashx?action=SHOWADS", recorder).load();
        Wait.until(() -> recorder.calls.contains("cancelled"));
        // A failed fetch writes nothing, so the cache file reads as empty.
        assertTrue(StorageUtils.readTextFile(RuntimeEnvironment.getApplication(), "none.txt").isEmpty());
    }

    @Test
    public void aRefreshKeepsTheCacheUnlessTheReplyIsGood() {
        Context context = RuntimeEnvironment.getApplication();
        StorageUtils.writeTextFile(context, "old", "cache.txt");
        ServerLoader loader = new ServerLoader(context, "cache.txt", ADS, null);
        // Posts an unrecognised action and then an unreachable port; neither may replace the
        // cached text.
        loader.post("http://ads.example:86/service.ashx?action=UNKNOWN");
        loader.post(ADS.replace(":86", ":87"));
        // With no callback to wait on, a fixed 1.5 seconds lets both requests finish.
        long settled = System.currentTimeMillis() + 1500;
        Wait.until(() -> System.currentTimeMillis() > settled);
        assertEquals("old", StorageUtils.readTextFile(context, "cache.txt").trim());
        loader.post(ADS);
        // A good reply does replace the cache.
        Wait.until(() -> StorageUtils.readTextFile(context, "cache.txt").contains("ADSTRUE"));
    }
}
