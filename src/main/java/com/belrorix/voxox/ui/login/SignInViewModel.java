/*
 * Drives email sign-in and session checks for the login flow. signIn runs RestfulApis.signIn on
 * the worker pool and posts the returned SignInResult. checkSession asks SessionManager to
 * register push notifications and treats the boolean it returns as session validity. Both share
 * one loading flag, set when the work starts and cleared when it finishes.
 */
package com.belrorix.voxox.ui.login;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.belrorix.voxox.internal.VoxoxApp;

import app.api.RestfulApis;
import app.ui.SessionManager;

public class SignInViewModel extends AndroidViewModel {

    private final MutableLiveData<SignInResult> result = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private final MutableLiveData<Boolean> sessionValid = new MutableLiveData<>();

    public SignInViewModel(Application application) {
        super(application);
    }

    void signIn(String email, String password) {
        // setValue here requires the main thread. checkSession, by contrast, uses postValue and
        // can be called from any thread.
        loading.setValue(true);
        VoxoxApp.getInstance().getWorkerPool().execute(() -> requestSignIn(email, password));
    }

    void checkSession() {
        loading.postValue(true);
        VoxoxApp.getInstance().getWorkerPool().execute(this::verifySession);
    }

    private void requestSignIn(String email, String password) {
        RestfulApis restfulApis = new RestfulApis();
        restfulApis.signIn((success, result) -> onSignInResult(success, result), email, password);
    }

    private void verifySession() {
        SessionManager manager = SessionManager.INSTANCE;
        boolean valid = manager.registerPushNotifications();
        sessionValid.postValue(valid);
        // When registration fails, SessionManager.onForeground is called after sessionValid false
        // has been posted.
        if (!valid) {
            manager.onForeground();
        }
        loading.postValue(false);
    }

    /**
     * The success flag is not used; observers read success and message from the SignInResult
     * itself.
     */
    private void onSignInResult(boolean success, SignInResult signInResult) {
        result.postValue(signInResult);
        loading.postValue(false);
    }

    LiveData<SignInResult> getResult() {
        return result;
    }

    LiveData<Boolean> getLoading() {
        return loading;
    }

    LiveData<Boolean> getSessionValid() {
        return sessionValid;
    }

    /**
     * Immutable outcome of a sign-in attempt: whether it succeeded, and its message.
     */
    public static final class SignInResult {
        private final String message;
        private final boolean success;

        public SignInResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        String getMessage() {
            return message;
        }

        boolean isSuccess() {
            return success;
        }
    }
}
