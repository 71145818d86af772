/*
 * Sends a password-reset request for an email on the worker pool and exposes a loading flag and
 * the API result as LiveData. requestReset sets loading to true at once. When RestfulApis calls
 * back, the result is posted first and loading is cleared after it.
 */
package com.belrorix.voxox.ui.login;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.belrorix.voxox.internal.VoxoxApp;

import app.api.RestfulApis;

public class PasswordResetViewModel extends AndroidViewModel {
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private final MutableLiveData<RestfulApis.ApiResult> result = new MutableLiveData<>();

    public PasswordResetViewModel(Application application) {
        super(application);
    }

    void requestReset(String email) {
        // setValue needs the main thread, so requestReset must be called from it.
        loading.setValue(true);
        VoxoxApp.getInstance().getWorkerPool().execute(() -> sendRequest(email));
    }

    private void sendRequest(String email) {
        RestfulApis restfulApis = new RestfulApis();
        restfulApis.requestPasswordReset(resetResult -> onResponse(resetResult), email);
    }

    /**
     * Uses postValue, which works from whatever thread RestfulApis calls back on.
     */
    private void onResponse(RestfulApis.ApiResult resetResult) {
        this.result.postValue(resetResult);
        loading.postValue(false);
    }

    LiveData<Boolean> getLoading() {
        return loading;
    }

    LiveData<RestfulApis.ApiResult> getResult() {
        return result;
    }
}
