/*
 * Holds an immutable extension record, set through ExtensionsBuilder: an account id, a number, a
 * name, an account type and two routes. AccountType and Route are plain holders with public
 * mutable fields. So although the Extensions fields are final, the objects they point to can
 * change after build. getDid is the only getter; everything else is visible only through toString.
 */
package app.domain;

public final class Extensions {

    private final String companyAccountId;
    private final String did;
    private final String name;
    private final AccountType accountType;
    private final Route primaryRoute;
    private final Route secondaryRoute;

    /**
     * Protected in a final class, so it is reachable from this package, ExtensionsBuilder
     * included. Fields are copied as set, with no checks.
     */
    protected Extensions(ExtensionsBuilder builder) {
        companyAccountId = builder.companyAccountId;
        did = builder.did;
        name = builder.name;
        accountType = builder.accountType;
        primaryRoute = builder.primaryRoute;
        secondaryRoute = builder.secondaryRoute;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Extensions: ");
        sb.append("companyAccountId = + ").append(companyAccountId);
        sb.append(", did = ").append(did);
        sb.append(", name = ").append(name);
        sb.append(", ");

        // The account type and both routes are printed only when all three are non-null. If any
        // one is missing, none of them appear.
        if (accountType != null && primaryRoute != null && secondaryRoute != null) {
            sb.append(", ");
            sb.append(accountType.toString());
            sb.append(", ");
            sb.append(primaryRoute.toString());
            sb.append(", ");
            sb.append(secondaryRoute.toString());

        }
        return sb.toString();
    }

    public String getDid() {
        return did;
    }

    /**
     * Mutable holder with public fields, filled directly by whoever creates it; there is no
     * constructor logic.
     */
    public static final class AccountType {

        /**
         * Defaults to 0 when not assigned.
         */
        public int accountTypeId;
        public String code;
        public String description;
        public String modified;
        public String created;

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("CompanyAccountType: ");
            sb.append("id = + ").append(accountTypeId);
            sb.append(", code = ").append(code);
            sb.append(", description = ").append(description);
            sb.append(", modified = ").append(modified);
            sb.append(", created = ").append(created);
            return sb.toString();
        }
    }

    /**
     * Holds where calls are sent, plus one text value per weekday. All fields are public strings
     * with no validation.
     */
    public static final class Route {

        public String routeType;
        public String sendToValue;
        public String sendToDisplay;
        public String monday;
        public String tuesday;
        public String wednesday;
        public String thursday;
        public String friday;
        public String saturday;
        public String sunday;

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("Route: ");
            sb.append("routeType = + ").append(routeType);
            sb.append(", sendToValue = ").append(sendToValue);
            sb.append(", sendToDisplay = ").append(sendToDisplay);
            sb.append(", monday = ").append(monday);
            sb.append(", tuesday = ").append(tuesday);
            sb.append(", wednesday = ").append(wednesday);
            sb.append(", thursday = ").append(thursday);
            sb.append(", friday = ").append(friday);
            sb.append(", saturday = ").append(saturday);
            sb.append(", sunday = ").append(sunday);
            return sb.toString();
        }
    }

    /**
     * Every setter returns this for chaining. build performs no checks, so any field left unset is
     * null in the result.
     */
    public static final class ExtensionsBuilder {

        private String companyAccountId;
        private String did;
        private String name;
        private AccountType accountType;
        private Route primaryRoute;
        private Route secondaryRoute;

        /**
         * Each call makes a new Extensions that shares the same AccountType and Route objects that
         * were set.
         */
        public Extensions build() {
            return new Extensions(this);
        }

        public ExtensionsBuilder setCompanyAccountId(String companyAccountId) {
            this.companyAccountId = companyAccountId;
            return this;
        }

        public ExtensionsBuilder setAccountType(AccountType accountType) {
            this.accountType = accountType;
            return this;
        }

        public ExtensionsBuilder setPrimaryRoute(Route primaryRoute) {
            this.primaryRoute = primaryRoute;
            return this;
        }

        public ExtensionsBuilder setDid(String did) {
            this.did = did;
            return this;
        }

        public ExtensionsBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public ExtensionsBuilder setSecondaryRoute(Route secondaryRoute) {
            this.secondaryRoute = secondaryRoute;
            return this;
        }

    }
}
