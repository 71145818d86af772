/*
 * Drives session setup and teardown through an enum singleton. initSessionAsync runs initSession
 * on the app's worker pool, which refreshes AudioRouter when the data summary and user settings
 * both load, and otherwise logs out any logged-in user. logout resets AudioRouter, migrates
 * session state, cancels notifications, resets the database and re-enables updates and listeners.
 * It then restarts MainActivity with a logout extra before sending the unregister event.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;

import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.pushnotification.CloudPhoneRegistrar.RegistrationEvent;
import com.belrorix.voxox.ui.main.MainActivity;

import app.api.RestfulApis;
import audio.AudioRouter;
import app.database.DatabaseManager;
import app.util.AnalyticsTracker;

public enum SessionManager {
    INSTANCE;

    private void initSession() {
        // The && short-circuits, so settings load only after the data summary succeeds; either
        // failure leads to logoutIfRequired.
        if (new RestfulApis().getDataSummary() && new RestfulApis().loadUserSettings()) {
            AudioRouter.INSTANCE.refresh();
            AudioRouter.INSTANCE.update();
            AudioRouter.INSTANCE.sync();
            AudioRouter.INSTANCE.enqueueNotificationRefresh();
        }
        else {
            logoutIfRequired();
        }
    }

    private void logout() {

        Context context = VoxoxApp.getInstance();

        AudioRouter.INSTANCE.reset();

        SessionManager2.INSTANCE.migrateSession();
        new NotificationsGenerator().cancelAllNotifications();
        DatabaseManager.INSTANCE.resetDatabase(context);

        CallHistoryManager.INSTANCE.resumeUpdates();
        MessageManager.INSTANCE.clearMessagesUi();
        DatabaseManager.INSTANCE.setSecondaryListenersEnabled(true);

        Intent intent = new Intent(context, MainActivity.class);

        // CLEAR_TASK only takes effect with NEW_TASK; together they replace the existing task with
        // a fresh MainActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.putExtra("com.belrorix.voxox.ui.logout", true);

        context.startActivity(intent);

        AudioRouter.INSTANCE.onRegistrationEvent(RegistrationEvent.UN_REGISTER);
    }

    public void onForeground() {
        AudioRouter.INSTANCE.reset();
        SessionManager2.INSTANCE.migrateSession();
    }

    public boolean logoutIfRequired() {
        // Returns true only when a user was logged in and has been logged out.
        if (SessionManager2.INSTANCE.isUserLoggedIn(VoxoxApp.getInstance())) {
            AnalyticsTracker.getInstance().trackLogout(true);
            logout();
            return true;
        }
        return false;
    }

    public boolean registerPushNotifications() {
        com.belrorix.voxox.internal.pushnotification.CloudPhoneRegistrar registrar = new com.belrorix.voxox.internal.pushnotification.CloudPhoneRegistrar();

        registrar.onRegistrationEvent(RegistrationEvent.REGISTER);
        // Reports the registrar's state right after the REGISTER event.
        return registrar.isRegistered();
    }

    public void startSession() {
        AudioRouter.INSTANCE.onRegistrationEvent(RegistrationEvent.REGISTER);
        AudioRouter.INSTANCE.enqueueUploadCallStatistics();
        AudioRouter.INSTANCE.resume();
        AudioRouter.INSTANCE.sync();
        AudioRouter.INSTANCE.refresh();
    }

    public void initSessionAsync() {
        VoxoxApp.getInstance().getWorkerPool().execute(this::initSession);
    }
}
