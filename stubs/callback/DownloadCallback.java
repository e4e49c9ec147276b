/*
 * Stand-in for the download library's callback: told on the main thread how a download ended.
 */
package callback;

public interface DownloadCallback<T> {
    /** e is null and result the written file on success; e is the failure otherwise. */
    void onCompleted(Exception e, T result);
}
