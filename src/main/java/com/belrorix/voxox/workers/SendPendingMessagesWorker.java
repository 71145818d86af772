/*
 * Sends pending messages in the background through the shared MessageManager.INSTANCE and reads no
 * input Data.
 */
package com.belrorix.voxox.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.ui.MessageManager;

public final class SendPendingMessagesWorker extends Worker {
    public SendPendingMessagesWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Always returns Result.success(). Nothing from sendPendingMessages is checked.
        MessageManager.INSTANCE.sendPendingMessages();
        // Because success is reported whatever happened, WorkManager does not run this request
        // again if a send fails.
        return Result.success();
    }
}
