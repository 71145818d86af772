/*
 * Keeps a process-wide list of contact items that ContactManager.searchExtensions matches against
 * a phone number or key. setKey posts a new key, and the switchMap on it calls onKeyChanged, which
 * schedules a fetch and returns the shared results LiveData. Database change notifications
 * schedule the same fetch. Each fetch runs on the worker pool, reads the key at that moment and
 * posts the matches.
 */
package com.belrorix.voxox.ui.contacts;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.belrorix.voxox.internal.VoxoxApp;

import app.database.DatabaseManager;
import app.domain.ContactItem;
import app.ui.ContactManager;

import java.util.List;

public enum PhoneLookupRepository implements DatabaseManager.DataListener {
    INSTANCE;

    private final MutableLiveData<List<ContactItem>> results = new MutableLiveData<>();

    private final MutableLiveData<String> key = new MutableLiveData<>();

    private final LiveData<List<ContactItem>> resultList;

    PhoneLookupRepository() {
        resultList = Transformations.switchMap(key, this::onKeyChanged);
        // Starts with a null key, so the first observation fetches with a null key.
        key.postValue(null);
    }

    @Override
    public void onDataChanged() {
        refresh();
    }

    @Override
    public void onEnabledChanged(boolean enabled) {

    }

    LiveData<List<ContactItem>> getResultList() {
        return resultList;
    }

    /**
     * The argument is unused: fetchCurrent rereads key when the worker runs, so a later key wins.
     */
    private LiveData onKeyChanged(final String phoneNumberOrKey) {
        refresh();
        return results;
    }

    public void refresh() {
        VoxoxApp.getInstance().getWorkerPool().execute(this::fetchCurrent);
    }

    public void register() {
        DatabaseManager.INSTANCE.addListener(this);
    }

    public void setKey(String phoneNumberOrKey) {
        String current = key.getValue();
        // Posts only when the key differs from the dispatched value: null to "12" posts, "12" to
        // "12" does nothing, and "12" to null posts. A value still pending from an earlier
        // postValue is not seen here.
        if ((current == null && phoneNumberOrKey != null) || (current != null && !current.equals(phoneNumberOrKey))) {
            key.postValue(phoneNumberOrKey);
        }
    }

    public void unregister() {
        DatabaseManager.INSTANCE.removeListener(this);
    }

    private void fetchResults(String key) {
        results.postValue(ContactManager.INSTANCE.searchExtensions(key));
    }

    private void fetchCurrent() {
        fetchResults(key.getValue());
    }
}
