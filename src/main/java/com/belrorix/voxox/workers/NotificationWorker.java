/*
 * Refreshes the SMS notification in the background through a new NotificationsGenerator and takes
 * no input Data.
 */
package com.belrorix.voxox.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.ui.NotificationsGenerator;

public final class NotificationWorker extends Worker {
    public NotificationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Always returns Result.success(). Nothing from updateSmsNotification is checked.
        new NotificationsGenerator().updateSmsNotification();
        // Because success is reported whatever happened, WorkManager does not run this request
        // again for a failed update.
        return Result.success();
    }
}
