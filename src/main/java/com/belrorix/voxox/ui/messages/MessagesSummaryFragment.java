package com.belrorix.voxox.ui.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.datatypes.PhoneNumber;
import com.belrorix.voxox.internal.datatypes.SmsMessage;

import app.adapter.ContactSearchAdapter2;
import app.binding.MessagesSummaryBinding;
import app.ui.ContactManager;
import app.ui.MessageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages summary: one row per conversation with its newest message, a search over the
 * message texts, and an empty state. A tap on a row opens its thread.
 */
public class MessagesSummaryFragment extends Fragment implements ContactSearchAdapter2.ContactActionListener {
    private static final String MESSAGES_UPDATED = "com.belrorix.voxox.internal.DatabaseManager.MESSAGES_DATASET_UPDATE_COMPLETE";

    private MessagesSummaryBinding binding;
    private ContactSearchAdapter2 adapter;

    private final BroadcastReceiver messagesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MessagesRepository.INSTANCE.refresh();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = MessagesSummaryBinding.inflate(inflater, container, false);
        binding.messagesSummary.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new ContactSearchAdapter2(binding.getRoot(), new ArrayList<>(), this);
        binding.messagesSummary.setAdapter(adapter);
        binding.composeNewMessage.setOnClickListener(v -> composeNewMessage());
        binding.emptyState.actionButton.setOnClickListener(v -> composeNewMessage());
        binding.emptyStateSearchResult.setText(R.string.messages_empty_search);
        MessagesRepository.INSTANCE.getConversations().observe(getViewLifecycleOwner(), this::showConversations);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(messagesReceiver, new IntentFilter(MESSAGES_UPDATED));
        MessagesRepository.INSTANCE.refresh();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(messagesReceiver);
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        final SearchView searchView = new SearchView(requireContext());
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                MessagesRepository.INSTANCE.search(newText);
                return true;
            }
        });
        final MenuItem item = menu.add(android.R.string.search_go);
        item.setActionView(searchView);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    }

    private void showConversations(List<SmsMessage> conversations) {
        final boolean searching = !TextUtils.isEmpty(MessagesRepository.INSTANCE.getQuery());
        final boolean empty = conversations.isEmpty();
        adapter.updateItems(conversations, MessagesRepository.INSTANCE.getQuery());
        binding.messagesSummary.setVisibility(empty ? View.GONE : View.VISIBLE);
        binding.empty.setVisibility(empty && !searching ? View.VISIBLE : View.GONE);
        binding.emptyState.getRoot().setVisibility(empty && !searching ? View.VISIBLE : View.GONE);
        binding.emptyStateSearchResult.setVisibility(empty && searching ? View.VISIBLE : View.GONE);
    }

    private void openThread(String number, boolean popupKeypad) {
        final Intent intent = new Intent(requireContext(), UniversalMessagingActivity.class);
        intent.putExtra("ContactPhoneNumber", number);
        intent.putExtra("PopupKeypad", popupKeypad);
        startActivity(intent);
    }

    private void composeNewMessage() {
        final EditText input = new EditText(requireContext());
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.label_empty_state_message_action)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    final String number = input.getText().toString().trim();
                    if (!TextUtils.isEmpty(number)) {
                        openThread(number, true);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onContactClick(SmsMessage activeConversation, ContactSearchAdapter2.ContactClickTarget target) {
        final PhoneNumber phone = ContactManager.INSTANCE.lookupPhoneNumber(activeConversation.getAddress());
        if (target == ContactSearchAdapter2.ContactClickTarget.CONTACT_INFO && phone != null && phone.getAndroidId() > 0) {
            final Intent intent = new Intent().setClassName(requireContext(), "com.belrorix.voxox.ui.contacts.ContactInfoActivity");
            intent.putExtra("AndroidId", phone.getAndroidId());
            startActivity(intent);
        } else {
            openThread(activeConversation.getAddress(), false);
        }
    }

    /**
     * Offers to delete the whole conversation.
     */
    @Override
    public void onContactLongPress(SmsMessage activeConversation) {
        new AlertDialog.Builder(requireContext())
                .setItems(new CharSequence[]{getString(R.string.action_delete_message)}, (dialog, which) -> {
                    MessageManager.INSTANCE.deleteByNumber(activeConversation.getAddress());
                    MessagesRepository.INSTANCE.refresh();
                })
                .show();
    }
}
