/*
 * Signs in through RestfulApis against a stub backend and checks that the account the server
 * returns is stored in SessionManager2.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.BackgroundWork;
import app.ui.SessionManager2;
import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class RestfulApisTest {

    private BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendStub(new File("stubs/backend/data.txt")).start(0);
        ServerUrls.setHost(RuntimeEnvironment.getApplication(), backend.getHostAndPort());
    }

    @After
    public void stopBackend() throws InterruptedException {
        // The background work must finish before the stub stops, so fetches started by the sign-in
        // still reach a running server and post their results.
        BackgroundWork.finish();
        backend.stop();
    }

    @Test
    public void signInStoresTheServersAccount() {
        // An array, because the callback lambda can only capture an effectively final variable.
        final boolean[] result = new boolean[1];
        new RestfulApis().signIn((status, signInResult) -> result[0] = status, "alice@example.com", "secret1");
        // Asserted right after the call, so the callback has already run by the time signIn
        // returns.
        assertTrue(result[0]);
        assertEquals("1001", SessionManager2.INSTANCE.getAccountId(RuntimeEnvironment.getApplication()));
    }
}
