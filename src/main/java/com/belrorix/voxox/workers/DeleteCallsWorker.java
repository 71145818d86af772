/*
 * Deletes calls in the background by passing this worker's input Data unchanged to
 * RestfulApis.deleteCallTask.
 */
package com.belrorix.voxox.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.api.RestfulApis;

public final class DeleteCallsWorker extends Worker {
    public DeleteCallsWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        RestfulApis apis = new RestfulApis();

        // Result.success() when deleteCallTask accepts the input data, otherwise Result.retry().
        if(apis.deleteCallTask(getInputData()))
            return Result.success();

        // On retry, WorkManager runs doWork again later with the same input Data, following the
        // request's backoff policy.
        return Result.retry();
    }
}
