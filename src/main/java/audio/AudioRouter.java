package audio;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.pushnotification.CloudPhoneRegistrar;
import com.belrorix.voxox.workers.CheckApiVersionWorker;
import com.belrorix.voxox.workers.CloudPhoneBackendRegistrationWorker;
import com.belrorix.voxox.workers.DeleteCallsWorker;
import com.belrorix.voxox.workers.DeleteMessagesWorker;
import com.belrorix.voxox.workers.GetCallsHistoryWorker;
import com.belrorix.voxox.workers.GetDataSummaryWorker;
import com.belrorix.voxox.workers.GetMessagesHistoryWorker;
import com.belrorix.voxox.workers.GetRatesWorker;
import com.belrorix.voxox.workers.NotificationWorker;
import com.belrorix.voxox.workers.SendPendingMessagesWorker;
import com.belrorix.voxox.workers.SyncAllWorker;
import com.belrorix.voxox.workers.SyncSettingsWorker;
import com.belrorix.voxox.workers.UpdateCallStatusWorker;
import com.belrorix.voxox.workers.UpdateMessagesStatusWorker;
import com.belrorix.voxox.workers.UploadCallStatisticsWorker;

/**
 * Work dispatcher: turns app events into background work. Every request but the local
 * notification refresh waits for a network connection; a request for work already queued under the same name replaces the queued one,
 * except deletes and seen-flag updates, which are each kept.
 */
public enum AudioRouter {
    /**
     * The one instance. Requests go to the application's WorkManager, so they outlive the screen
     * that made them.
     */
    INSTANCE;

    /** API version check, with the caller's data. */
    public void enqueue(Data data) {
        queue("CheckApiVersion", CheckApiVersionWorker.class, data, ExistingWorkPolicy.REPLACE);
    }

    /** Push-token registration with the backend; the worker reads the event's ordinal. */
    public void onRegistrationEvent(CloudPhoneRegistrar.RegistrationEvent event) {
        // The worker reads the ordinal, so reordering RegistrationEvent's constants changes what
        // it receives.
        Data data = new Data.Builder().putInt("registrationRequest", event.ordinal()).build();
        // Chained after any unfinished registration under this name, so each event runs in turn. A
        // failed or cancelled chain is replaced rather than holding the new one back.
        queue("CloudPhoneBackendRegistration", CloudPhoneBackendRegistrationWorker.class, data, ExistingWorkPolicy.APPEND_OR_REPLACE);
    }

    public void onMessagingEvent() {
        // A messaging event re-fetches the whole message history.
        onMessageHistory();
    }

    public void onMessageHistory() {
        queue("GetMessagesHistory", GetMessagesHistoryWorker.class, Data.EMPTY, ExistingWorkPolicy.REPLACE);
    }

    public void onCallHistory() {
        queue("GetCallsHistory", GetCallsHistoryWorker.class, Data.EMPTY, ExistingWorkPolicy.REPLACE);
    }

    public void refreshDataSummary() {
        queue("GetDataSummary", GetDataSummaryWorker.class, Data.EMPTY, ExistingWorkPolicy.REPLACE);
    }

    public void onRateChange() {
        queue("GetRates", GetRatesWorker.class, Data.EMPTY, ExistingWorkPolicy.REPLACE);
    }

    /** Deletes the calls of the uid under "setUid" on the backend. */
    public void enqueueDelete(Data data) {
        // Appended, so a second delete for another uid does not drop the one already queued.
        queue("DeleteCalls", DeleteCallsWorker.class, data, ExistingWorkPolicy.APPEND_OR_REPLACE);
    }

    /** Sends the seen flag ("updateCallSeen") of the call under "setUid". */
    public void enqueueSeenUpdate(Data data) {
        // Appended, so seen flags for different calls each reach the backend in order.
        queue("UpdateCallStatus", UpdateCallStatusWorker.class, data, ExistingWorkPolicy.APPEND_OR_REPLACE);
    }

    /** Message threads marked deleted locally are deleted on the backend. */
    public void enqueueDeleteMessages() {
        queue("DeleteMessages", DeleteMessagesWorker.class, Data.EMPTY, ExistingWorkPolicy.REPLACE);
    }

    /** Messages read locally are marked read on the backend. */
    public void enqueueUpdateMessagesStatus() {
        queue("UpdateMessagesStatus", UpdateMessagesStatusWorker.class, Data.EMPTY, ExistingWorkPolicy.REPLACE);
    }

    /** Pending messages go out once there is a connection. */
    public void enqueueSendPendingMessages() {
        queue("SendPendingMessages", SendPendingMessagesWorker.class, Data.EMPTY, ExistingWorkPolicy.REPLACE);
    }

    /** Full sync: registration, data summary, settings, messages and call history. */
    public void sync() {
        queue("SyncAll", SyncAllWorker.class, Data.EMPTY, ExistingWorkPolicy.REPLACE);
    }

    public void update() {
        queue("SyncSettings", SyncSettingsWorker.class, Data.EMPTY, ExistingWorkPolicy.REPLACE);
    }

    public void refresh() {
        // Only the rates are refreshed.
        onRateChange();
    }

    /** Refreshes the unread-messages notification. */
    public void enqueueNotificationRefresh() {
        // Built without queue() and so without its network constraint: the notification is local
        // and refreshes offline too.
        WorkManager.getInstance(VoxoxApp.getInstance()).enqueueUniqueWork("Notification", ExistingWorkPolicy.REPLACE,
                new OneTimeWorkRequest.Builder(NotificationWorker.class).addTag("Notification").build());
    }

    public void enqueueUploadCallStatistics() {
        queue("UploadCallStatistics", UploadCallStatisticsWorker.class, Data.EMPTY, ExistingWorkPolicy.REPLACE);
    }

    public void resume() {
        // Resuming only retries pending messages.
        enqueueSendPendingMessages();
    }

    /** Drops all queued and running work, as at sign-out. */
    public void reset() {
        // Cancels work of every name and tag, including work not enqueued through this class.
        WorkManager.getInstance(VoxoxApp.getInstance()).cancelAllWork();
    }

    /**
     * The unique name doubles as the tag, so work can be cancelled or observed by either. Every
     * request made here waits for any connected network.
     */
    private void queue(String name, Class<? extends ListenableWorker> worker, Data data, ExistingWorkPolicy policy) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(worker)
                .setInputData(data)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .addTag(name)
                .build();
        WorkManager.getInstance(VoxoxApp.getInstance()).enqueueUniqueWork(name, policy, request);
    }
}
