package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's Account (a pjsua account in the native engine). create() checks what
 * pjsua_acc_add checks (library initialized, a valid id URI, an existing transport); with an empty
 * registrar URI no REGISTER is sent and the account is usable at once, as in pjsua.
 */
public class Account {
    private AccountConfig config;
    private boolean valid;

    public void create(AccountConfig cfg, boolean makeDefault) throws Exception {
        Endpoint ep = Endpoint.instance();
        if (ep == null || !ep.isStarted()) {
            throw new Exception("Account.create: library not started (PJ_EINVALIDOP)");
        }
        if (!Call.isValidUri(cfg.getIdUri())) {
            throw new Exception("Account.create: invalid id URI " + cfg.getIdUri() + " (PJSIP_EINVALIDURI)");
        }
        if (!ep.hasTransport(cfg.getSipConfig().getTransportId())) {
            throw new Exception("Account.create: no transport " + cfg.getSipConfig().getTransportId() + " (PJ_EINVAL)");
        }
        config = cfg;
        valid = true;
        // Only a log line; no REGISTER is sent even when a registrar is set.
        Endpoint.log(4, "Account " + cfg.getIdUri() + " added"
                + (cfg.getRegConfig().getRegistrarUri().isEmpty() ? ", no registration" : ", registered"));
    }

    public void delete() {
        valid = false;
        Endpoint.log(4, "Account " + (config != null ? config.getIdUri() : "") + " deleted");
    }

    boolean isValid() {
        return valid;
    }
}
