/*
 * Runs a push-registration REGISTER or UN_REGISTER event in the background. The event is chosen by
 * the integer enum ordinal stored under the "registrationRequest" input key, and a new
 * CloudPhoneRegistrar handles it.
 */
package com.belrorix.voxox.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.belrorix.voxox.internal.pushnotification.CloudPhoneRegistrar;

public final class CloudPhoneBackendRegistrationWorker extends Worker {
    public CloudPhoneBackendRegistrationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data inputData = getInputData();
        // A missing key gives -1, which no enum ordinal can equal because ordinals start at 0, so
        // the run ends without any registration call.
        int eventOrdinal = inputData.getInt("registrationRequest", -1);

        // The input carries an ordinal, not a name, so the enum order must be the same when the
        // work is enqueued and when it runs.
        int REGISTER = CloudPhoneRegistrar.RegistrationEvent.REGISTER.ordinal();
        int UN_REGISTER = CloudPhoneRegistrar.RegistrationEvent.UN_REGISTER.ordinal();

        // Values other than the REGISTER or UN_REGISTER ordinals do nothing and still return
        // Result.success().
        if(REGISTER == eventOrdinal) {
            new CloudPhoneRegistrar().onRegistrationEvent(CloudPhoneRegistrar.RegistrationEvent.REGISTER);
        } else if(UN_REGISTER == eventOrdinal) {
            new CloudPhoneRegistrar().onRegistrationEvent(CloudPhoneRegistrar.RegistrationEvent.UN_REGISTER);
        }

        return Result.success();
    }
}
