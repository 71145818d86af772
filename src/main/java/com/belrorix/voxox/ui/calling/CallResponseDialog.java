/*
 * Shows the decline-with-message texts from the decline_call_messages array; tapping one passes
 * its position to the card set through setCallCard and closes the dialog. The card has to be set
 * after newInstance and before a tap, because it is not kept in the fragment's arguments.
 */
package com.belrorix.voxox.ui.calling;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.belrorix.cloudphone.R;

import java.util.Arrays;

import app.adapter.DeclineOptionAdapter;

/**
 * Lists the messages a call can be declined with; the chosen one goes to the card as its switch
 * trigger.
 */
public class CallResponseDialog extends DialogFragment {

    /**
     * Null until setCallCard is called, and not restored when the fragment is recreated, so taps
     * then only dismiss.
     */
    private InCallCard callCard;

    public static CallResponseDialog newInstance() {
        return new CallResponseDialog();
    }

    public void setCallCard(InCallCard callCard) {
        this.callCard = callCard;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View content = requireActivity().getLayoutInflater().inflate(R.layout.decline_call_with_message, null, false);
        ListView list = content.findViewById(R.id.DeclineCallWithMessageOptionChooser_list);
        list.setAdapter(new DeclineOptionAdapter(requireActivity(),
                Arrays.asList(getResources().getStringArray(R.array.decline_call_messages))));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (callCard != null) {
                // The position is the index into decline_call_messages, so it matches the order of
                // the list.
                callCard.onSwitchTrigger(position);
            }
            dismiss();
        });
        content.findViewById(R.id.DeclineCallWithMessageOptionChooser_cancel).setOnClickListener(new ControlsClickForwarder(this));

        Dialog dialog = new Dialog(requireActivity());
        // This has to come before setContentView, because Android rejects window features
        // requested after the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        return dialog;
    }
}
