package com.belrorix.voxox.workers;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.api.RestfulApis;

public final class GetRateByPhoneNumberWorker extends Worker {
    public GetRateByPhoneNumberWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        final Data data = getInputData();

        String phoneNumber = data.getString("phoneNumber");
        // A null or empty phoneNumber skips the fetch. Result.success() is returned either way, and the
        // fetch's outcome is not checked.
        if(!TextUtils.isEmpty(phoneNumber)) {
            RestfulApis apis = new RestfulApis();
            apis.fetchRatesForNumber(phoneNumber);
        }
        return Result.success();
    }
}
