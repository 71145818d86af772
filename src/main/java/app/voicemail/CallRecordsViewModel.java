/*
 * Gives the UI the call records, the current filter type and the speaker flag, all held by the
 * shared PlaybackController singleton. Creating this view model starts the controller and clearing
 * it stops it, so the controller's database listener lasts as long as this view model.
 */
package app.voicemail;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.belrorix.voxox.internal.datatypes.CallRecord;

import java.util.List;

import app.history.HistoryTabs;

public class CallRecordsViewModel extends AndroidViewModel {

    public CallRecordsViewModel (Application application) {
        super(application);
        // Each start also resets the query to the ALL filter.
        PlaybackController.INSTANCE.start();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        PlaybackController.INSTANCE.stop();
    }

    LiveData<List<CallRecord>> getRecords () {
        return PlaybackController.INSTANCE.getRecordsLiveData();
    }

    HistoryTabs.HistoryFilter getCurrentType () {
        return PlaybackController.INSTANCE.getCurrentType();
    }

    public LiveData<Boolean> getSpeakerOn () {
        return PlaybackController.INSTANCE.getSpeakerOn();
    }

    void setQuery (PlaybackController.CallRecordFilter callRecordFilter) {
        PlaybackController.INSTANCE.setQuery(callRecordFilter);
    }
}
