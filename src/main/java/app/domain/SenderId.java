/*
 * Models a sender identity that links a route to a source and a destination company account,
 * converted to and from JSON. The nested accounts travel as JSON strings inside the outer object.
 * fromJson therefore parses them in a second pass with CompanyAccount.fromJson, and toJson writes
 * them with toJsonString. A JSONException is printed and swallowed, leaving the object filled only
 * up to the failing key.
 */
package app.domain;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class SenderId {
    private int didRouteId;
    private String didRouteType;
    private int srcCompanyAccountId;
    private int destCompanyAccountId;
    private CompanyAccount dstCompanyAccount;
    private CompanyAccount srcCompanyAccount;
    /**
     * Read from and written to the key isDefault. SenderIdList.findDefault picks the first sender
     * with this set.
     */
    private boolean defaultSender;

    /**
     * Reads keys in a fixed order and stops at the first missing or mistyped one; later fields
     * keep their defaults (false, 0 or null). The key "didRoutetype", with a lower-case t, is the
     * same one toJson writes.
     */
    public static SenderId fromJson(String json) {
        SenderId senderId = new SenderId();
        try {
            JSONObject jsonObj = new JSONObject(json);
            senderId.setDefault(jsonObj.getBoolean("isDefault"));
            senderId.setDidRouteId(jsonObj.getInt("didRouteId"));
            senderId.setDidRouteType(jsonObj.getString("didRoutetype"));
            senderId.setSrcCompanyAccountId(jsonObj.getInt("srcCompanyAccountId"));
            senderId.setDestCompanyAccountId(jsonObj.getInt("destCompanyAccountId"));
            // The account text is parsed again by CompanyAccount.fromJson, which swallows its own
            // JSON errors and returns a partly filled account.
            senderId.setSrcCompanyAccount(CompanyAccount.fromJson(jsonObj.getString("srcCompanyAccount")));
            senderId.setDstCompanyAccount(CompanyAccount.fromJson(jsonObj.getString("dstCompanyAccount")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return senderId;
    }
    /**
     * Writes the same keys fromJson reads, so the output can be read back. Both accounts must be
     * non-null because their toJsonString is called directly.
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("isDefault", isDefault());
            result.put("didRouteId", getDidRouteId());
            result.put("didRoutetype", getDidRouteType());
            result.put("srcCompanyAccountId", getSrcCompanyAccountId());
            result.put("destCompanyAccountId", getDestCompanyAccountId());
            result.put("srcCompanyAccount", getSrcCompanyAccount().toJsonString());
            result.put("dstCompanyAccount", getDstCompanyAccount().toJsonString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    public CompanyAccount getDstCompanyAccount() {
        return dstCompanyAccount;
    }
    public int getDestCompanyAccountId() {
        return destCompanyAccountId;
    }
    /**
     * Delegates to the source account, so srcCompanyAccount must be non-null; the destination
     * account is not consulted.
     */
    public String getDid() {
        return getSrcCompanyAccount().getDid();
    }
    /**
     * Also reads from the source account.
     */
    public String getName() {
        return getSrcCompanyAccount().getName();
    }
    public int getDidRouteId() {
        return didRouteId;
    }

    public String getDidRouteType() {
        return didRouteType;
    }
    public CompanyAccount getSrcCompanyAccount() {
        return srcCompanyAccount;
    }
    public int getSrcCompanyAccountId() {
        return srcCompanyAccountId;
    }

    public boolean isDefault() {
        return defaultSender;
    }
    public void setDstCompanyAccount(CompanyAccount dstCompanyAccount) {
        this.dstCompanyAccount = dstCompanyAccount;
    }

    public void setDestCompanyAccountId(int destCompanyAccountId) {
        this.destCompanyAccountId = destCompanyAccountId;
    }

    public void setDidRouteId(int didRouteId) {
        this.didRouteId = didRouteId;
    }

    public void setDidRouteType(String didRouteType) {
        this.didRouteType = didRouteType;
    }

    public void setDefault(boolean defaultSender) {
        this.defaultSender = defaultSender;
    }

    public void setSrcCompanyAccount(CompanyAccount srcCompanyAccount) {
        this.srcCompanyAccount = srcCompanyAccount;
    }
    public void setSrcCompanyAccountId(int srcCompanyAccountId) {
        this.srcCompanyAccountId = srcCompanyAccountId;
    }

    @Instrumented
    public static class CompanyAccount {
        private int id;
        private String name;
        private String did;
        private String didLookup;
        private String created;
        private String modified;

        /**
         * Package-private. Fills a new account and stops at the first bad key, printing the error;
         * id then defaults to 0 and the text fields to null.
         */
        static CompanyAccount fromJson(String json) {
            CompanyAccount ca = new CompanyAccount();
            try {
                JSONObject jsonObj = new JSONObject(json);
                ca.setId(jsonObj.getInt("id"));
                ca.setName(jsonObj.getString("name"));
                ca.setDid(jsonObj.getString("did"));
                ca.setDidLookup(jsonObj.getString("didLookup"));
                ca.setCreated(jsonObj.getString("created"));
                ca.setModified(jsonObj.getString("modified"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ca;
        }
        /**
         * Private; reached only through toJsonString.
         */
        private JSONObject toJson() {
            JSONObject result = new JSONObject();
            try {
                result.put("id", getId());
                result.put("name", getName());
                result.put("did", getDid());
                result.put("didLookup", getDidLookup());
                result.put("created", getCreated());
                result.put("modified", getModified());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }
        public String getCreated() {
            return created;
        }

        public String getDid() {
            return did;
        }

        public String getDidLookup() {
            return didLookup;
        }

        public int getId() {
            return id;
        }

        public String getModified() {
            return modified;
        }

        public String getName() {
            return name;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public void setDid(String did) {
            this.did = did;
        }

        public void setDidLookup(String didLookup) {
            this.didLookup = didLookup;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setModified(String modified) {
            this.modified = modified;
        }

        public void setName(String name) {
            this.name = name;
        }
        /**
         * Produces the string that SenderId.toJson embeds and that fromJson parses back.
         */
        public String toJsonString() {
            JSONObject json = toJson();
            return null == json ? json.toString() : JSONObjectInstrumentation.toString(json);
        }
    }
}
