/*
 * Tests the downloader and the EPUB manager under Robolectric, fetching urls that
 * ApiServiceFactory resolves. The downloader tests register a Done listener per url and wait on
 * its latch, which opens on completion or on error. One test fetches a file and then builds a
 * second Downloader on the same folder, expecting it to report the same path. Another wraps the
 * network in CutConnection so the first attempt fails after 100 bytes; the uncut second attempt
 * must then ask only for the remaining range and produce the exact bytes of a direct fetch. The
 * last test only requires a repeated EpubDownloadManager call to return in time.
 */
package com.lanrera.android.downloader;

import com.lanrera.network.ApiServiceFactory;
import com.lanrera.zxbook.ZxTestBase;
import com.lanrera.zxbook.reader.epub.download.DownloadResult;
import com.lanrera.zxbook.reader.epub.download.EpubDownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The downloader the EPUB reader uses: a file fetched from the server replacement into the target
 * folder, and a downloader made after a restart finding it done from its kept record; a download
 * whose connection is cut goes on from where it stopped (a range of the file) and the file is whole;
 * the EPUB manager answers a caller whose download the downloader cancelled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloaderTest extends ZxTestBase {
    /**
     * The latch has a count of one, so await returns on the first outcome, complete or error, and
     * failed tells which one it was; path and failed are volatile because the downloader's
     * callback thread writes them and the test thread reads them.
     */
    private static class Done implements Listener {
        final CountDownLatch latch = new CountDownLatch(1);
        volatile String path;
        volatile boolean failed;

        @Override public void onDownloadStart() { }
        @Override public void onDownloadProgress(int progress) { }
        @Override public void onDownloadPause() { }
        @Override public void onDownloadComplete(String path) { this.path = path; latch.countDown(); }
        @Override public void onDownloadError() { failed = true; latch.countDown(); }
        @Override public void onDownloadCancel() { }
    }

    /**
     * Uses the real network: an OkHttpEngine over the app's shared download client.
     */
    private static Downloader downloader(File dir) {
        return downloader(dir, new OkHttpEngine(ApiServiceFactory.getInstance().getDownloadClient()));
    }

    /**
     * Both downloaders in a test are built on the same folder, which is how the second one can see
     * what the first one left there.
     */
    private static Downloader downloader(File dir, DownloadEngine engine) {
        return new Downloader.Builder(RuntimeEnvironment.getApplication())
                .engine(engine)
                .targetDir(dir.getPath())
                .build();
    }

    /** A connection that is cut after the given number of bytes of each answer; the ranges it was asked for. */
    private static class CutConnection implements DownloadEngine {
        /**
         * Each request is passed on to this real engine; CutConnection only limits what is read
         * from the answer.
         */
        final DownloadEngine network = new OkHttpEngine(ApiServiceFactory.getInstance().getDownloadClient());
        /**
         * Integer.MAX_VALUE in effect never cuts, since an answer that large is never reached.
         */
        final int cutAfter;
        /**
         * Holds String.valueOf of each request's Range header, so a request without one is
         * recorded as "null".
         */
        final java.util.List<String> ranges = new java.util.ArrayList<>();

        CutConnection(int cutAfter) {
            this.cutAfter = cutAfter;
        }

        @Override
        public Response perform(String url, String method, java.util.Map<String, String> headers) throws java.io.IOException {
            // The header is recorded before the request is made, so requests that later fail are
            // counted too.
            ranges.add(String.valueOf(headers.get("Range")));
            Response response = network.perform(url, method, headers);
            return new Response() {
                final java.io.InputStream cut = new java.io.FilterInputStream(response.getInputStream()) {
                    // The count is per answer, because each perform call wraps a new stream.
                    int read;

                    @Override
                    public int read(byte[] b, int off, int len) throws java.io.IOException {
                        // Throwing here, rather than returning -1, makes the cut look like a reset
                        // connection instead of a normal end of file.
                        if (read >= cutAfter) {
                            throw new java.net.SocketException("connection reset");
                        }
                        // Asks for no more than the bytes left before the limit: with cutAfter 100
                        // and 60 already read, a request for 8192 bytes reads at most 40.
                        int n = super.read(b, off, Math.min(len, cutAfter - read));
                        // The max keeps the -1 returned at end of stream from lowering the count.
                        read += Math.max(n, 0);
                        return n;
                    }
                };
                @Override public int getCode() { return response.getCode(); }
                @Override public String getHeader(String name) { return response.getHeader(name); }
                @Override public java.io.InputStream getInputStream() { return cut; }
                @Override public void close() { response.close(); }
            };
        }
    }

    @Test
    public void aCutDownloadGoesOnWhereItStoppedAndTheFileIsWhole() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "epub");
        String url = ApiServiceFactory.getInstance().resolve("/content/1003/100301");
        // Reference bytes fetched directly on a worker, to compare against the finished download.
        byte[] whole = onWorker(() -> ApiServiceFactory.getInstance().getDownloadClient()
                .newCall(new okhttp3.Request.Builder().url(url).build()).execute().body().bytes());

        // A limit of 100 means the first attempt can keep at most 100 bytes before the reset.
        CutConnection cut = new CutConnection(100);
        Downloader first = downloader(dir, cut);
        Done failed = new Done();
        first.addListener(url, failed);
        first.start(url);
        assertTrue(failed.latch.await(10, TimeUnit.SECONDS));
        assertTrue("the cut is an error", failed.failed);
        // The first downloader is released before a second one is built on the same folder.
        first.release();

        CutConnection rest = new CutConnection(Integer.MAX_VALUE);
        Downloader again = downloader(dir, rest);
        Done done = new Done();
        again.addListener(url, done);
        again.start(url);
        assertTrue(done.latch.await(10, TimeUnit.SECONDS));
        assertEquals(false, done.failed);
        // Exactly one request is expected, starting at byte 100 and ending at the last byte: for a
        // 5000-byte file that is "[bytes=100-4999]". This only holds if the first attempt kept all
        // 100 bytes it read.
        assertEquals("only the rest is asked for", "[bytes=100-" + (whole.length - 1) + "]", rest.ranges.toString());
        // Compares the whole file, not just its length, so the two parts must have been joined in
        // the right order.
        assertTrue(java.util.Arrays.equals(whole, Files.readAllBytes(new File(done.path).toPath())));
        again.release();
    }

    @Test
    public void aFileIsDownloadedAndFoundDoneAfterARestart() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "epub");
        String url = ApiServiceFactory.getInstance().resolve("/content/1002/100201");
        Downloader first = downloader(dir);
        Done done = new Done();
        first.addListener(url, done);
        first.start(url);
        assertTrue(done.latch.await(10, TimeUnit.SECONDS));
        assertEquals(false, done.failed);
        String text = new String(Files.readAllBytes(new File(done.path).toPath()), StandardCharsets.UTF_8);
        // Decodes as UTF-8 and looks for a known phrase, so the check fails on a wrong or
        // truncated body.
        assertTrue(text.contains("三号舱"));
        first.release();

        // A fresh downloader on the same folder stands in for the app after a restart.
        Downloader restarted = downloader(dir);
        Done again = new Done();
        restarted.addListener(url, again);
        restarted.start(url);
        assertTrue(again.latch.await(10, TimeUnit.SECONDS));
        assertEquals(done.path, again.path);
        restarted.release();
    }

    @Test
    public void anEpubDownloadedAgainAfterItsFileMovedDoesNotLeaveItsCallerWaiting() throws Exception {
        // Gives the shadow connectivity manager an active, connected Wi-Fi network, so any
        // connectivity check made during the download finds one.
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(network).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        String url = ApiServiceFactory.getInstance().resolve("/content/1002/100201");
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "1002.epub").getPath();
        EpubDownloadManager manager = new EpubDownloadManager();
        assertTrue(onWorker(() -> manager.startDownload("1002", url, path, true)).isSuccess());
        // The delete must succeed, so the second call starts with the file gone from the path.
        assertTrue(new File(path).delete());
        // the downloaded file was moved to its place, so the downloader starts the url again in place of its old task
        java.util.concurrent.FutureTask<DownloadResult> again = new java.util.concurrent.FutureTask<>(() -> manager.startDownload("1002", url, path, true));
        // A daemon thread, so a call that never returns cannot keep the test JVM alive.
        Thread waiting = new Thread(again);
        waiting.setDaemon(true);
        waiting.start();
        // The result is not checked: get only has to return, and a call still waiting after 30
        // seconds makes it throw TimeoutException, which fails the test.
        again.get(30, TimeUnit.SECONDS);
    }
}
