/*
 * Downloads one URL to the record's path, in parts fetched in parallel on the executor. start
 * submits run, which cuts the file into parts when it has none and then submits one fetch per
 * part. Each fetch writes its bytes at the part's offset and updates the record under the task's
 * lock. The job that ends last calls finish, which completes or fails the task. busy and rerun
 * make a start during a running round wait for that round to end, so two rounds never write the
 * same file at once.
 */
package com.lanrera.android.downloader;

import com.lanrera.android.logger.Logger;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One URL's download: the file is fetched in parts (HTTP ranges, one thread each when the server
 * serves ranges, else in one part), written in place and recorded after each chunk, so a pause or a
 * restart goes on where it stopped.
 */
class DownloadTask2 {
    /**
     * The same numbers are stored as the record's status, so they survive a restart through the
     * store.
     */
    static final int IDLE = 0;
    static final int RUNNING = 1;
    static final int PAUSED = 2;
    static final int COMPLETED = 3;
    static final int FAILED = 4;
    static final int CANCELED = 5;

    private final DownloadRecord record;
    private final DownloadEngine engine;
    private final ExecutorService executor;
    private final RecordStore store;
    private final Network network;
    private final Set<Listener> listeners = Collections.synchronizedSet(new HashSet<Listener>());
    /**
     * Volatile so the fetch loops on other threads see a pause or cancel and stop reading.
     */
    private volatile int state = IDLE;
    private int lastProgress = -1;
    /**
     * busy counts the run job and part jobs still in flight; rerun marks a start that came while
     * they were.
     */
    private int busy;
    private boolean rerun;

    DownloadTask2(DownloadRecord record, DownloadEngine engine, ExecutorService executor, RecordStore store, Network network) {
        this.record = record;
        this.engine = engine;
        this.executor = executor;
        this.store = store;
        this.network = network;
    }

    DownloadRecord getRecord() {
        return record;
    }

    void addListener(Listener listener) {
        listeners.add(listener);
    }

    void addListeners(Collection<Listener> more) {
        if (more != null) {
            listeners.addAll(more);
        }
    }

    void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    Set<Listener> getListeners() {
        synchronized (listeners) {
            return new HashSet<>(listeners);
        }
    }

    /** Starts or resumes; a task not allowed on mobile data waits for Wi-Fi. */
    synchronized void start() {
        if (state == RUNNING) {
            return;
        }
        // A finished download whose file is still there is reported complete again without
        // touching the network.
        if (record.getStatus() == COMPLETED && new File(record.getPath()).exists()) {
            for (Listener listener : getListeners()) {
                listener.onDownloadComplete(record.getPath());
            }
            return;
        }
        if (network != null && !record.isEnableMobile() && network.isMobileConnected()) {
            pause();
            return;
        }
        state = RUNNING;
        for (Listener listener : getListeners()) {
            listener.onDownloadStart();
        }
        // Jobs of an earlier round are still going, for example after a quick pause and start;
        // done starts the new round when the last of them ends.
        if (busy > 0) {
            rerun = true;
        } else {
            busy = 1;
            executor.execute(this::run);
        }
    }

    synchronized void pause() {
        state = PAUSED;
        record.setStatus(PAUSED);
        store.updateRecord(record);
        for (Listener listener : getListeners()) {
            listener.onDownloadPause();
        }
    }

    synchronized void cancel() {
        state = CANCELED;
        store.removeRecord(record);
        new File(record.getPath()).delete();
        for (Listener listener : getListeners()) {
            listener.onDownloadCancel();
        }
    }

    private void run() {
        try {
            // A missing file also forces a new split, as the saved progress would no longer match
            // its content.
            if (record.getParts() == null || record.getParts().isEmpty() || !new File(record.getPath()).exists()) {
                split();
            }
            List<DownloadRecord.Part> parts = record.getParts();
            // Only the job that brings this to zero calls finish, so finish runs once per round.
            AtomicInteger left = new AtomicInteger(parts.size());
            synchronized (this) {
                // busy is raised before any part job is submitted, so an early part's done cannot
                // bring it to zero while others are still pending.
                busy += parts.size();
            }
            for (DownloadRecord.Part part : parts) {
                // Clears the error of a part that failed in an earlier round, so it is tried
                // again.
                part.setError(0);
                executor.execute(() -> {
                    fetch(part);
                    if (left.decrementAndGet() == 0) {
                        finish();
                    }
                    // done comes after finish: a finish that saw rerun returns and done then
                    // starts the next round.
                    done();
                });
            }
        } catch (Exception e) {
            Logger.e("DownloadTask2", "download failed: " + record.getUrl(), e);
            fail();
        } finally {
            done();
        }
    }

    private synchronized void done() {
        // The new round is started only if the task is still running; a pause since the start
        // drops it.
        if (--busy == 0 && rerun) {
            rerun = false;
            if (state == RUNNING) {
                busy = 1;
                executor.execute(this::run);
            }
        }
    }

    /** Learns the size and whether ranges are served, then cuts the file into parts. */
    private void split() throws Exception {
        Map<String, String> headers = new HashMap<>();
        // A 206 answer with a Content-Range such as "bytes 0-999/1000" gives the size 1000 and
        // shows ranges are served; a 200 answer gives the size from Content-Length and one part.
        headers.put("Range", "bytes=0-");
        DownloadEngine.Response response = engine.perform(record.getUrl(), "GET", headers);
        long size;
        boolean ranges;
        try {
            if (response.getCode() != 200 && response.getCode() != 206) {
                throw new DownloadException("http " + response.getCode());
            }
            String contentRange = response.getHeader("Content-Range");
            ranges = response.getCode() == 206 && contentRange != null && contentRange.contains("/");
            size = ranges ? Long.parseLong(contentRange.substring(contentRange.lastIndexOf('/') + 1).trim())
                    : Long.parseLong(response.getHeader("Content-Length"));
        } finally {
            response.close();
        }
        // At most the record's thread count, and at least 64 KiB a part: 1,000,000 bytes with 4
        // threads gives min(4, 15) = 4; 100,000 bytes gives 1; under 64 KiB, 0 rises to 1.
        int count = ranges ? (int) Math.max(1, Math.min(record.getThreads(), size / (64 * 1024))) : 1;
        List<DownloadRecord.Part> parts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            DownloadRecord.Part part = new DownloadRecord.Part();
            // With size 1000 and 3 parts, the parts are 0-332, 333-665 and 666-999, with no gaps
            // or overlap.
            part.setStart(size * i / count);
            part.setEnd(size * (i + 1) / count - 1);
            parts.add(part);
        }
        record.setSize(size);
        record.setParts(parts);
        new File(record.getPath()).getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(record.getPath(), "rw")) {
            // The file gets its full length first, so each part can seek to its own offset.
            file.setLength(size);
        }
        store.updateRecord(record);
    }

    private void fetch(DownloadRecord.Part part) {
        if (part.isCompleted()) {
            return;
        }
        Map<String, String> headers = new HashMap<>();
        long from = part.getStart() + part.getProgress();
        // Only a fresh one-part download goes without Range and must get 200; any Range request
        // must get 206, so a server that ignores Range fails the part instead of writing the whole
        // file at the part's offset.
        if (record.getParts().size() > 1 || from > 0) {
            headers.put("Range", "bytes=" + from + "-" + part.getEnd());
        }
        try (RandomAccessFile file = new RandomAccessFile(record.getPath(), "rw")) {
            DownloadEngine.Response response = engine.perform(record.getUrl(), "GET", headers);
            try (InputStream in = response.getInputStream()) {
                if (response.getCode() != (headers.isEmpty() ? 200 : 206)) {
                    throw new DownloadException("http " + response.getCode());
                }
                file.seek(from);
                byte[] buffer = new byte[16 * 1024];
                // Stops on a pause or cancel, when the part is full, or at end of stream; the
                // saved progress lets the next start resume from there.
                for (int n; state == RUNNING && !part.isCompleted() && (n = in.read(buffer)) > 0; ) {
                    // Caps the write at what is left of the part, so extra bytes from the server
                    // cannot overwrite the next part: part 0-332 with progress 330 takes at most 3
                    // more.
                    n = (int) Math.min(n, part.getEnd() - part.getStart() + 1 - part.getProgress());
                    file.write(buffer, 0, n);
                    // Under the task's lock, so the sum over all parts and the store writes stay
                    // in step with pause and finish.
                    synchronized (this) {
                        part.setProgress(part.getProgress() + n);
                        progress();
                    }
                }
            } finally {
                response.close();
            }
        } catch (Exception e) {
            Logger.e("DownloadTask2", "part " + part + " of " + record.getUrl(), e);
            // A marked part makes finish fail the whole task.
            part.setError(1);
        }
    }

    private void progress() {
        long done = 0;
        for (DownloadRecord.Part part : record.getParts()) {
            done += part.getProgress();
        }
        // An empty file counts as 100; the record is written and listeners told only when the
        // percent changes.
        int percent = record.getSize() == 0 ? 100 : (int) (done * 100 / record.getSize());
        if (percent != lastProgress) {
            lastProgress = percent;
            store.updateRecord(record);
            for (Listener listener : getListeners()) {
                listener.onDownloadProgress(percent);
            }
        }
    }

    private synchronized void finish() {
        // A paused or canceled task keeps its state, and with rerun set the next round decides
        // instead.
        if (state != RUNNING || rerun) {
            return;
        }
        for (DownloadRecord.Part part : record.getParts()) {
            // A part whose stream ended early without an error is still incomplete, so it fails
            // the task too.
            if (part.getError() != 0 || !part.isCompleted()) {
                fail();
                return;
            }
        }
        state = COMPLETED;
        record.setStatus(COMPLETED);
        store.updateRecord(record);
        for (Listener listener : getListeners()) {
            listener.onDownloadComplete(record.getPath());
        }
    }

    private synchronized void fail() {
        state = FAILED;
        record.setStatus(FAILED);
        store.updateRecord(record);
        for (Listener listener : getListeners()) {
            listener.onDownloadError();
        }
    }
}
