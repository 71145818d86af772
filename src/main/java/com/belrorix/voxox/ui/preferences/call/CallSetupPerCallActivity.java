/*
 * Lists the call setup options from the session manager in a single-choice list. Tapping a row
 * updates the session's call method or caller id, then rebuilds the list from the session so the
 * check marks show the new state. Place call redials the last number through the SIP call state
 * machine and closes the screen; cancel only closes it.
 */
package com.belrorix.voxox.ui.preferences.call;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrorix.voxox.sip.SipCallsStateMachine;

import java.util.List;

import app.binding.ActivityCallSetupPerCallBinding;
import app.domain.CallMethodOption;
import app.ui.SessionManager2;

/**
 * Opened before each call while per-call setup is on: the user picks the call method (Wi-Fi data
 * or cell service) and the caller id, then places the stored call.
 */
public class CallSetupPerCallActivity extends AppCompatActivity {

    /**
     * View binding inflated in onCreate; showOptions reads its recycler view, so the binding must
     * exist before the first showOptions call.
     */
    private ActivityCallSetupPerCallBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCallSetupPerCallBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Without a layout manager the recycler view lays out no rows.
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        showOptions();
        binding.cancelButton.setOnClickListener(view -> finish());
        binding.placeCallButton.setOnClickListener(view -> {
            // Dispatched directly, so the call does not come back to this screen.
            SipCallsStateMachine.INSTANCE.redialLastNumber(this);
            finish();
        });
    }

    /**
     * Builds a new adapter over a freshly built option list on every call instead of updating rows
     * in place, so every check mark comes from the session's current values.
     */
    private void showOptions() {
        binding.recyclerView.setAdapter(new OptionAdapter(SessionManager2.INSTANCE.buildCallMethodOptions()));
    }

    /**
     * Rows 1 and 2 are Wi-Fi data and cell service; rows after 3 are the caller ids. Rows without
     * a description are headings.
     */
    private void onOptionClicked(int position, CallMethodOption option) {
        // Row 1 passes false and row 2 passes true to setFeatureEnabled. Rows 0 and 3, and a
        // position of -1 for a row no longer in the adapter, change nothing but still trigger the
        // rebuild below.
        if (position == 1 || position == 2) {
            SessionManager2.INSTANCE.setFeatureEnabled(position == 2);
        } else if (position > 3) {
            SessionManager2.INSTANCE.setCallerId(option.getTitle(), this);
        }
        showOptions();
    }

    /**
     * Adapter over a fixed snapshot of options; each refresh makes a new adapter instead of
     * notifying it of changes.
     */
    private class OptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<CallMethodOption> options;

        OptionAdapter(List<CallMethodOption> options) {
            this.options = options;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_single_choice, parent, false);
            // An anonymous holder is enough because the row is a single CheckedTextView reached
            // through itemView.
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            CallMethodOption option = options.get(position);
            CheckedTextView text = (CheckedTextView) holder.itemView;
            String description = option.getDescription();
            // Shows the title alone when the description is null or empty, otherwise the title and
            // description on two lines.
            text.setText(TextUtils.isEmpty(description) ? option.getTitle() : option.getTitle() + "\n" + description);
            text.setChecked(option.isChecked());
            // The position is read at click time rather than captured at bind time, so a row that
            // moved since binding reports where it is now.
            holder.itemView.setOnClickListener(view -> onOptionClicked(holder.getAdapterPosition(), option));
        }

        @Override
        public int getItemCount() {
            return options.size();
        }
    }
}
