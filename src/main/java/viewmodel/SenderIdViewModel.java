package viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.belrorix.voxox.internal.VoxoxApp;

import app.api.RestfulApis;
import app.domain.Toggle;
import audio.AudioRouter;

/**
 * Sends the chosen SMS sender id to the server. The load state is enabled while the request runs;
 * when it ends it is disabled, selected on failure with the server's message as its label. A
 * success fetches the account data again, so the stored sender ids follow the server.
 */
public class SenderIdViewModel extends AndroidViewModel {

    private final MutableLiveData<Toggle> loadState = new MutableLiveData<>(new Toggle(false));

    public SenderIdViewModel(Application application) {
        super(application);
    }

    public LiveData<Toggle> getLoadState() {
        return loadState;
    }

    public void selectSenderId(int senderId) {
        // setValue, so this must be called on the main thread.
        loadState.setValue(new Toggle(true));
        // The request runs on the worker pool. Its callback may run off the main thread, hence
        // postValue below.
        VoxoxApp.getInstance().getWorkerPool().execute(() -> new RestfulApis().updateDefaultSenderId((status, result) -> {
            if (status) {
                // The refresh of account data is started before the load state ends.
                AudioRouter.INSTANCE.refreshDataSummary();
            }
            // Disabled always, selected only on failure. The label is null when there is no
            // result.
            loadState.postValue(new Toggle(false, !status, result == null ? null : result.getMessage()));
        }, senderId));
    }
}
