/*
 * Deletes message threads in the background through the shared MessageManager.INSTANCE; doWork
 * reads no input Data.
 */
package com.belrorix.voxox.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.ui.MessageManager;

public final class DeleteMessagesWorker extends Worker {
    public DeleteMessagesWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Result.success() when deleteMessageThreads returns true, otherwise Result.retry().
        if(MessageManager.INSTANCE.deleteMessageThreads()) {
            return Result.success();
        }
        // Result.retry() makes WorkManager call doWork again after the request's backoff delay, so
        // deleteMessageThreads may run several times.
        return Result.retry();
    }
}
