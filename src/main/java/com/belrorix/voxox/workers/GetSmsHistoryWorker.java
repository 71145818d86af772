package com.belrorix.voxox.workers;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.api.RestfulApis;

public final class GetSmsHistoryWorker extends Worker {
    public GetSmsHistoryWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        final Data data = getInputData();

        String phoneNumber = data.getString("phoneNumber");
        // With no phone number there is nothing to sync, so Result.success() is returned. Result.retry() is
        // returned only when a sync for a given number fails.
        if(!TextUtils.isEmpty(phoneNumber)) {
            RestfulApis apis = new RestfulApis();
            if (apis.syncSmsHistory(phoneNumber)) {
                return Result.success();
            }
            return Result.retry();
        }
        return Result.success();
    }
}
