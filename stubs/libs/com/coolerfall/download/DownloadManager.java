// Stand-in for com.coolerfall.download's DownloadManager, which no registry here serves. The app
// builds one and cancels it, but never adds a download, so it queues nothing.
package com.coolerfall.download;

import android.content.Context;

public class DownloadManager {

    private DownloadManager() {
    }

    /**
     * Cancels every queued download; none is ever queued.
     */
    public void cancelAll() {
    }

    public static class Builder {

        public Builder context(Context context) {
            return this;
        }

        public Builder downloader(OkHttpDownloader downloader) {
            return this;
        }

        public Builder threadPoolSize(int threadPoolSize) {
            return this;
        }

        public DownloadManager build() {
            return new DownloadManager();
        }
    }
}
