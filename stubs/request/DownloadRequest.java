/*
 * Stand-in for the download library's request: an HTTP GET on a worker thread that writes the
 * body to the file and calls back on the main thread with the file, or with the exception when
 * it failed (an HTTP error status included).
 */
package request;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import callback.DownloadCallback;

public class DownloadRequest {
    private final String url;
    private File file;

    public DownloadRequest(String url) {
        this.url = url;
    }

    public DownloadRequest write(File file) {
        this.file = file;
        return this;
    }

    public void setCallback(final DownloadCallback<File> callback) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    error = e;
                }
                final Exception failure = error;
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted(failure, failure == null ? file : null);
                    }
                });
            }
        }).start();
    }
}
