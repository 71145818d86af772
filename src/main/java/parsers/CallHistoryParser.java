/*
 * Turns a call history answer into SimpleCall objects, as a SAX handler. startElement opens a
 * builder at each element whose name contains "key_". handleElement fills that builder from each
 * child element's text as the child closes, and the closing "key_" element builds the call into a
 * list. While no builder is open, elements go to the base handler. endDocument hands the collected
 * calls to the response that createResponse made.
 */
package parsers;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

import app.models.CallHistoryModel;
import app.parsers.AbstractResponseHandler;
import com.belrorix.voxox.internal.datatypes.SimpleCall;

/**
 * Parser for the call history: one key_N entry per call with uid, from, to, fromName, dialedName,
 * dialedNumber, duration (seconds), startEpoch (seconds), and the 0/1 flags inbound, missed,
 * seen, blocked and isExtCall.
 */
public final class CallHistoryParser extends AbstractResponseHandler<CallHistoryModel> {

    /**
     * Finished calls in document order. An answer with no entries leaves this empty.
     */
    private final List<SimpleCall> calls = new ArrayList<>();
    /**
     * Builder for the entry being read. It is null between entries, and that is what routes
     * elements to the base handler.
     */
    private SimpleCall.SimpleCallBuilder call;

    @Override
    protected void createResponse() {
        response = new CallHistoryModel();
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
        // Any name containing "key_" starts an entry, e.g. "key_0" or "key_12". An entry still
        // open is replaced.
        if (localName.contains("key_")) {
            call = new SimpleCall.SimpleCallBuilder();
        }
    }

    @Override
    public boolean handleElement(final String localName) {
        boolean handled = true;
        // Read before reset() runs at the end of this method.
        final String text = getBuffer().toString();
        if (null == call) {
            handled = super.handleElement(localName);
        } else if (localName.contains("key_")) {
            // Closing the entry builds the call. Clearing the builder sends later elements to the
            // base handler until the next entry opens.
            calls.add(call.build2());
            call = null;
        } else if ("uid".equalsIgnoreCase(localName)) {
            call.setUid(text);
        } else if ("from".equalsIgnoreCase(localName)) {
            call.setFromAddress(text);
        } else if ("to".equalsIgnoreCase(localName)) {
            call.setToAddress(text);
        } else if ("fromName".equalsIgnoreCase(localName)) {
            call.setFromName(text);
        } else if ("dialedName".equalsIgnoreCase(localName)) {
            call.setDialedName(text);
        } else if ("dialedNumber".equalsIgnoreCase(localName)) {
            call.setDialedNumber(text);
        } else if ("duration".equalsIgnoreCase(localName)) {
            // Long.parseLong throws NumberFormatException on empty or non-numeric text, and then
            // reset() below is skipped.
            call.setDuration(Long.parseLong(text));
        } else if ("startEpoch".equalsIgnoreCase(localName)) {
            // Seconds become milliseconds, e.g. 90 becomes 90000.
            call.setServerTimestamp(Long.parseLong(text) * 1000L);
        } else if ("inbound".equalsIgnoreCase(localName)) {
            call.setIncoming(parseBoolean(text));
        } else if ("missed".equalsIgnoreCase(localName)) {
            call.setMissed(parseBoolean(text));
        } else if ("seen".equalsIgnoreCase(localName)) {
            call.setSeen(parseBoolean(text));
        } else if ("blocked".equalsIgnoreCase(localName)) {
            call.setBlocked(parseBoolean(text));
        } else if ("isExtCall".equalsIgnoreCase(localName)) {
            call.setExtension(parseBoolean(text));
        } else {
            // An unknown child of an entry is reported as unhandled, but reset() still runs.
            handled = false;
        }
        reset();
        return handled;
    }

    @Override
    public void endDocument() {
        response.setCalls(calls);
    }
}
