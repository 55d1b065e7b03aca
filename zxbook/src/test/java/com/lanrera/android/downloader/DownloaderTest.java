package com.lanrera.android.downloader;

import com.lanrera.network.ApiServiceFactory;
import com.lanrera.zxbook.ZxTestBase;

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
 * folder, and a downloader made after a restart finding it done from its kept record.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloaderTest extends ZxTestBase {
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

    private static Downloader downloader(File dir) {
        return new Downloader.Builder(RuntimeEnvironment.getApplication())
                .engine(new OkHttpEngine(ApiServiceFactory.getInstance().getDownloadClient()))
                .targetDir(dir.getPath())
                .build();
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
        assertTrue(text.contains("三号舱"));
        first.release();

        Downloader restarted = downloader(dir);
        Done again = new Done();
        restarted.addListener(url, again);
        restarted.start(url);
        assertTrue(again.latch.await(10, TimeUnit.SECONDS));
        assertEquals(done.path, again.path);
        restarted.release();
    }
}
