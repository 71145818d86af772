/*
 * Holds one company extension as a mutable bean: code that fills it calls the setters for the
 * values it has, and readers use the getters. Three getters are derived rather than stored.
 * getPhoneNumber returns the extension itself, and getName and getDisplayName join the first and
 * last names.
 */
package app.domain;

/**
 * One company extension: its number, the user's names and contact data, and the company and
 * status it belongs to. Fields not set stay null.
 */
public final class ContactItem {
    /**
     * Every field is a plain string except enabled, and no setter checks or normalizes its value.
     */
    private String id;
    private String extension;
    private String firstName;
    private String lastName;
    private String email;
    private String mobileNumber;
    private boolean enabled;
    private String companyUserId;
    private String companyId;
    private String statusId;
    private String login;
    private String partnerId;
    private String statusName;
    private String statusCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * The extension is the number an extension is dialled by.
     */
    public String getPhoneNumber() {
        return extension;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Joins the names with a single space, so "Ann" and "Lee" give "Ann Lee". String concatenation
     * writes a null part as the text null, so a null first name and "Lee" give "null Lee".
     */
    public String getName() {
        return firstName + " " + lastName;
    }

    /**
     * Returns the same text as getName, since no separate display name is stored.
     */
    public String getDisplayName() {
        return getName();
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getCompanyUserId() {
        return companyUserId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public String getLogin() {
        return login;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getStatusCode() {
        return statusCode;
    }
}
