/*
 * Carries the fields of a sign-in answer, filled by setters named after the wire fields and read
 * through getters named for what the session needs. Several getters rename a field, and some share
 * one: the domain, proxy and realm getters all read sipServer, and the phone-country and
 * country-code getters both read signupCountry. isVerified combines the inherited success status
 * with the banned flag.
 */
package app.model;

import responses.ApiCallback;

/**
 * The sign-in answer: the user's identity, company, SIP and TURN credentials. The parser fills it
 * under the wire's names; the session reads it under its own (the getters below pair them).
 */
public class LoginResponse extends ApiCallback {

    /**
     * Fields keep the wire's names; until a setter runs each string is null, each flag false and
     * smsAttempts 0.
     */
    private String aclUser;
    private String mobileNumber;
    private String voxoxId;
    private String companyUserId;
    private String companyName;
    private String companyId;
    private String firstName;
    private String lastName;
    private String smsNumber;
    private String email;
    private String signupCountry;
    private String userKey;
    private String mpAlias;
    private String billingModel;
    private String balance;
    private String cid;
    private String did;
    private String sipIp;
    private String sipUsername;
    private String sipPassword;
    private String sipServer;
    private String turnIp;
    private String turnServer;
    private String turnUsername;
    private String turnPassword;
    private String portalToken;
    private boolean banned;
    private boolean hasValidated;
    private boolean loginEnabled;
    private boolean validationRequired;
    private boolean admin;
    private boolean tmiEnabled;
    private int smsAttempts;

    public void setAclUser(final String aclUser) {
        this.aclUser = aclUser;
    }

    public void setMobileNumber(final String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setVoxoxId(final String voxoxId) {
        this.voxoxId = voxoxId;
    }

    public void setCompanyUserId(final String companyUserId) {
        this.companyUserId = companyUserId;
    }

    public void setCompanyName(final String companyName) {
        this.companyName = companyName;
    }

    public void setCompanyId(final String companyId) {
        this.companyId = companyId;
    }

    public void setFirstName(final String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(final String lastName) {
        this.lastName = lastName;
    }

    public void setSmsNumber(final String smsNumber) {
        this.smsNumber = smsNumber;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public void setSignupCountry(final String signupCountry) {
        this.signupCountry = signupCountry;
    }

    public void setUserKey(final String userKey) {
        this.userKey = userKey;
    }

    /**
     * userKey is the one field read back under its own name.
     */
    public String getUserKey() {
        return userKey;
    }

    public void setMpAlias(final String mpAlias) {
        this.mpAlias = mpAlias;
    }

    public void setBillingModel(final String billingModel) {
        this.billingModel = billingModel;
    }

    public void setBalance(final String balance) {
        this.balance = balance;
    }

    public void setCid(final String cid) {
        this.cid = cid;
    }

    public void setDid(final String did) {
        this.did = did;
    }

    public void setSipIp(final String sipIp) {
        this.sipIp = sipIp;
    }

    public void setSipUsername(final String sipUsername) {
        this.sipUsername = sipUsername;
    }

    public void setSipPassword(final String sipPassword) {
        this.sipPassword = sipPassword;
    }

    public void setSipServer(final String sipServer) {
        this.sipServer = sipServer;
    }

    public void setTurnIp(final String turnIp) {
        this.turnIp = turnIp;
    }

    public void setTurnServer(final String turnServer) {
        this.turnServer = turnServer;
    }

    public void setTurnUsername(final String turnUsername) {
        this.turnUsername = turnUsername;
    }

    public void setTurnPassword(final String turnPassword) {
        this.turnPassword = turnPassword;
    }

    public void setPortalToken(final String portalToken) {
        this.portalToken = portalToken;
    }

    public void setBanned(final boolean banned) {
        this.banned = banned;
    }

    public void setHasValidated(final boolean hasValidated) {
        this.hasValidated = hasValidated;
    }

    public void setLoginEnabled(final boolean loginEnabled) {
        this.loginEnabled = loginEnabled;
    }

    public void setValidationRequired(final boolean validationRequired) {
        this.validationRequired = validationRequired;
    }

    public void setAdmin(final boolean admin) {
        this.admin = admin;
    }

    public void setTmiEnabled(final boolean tmiEnabled) {
        this.tmiEnabled = tmiEnabled;
    }

    public void setSmsAttempts(final int smsAttempts) {
        this.smsAttempts = smsAttempts;
    }

    /**
     * A sign-in is verified when the server reported success for a user who is not banned.
     */
    public boolean isVerified() {
        // Both conditions are needed, so a successful answer for a banned user is still not
        // verified; banned defaults to false, so an answer that never set it counts as not banned.
        return isSuccessful() && !banned;
    }

    /**
     * The user id is voxoxId, not aclUser; aclUser is returned as the user name instead.
     */
    public String getUserId() {
        return voxoxId;
    }

    /**
     * Account id and name come from companyUserId and companyName.
     */
    public String getAccountId() {
        return companyUserId;
    }

    public String getAccountName() {
        return companyName;
    }

    public String getUserName() {
        return aclUser;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    /**
     * getPhone reads the mobile number while getUserPhone reads the SMS number; they are separate
     * wire fields and may differ.
     */
    public String getPhone() {
        return mobileNumber;
    }

    public String getUserPhone() {
        return smsNumber;
    }

    /**
     * Both country getters return signupCountry, so callers get the same value whichever one they
     * use.
     */
    public String getPhoneCountry() {
        return signupCountry;
    }

    public String getCountryCode() {
        return signupCountry;
    }

    public String getSipUsername() {
        return sipUsername;
    }

    public String getSipPassword() {
        return sipPassword;
    }

    /**
     * The registrar address is the SIP IP, while the three getters below all return the SIP server
     * value.
     */
    public String getRegistrarAddress() {
        return sipIp;
    }

    public String getSipDomain() {
        return sipServer;
    }

    public String getSipProxy() {
        return sipServer;
    }

    public String getSipRealm() {
        return sipServer;
    }

    /**
     * Plan usage reads billingModel and plan points read balance; this answer has no separate plan
     * fields.
     */
    public String getPlanUsage() {
        return billingModel;
    }

    public String getPlanPoints() {
        return balance;
    }

    /**
     * Reports loginEnabled as the server sent it; nothing here tracks the local session.
     */
    public boolean isLoggedInFlag() {
        return loginEnabled;
    }

    /**
     * Help-center access follows the admin flag, so only admins get true.
     */
    public boolean hasHelpCenterAuth() {
        return admin;
    }

    // The answer carries no birth date, time zone, plan expiry, region, account password or plan flags.
    public String getBirthdate() {
        return null;
    }

    public String getTimeZone() {
        return null;
    }

    public String getPlanExpiry() {
        return null;
    }

    public String getRegionCode() {
        return null;
    }

    public String getPassword() {
        return null;
    }

    /**
     * These three flags are fixed false whatever the answer held, so any check on them takes the
     * not-free, not-toll-free, not-virtual path.
     */
    public boolean isFree() {
        return false;
    }

    public boolean isTollFree() {
        return false;
    }

    public boolean isVirtual() {
        return false;
    }
}
