/*
 * Each test routes the app's plain http requests to a loopback server and adds a remote URL to a
 * grid fragment's list. It then applies that position and waits for the list to change. The server
 * answers 200 with BODY only for paths ending in /bg/sky.png, answers 404 otherwise, and records
 * the paths it gets under /app/assets/.
 */
package theme.background;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;

import com.ikeyboard.theme.Siberian.husky.keyboard.R;
import com.ikeyboard.theme.Siberian.husky.keyboard.activity.DiyCustomActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import settings.AppSettings;

/** The grids download remote backgrounds through the JVM's proxy, which points at a local server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * The exact bytes served on success; the saved file must match them byte for byte.
     */
    private static final byte[] BODY = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
    /**
     * Thread-safe because the server's handler threads add to it while the test thread reads it.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back later for the proxy setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Glide's thumbnail fetches of the grid's remote entries come here too.
            if (path.startsWith("/app/assets/")) {
                requests.add(path);
            }
            boolean found = path.endsWith("/bg/sky.png");
            // A length of -1 tells HttpServer there is no body, as sent for a 404.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? BODY.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(BODY);
                }
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        // Cleared so no later test in the same JVM sends its requests to a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    @Test
    public void remoteBackgroundIsDownloadedListedAndSelected() throws Exception {
        DiyCustomActivity activity = Screens.start("BackgroundFragment2");
        BackgroundFragment2 fragment = Screens.fragment(activity);
        fragment.backgroundPaths.add("http://downloads.example/bg/sky.jpg");
        apply(activity, 3);
        File target = new File(Screens.giftThemeDir(), "sky.png");
        // The download finishes off the main thread, so the test polls until the saved file's path
        // appears in the list.
        Screens.await(() -> fragment.backgroundPaths.contains(target.getPath()));

        // Exactly one request, for sky.png, even though the listed entry ends in sky.jpg.
        assertEquals("[/app/assets/android/hindikeyboard/bg/sky.png]", requests.toString());
        assertArrayEquals(BODY, Files.readAllBytes(target.toPath()));
        // Still four entries: the downloaded file takes the URL's place.
        assertEquals(4, fragment.adapter.getCount());
        assertEquals(target.getPath(), Screens.prefs().getString("SelectedBgPath", null));
        assertEquals("sky.png", AppSettings.selectedBgName);
    }

    @Test
    public void failedDownloadStillReloadsTheList() throws Exception {
        DiyCustomActivity activity = Screens.start("BackgroundPickerFragment");
        BackgroundPickerFragment fragment = Screens.fragment(activity);
        fragment.backgroundPaths.add("http://themes.example/bg/gone.jpg");
        apply(activity, 3);
        // On a 404 the list is still reloaded, which drops the URL and leaves three entries.
        Screens.await(() -> fragment.backgroundPaths.size() == 3);

        assertEquals(1, requests.size());
        assertEquals(3, fragment.backgroundPaths.size());
        // The progress dialog is closed after a failed download too.
        assertFalse(fragment.progressDialog.isShowing());
        assertFalse(new File(Screens.giftThemeDir(), "gone.png").exists());
    }

    @Test
    public void nothingIsDownloadedWithoutStoragePermissionOrOffline() throws Exception {
        DiyCustomActivity activity = Screens.start("BackgroundFragment");
        BackgroundFragment fragment = Screens.fragment(activity);
        fragment.backgroundThumbnails.add("http://themes.example/bg/sky.jpg");
        apply(activity, 3);

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, AppSettings.isOnline returns false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity = Screens.start("BackgroundFragment3");
        BackgroundFragment3 fragment3 = Screens.fragment(activity);
        fragment3.neonPaths.add("http://themes.example/bg/sky.jpg");
        apply(activity, 3);
        // Nothing can be awaited when no download should start, so the test waits briefly before
        // checking that none did.
        Thread.sleep(200);
        Screens.idle();

        assertTrue(requests.isEmpty());
        assertFalse(new File(Screens.giftThemeDir(), "sky.png").exists());

        // With the permission, BackgroundFragment does download.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Calls the fragment directly, skipping the grid and its dialog.
        fragment.applyBackground(3);
        Screens.await(() -> fragment.backgroundThumbnails.contains(new File(Screens.giftThemeDir(), "sky.png").getPath()));
        assertEquals(1, requests.size());
    }

    private static void apply(DiyCustomActivity activity, int position) {
        GridView grid = Screens.find(activity.getWindow().getDecorView(), GridView.class);
        // No row view is passed; the position and the id are both the given index.
        grid.performItemClick(null, position, position);
        Screens.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View apply = dialog.findViewById(R.id.btn_apply);
        (apply != null ? apply : dialog.findViewById(R.id.ctvNotice_apply)).performClick();
        Screens.idle();
    }
}
