/*
 * Shows the call history list. A segment choice or a search edit goes through query into the view
 * model, whose published records come back through showRecords into the adapter. query uses the
 * view model, so it needs onViewCreated to have set it, and that is where the start tab is first
 * selected. Each bound voicemail or recorded-call row gets its own player. The adapter collects
 * these players and stops them all on pause and whenever a new record list arrives.
 */
package app.voicemail;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.datatypes.CallRecord;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.SimpleCall;
import com.belrorix.voxox.internal.datatypes.VoicemailOrRecordedCall;
import com.belrorix.voxox.ui.contacts.ContactsListActivity;

import java.util.ArrayList;
import java.util.List;

import app.binding.CallsHistoryBinding;
import app.binding.CallsHistoryParentBinding;
import app.history.HistoryTabs;
import app.ui.CallHistoryManager;

/**
 * The call history section: the segmented filter (all, voicemail, recorded calls) and search over
 * the records CallRecordsViewModel publishes. A voicemail or recorded-call row plays through
 * VoicemailPlayer; a long press on a call row offers to delete the call.
 */
public class CallHistoryFragment extends Fragment {

    /**
     * Its int value is an index into HistoryFilter.values().
     */
    public static final String ARG_START_TAB = "startTab";

    private CallsHistoryParentBinding parent;
    private CallsHistoryBinding list;
    private CallRecordsViewModel viewModel;
    private final RecordsAdapter adapter = new RecordsAdapter();
    /**
     * Stays ALL until select runs in onViewCreated.
     */
    private HistoryTabs.HistoryFilter filter = HistoryTabs.HistoryFilter.ALL;

    public static CallHistoryFragment newInstance(int startTab) {
        CallHistoryFragment fragment = new CallHistoryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_START_TAB, startTab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = CallsHistoryParentBinding.inflate(inflater, container, false);
        // Attached into the parent's fragmentContainer, so only the parent's root is returned as
        // the fragment view.
        list = CallsHistoryBinding.inflate(inflater, parent.fragmentContainer, true);
        list.calls.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.calls.setAdapter(adapter);
        list.placeNewCall.setOnClickListener(v -> startActivity(new Intent(requireContext(), ContactsListActivity.class)));
        parent.allActivity.setOnClickListener(v -> select(HistoryTabs.HistoryFilter.ALL));
        parent.voicemail.setOnClickListener(v -> select(HistoryTabs.HistoryFilter.VOICEMAIL));
        parent.recordedCalls.setOnClickListener(v -> select(HistoryTabs.HistoryFilter.RECORDED_CALLS));
        parent.searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including clearing the box, re-runs the query with the current
                // filter.
                query();
            }
        });
        return parent.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Scoped to this fragment, so the records survive a configuration change.
        viewModel = new ViewModelProvider(this).get(CallRecordsViewModel.class);
        // Bound to the view lifecycle, so updates stop once the view is destroyed and showRecords
        // never touches stale bindings.
        viewModel.getRecords().observe(getViewLifecycleOwner(), this::showRecords);
        // Missing arguments mean tab 0, the first filter. The value must be a valid index into the
        // filter values.
        int startTab = getArguments() != null ? getArguments().getInt(ARG_START_TAB, 0) : 0;
        select(HistoryTabs.HistoryFilter.values()[startTab]);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops every playback of the bound rows when the fragment leaves the foreground.
        adapter.stopPlayers();
    }

    public void select(HistoryTabs.HistoryFilter filter) {
        this.filter = filter;
        // Exactly one segment shows as selected, matching the current filter.
        parent.allActivity.setSelected(filter == HistoryTabs.HistoryFilter.ALL);
        parent.voicemail.setSelected(filter == HistoryTabs.HistoryFilter.VOICEMAIL);
        parent.recordedCalls.setSelected(filter == HistoryTabs.HistoryFilter.RECORDED_CALLS);
        query();
    }

    private void query() {
        String text = parent.searchBar.getText().toString();
        // Empty search text becomes null. For example, VOICEMAIL with "" gives
        // CallRecordFilter(VOICEMAIL, null).
        viewModel.setQuery(new PlaybackController.CallRecordFilter(filter, TextUtils.isEmpty(text) ? null : text));
    }

    private void showRecords(List<CallRecord> records) {
        adapter.setRecords(records);
        // A null list counts as empty, as it does in setRecords.
        boolean empty = records == null || records.isEmpty();
        boolean searching = !TextUtils.isEmpty(parent.searchBar.getText());
        list.emptyState.setVisibility(empty ? View.VISIBLE : View.GONE);
        // With no records and no search text the "no history" view shows. With search text the "no
        // results" view shows instead.
        list.noCallsHistory.getRoot().setVisibility(empty && !searching ? View.VISIBLE : View.GONE);
        list.noCallsHistorySearchResult.setVisibility(empty && searching ? View.VISIBLE : View.GONE);
        // Hidden once any result arrives, empty or not.
        list.syncProgress.setVisibility(View.GONE);
        if (!empty) {
            // Only a non-empty list is passed on to be marked as seen.
            CallHistoryManager.INSTANCE.markRecordsSeen(records);
        }
    }

    private boolean offerDelete(SimpleCall call) {
        // A one-item dialog. Choosing it deletes the call by its uid. The list is not changed
        // here.
        new AlertDialog.Builder(requireContext())
                .setItems(new CharSequence[]{getString(R.string.action_delete_message)},
                        (dialog, which) -> CallHistoryManager.INSTANCE.deleteCall(call.getUid()))
                .show();
        // Returning true consumes the long press, so no normal click follows.
        return true;
    }

    /**
     * Inner so rows can reach the fragment's delete dialog and activity. It owns the shown records
     * and the players created while binding.
     */
    private final class RecordsAdapter extends RecyclerView.Adapter<RecordHolder> {
        private final List<CallRecord> records = new ArrayList<>();
        private final List<VoicemailPlayer> players = new ArrayList<>();

        void setRecords(List<CallRecord> newRecords) {
            // Players of the old rows are stopped before their records are replaced.
            stopPlayers();
            records.clear();
            if (newRecords != null) {
                records.addAll(newRecords);
            }
            // The whole list is rebound, and this creates new players for playable rows.
            notifyDataSetChanged();
        }

        void stopPlayers() {
            for (VoicemailPlayer player : players) {
                player.stopPlayback();
            }
            players.clear();
        }

        @NonNull
        @Override
        public RecordHolder onCreateViewHolder(@NonNull ViewGroup group, int viewType) {
            return new RecordHolder(LayoutInflater.from(group.getContext()).inflate(R.layout.history_row, group, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecordHolder holder, int position) {
            CallRecord record = records.get(position);
            holder.icon.setImageResource(record.getIconResource());
            holder.name.setText(record.getDisplayName());
            holder.subtitle.setText(record.getSubtitle(holder.itemView.getContext()));
            holder.time.setText(DateUtils.getRelativeTimeSpanString(record.getServerTimestamp()));
            // Only call rows get a long press. Passing null clears a listener left on a recycled
            // holder. The cast relies on isCall meaning the record is a SimpleCall.
            holder.itemView.setOnLongClickListener(record.isCall() ? v -> offerDelete((SimpleCall) record) : null);
            boolean playable = record.isVoicemail() || record.isRecording();
            // Hidden on other rows, so a recycled holder doesn't keep a player view.
            holder.player.setVisibility(playable ? View.VISIBLE : View.GONE);
            if (playable) {
                // Chooses the storage folder type: voicemail or recorded call.
                Message2.MessageType type = record.isVoicemail() ? Message2.MessageType.VOICEMAIL : Message2.MessageType.RECORDCALLS;
                // The player is kept in the adapter's list so stopPlayers can stop it later. It
                // also serves as the play button's click listener.
                VoicemailPlayer player = new VoicemailPlayer(requireActivity(), holder.player,
                        ((VoicemailOrRecordedCall) record).getMessageId(), type);
                players.add(player);
                holder.player.findViewById(R.id.MediaPlayer_play).setOnClickListener(player);
            }
        }

        @Override
        public int getItemCount() {
            return records.size();
        }
    }

    /**
     * Looks up the row's views once, when the holder is created, so binding doesn't search the
     * view tree again.
     */
    private static final class RecordHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView subtitle;
        final TextView time;
        final View player;

        RecordHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.history_row_icon);
            name = itemView.findViewById(R.id.history_row_name);
            subtitle = itemView.findViewById(R.id.history_row_subtitle);
            time = itemView.findViewById(R.id.history_row_time);
            player = itemView.findViewById(R.id.history_row_player);
        }
    }
}
