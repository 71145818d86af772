package com.belrorix.voxox.workers;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.api.ApiRequest;
import app.api.RequestParams;
import app.api.ServerUrls;
import responses.ApiCallback;
import app.parsers.InitOptionsParser;
import app.ui.SessionManager2;
import app.util.AppLog;

import com.belrorix.voxox.ui.preferences.other.ServerApiVersionMismatchActivity;

/**
 * Checks the API version in the background by invoking getInitOptions request.
 */

public final class CheckApiVersionWorker extends Worker {

    public CheckApiVersionWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Makes one getInitOptions request and records the outcome. Only status 0 and status 1 are
     * handled; any other status records nothing.
     */
    private void checkApiVersion(@NonNull final Data data) {
        final String TAG = "CheckApiVersionWorker";

        AppLog.logDebug(TAG, "checkApiVersionTaskInBackground() : call getInitOptions to check if the API version matches the App version.");


        ApiRequest init = new ApiRequest<>(ServerUrls.getAuthUrl(), RequestParams.getInitOptionsParams(false), new InitOptionsParser());

        // The request is run first; the status and callback are read from it afterwards.
        init.execute();
        int status = init.getStatus();
        ApiCallback callback = init.getCallback();

        // status 0: request succeeded, status 1: the API responded with a failure
        if (0 == status) {
            AppLog.logDebug(TAG, "checkApiVersionTaskInBackground() : checking the version match succeeded. The Server API version matches the App");
            // true records that the versions matched, with the current time in milliseconds.
            SessionManager2.INSTANCE.saveApiVersionCheck(getApplicationContext(), true, System.currentTimeMillis());
        } else if (1 == status) {
            String code = callback.getCode();

            // A failure without a code records nothing, and the mismatch screen is not shown.
            if (null != code) {
                AppLog.logError(TAG, "checkApiVersionTaskInBackground() : API responds with FAILURE. code = " + code + ", message = " + callback.getMessage());

                // -32044 is the API version mismatch code
                if (Integer.parseInt(code) == -32044) {
                    AppLog.logDebug(TAG, "checkApiVersionTaskInBackground() : Server API version -DOES NOT- match the application supported API!");
                    SessionManager2.INSTANCE.saveApiVersionCheck(getApplicationContext(), false, System.currentTimeMillis());

                    // show the mismatch screen when the app is in the foreground

                    if (com.belrorix.voxox.internal.VoxoxApp.getInstance().isAppForeground() && data.getBoolean("com.belrorix.voxox.services.CheckApiVersionWorker.launchMismatchActivity", false)) {
                        Intent intent = new Intent(getApplicationContext(), ServerApiVersionMismatchActivity.class);
                        // NEW_TASK is needed to start an activity from the application context.
                        // CLEAR_TASK removes the existing activities in that task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        getApplicationContext().startActivity(intent);
                    }
                }
            }
        }

    }

    @NonNull
    @Override
    public Result doWork() {
        checkApiVersion(getInputData());
        // Result.success() is returned whatever the check found, including a mismatch.
        return Result.success();
    }
}
