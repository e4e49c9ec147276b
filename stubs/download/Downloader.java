package download;

import android.content.Context;

import request.DownloadRequest;

/**
 * Stand-in for the download library: Downloader.with(ctx).load(url).write(file).setCallback(cb)
 * fetches the URL with a plain HTTP GET into the file.
 */
public class Downloader {

    public static Downloader with(Context context) {
        return new Downloader();
    }

    public DownloadRequest load(String url) {
        return new DownloadRequest(url);
    }
}
