/*
 * Checks the work AudioRouter enqueues. A registration event queues
 * CloudPhoneBackendRegistrationWorker with the event's ordinal as input, and reset cancels the
 * SyncAll work that sync started. queued returns the stored WorkSpec of a unique work name's
 * single entry.
 */
package audio;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.belrorix.voxox.internal.pushnotification.CloudPhoneRegistrar;
import com.belrorix.voxox.workers.CloudPhoneBackendRegistrationWorker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioRouterTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    /**
     * Fails unless exactly one item exists under the name and it is still ENQUEUED. The WorkSpec
     * comes from WorkManager's database because only it holds the worker class name and the input
     * data.
     */
    private WorkSpec queued(String name) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get();
        assertEquals(1, infos.size());
        assertEquals(WorkInfo.State.ENQUEUED, infos.get(0).getState());
        return WorkManagerImpl.getInstance(context).getWorkDatabase().workSpecDao()
                .getWorkSpec(infos.get(0).getId().toString());
    }

    @Test
    public void registrationEventQueuesTheRegistrationWorkerWithTheEventOrdinal() throws Exception {
        AudioRouter.INSTANCE.onRegistrationEvent(CloudPhoneRegistrar.RegistrationEvent.UN_REGISTER);

        WorkSpec spec = queued("CloudPhoneBackendRegistration");
        assertEquals(CloudPhoneBackendRegistrationWorker.class.getName(), spec.workerClassName);
        // The ordinal is stored under "registrationRequest". The -1 default makes a missing key
        // fail the check, since no ordinal is negative.
        assertEquals(CloudPhoneRegistrar.RegistrationEvent.UN_REGISTER.ordinal(), spec.input.getInt("registrationRequest", -1));
    }

    @Test
    public void resetCancelsQueuedWork() throws Exception {
        AudioRouter.INSTANCE.sync();
        AudioRouter.INSTANCE.reset();

        // After reset, the first SyncAll entry reads CANCELLED.
        List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork("SyncAll").get();
        assertEquals(WorkInfo.State.CANCELLED, infos.get(0).getState());
    }
}
