/*
 * Turns a SAX stream of company accounts into a list of Extensions that is handed to a
 * CompanyAccountModel at endDocument. startElement opens a companyAccountType, defaultRoute or
 * todRoute section by creating a fresh object and setting its flag. While a flag is set, closing
 * elements fill that object, and the section's own end tag clears the flag. Account-level fields
 * are kept in plain fields, and any element whose name contains "key_" builds one Extensions from
 * everything collected so far.
 */
package app.parsers;

import app.domain.Extensions;
import app.domain.Extensions.AccountType;
import app.domain.Extensions.ExtensionsBuilder;
import app.domain.Extensions.Route;
import app.models.CompanyAccountModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Parses company accounts into {@link Extensions} items.
 * <p>
 * Not thread-safe.
 */
public final class CompanyAccountParser extends AbstractResponseHandler<CompanyAccountModel> {

    /**
     * Accounts in the order their key_ elements close; this list is passed to the response at
     * endDocument.
     */
    private final List<Extensions> accounts = new ArrayList<>();

    /**
     * These account-level values are not cleared after an account is built, so each keeps its
     * value until the next element of the same name replaces it.
     */
    String companyAccountId;
    String did;
    String name;
    private AccountType accountType;
    /**
     * handleElement checks the section flags in the order company type, default route, todRoute,
     * and serves only the first one set.
     */
    private boolean inCompanyAccount;
    private boolean inDefaultRoute;
    private boolean inTodRoute;
    private Route defaultRoute;
    private Route todRoute;

    @Override
    protected void createResponse() {
        response = new CompanyAccountModel();
    }

    /**
     * Stores the buffered text in the account type according to the element name. It returns false
     * for unknown names so the caller can report the element as unhandled. accountType is
     * dereferenced without a null check, so startElement must have created it.
     */
    private boolean parseAccountType(final String localName) {
        boolean caught = true;

        if ("id".equalsIgnoreCase(localName)) {
            accountType.accountTypeId = parseInt(getBuffer().toString());
        } else if ("code".equalsIgnoreCase(localName)) {
            accountType.code = getBuffer().toString();
        } else if ("description".equalsIgnoreCase(localName)) {
            accountType.description = getBuffer().toString();
        } else if ("modified".equalsIgnoreCase(localName)) {
            accountType.modified = getBuffer().toString();
        } else if ("created".equalsIgnoreCase(localName)) {
            accountType.created = getBuffer().toString();
        } else if ("companyAccountType".equalsIgnoreCase(localName)) {
            // The end tag only clears the flag; the filled AccountType stays in accountType until
            // the next key_ element uses it.
            inCompanyAccount = false;
        } else {
            caught = false;
        }
        return caught;
    }

    /**
     * @param route - assigned object
     * @param localName - element name
     */
    private boolean parseRoute(Route route, final String localName) {
        // Shared by both route sections: the caller passes defaultRoute or todRoute, and the end
        // tag of either section clears its own flag here.
        boolean caught = true;

        if ("routeType".equalsIgnoreCase(localName)) {
            route.routeType = getBuffer().toString();
        } else if ("sendToValue".equalsIgnoreCase(localName)) {
            route.sendToValue = getBuffer().toString();
        } else if ("sendToDisplay".equalsIgnoreCase(localName)) {
            route.sendToDisplay = getBuffer().toString();
        } else if ("monday".equalsIgnoreCase(localName)) {
            route.monday = getBuffer().toString();
        } else if ("tuesday".equalsIgnoreCase(localName)) {
            route.tuesday = getBuffer().toString();
        } else if ("wednesday".equalsIgnoreCase(localName)) {
            route.wednesday = getBuffer().toString();
        } else if ("thursday".equalsIgnoreCase(localName)) {
            route.thursday = getBuffer().toString();
        } else if ("friday".equalsIgnoreCase(localName)) {
            route.friday = getBuffer().toString();
        } else if ("saturday".equalsIgnoreCase(localName)) {
            route.saturday = getBuffer().toString();
        } else if ("sunday".equalsIgnoreCase(localName)) {
            route.sunday = getBuffer().toString();
        } else if ("defaultRoute".equalsIgnoreCase(localName)) {
            inDefaultRoute = false;
        } else if ("todRoute".equalsIgnoreCase(localName)) {
            inTodRoute = false;
        } else {
            caught = false;
        }
        return caught;
    }

    @Override
    public boolean handleElement(final String localName) {
        // an account type's "code" must not reach the base handler
        if ("code".equalsIgnoreCase(localName) && inCompanyAccount) {
            // Only code takes this shortcut; other account-type names such as id still go through
            // super.handleElement first, and the base handler wins if it claims them.
            final boolean caught = parseAccountType(localName);
            reset();
            return caught;
        }

        boolean caught = super.handleElement(localName);

        if (!caught) {
            caught = true;

            // For example, an id closing while inCompanyAccount and inDefaultRoute are both set
            // goes to the AccountType only.
            if (inCompanyAccount) {
                caught = parseAccountType(localName);
            } else if (inDefaultRoute) {
                caught = parseRoute(defaultRoute, localName);
            } else if (inTodRoute) {

                caught = parseRoute(todRoute, localName);
            } else if ("companyAccountId".equalsIgnoreCase(localName)) {
                companyAccountId = getBuffer().toString();
            } else if ("did".equalsIgnoreCase(localName)) {
                did = getBuffer().toString();
            } else if ("name".equalsIgnoreCase(localName)) {
                name = getBuffer().toString();
            } else if (isAccountKey(localName)) {

                // The "key_" element closes one account; all its fields must have been read first.
                // The type and route objects are cleared once the account is built.
                final Extensions extensions = new ExtensionsBuilder() //
                        .setCompanyAccountId(companyAccountId) //
                        .setDid(did) //
                        .setName(name) //
                        .setAccountType(accountType) //
                        .setPrimaryRoute(defaultRoute) //
                        .setSecondaryRoute(todRoute) //
                        .build();

                accounts.add(extensions);
                // An account without its own companyAccountType, defaultRoute or todRoute section
                // is therefore built with null there, not with the previous account's object.
                accountType = null;
                defaultRoute = null;
                todRoute = null;
            } else {
                caught = false;
            }
        }
        // Runs for every element on this path, after the buffered text has been read.
        reset();
        return caught;
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
        // Only these three names are acted on. Each opening replaces the current object of its
        // kind, so an unfinished section of the same kind is discarded.
        if ("companyAccountType".equalsIgnoreCase(localName)) {
            inCompanyAccount = true;
            accountType = new AccountType();
        } else if ("defaultRoute".equalsIgnoreCase(localName)) {
            inDefaultRoute = true;
            defaultRoute = new Route();
        } else if ("todRoute".equalsIgnoreCase(localName)) {
            inTodRoute = true;
            todRoute = new Route();
        }
    }

    private boolean isAccountKey(final String localName) {
        // This is a substring match, so names such as key_0 and item_key_7 both end an account.
        return localName.contains("key_");
    }

    @Override
    public void endDocument() {
        // Publishes every account whose key_ element closed; an account still in progress when the
        // document ends is not added.
        response.setAccounts(accounts);
    }
}
