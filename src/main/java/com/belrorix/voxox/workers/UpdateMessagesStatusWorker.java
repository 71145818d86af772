/*
 * Marks all messages as read in the background through the shared MessageManager.INSTANCE and
 * reads no input Data.
 */
package com.belrorix.voxox.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.ui.MessageManager;

public final class UpdateMessagesStatusWorker extends Worker {
    public UpdateMessagesStatusWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Always returns Result.success(). Nothing from markAllAsRead is checked.
        MessageManager.INSTANCE.markAllAsRead();
        // Because success is reported whatever happened, WorkManager does not run this request
        // again if marking fails.
        return Result.success();
    }
}
