/*
 * Mutable record of one download: source URL, target path, total size, thread count, byte-range
 * parts, status and whether mobile data is allowed. Each part tracks its own range, progress and
 * error code. A part counts as done once its progress covers its range or it has failed.
 */
package com.lanrera.android.downloader;

import java.util.List;

public class DownloadRecord {
    // 下载地址
    private String url;
    // 下载目标路径
    private String path;
    // 下载总大小
    private long size;
    // 下载线程数
    private int threads;
    /**
     * Byte-range parts of the file; null until setParts is called.
     */
    private List<Part> parts;
    // 下载状态
    private int status;
    // 是否允许移动网络下下载
    private boolean enableMobile;

    public boolean isEnableMobile() {
        return enableMobile;
    }

    public void setEnableMobile(boolean enableMobile) {
        this.enableMobile = enableMobile;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getThreads() {
        return threads;
    }

    public void setThreads(int threads) {
        this.threads = threads;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<Part> getParts() {
        return parts;
    }

    public void setParts(List<Part> parts) {
        this.parts = parts;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "DownloadRecord{" +
                ", mUrl='" + url + '\'' +
                ", mPath='" + path + '\'' +
                ", mSize=" + size +
                ", mThreads=" + threads +
                ", mParts=" + parts +
                ", mStatus=" + status +
                ", mEnableMobile=" + enableMobile +
                '}';
    }

    public static class Part {
        private long start;
        private long end;
        private long progress;
        /*
            0 - no error
            other error
         */
        private int error = 0;

        public long getStart() {
            return start;
        }

        public void setStart(long start) {
            this.start = start;
        }

        public long getEnd() {
            return end;
        }

        public void setEnd(long end) {
            this.end = end;
        }

        public long getProgress() {
            return progress;
        }

        public void setProgress(long progress) {
            this.progress = progress;
        }

        public int getError() {
            return error;
        }

        public void setError(int error) {
            this.error = error;
        }

        /**
         * Done when progress equals end - start + 1, or when any nonzero error is set. For
         * example, start 0 and end 99 needs progress 100, so both ends count as part of the range.
         * A failed part therefore also counts as completed.
         */
        public boolean isCompleted() {
            return getEnd() - getStart() == getProgress() - 1 || getError() != 0;
        }

        @Override
        public String toString() {
            return "Part{" +
                    "mStart=" + start +
                    ", mEnd=" + end +
                    ", mProgress=" + progress +
                    ", mError=" + error +
                    '}';
        }
    }
}
