// Stand-in for com.coolerfall.download's OkHttp downloader, which no registry here serves. The app
// only hands it to DownloadManager.Builder, which never downloads, so it holds nothing.
package com.coolerfall.download;

public class OkHttpDownloader {

    private OkHttpDownloader() {
    }

    public static OkHttpDownloader create() {
        return new OkHttpDownloader();
    }
}
