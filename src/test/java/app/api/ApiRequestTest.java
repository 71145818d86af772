/*
 * Runs ApiRequest against a stub backend served from a data file. Before each test, the REST host
 * points at the stub, and after it the stub stops. The tests check how a server error code and the
 * account type codes end up in the parsed response.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Pair;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.LoginResponse;
import app.models.CompanyAccountModel;
import app.parsers.CompanyAccountParser;
import app.parsers.UserInfoHandler;
import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    private BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        // Each test gets a fresh stub loaded from the same data file.
        backend = new BackendStub(new File("stubs/backend/data.txt")).start(0);
        // Without this, getRestUrl would not reach the stub.
        ServerUrls.setHost(RuntimeEnvironment.getApplication(), backend.getHostAndPort());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * The sign-in parameters differ only in the password, which selects the stub's answer.
     */
    private static List<Pair<String, String>> signIn(final String password) {
        return Arrays.asList(Pair.create("method", "authenticate"), Pair.create("login", "alice@example.com"),
                Pair.create("password", password));
    }

    @Test
    public void wrongPasswordIsAnApiFailureWithTheServerCode() {
        final ApiRequest<LoginResponse, UserInfoHandler> request = new ApiRequest<>(ServerUrls.getRestUrl(), signIn("wrong"), new UserInfoHandler());
        // execute returns 1 for this failure, and getStatus below agrees.
        assertEquals(1, request.execute());
        // The server's code is kept as the text "-32021".
        assertEquals("-32021", request.getResponse().getErrorCode());
        assertEquals(1, request.getStatus());
    }

    @Test
    public void accountTypeCodeDoesNotBecomeTheResponseCode() {
        final List<Pair<String, String>> params = Arrays.asList(Pair.create("method", "getCompanyAccounts"),
                Pair.create("companyUserId", "1001"), Pair.create("userKey", "key-alice-1001"));
        final ApiRequest<CompanyAccountModel, CompanyAccountParser> request = new ApiRequest<>(ServerUrls.getRestUrl(), params, new CompanyAccountParser());
        // 0 is the success value here, the reverse of the failed sign-in.
        assertEquals(0, request.execute());
        assertEquals(2, request.getResponse().getExtensions().size());
        // The account types carry codes of their own, yet the response's code stays null.
        assertNull(request.getResponse().getCode());
    }
}
