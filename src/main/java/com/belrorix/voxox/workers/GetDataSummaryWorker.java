/*
 * Loads the data summary in the background through RestfulApis.getDataSummary and reads no input
 * Data.
 */
package com.belrorix.voxox.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.api.RestfulApis;

public final class GetDataSummaryWorker extends Worker {
    public GetDataSummaryWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        RestfulApis apis = new RestfulApis();

        // Result.success() when getDataSummary returns true, otherwise Result.retry().
        if(apis.getDataSummary())
            return Result.success();

        // A retry makes WorkManager call doWork again later, so the whole summary request is
        // repeated from the start.
        return Result.retry();
    }
}
