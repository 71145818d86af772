package com.belrorix.voxox.ui.preferences.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.belrorix.cloudphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.domain.SenderIdList;
import app.model.AccountInfo;
import app.ui.SessionManager2;

@RunWith(RobolectricTestRunner.class)
public class SmsSenderIdActivityTest {

    private static String senderId(String did, boolean isDefault) {
        String account = "{\\\"id\\\":1,\\\"name\\\":\\\"Line " + did + "\\\",\\\"did\\\":\\\"" + did
                + "\\\",\\\"didLookup\\\":\\\"" + did + "\\\",\\\"created\\\":\\\"\\\",\\\"modified\\\":\\\"\\\"}";
        return "{\"isDefault\":" + isDefault + ",\"didRouteId\":1,\"didRoutetype\":\"sms\",\"srcCompanyAccountId\":1,"
                + "\"destCompanyAccountId\":1,\"srcCompanyAccount\":\"" + account + "\",\"dstCompanyAccount\":\"" + account + "\"}";
    }

    @Test
    public void listsTheSessionsSenderIdsAndChecksTheDefault() {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        AccountInfo info = new AccountInfo();
        info.setActiveFlag("1");
        info.setBalance("5.00");
        info.setSenderIds(SenderIdList.fromJson("{\"senderIds\":[" + senderId("15550001111", false) + ","
                + senderId("15550002222", true) + "]}"));
        SessionManager2.INSTANCE.saveAccountInfo(RuntimeEnvironment.getApplication(), info);

        SmsSenderIdActivity activity = Robolectric.buildActivity(SmsSenderIdActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView ids = activity.findViewById(R.id.userIds);

        assertEquals(2, ids.getAdapter().getCount());
        assertEquals(View.GONE, ids.getAdapter().getView(0, null, ids).findViewById(R.id.caller_id_checked).getVisibility());
        assertEquals(View.VISIBLE, ids.getAdapter().getView(1, null, ids).findViewById(R.id.caller_id_checked).getVisibility());
    }
}
