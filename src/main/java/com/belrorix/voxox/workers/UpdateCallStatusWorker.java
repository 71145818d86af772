/*
 * Updates a call's status in the background by passing this worker's input Data to
 * RestfulApis.setCallStatusInBackground.
 */
package com.belrorix.voxox.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.api.RestfulApis;

public final class UpdateCallStatusWorker extends Worker {
    public UpdateCallStatusWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        RestfulApis apis = new RestfulApis();
        // The input data is passed straight through. Result.success() on true, otherwise Result.retry().
        if(apis.setCallStatusInBackground(getInputData()))
            return Result.success();

        // When WorkManager retries, the same input Data is passed again, so the same status update
        // is attempted once more.
        return Result.retry();
    }
}
