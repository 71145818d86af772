/*
 * SAX handler that fills one AccountInfo. startElement only sets mode flags: it marks entry into
 * callerIds or findMeNumbers and starts a new find-me builder at each key_ element inside
 * findMeNumbers. handleElement then reads the element's buffered text and routes it by mode.
 * Caller id and find-me entries are assembled from their child elements and added to their lists
 * when handleElement sees the key_ name, so the children must be handled first. Every other name
 * goes to the base handler first, then to the named account fields.
 */
package parsers;

import org.xml.sax.Attributes;

import app.domain.CallerIdEntry;
import app.domain.FindMeNumber;
import app.domain.SenderIdList;
import app.model.AccountInfo;
import app.parsers.AbstractResponseHandler;

/**
 * Parser for the data summary. Each account field is an element of its own name (password,
 * email, planName, balance ...; smsSendDisabled, virtual and helpCenterAuth are 0/1; findMeStatus
 * and installedOutNum are numbers). callerIds holds key_N entries with number and label,
 * findMeNumbers key_N entries with id, number, description, priority and enabled, and senderIds
 * the sender id list as JSON text.
 */
public final class AccountInfoParser extends AbstractResponseHandler<AccountInfo> {

    /**
     * Mode flags set on entering the list elements and cleared when handleElement sees the list's
     * own name.
     */
    private boolean inCallerIds;
    private boolean inFindMe;
    /**
     * The latest caller id number and label; they are not cleared between entries, so each entry
     * uses whatever values were read most recently.
     */
    private String number;
    private String label;
    /**
     * Builder for the find-me entry in progress, replaced at the start of each key_ element.
     */
    private FindMeNumber.Builder findMe;

    @Override
    protected void createResponse() {
        response = new AccountInfo();
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
        // List names are tested before key_, and key_ starts a builder only inside findMeNumbers;
        // caller id entries need no builder.
        if ("callerIds".equalsIgnoreCase(localName)) {
            inCallerIds = true;
        } else if ("findMeNumbers".equalsIgnoreCase(localName)) {
            inFindMe = true;
        } else if (inFindMe && localName.contains("key_")) {
            findMe = new FindMeNumber.Builder();
        }
    }

    private boolean handleCallerId(final String localName, final String text) {
        boolean handled = true;
        // key_ is matched by substring, so any name containing it, such as key_0 or key_12, adds
        // an entry with the current number and label.
        if (localName.contains("key_")) {
            response.getCallerIds().add(new CallerIdEntry(number, label));
        } else if ("number".equalsIgnoreCase(localName)) {
            number = text;
        } else if ("label".equalsIgnoreCase(localName)) {
            label = text;
        } else if ("callerIds".equalsIgnoreCase(localName)) {
            inCallerIds = false;
        } else {
            handled = false;
        }
        return handled;
    }

    private boolean handleFindMe(final String localName, final String text) {
        boolean handled = true;
        if (localName.contains("key_")) {
            response.getFindMeNumbers().add(findMe.build());
        } else if ("id".equalsIgnoreCase(localName)) {
            // id and priority go through Long.parseLong, which throws NumberFormatException on
            // empty or non-numeric text.
            findMe.setId(Long.parseLong(text));
        } else if ("number".equalsIgnoreCase(localName)) {
            findMe.setNumber(text);
        } else if ("description".equalsIgnoreCase(localName)) {
            findMe.setDescription(text);
        } else if ("priority".equalsIgnoreCase(localName)) {
            findMe.setPriority(Long.parseLong(text));
        } else if ("enabled".equalsIgnoreCase(localName)) {
            findMe.setStatus(parseBoolean(text));
        } else if ("findMeNumbers".equalsIgnoreCase(localName)) {
            inFindMe = false;
        } else {
            handled = false;
        }
        return handled;
    }

    private boolean handleField(final String localName, final String text) {
        boolean handled = true;
        // Matching here is exact and case-sensitive, unlike the equalsIgnoreCase tests in the list
        // handlers.
        switch (localName) {
            case "password": response.setPassword(text); break;
            case "email": response.setEmail(text); break;
            case "firstName": response.setFirstName(text); break;
            case "lastName": response.setLastName(text); break;
            case "planUsage": response.setPlanUsage(text); break;
            case "planPoints": response.setPlanPoints(text); break;
            case "mobileNumber": response.setMobileNumber(text); break;
            case "planId": response.setPlanId(text); break;
            case "planName": response.setPlanName(text); break;
            case "callerId": response.setCallerId(text); break;
            case "balance": response.setBalance(text); break;
            case "reachMeLimit": response.setReachMeLimit(text); break;
            case "outMinutes": response.setOutMinutes(text); break;
            case "roamingCallerId": response.setRoamingCallerId(text); break;
            case "roamingDialString": response.setRoamingDialString(text); break;
            case "userType": response.setUserType(text); break;
            case "planFreeMinutes": response.setPlanFreeMinutes(text); break;
            case "billingDay": response.setBillingDay(text); break;
            case "billingMonth": response.setBillingMonth(text); break;
            case "billingYear": response.setBillingYear(text); break;
            case "activeFlag": response.setActiveFlag(text); break;
            case "hasMessage": response.setHasMessage(text); break;
            case "unlimitedReachMe": response.setUnlimitedReachMe(text); break;
            case "smsSendDisabled": response.setSmsSendDisabled(parseBoolean(text)); break;
            case "virtual": response.setVirtual(parseBoolean(text)); break;
            case "helpCenterAuth": response.setHelpCenterAuth(parseBoolean(text)); break;
            case "findMeStatus": response.setFindMeStatus(parseInt(text)); break;
            case "installedOutNum": response.setInstalledOutNum(parseInt(text)); break;
            // The element's text is JSON, parsed by SenderIdList.
            case "senderIds": response.setSenderIds(SenderIdList.fromJson(text)); break;
            default: handled = false; break;
        }
        return handled;
    }

    @Override
    public boolean handleElement(final String localName) {
        // The text is read before reset(), which runs for every element whichever branch handled
        // it.
        final String text = getBuffer().toString();
        final boolean handled;
        // Inside a list, a name the list handler does not know returns false without reaching the
        // base handler or the account fields.
        if (inCallerIds) {
            handled = handleCallerId(localName, text);
        } else if (inFindMe) {
            handled = handleFindMe(localName, text);
        } else {
            // Short-circuit: if the base handler accepts the name, handleField is not tried.
            handled = super.handleElement(localName) || handleField(localName, text);
        }
        reset();
        return handled;
    }
}
