package com.belrorix.voxox.ui.messages;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.SmsMessage;

import app.database.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversations of the messages summary: the newest message of each contact, filtered by
 * the current search text, read from the database off the main thread.
 */
public enum MessagesRepository {
    INSTANCE;

    private final MutableLiveData<List<SmsMessage>> conversations = new MutableLiveData<>(new ArrayList<>());
    private volatile String query;

    public LiveData<List<SmsMessage>> getConversations() {
        return conversations;
    }

    public String getQuery() {
        return query;
    }

    public void search(String text) {
        query = text;
        refresh();
    }

    public void refresh() {
        final String text = query;
        VoxoxApp.getInstance().getWorkerPool().execute(
                () -> conversations.postValue(DatabaseManager.INSTANCE.getConversations(text)));
    }

    public void clearMessages() {
        query = null;
        conversations.postValue(new ArrayList<>());
    }
}
