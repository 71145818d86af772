/*
 * Shows a list dialog with one row per given action, in the given order, and reports the tapped
 * action to a listener. newDialog copies the actions into the fragment and stores the listener.
 * onCreateDialog turns each action's string resource into a row label, and the click index maps
 * back to the same position in the action list.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.belrorix.cloudphone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The long-press menu of a message: one row per offered action.
 */
public class MessageActions extends DialogFragment {

    /**
     * Each constant carries the string resource id of its row label; the id is resolved to text
     * only when the dialog is built.
     */
    public enum Action {
        DELETE_MESSAGE(R.string.action_delete_message),
        FORWARD_MESSAGE(R.string.action_forward_message),
        COPY_MESSAGE(R.string.action_copy_message),
        RESEND_MESSAGE(R.string.action_resend_message);

        private final int label;

        Action(int label) {
            this.label = label;
        }
    }

    public interface ActionListener {
        void onAction(Action action);
    }

    private final List<Action> actions = new ArrayList<>();
    private ActionListener listener;

    /**
     * The actions are copied with addAll, so later changes to the caller's list do not change the
     * rows.
     */
    public static DialogFragment newDialog(List<Action> actions, ActionListener listener) {
        final MessageActions dialog = new MessageActions();
        dialog.actions.addAll(actions);
        dialog.listener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // labels is filled in list order, so the click index which equals the position of the
        // chosen action in the list.
        final String[] labels = new String[actions.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = getString(actions.get(i).label);
        }
        return new AlertDialog.Builder(requireContext())
                .setItems(labels, (dialog, which) -> {
                    // A dialog restored after a configuration change has no listener.
                    if (listener != null) {
                        listener.onAction(actions.get(which));
                    }
                })
                .create();
    }
}
