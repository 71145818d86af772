/*
 * Holds the messages of one history request; getMessages returns the list given to setMessages, or
 * null if never set.
 */
package app.models;

import com.belrorix.voxox.internal.datatypes.Message2;
import java.util.List;
import responses.ApiCallback;

/**
 * Messages of a history request.
 */
public class MessageHistoryModel extends ApiCallback {

    private List<Message2> messages;

    public void setMessages(final List<Message2> messages) {
        this.messages = messages;
    }

    public List<Message2> getMessages() {
        return messages;
    }
}
