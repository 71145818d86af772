package com.belrorix.voxox.ui.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.PhoneNumber;
import com.belrorix.voxox.internal.datatypes.SmsMessage;

import app.adapter.MessageAdapter;
import app.binding.UniversalMessagesBinding;
import app.cursors.MessageCursor;
import app.ui.AvatarManager;
import app.ui.ContactManager;
import app.ui.MessageManager;
import app.ui.SessionManager2;
import app.util.ModelMapper;
import app.util.PhoneNumbers;

import java.util.ArrayList;
import java.util.List;

/**
 * The SMS thread with one contact: its messages as bubbles, the input with its character count,
 * and the number the messages are sent from.
 */
public class UniversalMessagingActivity extends AppCompatActivity implements MessageAdapter.MessageActionListener {
    private static final String MESSAGES_UPDATED = "com.belrorix.voxox.internal.DatabaseManager.MESSAGES_DATASET_UPDATE_COMPLETE";
    private static final int MAX_MESSAGES = 500;

    private UniversalMessagesBinding binding;
    private MessageAdapter adapter;
    private final List<SmsMessage> messages = new ArrayList<>();
    private String contactNumber;
    private int smsLimit;

    private final BroadcastReceiver messagesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMessages();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = UniversalMessagesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        contactNumber = getIntent().getStringExtra("ContactPhoneNumber");
        final PhoneNumber phone = ContactManager.INSTANCE.lookupPhoneNumber(contactNumber);
        final String name = phone == null ? null : phone.getName();
        setSupportActionBar(binding.toolbar.toolbarView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(TextUtils.isEmpty(name) ? PhoneNumbers.formatForDisplay(contactNumber) : name);

        adapter = new MessageAdapter(this, R.layout.universal_messages_message_item, messages,
                AvatarManager.INSTANCE.getMessagingAvatarForNumber(phone, AvatarManager.AvatarStyle.WithColorMessageThem), this);
        binding.list.setAdapter(adapter);

        smsLimit = SessionManager2.INSTANCE.getSmsCharacterLimit(this);
        if (smsLimit > 0) {
            binding.messageInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(smsLimit)});
        }
        binding.messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateInputState();
            }
        });
        updateInputState();
        binding.sendButton.setImageResource(android.R.drawable.ic_menu_send);
        binding.sendButton.setOnClickListener(v -> sendMessage());

        final String senderId = SessionManager2.INSTANCE.getProfileNumber();
        if (TextUtils.isEmpty(senderId)) {
            binding.smsIdBanner.setVisibility(View.GONE);
        } else {
            binding.smsIdBanner.setText(getString(R.string.messages_sender_id_banner, PhoneNumbers.formatForDisplay(senderId)));
        }

        if (getIntent().getBooleanExtra("PopupKeypad", false)) {
            binding.messageInput.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(messagesReceiver, new IntentFilter(MESSAGES_UPDATED));
        loadMessages();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messagesReceiver);
        super.onPause();
    }

    private void updateInputState() {
        final int length = binding.messageInput.length();
        binding.characterCount.setText(getString(R.string.messages_character_count, length, smsLimit));
        binding.sendButton.setEnabled(!TextUtils.isEmpty(binding.messageInput.getText().toString().trim()));
    }

    /**
     * Reads the thread off the main thread; binding a new inbound message marks it read.
     */
    private void loadMessages() {
        VoxoxApp.getInstance().getWorkerPool().execute(() -> {
            final List<SmsMessage> loaded = new ArrayList<>();
            final Cursor cursor = MessageManager.INSTANCE.getMessagesCursor(contactNumber, MAX_MESSAGES);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        loaded.add(ModelMapper.toMessageBase((MessageCursor) cursor));
                    }
                } finally {
                    cursor.close();
                }
            }
            runOnUiThread(() -> {
                messages.clear();
                messages.addAll(loaded);
                adapter.notifyDataSetChanged();
                binding.list.setSelection(adapter.getCount() - 1);
            });
        });
    }

    private void sendMessage() {
        final String body = binding.messageInput.getText().toString().trim();
        if (!TextUtils.isEmpty(body)) {
            final Message2 message = new SmsMessage.SmsBuilder()
                    .setDirection(Message2.Direction.OUTBOUND)
                    .setFromDid(SessionManager2.INSTANCE.getProfileNumber())
                    .setToDid(contactNumber)
                    .setBody(body)
                    .build4();
            binding.messageInput.setText("");
            VoxoxApp.getInstance().getWorkerPool().execute(() -> MessageManager.INSTANCE.queueMessage(message));
        }
    }

    @Override
    public void onMessageDeleted() {
        loadMessages();
    }

    /**
     * Asks for the number to forward to and sends the message's text there.
     */
    @Override
    public void forwardMessage(long messageId) {
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        new AlertDialog.Builder(this)
                .setTitle(R.string.action_forward_message)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    final String dest = input.getText().toString().trim();
                    if (!TextUtils.isEmpty(dest)) {
                        VoxoxApp.getInstance().getWorkerPool().execute(() -> MessageManager.INSTANCE.queueMessage(
                                Message2.createOutbound(SessionManager2.INSTANCE.getProfileNumber(), dest, messageId)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
