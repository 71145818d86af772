/*
 * Holds the account summary as plain properties: profile and plan values as strings, a few flags
 * and counts, and three collections. Every scalar has a getter and a setter that store and return
 * the value as given, with no checks or conversion. The caller-id and find-me lists start empty
 * and can only be changed through the lists their getters return, while sender ids start as an
 * empty SenderIdList and can be replaced.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import app.domain.CallerIdEntry;
import app.domain.FindMeNumber;
import app.domain.SenderIdList;
import responses.ApiCallback;

/**
 * The account's data summary: profile, plan, balance, billing, caller ids, sender ids and find-me
 * numbers.
 */
public class AccountInfo extends ApiCallback {

    /**
     * Every string field is null until its setter runs; numeric-looking values such as balance or
     * billingYear are kept as text, so callers do any parsing.
     */
    private String password;
    private String email;
    private String firstName;
    private String lastName;
    private String planUsage;
    private String planPoints;
    private String mobileNumber;
    private String planId;
    private String planName;
    private String callerId;
    private String balance;
    private String reachMeLimit;
    private String outMinutes;
    private String roamingCallerId;
    private String roamingDialString;
    private String userType;
    private String planFreeMinutes;
    private String billingDay;
    private String billingMonth;
    private String billingYear;
    private String activeFlag;
    private String hasMessage;
    private String unlimitedReachMe;
    /**
     * Flags default to false and the two ints to 0, so an unset value reads the same as a real
     * false or 0.
     */
    private boolean smsSendDisabled;
    private boolean virtual;
    private boolean helpCenterAuth;
    private int findMeStatus;
    private int installedOutNum;
    /**
     * Created here and never reassigned, so getCallerIds never returns null.
     */
    private List<CallerIdEntry> callerIds = new ArrayList<>();
    /**
     * Replaceable through setSenderIds, which stores whatever it is given, null included.
     */
    private SenderIdList senderIds = new SenderIdList();
    /**
     * Like callerIds, created once and never reassigned, so it is never null.
     */
    private List<FindMeNumber> findMeNumbers = new ArrayList<>();

    public String getPassword() {
        return password;
    }

    /**
     * Keeps the password as a plain String exactly as given, like every other setter here.
     */
    public void setPassword(final String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(final String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(final String lastName) {
        this.lastName = lastName;
    }

    public String getPlanUsage() {
        return planUsage;
    }

    public void setPlanUsage(final String planUsage) {
        this.planUsage = planUsage;
    }

    public String getPlanPoints() {
        return planPoints;
    }

    public void setPlanPoints(final String planPoints) {
        this.planPoints = planPoints;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(final String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(final String planId) {
        this.planId = planId;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(final String planName) {
        this.planName = planName;
    }

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(final String callerId) {
        this.callerId = callerId;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(final String balance) {
        this.balance = balance;
    }

    public String getReachMeLimit() {
        return reachMeLimit;
    }

    public void setReachMeLimit(final String reachMeLimit) {
        this.reachMeLimit = reachMeLimit;
    }

    public String getOutMinutes() {
        return outMinutes;
    }

    public void setOutMinutes(final String outMinutes) {
        this.outMinutes = outMinutes;
    }

    public String getRoamingCallerId() {
        return roamingCallerId;
    }

    public void setRoamingCallerId(final String roamingCallerId) {
        this.roamingCallerId = roamingCallerId;
    }

    public String getRoamingDialString() {
        return roamingDialString;
    }

    public void setRoamingDialString(final String roamingDialString) {
        this.roamingDialString = roamingDialString;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(final String userType) {
        this.userType = userType;
    }

    public String getPlanFreeMinutes() {
        return planFreeMinutes;
    }

    public void setPlanFreeMinutes(final String planFreeMinutes) {
        this.planFreeMinutes = planFreeMinutes;
    }

    /**
     * The billing date is split into day, month and year strings; nothing here combines or checks
     * them, so a caller building a date must handle null or non-numeric parts.
     */
    public String getBillingDay() {
        return billingDay;
    }

    public void setBillingDay(final String billingDay) {
        this.billingDay = billingDay;
    }

    public String getBillingMonth() {
        return billingMonth;
    }

    public void setBillingMonth(final String billingMonth) {
        this.billingMonth = billingMonth;
    }

    public String getBillingYear() {
        return billingYear;
    }

    public void setBillingYear(final String billingYear) {
        this.billingYear = billingYear;
    }

    public String getActiveFlag() {
        return activeFlag;
    }

    public void setActiveFlag(final String activeFlag) {
        this.activeFlag = activeFlag;
    }

    public String getHasMessage() {
        return hasMessage;
    }

    public void setHasMessage(final String hasMessage) {
        this.hasMessage = hasMessage;
    }

    public String getUnlimitedReachMe() {
        return unlimitedReachMe;
    }

    public void setUnlimitedReachMe(final String unlimitedReachMe) {
        this.unlimitedReachMe = unlimitedReachMe;
    }

    public boolean isSmsSendDisabled() {
        return smsSendDisabled;
    }

    public void setSmsSendDisabled(final boolean smsSendDisabled) {
        this.smsSendDisabled = smsSendDisabled;
    }

    public boolean isVirtual() {
        return virtual;
    }

    public void setVirtual(final boolean virtual) {
        this.virtual = virtual;
    }

    /**
     * Reads as has rather than is but is an ordinary flag getter: false until
     * setHelpCenterAuth(true).
     */
    public boolean hasHelpCenterAuth() {
        return helpCenterAuth;
    }

    public void setHelpCenterAuth(final boolean helpCenterAuth) {
        this.helpCenterAuth = helpCenterAuth;
    }

    public int getFindMeStatus() {
        return findMeStatus;
    }

    /**
     * Stores any int; no range of find-me states is enforced here.
     */
    public void setFindMeStatus(final int findMeStatus) {
        this.findMeStatus = findMeStatus;
    }

    public int getInstalledOutNum() {
        return installedOutNum;
    }

    public void setInstalledOutNum(final int installedOutNum) {
        this.installedOutNum = installedOutNum;
    }

    /**
     * Returns the live list, not a copy, so entries added by the caller stay in this account and
     * are seen by every later call.
     */
    public List<CallerIdEntry> getCallerIds() {
        return callerIds;
    }

    public SenderIdList getSenderIds() {
        return senderIds;
    }

    /**
     * Replaces the whole sender-id object; the old one is dropped, not merged.
     */
    public void setSenderIds(final SenderIdList senderIds) {
        this.senderIds = senderIds;
    }

    /**
     * Also the live list: the only way to add find-me numbers to this account is through the list
     * returned here.
     */
    public List<FindMeNumber> getFindMeNumbers() {
        return findMeNumbers;
    }
}
