/*
 * Holds the history screen's call record list in LiveData, driven by the current filter query. A
 * new query goes through switchMap, which starts a background fetch on the app worker pool and
 * exposes the shared records LiveData. Database change callbacks fetch again with the same query.
 * The page size grows by 100 only when a forced refresh finds more voicemails than the current
 * page size.
 */
package app.voicemail;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.CallRecord;

import java.util.ArrayList;
import java.util.List;

import app.ui.CallHistoryManager;

import app.database.DatabaseManager;
import app.history.HistoryTabs;

public enum PlaybackController implements DatabaseManager.DataListener {
    INSTANCE;

    private final MutableLiveData<CallRecordFilter> currentQuery = new MutableLiveData();
    private final MutableLiveData<List<CallRecord>> records = new MutableLiveData();
    /**
     * Starts false and is updated from onEnabledChanged callbacks.
     */
    private final MutableLiveData<Boolean> speakerOn = new MutableLiveData(Boolean.FALSE);
    /**
     * Number of records asked for in each fetch; it grows in steps of 100 and is never reduced.
     */
    private int pageSize = 100;
    private final LiveData<List<CallRecord>> recordsLiveData;

    /**
     * Class for call filter query.
     */
    static final class CallRecordFilter {
        private final HistoryTabs.HistoryFilter type;
        private final String value;

        CallRecordFilter(HistoryTabs.HistoryFilter type, String value) {
            this.value = value;
            this.type = type;
        }
    }

    PlaybackController() {
        // switchMap calls onQueryChanged only while recordsLiveData has an active observer, so a
        // new query with no observer starts no fetch.
        recordsLiveData = Transformations.switchMap(currentQuery, this::onQueryChanged);
    }

    private LiveData onQueryChanged(CallRecordFilter callRecordFilter) {
        refreshRecords();
        // The same records instance is returned for every query, so observers keep one source and
        // see the new list once the fetch posts it.
        return records;
    }

    private void fetchRecords(CallRecordFilter callRecordFilter, int pageSize) {
        List<CallRecord> list = CallHistoryManager.INSTANCE.loadByFilter(
                callRecordFilter.type, callRecordFilter.value, pageSize);
        // Uses postValue because this runs on a worker thread.
        records.postValue(list);
    }

    HistoryTabs.HistoryFilter getCurrentType() {
        if (currentQuery.getValue() != null) {
            return currentQuery.getValue().type;
        }
        return HistoryTabs.HistoryFilter.ALL;
    }

    /**
     * If pager could fetch more from database then update pageSize and fetch records
     * again.
     */
    public synchronized void refresh(boolean forceUpdate) {
        CallRecordFilter query = currentQuery.getValue();
        if (query != null) {
            boolean refresh = false;
            if (forceUpdate) {
                final int totalCount = CallHistoryManager.INSTANCE.getVoicemailCount();
                // Example: with pageSize 100 and 250 voicemails, forced refreshes raise it to 200
                // and then 300. After that, 250 is not above 300 and nothing is fetched.
                if (totalCount > pageSize) {
                    pageSize += 100;
                    refresh = true;
                }
            } else {
                refresh = true;
            }
            if (refresh) {
                // Copied so the background task uses the size set now, not a later one.
                final int pSize = pageSize;
                VoxoxApp.getInstance().getWorkerPool().execute(() -> fetchInBackground(query, pSize));
            }
        }
    }

    public void start() {
        DatabaseManager.INSTANCE.addListener(this);
        currentQuery.postValue(new CallRecordFilter(HistoryTabs.HistoryFilter.ALL, null));
    }

    private void fetchInBackground(CallRecordFilter filter, int pageSize) {
        this.fetchRecords(filter, pageSize);
    }

    @Override
    public void onDataChanged() {
        refreshRecords();
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        speakerOn.postValue(enabled);
    }

    LiveData<List<CallRecord>> getRecordsLiveData() {
        return recordsLiveData;
    }

    public LiveData<Boolean> getSpeakerOn() {
        return speakerOn;
    }

    public void refreshRecords() {
        refresh(false);
    }

    public void clearRecords() {
        records.postValue(new ArrayList<>(0));
    }

    public void setQuery(CallRecordFilter query) {
        currentQuery.postValue(query);
    }

    public void stop() {
        DatabaseManager.INSTANCE.removeListener(this);
    }
}
