package com.telrania.bridally;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.telrania.bridally.applicationClasses.BridallyApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/**
 * What the tests need around the app: the content service stand-in on the port the app's setting
 * names, the content providers Robolectric does not create, waiting for background work, and photos.
 */
public final class TestSupport {

    private static ContentServer sServer;

    private TestSupport() {
    }

    /** Starts the content service on the port of R.string.content_server_url, once per JVM. */
    public static synchronized void startContentServer() {
        if (sServer == null) {
            String url = RuntimeEnvironment.getApplication().getString(R.string.content_server_url);
            try {
                sServer = ContentServer.start(android.net.Uri.parse(url).getPort());
            } catch (java.io.UncheckedIOException e) {
                // Another test run on this machine serves the same data folder there already.
                if (!(e.getCause() instanceof java.net.BindException)) {
                    throw e;
                }
            }
        }
    }

    public static synchronized void stopContentServer() {
        if (sServer != null) {
            sServer.stop();
            sServer = null;
        }
    }

    /** Stops the content service when the app queues its next file download, so that it fails. */
    public static void stopContentServerAtNextDownload() {
        BridallyApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                stopContentServer();
            }
        });
    }

    /** Creates each provider the manifest declares (Picasso's gives Picasso.get() its context). */
    public static void setUpProviders() {
        try {
            PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
            for (ProviderInfo provider : info.providers) {
                Robolectric.buildContentProvider(
                        Class.forName(provider.name).asSubclass(android.content.ContentProvider.class))
                        .create(provider);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and lets other threads work until the condition holds or time is up. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return condition.getAsBoolean();
    }

    /** Writes a real PNG of one colour, as a photo picked from the gallery. */
    public static File writePng(File file, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
