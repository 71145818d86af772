/*
 * Checks the account configuration on the worker pool and publishes its EmailSignIn settings, or
 * null on failure, with a loading flag around the call. LoginFragment calls requestSession on each
 * resume and observes both LiveData values.
 */
package com.belrorix.voxox.ui.login;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.belrorix.voxox.internal.VoxoxApp;

import app.api.RestfulApis;
import app.domain.EmailSignIn;
import responses.AccountConfigModel;
import responses.ApiCallback;

public class SessionViewModel extends AndroidViewModel {
    private final MutableLiveData<EmailSignIn> session = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();

    public SessionViewModel(Application application) {
        super(application);
    }

    /**
     * Must run on the main thread because of setValue.
     */
    void requestSession() {
        loading.setValue(true);
        VoxoxApp.getInstance().getWorkerPool().execute(this::fetchSession);
    }

    private void fetchSession() {
        RestfulApis restfulApis = new RestfulApis();
        restfulApis.verifyAccount(this::onSessionResult);
    }

    private void onSessionResult(boolean success, ApiCallback callback) {
        if (success) {
            // On success the callback is cast to AccountConfigModel, so any other type throws
            // ClassCastException here.
            EmailSignIn emailSignIn = ((AccountConfigModel) callback).getEmailSignIn();
            session.postValue(emailSignIn);
        } else {
            // Null tells observers that the check failed; LoginFragment ignores it.
            session.postValue(null);
        }
        // Posted after the session, so loading ends only once a session value has been queued.
        loading.postValue(false);
    }

    LiveData<EmailSignIn> getSession() {
        return session;
    }

    LiveData<Boolean> getLoading() {
        return loading;
    }
}
