/*
 * Keeps a LiveData of the account's sender ids in step with SessionManager2. register adds a
 * listener and publishes once right away. Each onChanged then publishes again until unregister.
 */
package repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.domain.SenderIdList;
import app.ui.SessionManager2;
import domain.SenderIdState;

/**
 * Publishes the account's sender ids from the settings store; while registered, every change of
 * the stored account data publishes them again.
 */
public enum HomeRepository {
    /**
     * Single shared instance, so all observers see one LiveData.
     */
    INSTANCE;

    private final MutableLiveData<SenderIdState> liveData = new MutableLiveData<>();

    private final SessionManager2.SessionListener listener = new SessionManager2.SessionListener() {
        @Override
        public void onChanged() {
            publish();
        }

        // Changes to a single key do not publish. Only onChanged does.
        @Override
        public void onKeyChanged(String key) {
        }
    };

    public void register() {
        SessionManager2.INSTANCE.addListener(listener);
        // Publishes immediately, so observers get the current ids without waiting for a change.
        publish();
    }

    public void unregister() {
        SessionManager2.INSTANCE.removeListener(listener);
    }

    public LiveData<SenderIdState> getLiveData() {
        return liveData;
    }

    /**
     * postValue lets this run from the listener's thread. A null profile publishes nothing, so the
     * last value stays.
     */
    private void publish() {
        SenderIdList senderIds = SessionManager2.INSTANCE.getProfile();
        if (senderIds != null) {
            liveData.postValue(new SenderIdState(senderIds, SessionManager2.INSTANCE.getProfileNumber()));
        }
    }
}
