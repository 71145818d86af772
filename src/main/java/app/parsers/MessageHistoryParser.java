/*
 * Collects messages from a SAX history response and publishes them when the element named by
 * matchKey closes. startElement sets inKeyNode whenever an element whose name contains "key_"
 * opens. While it is set, handleElement skips the base handler and feeds each closing element to
 * parseElement, which copies the buffered text into per-message fields. The closing key_ element
 * turns those fields into an SmsMessage or FileMessage through buildMessage and clears inKeyNode.
 * The fields are not cleared between messages, so a message that lacks an element keeps the
 * previous message's value.
 */
package app.parsers;

import android.text.TextUtils;

import app.models.MessageHistoryModel;
import app.util.AppLog;
import com.belrorix.voxox.internal.datatypes.FileMessage;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.Message2.MessageType;
import com.belrorix.voxox.internal.datatypes.SmsMessage;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses a message history response into {@link Message2} items.
 */
public final class MessageHistoryParser extends AbstractResponseHandler<MessageHistoryModel> {

    /**
     * True from the opening to the closing key_ element; while it is true the base handler sees no
     * elements.
     */
    private boolean inKeyNode;

    private final List<Message2> messages = new ArrayList<>();

    private String messageId;
    private MessageType messageType;
    private Message2.Direction direction;
    private String to;
    private String from;
    private String fromName;
    private String clientUid;
    private String body;
    private long sentEpoch;
    private Message2.Status status;
    private String filename;
    private String duration;
    /**
     * Name of the element that ends the whole response; handleElement compares it
     * case-insensitively, and only outside key nodes.
     */
    private final String matchKey;
    private boolean extCall;
    private String dialedName;
    private String dialedNumber;

    public MessageHistoryParser(final String matchKey) {
        this.matchKey = matchKey;
    }

    @Override
    protected void createResponse() {
        response = new MessageHistoryModel();
    }

    /**
     * Returns null for every type other than SMS, voicemail and call recording, and parseElement
     * then drops the message.
     */
    private Message2 buildMessage() {
        Message2 message = null;
        if (MessageType.SMS == messageType) {

            // clientUid is read as a number for the local timestamp. A missing or non-numeric
            // value gives 0, because Long.parseLong throws NumberFormatException for null as well.
            long localTimestamp = 0L;
            try {
                localTimestamp = Long.parseLong(clientUid);
            } catch (NumberFormatException e) {
                // keep timestamp 0
            }

            message = new SmsMessage.SmsBuilder() //
                    .setId(messageId) //
                    .setDirection(direction) //
                    .setFromDid(from) //
                    .setToDid(to) //
                    .setLocalTimestamp(localTimestamp) //
                    .setServerTimestamp(sentEpoch) //
                    .setBody(body) //
                    .setStatus(status) //
                    .build4();

        } else if (isVoiceOrRecording()) {

            // The duration text is a decimal number rounded to whole units: "12.6" gives 13 and
            // "12.4" gives 12. Empty or null text gives 0, while non-numeric text throws.
            int duration = TextUtils.isEmpty(this.duration) ? 0 : Math.round(Float.parseFloat(this.duration));

            message = new FileMessage.FileBuilder() //
                    .setId(messageId) //
                    .setMessageType(messageType) //
                    .setDirection(direction) //
                    .setFromDid(from) //
                    .setToDid(to) //
                    .setServerTimestamp(sentEpoch) //
                    .setBody(body) //
                    .setStatus(status) //
                    .setFileName(filename) //
                    .setProgress(duration) //
                    .setExtension2(extCall) //
                    .setFromName(fromName) //
                    .setDialedName(dialedName) //
                    .setDialedNumber(dialedNumber) //
                    .build();
        }
        return message;
    }

    /**
     * Returns false for unknown names, but handleElement ignores the result and treats every
     * element inside a key node as handled.
     */
    private boolean parseElement(final String localName) {
        boolean consumed = true;
        // node tag
        if (localName.contains("key_")) {
            final Message2 message = buildMessage();
            if (message != null) {
                messages.add(message);
            }
            inKeyNode = false;
        } else if ("messageType".equalsIgnoreCase(localName)) {
            messageType = Message2.messageTypeFromCode(buffer.toString());
        } else if ("messageId".equalsIgnoreCase(localName)) {
            messageId = buffer.toString();
        } else if ("inbound".equalsIgnoreCase(localName)) {
            // Only the text "1" means inbound; "0", empty text or anything else gives OUTBOUND.
            direction = "1".equalsIgnoreCase(buffer.toString()) //
                    ? Message2.Direction.INBOUND //
                    : Message2.Direction.OUTBOUND;
        } else if ("isExtCall".equalsIgnoreCase(localName)) {
            extCall = "1".equalsIgnoreCase(buffer.toString());
        } else if ("to".equalsIgnoreCase(localName)) {
            to = buffer.toString();
        } else if ("from".equalsIgnoreCase(localName)) {
            from = buffer.toString();
        } else if ("fromName".equalsIgnoreCase(localName)) {
            fromName = buffer.toString();
        } else if ("dialedName".equalsIgnoreCase(localName)) {
            dialedName = buffer.toString();
        } else if ("dialedNumber".equalsIgnoreCase(localName)) {
            dialedNumber = buffer.toString();
        } else if ("body".equalsIgnoreCase(localName)) {
            body = buffer.toString();
        } else if ("sentEpoch".equalsIgnoreCase(localName)) {
            // Server seconds become milliseconds, so "12" gives 12000; non-numeric text throws
            // NumberFormatException.
            sentEpoch = (Long.parseLong(buffer.toString()) * 1000);
        } else if ("filename".equalsIgnoreCase(localName)) {
            filename = buffer.toString();
            // Keeps only the part after the last slash, so "a/b/c.wav" gives "c.wav"; with no
            // slash lastIndexOf returns -1 and the whole name stays. Fax files keep the full text,
            // which depends on messageType having been read earlier in the node.
            final int slashIndex = filename.lastIndexOf("/");
            filename = filename.substring(slashIndex + 1);
            if (MessageType.FAX == messageType) {
                filename = buffer.toString();
            }
        } else if (localName.equalsIgnoreCase("duration")) {
            duration = buffer.toString();

        } else if ("clientUid".equalsIgnoreCase(localName)) {

            clientUid = buffer.toString();

        } else if ("status".equalsIgnoreCase(localName)) {

            // The mapping uses messageType and direction as they stand, so those elements need to
            // come before status inside the node. A direction that is still null falls to the
            // outbound branch.
            String code = buffer.toString();

            // For voicemail and recordings, a code outside the table, such as "3", is logged and
            // becomes UNKNOWN.
            if ((MessageType.VOICEMAIL == messageType) || (MessageType.RECORDCALLS == messageType)) {
                switch (code) {
                    case "1":
                        status = Message2.Status.NEW;
                        break;
                    case "2":
                        status = Message2.Status.READ;
                        break;
                    case "4":
                        status = Message2.Status.DELETED;
                        break;
                    default:
                        AppLog.logWarning("GetMessagesHistoryResponseParser", //
                                "parseKeyNode() : WARNING message " //
                                        + "status will be set locally to UNKNOWN! " //
                                        + "message status from server = " //
                                        + code //
                                        + ", direction = " + direction //
                                        + ", type = " + messageType //
                                        + ", from = " + from //
                                        + ", body = " + body);
                        status = Message2.Status.UNKNOWN;
                        break;
                }
            } else {
                // Inbound non-voice messages default to NEW, so an unknown code such as "9" gives
                // NEW here, while "3" maps to UNKNOWN.
                if (Message2.Direction.INBOUND == direction) {
                    switch (code) {
                        case "2":
                            status = Message2.Status.READ;
                            break;
                        case "3":
                            status = Message2.Status.UNKNOWN;
                            break;
                        case "4":
                            status = Message2.Status.DELETED;
                            break;
                        default:
                            status = Message2.Status.NEW;
                            break;
                    }
                } else {

                    // Outbound messages are DELETED for "4" and SENT for any other code.
                    if ("4".equals(code)) {
                        status = Message2.Status.DELETED;
                    } else {
                        status = Message2.Status.SENT;
                    }

                }
            }
        } else if (!"Vxclient23".equalsIgnoreCase(localName) //
                && !("created".equals(localName)) //
                && !("createdISO".equals(localName))) {
            // The three names tested above are accepted without storing anything; every other name
            // is reported as not consumed.
            consumed = false;
        }
        return consumed;
    }

    @Override
    public boolean handleElement(final String localName) {
        boolean caught = false;

        // Inside a message node the base handler is skipped, so the element is read only as
        // message data, whatever name it has.
        if (!inKeyNode) {
            caught = super.handleElement(localName);
        }

        if (caught) {
            return true;
        }
        if (inKeyNode) {
            // inside a message node every element counts as handled
            parseElement(localName);
            caught = true;
        }
        // parsing finished
        else if (localName.equalsIgnoreCase(matchKey)) {
            caught = true;
            // Publishes the list collected so far; any messages closed after this point are still
            // added to the same list.
            response.setMessages(messages);
        }
        // Runs after the element's text has been used, on every path except the early return for
        // elements the base handler claims.
        reset();
        return caught;
    }

    private boolean isVoiceOrRecording() {
        return (MessageType.VOICEMAIL == messageType) //
                || (MessageType.RECORDCALLS == messageType);
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {
        // Any opening name that contains key_ starts a message; this handler ignores every other
        // opening element.
        if (localName.contains("key_")) {
            inKeyNode = true;
        }
    }
}
