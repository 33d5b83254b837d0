/*
 * Base class for SDK tests under Robolectric. Before each test it starts a new BackendServer that
 * holds client credentials for the three social services, then initializes LASConfig with that
 * server's URL. After each test it stops the server.
 */
package as.leap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.BackendServer;

/**
 * Starts the SDK against a back end stand-in of its own on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer(0, "fb-id:fb-secret", "google-id:google-secret", "ig-id:ig-secret");
        LASConfig.initialize(RuntimeEnvironment.getApplication(), "app-id", "app-key", backend.getUrl());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Runs the main looper, where callbacks arrive, until the condition holds.
     */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // Polls for about ten seconds at most. Each round drains the main looper so posted
        // callbacks run, and the assertion fails the test if time runs out.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
