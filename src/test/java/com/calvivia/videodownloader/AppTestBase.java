/*
 * Shared Robolectric set-up for the app tests. One SiteServer serves the whole test class, and its
 * base URL is published as a system property before any test runs. Before each test, the public
 * storage root is reset, the FileProvider cache cleared, content providers registered and storage
 * permissions granted. Subclasses call idleUntil to wait for background work and link to build
 * video page URLs on the server.
 */
package com.calvivia.videodownloader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import androidx.core.content.FileProvider;

import com.squareup.picasso.PicassoProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

import stand_in.MediaStoreProvider;
import stand_in.SiteServer;

/**
 * Runs the app as the start does: the site stand-in on 127.0.0.1 over stubs/catalogue, the API
 * pointed at it, the media store registered and the storage permission granted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static SiteServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new SiteServer(new File("stubs/catalogue")).start();
        // Set in @BeforeClass, before any activity is built, so code that reads
        // videodownloader.api.base sees it from the first test on.
        System.setProperty("videodownloader.api.base", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        // Runs once after all tests of the class, failed ones included.
        server.stop();
    }

    @Before
    public void setUpHost() {
        // As on a phone, the public folders (Downloads) lie in external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps its roots across tests; each test has new storage.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // Registered under the authority media, so content-resolver calls on media-store URIs,
        // such as the deletes in Utils.deletePhotos, reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Robolectric creates no provider of the manifest: Picasso's is set up as the phone would.
        Robolectric.setupContentProvider(PicassoProvider.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Runs the main looper and its clock, letting background tasks finish, until the condition holds. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Up to 1500 rounds, each with 20 ms of looper time and a 20 ms real sleep, so it gives up
        // only after at least 30 s of wall time.
        for (int i = 0; i < 1500; i++) {
            // Advancing the paused looper's clock runs posted and delayed main-thread tasks, such
            // as AsyncTask results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            // A real pause, since background threads run on real time and the looper clock does
            // not wait for them.
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }

    protected String link(String uniqueId, String id) {
        // For uniqueId abc and id 7 this gives the base URL followed by /@abc/video/7.
        return server.getBaseUrl() + "/@" + uniqueId + "/video/" + id;
    }
}
