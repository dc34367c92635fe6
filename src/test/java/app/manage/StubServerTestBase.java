package app.manage;

import android.Manifest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stub.server.StubServer;

/**
 * The base of the test classes over the stub server: it runs for the whole class, and each test
 * starts from the seed with INTERNET granted, as it is at install on a device.
 */
public abstract class StubServerTestBase {
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void reset() {
        StubServer.reset();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }
}
