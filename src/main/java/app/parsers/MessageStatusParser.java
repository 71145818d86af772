/*
 * Reads a message status XML reply into a MessageStatusModel: after the base handler declines an
 * element, timestampEpoch is stored in milliseconds and messageId as text.
 */
package app.parsers;

import app.models.MessageStatusModel;

public class MessageStatusParser extends AbstractResponseHandler<MessageStatusModel> {
    @Override
    public boolean handleElement(final String localName) {

        boolean caught = super.handleElement(localName);

        if (caught) {
            return true;
        }

        caught = true;

        if (localName.equalsIgnoreCase("timestampEpoch")) {
            // Converts seconds to milliseconds, so "5" gives 5000; non-numeric text throws
            // NumberFormatException.
            response.setTimestamp(Long.parseLong(getBuffer().toString()) * 1000L);
        } else if (localName.equalsIgnoreCase("messageId")) {
            response.setMessageId(getBuffer().toString());
        } else {
            caught = false;
        }
        reset();
        return caught;
    }

    @Override
    protected void createResponse() {
        response = new MessageStatusModel();
    }
}
