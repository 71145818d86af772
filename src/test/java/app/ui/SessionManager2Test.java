/*
 * Checks SessionManager2's stored session. migrateSession ends the login but keeps the chosen
 * server environment, and updateDeviceId reports a change only when a different id was already
 * stored.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionManager2Test {

    @Test
    public void logoutClearsTheSessionButKeepsTheServerEnvironment() {
        Context context = RuntimeEnvironment.getApplication();
        SessionManager2 store = SessionManager2.INSTANCE;
        store.setServerEnvironment("qa", context);
        store.setUserLoggedIn(context, true);

        // migrateSession takes no context, yet the logged-in flag read through the context is
        // false afterwards.
        store.migrateSession();

        assertFalse(store.isUserLoggedIn(context));
        assertEquals("qa", store.getServerEnvironment(context));
    }

    @Test
    public void deviceIdChangeIsReportedOnlyAgainstAStoredId() {
        Context context = RuntimeEnvironment.getApplication();
        SessionManager2 store = SessionManager2.INSTANCE;

        // The first id returns false because nothing was stored. Repeating the same id returns
        // false, and only a different id returns true.
        assertFalse(store.updateDeviceId(context, "device-a"));
        assertFalse(store.updateDeviceId(context, "device-a"));
        assertTrue(store.updateDeviceId(context, "device-b"));
    }
}
