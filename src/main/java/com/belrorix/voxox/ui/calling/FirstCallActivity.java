/*
 * Lets the user choose between Wi-Fi data and cell service for calls, then start a first call or
 * dismiss the screen. Taps on the two method rows store the choice through setFeatureEnabled and
 * refresh the check icons, which onResume also refreshes. The submit button runs startCallFlow,
 * which branches on isCellCallEnabled. With cell calling and a stored mobile number, a confirm
 * dialog showing the last dialed number leads to placing the call. With cell calling but no stored
 * number, mobile number retrieval starts instead. With Wi-Fi, the call is placed at once. Close
 * clears the first-call pending flag and finishes.
 */
package com.belrorix.voxox.ui.calling;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.sip.SipCallsStateMachine;

import app.ui.SessionManager2;
import app.util.DialogHelper;

public class FirstCallActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView wifiCheckImage;
    private ImageView cellCheckImage;

    /**
     * Marks the first call as done and closes this activity.
     */
    private void markFirstCallDone() {
        // The pending flag is cleared before finish(), so it is recorded even though the activity
        // is closing.
        SessionManager2.INSTANCE.clearFirstCallPending(FirstCallActivity.this);
        finish();
    }

    private void startCallFlow() {
        if (SessionManager2.INSTANCE.isCellCallEnabled()) {
            String number = SessionManager2.INSTANCE.getUserMobileNumber();
            if (!TextUtils.isEmpty(number)) {
                // The dialog message is the last dialed number. Only the positive button gets a
                // listener; the negative one is passed null, so cancelling just dismisses the
                // dialog.
                DialogHelper.showChoiceDialog(this, -1,
                        SessionManager2.INSTANCE.getLastDialedNumber(this),
                        R.string.action_call, R.string.action_cancel, (dialogInterface, which) -> onCallDialogConfirmed(dialogInterface, which), null);
            } else {
                // Cell calling needs the user's own mobile number. When none is stored, the flow
                // hands off to number retrieval instead of placing a call.
                SipCallsStateMachine.INSTANCE.startMobileNumberRetrieval(FirstCallActivity.this);
            }
        } else {
            SipCallsStateMachine.INSTANCE.placeCallWithStoredNumber(FirstCallActivity.this);
        }
    }

    /**
     * The dialog and button arguments are ignored; any confirmation places the call with the
     * stored number.
     */
    private void onCallDialogConfirmed(DialogInterface dialog, int which) {
        SipCallsStateMachine.INSTANCE.placeCallWithStoredNumber(FirstCallActivity.this);
    }

    private void onSubmitClicked(View view) {
        startCallFlow();
    }

    private void onCloseClicked(View view) {
        markFirstCallDone();
    }

    /**
     * Update the check icons based on the value of use cell service setting.
     */
    private void updateCheckmarks() {
        // Exactly one of the two icons is visible at a time. INVISIBLE, rather than GONE, keeps
        // the hidden icon's space so the rows do not shift.
        if (SessionManager2.INSTANCE.isCellCallEnabled()) {
            wifiCheckImage.setVisibility(View.INVISIBLE);
            cellCheckImage.setVisibility(View.VISIBLE);
        } else {
            wifiCheckImage.setVisibility(View.VISIBLE);
            cellCheckImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Ids other than the two method rows leave the setting unchanged but still fall through to
        // updateCheckmarks.
        switch (view.getId()) {
            default:
                break;
            case R.id.CallMethod_wifi_data:
                SessionManager2.INSTANCE.setFeatureEnabled(false);
                break;
            case R.id.CallMethod_cell_service:
                SessionManager2.INSTANCE.setFeatureEnabled(true);
                break;
        }
        // Redraws the icons right after the setting is written, so they always reflect the stored
        // value.
        updateCheckmarks();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_call);
        wifiCheckImage = findViewById(R.id.CallMethod_wifi_data_check_image);
        cellCheckImage = findViewById(R.id.CallMethod_cell_service_check_image);
        View wifiData = findViewById(R.id.CallMethod_wifi_data);
        wifiData.setOnClickListener(FirstCallActivity.this);
        View cellService = findViewById(R.id.CallMethod_cell_service);
        cellService.setOnClickListener(FirstCallActivity.this);
        View submit = findViewById(R.id.FirstCall_submit_button);
        submit.setOnClickListener(view -> onSubmitClicked(view));
        View close = findViewById(R.id.FirstCall_close);
        close.setOnClickListener(view -> onCloseClicked(view));
        TextView title = findViewById(R.id.FirstCall_title);
        // The title string is a format that takes the application name as its argument.
        title.setText(getString(R.string.title_first_call, getString(R.string.application_name)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home arrow is handled exactly like the back button.
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateCheckmarks();
    }

}
