/*
 * Stand-in for the download library: Downloader.with(ctx).load(url).write(file).setCallback(cb)
 * fetches the URL with a plain HTTP GET into the file.
 */
package download;

import android.content.Context;

import request.DownloadRequest;

public class Downloader {

    public static Downloader with(Context context) {
        return new Downloader();
    }

    public DownloadRequest load(String url) {
        return new DownloadRequest(url);
    }
}
