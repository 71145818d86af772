package com.belrorix.voxox.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.api.RestfulApis;
import app.util.AppLog;

import com.belrorix.voxox.internal.pushnotification.CloudPhoneRegistrar;

public final class SyncAllWorker extends Worker {
    public SyncAllWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {

        AppLog.logDebug("SyncAllWorker", "doWork()");

        // Registration runs first, then each sync step in turn. The result of every step is
        // ignored, so a failing step does not stop the later ones, and Result.success() is always
        // returned.
        new CloudPhoneRegistrar().onRegistrationEvent(CloudPhoneRegistrar.RegistrationEvent.REGISTER);

        // do data summary
        new RestfulApis().getDataSummary();

        // update user settings
        new RestfulApis().loadUserSettings();


        // update messages
        new RestfulApis().syncMessageHistory();

        // sync call history
        new RestfulApis().syncCallHistory();

        return Result.success();
    }
}
