/*
 * Fetches call history from the server in the background through RestfulApis.syncCallHistory and
 * reads no input Data.
 */
package com.belrorix.voxox.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.api.RestfulApis;

public final class GetCallsHistoryWorker extends Worker {
    public GetCallsHistoryWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Each run builds its own RestfulApis, and the worker keeps no fields of its own between
        // attempts.
        RestfulApis apis = new RestfulApis();

        // Result.success() when syncCallHistory returns true, otherwise Result.retry().
        if(apis.syncCallHistory())
            return Result.success();

        return Result.retry();
    }
}
