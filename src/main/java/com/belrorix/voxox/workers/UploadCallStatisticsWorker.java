/*
 * Uploads call statistics in the background by sending a new MultipartSyncRequest and takes no
 * input Data.
 */
package com.belrorix.voxox.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.api.MultipartSyncRequest;

public final class UploadCallStatisticsWorker extends Worker {
    public UploadCallStatisticsWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Always returns Result.success(). Nothing from the send is checked.
        new MultipartSyncRequest().send();
        // Because success is reported whatever happened, WorkManager does not run this request
        // again for a failed upload.
        return Result.success();
    }
}
