/*
 * Holds the company's extensions, stored through setAccounts and read back unchanged by
 * getExtensions; null until set.
 */
package app.models;

import app.domain.Extensions;
import java.util.List;
import responses.ApiCallback;

/**
 * The company's accounts (extensions).
 */
public class CompanyAccountModel extends ApiCallback {

    private List<Extensions> accounts;

    public void setAccounts(final List<Extensions> accounts) {
        this.accounts = accounts;
    }

    public List<Extensions> getExtensions() {
        return accounts;
    }
}
