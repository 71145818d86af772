/*
 * Keeps the signed-in user's session in one private SharedPreferences file, "VoxoxSessionPref",
 * through a single enum instance that callers reach via INSTANCE. Login and account-refresh
 * responses are copied field by field into keyed entries, and a few values such as passwords and
 * tokens are stored hex-encoded through HexUtils. Many small getters and setters then read those
 * entries back with fixed defaults. Besides the file, the instance holds a cached remember-me
 * flag, a lazily parsed sender-id list and a list of listeners that hear about account and
 * phone-number changes, while two static fields carry a pending value and a numeric mode between
 * calls. migrateSession wipes the file but carries push identity, server settings and sync times
 * over, so a later createLoginSession can tell whether the same account signed in again.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.VoxoxApp;

import app.api.ServerUrls;
import app.database.DatabaseManager;
import app.domain.CallMethodOption;
import app.domain.CallerIdEntry;
import app.domain.DefaultValues;
import app.domain.SenderIdList;
import app.model.AccountInfo;
import app.model.LoginResponse;
import app.format.PhoneFormatsParser;
import app.util.AnalyticsTracker;
import app.util.AppHelper;
import app.util.AppLog;
import app.util.HexUtils;
import app.util.PhoneNumbers;
import app.util.SystemSettingsUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A one-constant enum gives a single instance, created on first access to INSTANCE. Its
 * constructor already reads preferences, so VoxoxApp.getInstance() must return the application by
 * then.
 */
public enum SessionManager2 {
    INSTANCE;


    /**
     * Set by the pending-value setters: 1 after setPendingSecret, 2 after setPendingCode, 3 after
     * setPendingToken and 4 after clearPendingToken, with 0 until any of them runs.
     * isUnknownHostError and isConnectionTimeoutError test it for 2 and 3. Being static and never
     * written to preferences, it lasts only for the process.
     */
    private static int mode = 0;
    /**
     * Cache of the sender-id list. It is null until ensureProfileLoaded parses params_140, or
     * until saveAccountInfo assigns the list from a fresh account response.
     */
    private SenderIdList senderIdList;

    /**
     * Starts true on each process start. consumeStartupPending keeps rereading params_1007 while
     * this is true and stops reading for good once it turns false.
     */
    static boolean startupPending = true;


    /**
     * Copy-on-write, so a listener can add or remove listeners from inside its own callback. The
     * loops in notifyChanged and notifyKeyChanged iterate over a snapshot and are not disturbed by
     * such changes.
     */
    private final CopyOnWriteArrayList<SessionListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * In-memory copy of params_1015, loaded once by the constructor and kept in step by
     * setRememberMe. getRememberMe reads only this field, not the file.
     */
    private boolean rememberMe;


    /**
     * Paired with mode. It holds whichever code, secret or token was set last, and
     * clearPendingToken empties it.
     */
    private static String pendingValue = "";


    private SessionManager2() {
        // Seeds rememberMe from disk, defaulting to false when the key was never written.
        rememberMe = VoxoxApp.getInstance().getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).getBoolean("params_1015", false);
    }


    /**
     * Every read and write helper targets this same private file, so the key string is the only
     * thing separating values. Writing under a wrong key silently overwrites another setting.
     */
    private String readString(Context context, String key, String defaultVal) {
        return context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).getString(key, defaultVal);
    }


    private void notifyChanged() {
        // Callbacks run synchronously on the caller's thread, in the order the listeners were
        // added.
        for (SessionListener listener : listeners) {
            listener.onChanged();
        }
    }

    /**
     * Passes the changed preference key so a listener can react to one setting. It is used for the
     * raw phone number and the cell-call flag.
     */
    private void notifyKeyChanged(String key) {
        for (SessionListener listener : listeners) {
            listener.onKeyChanged(key);
        }
    }

    /**
     * Sends an in-process local broadcast whose action string receivers must match exactly, then
     * calls onChanged on the listeners. Both kinds of observer thus learn that the account summary
     * was refreshed.
     */
    private void broadcastDataSummaryUpdated() {
        Intent intent = new Intent();
        intent.setAction("com.belrorix.voxox.internal.SessionManager.DATA_SUMMARY_UPDATED");
        LocalBroadcastManager.getInstance(VoxoxApp.getInstance()).sendBroadcast(intent);
        notifyChanged();
    }


    /**
     * The JSON is parsed only while the cache is null. After that, changes to params_140 reach the
     * cache only through saveAccountInfo, which replaces it directly.
     */
    private void ensureProfileLoaded() {
        if (senderIdList == null) {
            senderIdList = SenderIdList.fromJson(readProfileId());
        }
    }


    // Joins the entries as "number:label, number:label".
    private String formatCallerIds(List<CallerIdEntry> callerIds) {
        // Example: entries (5551234, Home) and (5559876, Work) give "5551234:Home, 5559876:Work",
        // and an empty list gives an empty string.
        String result = "";
        int i = 0;
        while (i < callerIds.size()) {
            CallerIdEntry entry = callerIds.get(i);
            result += entry.getNumber() + ":" + entry.getLabel();
            // ++i counts the entry just appended, so the separator is added only while more
            // entries remain and never after the last one.
            if (callerIds.size() != ++i) {
                result += ", ";
            }
        }
        return result;
    }

    /**
     * Returns a fresh mutable list that callers may edit. Null or empty input yields an empty list
     * rather than the single empty element that String.split would produce for "".
     */
    private LinkedList<String> splitToLinkedList(String value) {
        if (TextUtils.isEmpty(value)) {
            return new LinkedList<>();
        }
        return new LinkedList<>(Arrays.asList(value.split(",")));
    }

    /**
     * Null or empty input returns "" without calling HexUtils, so callers never get null from this
     * helper.
     */
    private String decodeValue(String hexEncoded) {
        if (TextUtils.isEmpty(hexEncoded)) {
            return "";
        }
        return HexUtils.hexToString(hexEncoded);
    }


    /**
     * Reads the SIP username written by createLoginSession, or "" when nobody has signed in.
     */
    public String getSipUsername() {
        return VoxoxApp.getInstance().getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).getString("params_15", "");
    }


    /**
     * Only non-null arguments are written, so passing null keeps the stored value. commit blocks
     * until the write reaches disk.
     */
    public void saveUserInfo(String userId, String userName, String userPhone) {
        SharedPreferences.Editor editor = VoxoxApp.getInstance().getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).edit();
        if (userId != null) {
            editor.putString("params_18", userId);
        }
        if (userName != null) {
            editor.putString("params_19", userName);
        }
        if (userPhone != null) {
            editor.putString("params_17", userPhone);
        }
        editor.commit();
    }

    // The SIP domain stored at login (params_16).
    public String getSipLocalAddress(Context context) {
        return readString(context, "params_16", "");
    }

    /**
     * params_10 holds the user id taken from the login response; it reads as "" when absent.
     */
    public String getUserId(Context context) {
        return context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).getString("params_10", "");
    }


    /**
     * Defaults to "en_US" until a locale is stored.
     */
    public String getLocale(Context context) {
        return readString(context, "params_213", "en_US");
    }

    /**
     * The comparison uses getLocale, default included. On a fresh install, passing "en_US"
     * therefore writes nothing, while "fr_FR" is stored.
     */
    public void setPhoneIfChanged(String locale, Context context) {
        String currentLocale = getLocale(context);
        if (!currentLocale.equals(locale)) {
            writeString(locale, context, "params_213");
        }
    }


    /**
     * Prefers params_46 and falls back to params_43 when the first is null or empty. It returns
     * null when both are missing.
     */
    public String getContactName() {
        String name = readString(getAppContext(), "params_46", null);
        if (TextUtils.isEmpty(name)) {
            name = readString(getAppContext(), "params_43", null);
        }
        return name;
    }


    /**
     * Decodes the hex-encoded SIP password that createLoginSession stored. When the entry is
     * missing or empty, it records an error-screen event and returns null, so callers must handle
     * null.
     */
    public String getSipPassword() {
        Context context = getAppContext();
        String password = null;
        String encoded = readString(context, "params_41", null);
        if (TextUtils.isEmpty(encoded)) {
            AnalyticsTracker.getInstance().trackErrorScreen("in_call",
                    getAppContext().getString(R.string.untranslated_error_invalid_sip_password));
        } else {
            password = decodeValue(encoded);
        }
        return password;
    }


    /**
     * One-shot read: returns the stored flag, true if never written, and then stores false. The
     * next call returns false unless migrateSession or another writer puts true back.
     */
    public boolean consumeRetryFlag(Context context) {
        boolean retry = readBoolean(context, "params_1410", true);
        writeBoolean(context, false, "params_1410");
        return retry;
    }


    // Returns true when the stored value is non-empty and differs from the given one; stores the given value.
    public boolean updateDeviceId(Context context, String value) {
        String previous = readString(context, "params_1411", "");
        // Example: stored "" and new "abc" give false, stored "abc" and new "abc" give false, and
        // stored "abc" and new "xyz" give true.
        boolean changed = !previous.equals("") ? !previous.equals(value) : false;
        writeString(value, context, "params_1411");
        return changed;
    }


    /**
     * Returns the stored disclaimer flag, default true, while the static flag is still true. After
     * one read returns false, every later call in this process returns false without touching the
     * file, even if params_1007 becomes true again.
     */
    public boolean consumeStartupPending(Context context) {
        if (startupPending) {
            startupPending = context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE)
                    .getBoolean("params_1007", true);
            return startupPending;
        }
        return false;
    }


    /**
     * Duplicates are allowed. A listener added twice is notified twice and needs two
     * removeListener calls.
     */
    public void addListener(SessionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SessionListener listener) {
        listeners.remove(listener);
    }


    /**
     * Copies a refreshed account summary into the file with one editor and apply. It then replaces
     * the find-me numbers in the database and notifies listeners and broadcast receivers. Because
     * apply updates the in-memory values at once, code run from those notifications already reads
     * the new data.
     */
    public void saveAccountInfo(Context context, AccountInfo info) {
        SharedPreferences.Editor editor = context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).edit();
        editor.putString("params_39", info.getPassword());
        editor.putString("params_40", info.getEmail());
        editor.putString("params_43", info.getFirstName());
        editor.putString("params_44", info.getLastName());
        editor.putString("params_45", info.getPlanUsage());
        editor.putString("params_46", info.getPlanPoints());
        editor.putString("params_13", info.getMobileNumber());
        editor.putString("params_115", info.getPlanId());
        editor.putString("params_116", info.getPlanName());
        editor.putString("params_117", info.getCallerId());
        editor.putString("params_118", formatCallerIds(info.getCallerIds()));
        // setParseBigDecimal makes parse return a BigDecimal, which the cast below relies on. The
        // pattern accepts grouping commas, so "1,234.567" parses as 1234.567.
        DecimalFormat format = new DecimalFormat("###,###.###");
        format.setParseBigDecimal(true);
        // An unparsable balance throws ParseException and is skipped. The earlier params_119
        // string then stays in place for getBalance.
        try {
            BigDecimal balance = (BigDecimal) format.parse(info.getBalance());
            if (balance != null) {
                // RoundingMode.DOWN truncates toward zero. For example, 1234.567 is stored as
                // "1234.56", and 12 becomes "12.00".
                editor.putString("params_119", balance.setScale(2, RoundingMode.DOWN).toString());
            }
        } catch (ParseException e) {
        }
        editor.putString("params_120", info.getReachMeLimit());
        editor.putString("params_121", info.getOutMinutes());
        editor.putString("params_130", info.getRoamingCallerId());
        editor.putString("params_122", info.getRoamingDialString());
        editor.putString("params_131", info.getUserType());
        editor.putString("params_132", info.getPlanFreeMinutes());
        editor.putString("params_133", info.getBillingDay());
        editor.putString("params_134", info.getBillingMonth());
        editor.putString("params_135", info.getBillingYear());
        // Stored as true only for the exact string "1"; any other value gives false.
        editor.putBoolean("params_136", info.getActiveFlag().equals("1"));
        editor.putString("params_137", info.getHasMessage());
        editor.putBoolean("params_138", info.isSmsSendDisabled());
        editor.putInt("params_139", info.getFindMeStatus());
        editor.putBoolean("params_30", info.isVirtual());
        editor.putBoolean("params_31", info.hasHelpCenterAuth());
        editor.putString("params_551", info.getUnlimitedReachMe());
        editor.putInt("params_141", info.getInstalledOutNum());
        // Updates the in-memory sender-id cache and its JSON copy together, so getProfile after
        // this call needs no reparse.
        editor.putString("params_140", (senderIdList = info.getSenderIds()).toJsonString());
        editor.apply();
        // Runs after apply has queued the preference writes. Database and preference updates are
        // separate and are not rolled back together.
        DatabaseManager.INSTANCE.replaceFindMeNumbers(info.getFindMeNumbers());
        broadcastDataSummaryUpdated();
    }


    public void saveMaxTimestamp(Context context, long timestamp) {
        SharedPreferences prefs = context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE);
        // Keeps the highest call-history timestamp. A larger value replaces the stored one, a
        // smaller one is ignored, and 0 always resets it. Example: with 500 stored, 400 is
        // ignored, 600 is stored, and 0 clears the value.
        if (prefs.getLong("params_1320", 0L) < timestamp || 0L == timestamp) {
            prefs.edit().putLong("params_1320", timestamp).apply();
        }
    }

    public void saveTimestampIfNewer(Context context, long timestamp) {
        // Same rule as saveMaxTimestamp, applied to the message sync timestamp in params_1310.
        if (getMessageSyncTimestamp(context) < timestamp || 0L == timestamp) {
            context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).edit().putLong("params_1310", timestamp).apply();
        }
    }

    public void recordSyncTime() {
        // Stores the current time in milliseconds as a decimal string. getLastSyncTime returns it
        // unparsed, or "" before the first call.
        writeString(Long.toString(System.currentTimeMillis()), VoxoxApp.getInstance(), "params_1701");
    }


    public void setPendingCode(String code) {
        // Mode 2 makes isUnknownHostError return true until another pending setter or
        // clearPendingToken changes it.
        mode = 2;
        pendingValue = code;
    }


    /**
     * Empties params_1413 and the push identity written by saveCallerIdentity with one synchronous
     * commit. The keys stay present with empty values rather than being removed.
     */
    public void clearPendingCredentials(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).edit();
        editor.putString("params_1413", "");
        editor.putString("params_1110", "");
        editor.putString("params_1111", "");
        editor.putString("params_1112", "");
        editor.commit();
    }

    /**
     * Sets params_1320, read by getCallHistorySyncTimestamp, and params_1321, which
     * createLoginSession checks for age, to the same value. Passing 0 resets both.
     */
    void saveSessionTimes(long ts) {
        SharedPreferences.Editor editor = VoxoxApp.getInstance().getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).edit();
        editor.putLong("params_1320", ts).apply();
        editor.putLong("params_1321", ts).apply();
    }


    public void setPendingSecret(String secret) {
        // Mode 1 makes neither isUnknownHostError nor isConnectionTimeoutError return true.
        mode = 1;
        pendingValue = secret;
    }


    public void setPendingToken(String token) {
        // Mode 3 makes isConnectionTimeoutError return true until another pending setter or
        // clearPendingToken runs.
        mode = 3;
        pendingValue = token;
    }

    public String getPendingValue() {
        // Returns "" before any pending setter runs and after clearPendingToken.
        return pendingValue;
    }


    public void clearPendingToken() {
        // Mode 4 differs from the initial 0, and neither error check returns true for it.
        pendingValue = "";
        mode = 4;
    }

    public boolean isUnknownHostError() {
        return mode == 2;
    }

    public boolean isConnectionTimeoutError() {
        return mode == 3;
    }


    public String getPhoneNumber(Context context) {
        // Falls back to a localized string resource when no caller id is stored.
        // buildCallMethodOptions compares caller-id entries against this value.
        String defaultNum = context.getString(R.string.default_unknown);
        return context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).getString("params_117", defaultNum);
    }

    public void setCallerId(String value, Context context) {
        // Commits synchronously the caller id that getPhoneNumber and buildCallMethodOptions read.
        context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).edit().putString("params_117", value).commit();
    }

    public void savePhoneNumber(String number) {
        Context context = VoxoxApp.getInstance();
        // Parses the phone-format XML resource anew on each call.
        PhoneFormatsParser parser = new PhoneFormatsParser(context.getResources().getXml(R.xml.phoneformats));
        String formatted = parser.format(number);
        SharedPreferences.Editor editor = context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).edit();
        // Stores both the raw and the formatted number. It commits before notifying, so listeners
        // read data that is already written.
        editor.putString("params_992003", number);
        editor.putString("params_992002", formatted);
        editor.commit();
        notifyKeyChanged("params_992003");
    }

    public void resetDefaultPhoneNumber() {
        // Resets to the device country code, which then goes through the same formatting and
        // notification.
        savePhoneNumber(SystemSettingsUtil.getCountryCode());
    }

    public String getAccountId(Context context) {
        // Account id, account name and plan name default to "N/A" rather than "", so an emptiness
        // check does not detect a missing value.
        return context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).getString("params_22", "N/A");
    }

    public String getAccountName(Context context) {
        return context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).getString("params_11", "N/A");
    }

    public String getPlanName(Context context) {
        return context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).getString("params_116", "N/A");
    }

    public float getBalance(Context context) {
        // Parses the truncated balance string written by saveAccountInfo, or "0.0" when nothing
        // was stored. A stored string that Float.parseFloat cannot read throws
        // NumberFormatException.
        return Float.parseFloat(context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE)
                .getString("params_119", "0.0"));
    }

    public void applyServerEnvironment(Context context) {
        // The host is handed to ServerUrls only when one is stored, so a fresh install keeps the
        // default host.
        String environment = INSTANCE.getServerEnvironment(context);
        if (!TextUtils.isEmpty(environment)) {
            ServerUrls.setHost(context, environment);
        }
    }


    public void setRememberMe(Context context, boolean flag) {
        // The cached field changes first and the value is persisted asynchronously, so
        // getRememberMe reflects the change immediately.
        rememberMe = flag;
        context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).edit()
                .putBoolean("params_1015", rememberMe).apply();
    }

    public boolean getRememberMe() {
        return rememberMe;
    }


    public boolean createLoginSession(String identifier, String password, LoginResponse response, boolean remember) {
        // An unverified response is logged and false is returned without writing anything.
        if (!response.isVerified()) {
            AppLog.logDebug("SessionManager", "createLoginSession() : sign in response failed verification");
            return false;
        }
        SharedPreferences prefs = VoxoxApp.getInstance().getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // On success, the login flags, the identifier and every profile field go into one editor.
        // The result of its synchronous commit becomes the return value.
        editor.putBoolean("params_12", remember);
        editor.putBoolean("params_1010", true);
        editor.putBoolean("params_1014", true);
        editor.putString("params_1020", identifier);
        // A null password leaves any earlier params_1021 untouched. getAltPassword decodes this
        // value back.
        if (password != null) {
            editor.putString("params_1021", encodeValue(password));
        }
        editor.putString("params_10", response.getUserId());
        editor.putString("params_11", response.getAccountName());
        editor.putString("params_13", response.getPhone());
        editor.putString("params_14", response.getPhoneCountry());
        editor.putString("params_41", encodeValue(response.getSipPassword()));
        editor.putString("params_42", response.getRegistrarAddress());
        editor.putString("params_15", response.getSipUsername());
        editor.putString("params_16", response.getSipDomain());
        editor.putString("params_17", response.getUserPhone());
        editor.putString("params_18", response.getBirthdate());
        editor.putString("params_19", response.getUserName());
        editor.putString("params_20", response.getTimeZone());
        editor.putString("params_43", response.getFirstName());
        editor.putString("params_44", response.getLastName());
        editor.putString("params_45", response.getPlanUsage());
        editor.putString("params_46", response.getPlanPoints());
        editor.putBoolean("params_21", response.isLoggedInFlag());
        editor.putString("params_22", response.getAccountId());
        editor.putString("params_47", response.getUserKey());
        editor.putBoolean("params_23", response.isFree());
        editor.putBoolean("params_24", response.isTollFree());
        editor.putString("params_29", response.getPlanExpiry());
        editor.putString("params_25", response.getRegionCode());
        editor.putString("params_26", response.getCountryCode());
        editor.putString("params_27", response.getSipProxy());
        editor.putString("params_28", response.getSipRealm());
        editor.putString("params_39", response.getPassword());
        editor.putString("params_40", response.getEmail());
        editor.putBoolean("params_30", response.isVirtual());
        editor.putBoolean("params_31", response.hasHelpCenterAuth());
        // params_1321 and params_1322 are the session time and account id that migrateSession
        // carried over from the previous session.
        long now = prefs.getLong("params_1321", 0L);
        String prevAccountId = prefs.getString("params_1322", null);
        // For the same account, sync times are reset only when a nonzero stored time is below the
        // value AppHelper.getPstTimeAfterHours(-720) returns, which is 720 hours, or 30 days. A
        // different or missing previous account always resets both. Example: a previous id "A1"
        // and a response id "B2" cause a reset, and so does a previous null.
        if (response.getAccountId().equals(prevAccountId)) {
            if (now > 0 && now < AppHelper.getPstTimeAfterHours(-720)) {
                // saveSessionTimes uses its own editor and applies immediately, independent of the
                // commit below.
                saveSessionTimes(0L);
            }
        } else {
            saveSessionTimes(0L);
        }
        return editor.commit();
    }


    public LinkedList<String> getRecentNumbers(Context context) {
        // Entries must not contain commas, because the list is stored as one comma-joined string
        // and split again on reading.
        return splitToLinkedList(context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE)
                .getString("params_992027", null));
    }

    public void saveRecentNumbers(Context context, LinkedList<String> numbers) {
        // An empty list stores "", which getRecentNumbers turns back into an empty list.
        SharedPreferences.Editor editor = context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).edit();
        editor.putString("params_992027", joinLinkedList(numbers));
        editor.commit();
    }

    public void saveApiVersionCheck(Context context, boolean versionMatched, long checkTime) {
        SharedPreferences.Editor editor = context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).edit();
        editor.putBoolean("params_2110", versionMatched);
        // The check time is kept only when the versions matched. A mismatch stores 0, so
        // getServerApiVersionCheckTime reports no valid check.
        if (versionMatched) {
            editor.putLong("params_2111", checkTime);
        } else {
            editor.putLong("params_2111", 0L);
        }
        editor.commit();
    }


    public boolean getPreference1006() {
        // Defaults to true until disablePreference1006 writes false. migrateSession's clear
        // returns it to that default.
        return VoxoxApp.getInstance()
                .getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE)
                .getBoolean("params_1006", true);
    }

    public void disablePreference1006(Context context) {
        VoxoxApp.getInstance()
                .getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("params_1006", false)
                .apply();
    }

    public void setUserMobileNumber(String value) {
        VoxoxApp.getInstance()
                .getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE)
                .edit()
                .putString("params_1512", value)
                .apply();
    }

    public String getUserMobileNumber() {
        // Returns null rather than "" when no number was stored.
        return VoxoxApp.getInstance()
                .getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE)
                .getString("params_1512", null);
    }

    public void setPreference1800(Context context, boolean value) {
        context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("params_1800", value)
                .apply();
    }

    public boolean getPreference30() {
        // params_30 and params_31 are written both at login and on account refresh, so they
        // reflect whichever ran last.
        return readBoolean(VoxoxApp.getInstance(), "params_30", false);
    }

    public boolean hasHelpCenterAuth() {
        return readBoolean(VoxoxApp.getInstance(), "params_31", false);
    }

    public String getPreference17() {
        return readString(VoxoxApp.getInstance(), "params_17", "");
    }

    public String getPreference18(Context context) {
        return readString(context, "params_18", "");
    }

    public String getPreference19(Context context) {
        return readString(context, "params_19", "");
    }

    public boolean isLoginEnabled(Context context) {
        // params_21 is the logged-in flag from the login response. It is separate from
        // params_1010, which isUserLoggedIn reads.
        return context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).getBoolean("params_21", false);
    }

    public boolean getPreference1700() {
        return readBoolean(VoxoxApp.getInstance(), "params_1700", false);
    }

    public void setPreference1700(boolean value) {
        writeBoolean(VoxoxApp.getInstance(), value, "params_1700");
    }

    public String getLastSyncTime() {
        // Returns the raw millisecond string written by recordSyncTime, so callers must parse it.
        return readString(VoxoxApp.getInstance(), "params_1701", "");
    }

    public boolean getPreference12() {
        // params_12 is the remember flag passed to createLoginSession. It is distinct from
        // params_1015 behind getRememberMe.
        return readBoolean(VoxoxApp.getInstance(), "params_12", false);
    }

    public String getAccountMobileNumber(Context context) {
        // Written at login and overwritten by saveAccountInfo with the account's mobile number.
        // copyPendingNumber also reads it.
        return context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).getString("params_13", "");
    }

    public String getAccountPassword(Context context) {
        // Stored without hex encoding at login and on account refresh, unlike params_1021. It is
        // null when absent.
        return readString(context, "params_39", null);
    }

    public String getAccountEmail() {
        return readString(getAppContext(), "params_40", null);
    }

    public String getRegistrarAddress() {
        return readString(getAppContext(), "params_42", null);
    }

    public String getAccountLastName() {
        return readString(getAppContext(), "params_44", null);
    }

    public String getPlanUsage() {
        return readString(getAppContext(), "params_45", null);
    }

    public String getRegionCode() {
        // Defaults to "N/A", while getSignupCountry below defaults to "0".
        return readString(VoxoxApp.getInstance(), "params_25", "N/A");
    }

    public String getSignupCountry(Context context) {
        return readString(context, "params_26", "0");
    }

    public String getPreference27() {
        return readString(VoxoxApp.getInstance(), "params_27", null);
    }

    public int getPreference141() {
        // Installed outbound number count from saveAccountInfo, or 0 when absent.
        return VoxoxApp.getInstance()
                .getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE)
                .getInt("params_141", 0);
    }

    public void setDebugLoggingEnabled(boolean value) {
        VoxoxApp.getInstance()
                .getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("params_91020", value)
                .apply();
    }

    public boolean isDebugLoggingEnabled() {
        return VoxoxApp.getInstance()
                .getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE)
                .getBoolean("params_91020", false);
    }

    public void setWebViewToken(String value) {
        // Written with apply, so getWebViewToken called right after returns the new value from
        // memory.
        VoxoxApp.getInstance()
                .getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE)
                .edit()
                .putString("params_605", value)
                .apply();
    }

    public String getWebViewToken() {
        return readString(VoxoxApp.getInstance(), "params_605", "");
    }

    public boolean isPerCallSetupEnabled() {
        return VoxoxApp.getInstance()
                .getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE)
                .getBoolean("params_1511", false);
    }

    public void setPerCallSetupEnabled(boolean value) {
        VoxoxApp.getInstance()
                .getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("params_1511", value)
                .apply();
    }

    public boolean isSmsSendDisabled(Context context) {
        // Defaults to true, so SMS sending counts as disabled until an account refresh stores the
        // real flag.
        return readBoolean(context, "params_138", true);
    }

    public String getLastDialedNumber(Context context) {
        return readString(context, "params_54", "");
    }

    public void setLastDialedNumber(Context context, String value) {
        writeString(value, context, "params_54");
    }

    public void setOnnetDiscoveryEnabled(Context context, boolean value) {
        writeBoolean(context, value, "params_220");
    }

    public void setZeroRateLabel(Context context, String value) {
        writeString(value, context, "params_221");
    }

    public String getZeroRateLabel(Context context) {
        return readString(context, "params_221", "");
    }

    public void setHasInvites(Context context, boolean value) {
        writeBoolean(context, value, "params_222");
    }

    public void setHelpUrl(Context context, String value) {
        writeString(value, context, "params_223");
    }

    public String getHelpUrl(Context context) {
        return readString(context, "params_223", "");
    }

    public void setSupportEmail(Context context, String value) {
        writeString(value, context, "params_224");
    }

    public String getSupportEmail(Context context) {
        return readString(context, "params_224", "");
    }

    public void setSmsCharacterLimit(Context context, int value) {
        writeInt(context, "params_225", value);
    }

    public int getSmsCharacterLimit(Context context) {
        // Defaults to 140 characters when no limit has been stored.
        return readInt(context, "params_225", 140);
    }

    public void setShowCancelAccount(Context context, Boolean value) {
        // The Boolean is unboxed for writeBoolean, so passing null throws NullPointerException.
        writeBoolean(context, value, "params_219");
    }

    public void setRichMediaMessagingEnabled(Context context, boolean value) {
        writeBoolean(context, value, "params_226");
    }

    public void setChatTranslatorDeclineMessage(String value, Context context) {
        writeString(value, context, "params_421");
    }

    public void setSendFaxDeclineMessage(String value, Context context) {
        writeString(value, context, "params_416");
    }

    public void setConferenceMembersBehaviorCode(String value, Context context) {
        writeString(value, context, "params_417");
    }

    public void setConferenceMembersDeclineMessage(String value, Context context) {
        writeString(value, context, "params_418");
    }

    public void setFaxEndpointBehaviorCode(String value, Context context) {
        writeString(value, context, "params_419");
    }

    public void setChatTranslatorBehaviorCode(String value, Context context) {
        writeString(value, context, "params_420");
    }

    public void setLocaleOptions(Context context, ArrayList<String> locales) {
        // Stored as one comma-joined string. An empty list stores "".
        writeString(joinList(locales), context, "params_215");
    }

    public void setShowProfile(Context context, boolean value) {
        writeBoolean(context, value, "params_216");
    }

    public void setCurrencyOptions(Context context, ArrayList<String> codes) {
        writeString(joinList(codes), context, "params_214");
    }

    public void setCurrency(String value, Context context) {
        writeString(value, context, "params_210");
    }

    public String getConferenceMembersBehaviorCode() {
        // Behavior codes default to "FEATURE_ENABLED", so a feature counts as enabled until server
        // configuration stores another code.
        return readString(VoxoxApp.getInstance(), "params_417", "FEATURE_ENABLED");
    }

    public String getReachMeNumbersBehaviorCode(Context context) {
        return readString(context, "params_411", "FEATURE_ENABLED");
    }

    public String getCallRecordingDeclineMessage(Context context) {
        // Decline messages fall back to a localized upgrade message. The resource is looked up on
        // every call, even when a stored value exists, because the argument is evaluated first.
        return readString(context, "params_414", context.getString(R.string.reach_me_plan_upgrade_message));
    }

    public String getConferenceMembersDeclineMessage(Context context) {
        return readString(context, "params_418", context.getString(R.string.reach_me_plan_upgrade_message));
    }

    String getCallRecordingBehaviorCode() {
        return readString(VoxoxApp.getInstance(), "params_413", "FEATURE_ENABLED");
    }

    public String getLastPushDeduplicationKey(Context context) {
        return readString(context, "params_1200", "");
    }

    public void setLastPushDeduplicationKey(Context context, String value) {
        writeString(value, context, "params_1200");
    }

    public String getPushRegisteredAccountId(Context context) {
        // Push-registration identity written by saveCallerIdentity. clearPendingCredentials
        // empties it, and migrateSession carries it across.
        return context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).getString("params_1111", "");
    }

    public String getUserKey(Context context) {
        return readString(context, "params_47", "");
    }

    public String getPushRegisteredUserKey(Context context) {
        return context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).getString("params_1112", "");
    }

    public boolean isReachMeNumberAvailable(Context context) {
        // Defaults to true until setReachMeNumberAvailable stores a value.
        return readBoolean(context, "params_410", true);
    }

    public void setReachMeNumberAvailable(boolean value, Context context) {
        writeBoolean(context, value, "params_410");
    }

    public void setReachMeNumbersBehaviorCode(String value, Context context) {
        writeString(value, context, "params_411");
    }

    public void setReachMeNumbersDeclineMessage(String value, Context context) {
        writeString(value, context, "params_412");
    }

    public void setCallRecordingBehaviorCode(String value, Context context) {
        writeString(value, context, "params_413");
    }

    public void setCallRecordingDeclineMessage(String value, Context context) {
        writeString(value, context, "params_414");
    }

    public void setSendFaxBehaviorCode(String value, Context context) {
        writeString(value, context, "params_415");
    }

    public String getMixpanelToken(Context context) {
        return readString(context, "params_550", null);
    }

    public void setMixpanelToken(Context context, String value) {
        writeString(value, context, "params_550");
    }

    public String getPreference551(Context context) {
        // Both setPortalEndpoint and saveAccountInfo write params_551, so whichever ran last
        // decides what this returns.
        return readString(context, "params_551", null);
    }

    public void setPortalEndpoint(Context context, String value) {
        writeString(value, context, "params_551");
    }

    public String getSignupConfigType(Context context) {
        return readString(context, "params_510", null);
    }

    public void setSignupConfigType(Context context, String value) {
        writeString(value, context, "params_510");
    }

    public void setLoginLogoUrl(Context context, String value) {
        writeString(value, context, "params_524");
    }

    public String getLoginLogoUrl(Context context) {
        return readString(context, "params_524", null);
    }

    public String getSignupUrl(Context context) {
        return readString(context, "params_520", null);
    }

    public void setSignupUrl(Context context, String value) {
        writeString(value, context, "params_520");
    }

    public String getLoginConfigType(Context context) {
        return readString(context, "params_521", null);
    }

    public void setLoginConfigType(Context context, String value) {
        writeString(value, context, "params_521");
    }

    public String getLoginUrl() {
        return readString(VoxoxApp.getInstance(), "params_523", null);
    }

    public void setLoginUrl(Context context, String value) {
        writeString(value, context, "params_523");
    }

    public String getLoginProviderCode(Context context) {
        return readString(context, "params_522", null);
    }

    public void setLoginProviderCode(Context context, String value) {
        writeString(value, context, "params_522");
    }

    public void setSmsMessagingBehaviorCode(String value, Context context) {
        writeString(value, context, "params_422");
    }

    public void setSmsMessagingDeclineMessage(String value, Context context) {
        writeString(value, context, "params_423");
    }

    public boolean isTollFreePlan(Context context) {
        return readBoolean(context, "params_24", false);
    }

    public boolean getPreference1014(Context context) {
        // Set true by createLoginSession. It reads false in a cleared or fresh file.
        return context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).getBoolean("params_1014", false);
    }

    public void setServerEnvironment(String value, Context context) {
        writeString(value, context, "params_92010");
    }

    public void setServerTraceId(Context context, String value) {
        writeString(value, context, "params_92020");
    }

    public String getServerEnvironment(Context context) {
        // This host is read by applyServerEnvironment. A null value there leaves ServerUrls
        // unchanged.
        return readString(context, "params_92010", null);
    }

    public String getServerTraceId(Context context) {
        return readString(context, "params_92020", null);
    }

    public boolean isFreePlan(Context context) {
        return readBoolean(context, "params_23", false);
    }

    public String getCurrency(Context context) {
        // Defaults to "USD" until setCurrency stores a code.
        return readString(context, "params_210", "USD");
    }

    public int getFindMeStatus(Context context) {
        // Falls back to DefaultValues.getFindMeStatus when saveAccountInfo has not stored a
        // status.
        return readInt(context, "params_139", DefaultValues.getFindMeStatus());
    }

    public boolean getPreference1005(Context context) {
        // migrateSession calls disablePreference1005 after clearing, so this reads false after
        // every migration.
        return context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).getBoolean("params_1005", true);
    }


    public void disablePreference1005(Context context) {
        context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("params_1005", false)
                .apply();
    }

    public void clearFirstCallPending(Context context) {
        context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("params_1008", false)
                .apply();
    }

    public boolean isFirstCallPending(Context context) {
        // Defaults to true until clearFirstCallPending writes false.
        return context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE)
                .getBoolean("params_1008", true);
    }

    public void disableEmergencyDisclaimer(Context context) {
        // Once consumeStartupPending reads this false value, it returns false for the rest of the
        // process.
        context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("params_1007", false)
                .apply();
    }

    public void setUserLoggedIn(Context context, boolean value) {
        // commit makes the flag reach disk before this returns.
        context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("params_1010", value)
                .commit();
    }


    public void clearUserLoggedIn(Context context) {
        setUserLoggedIn(context, false);
    }

    public boolean isUserLoggedIn(Context context) {
        return context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE)
                .getBoolean("params_1010", false);
    }


    public long getServerApiVersionCheckTime(Context context) {
        return context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE)
                .getLong("params_2111", 0L);
    }

    public boolean isServerApiVersionMatched(Context context) {
        // Defaults to true, and the check time defaults to 0, until saveApiVersionCheck runs.
        return context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE)
                .getBoolean("params_2110", true);
    }

    public long getMessageSyncTimestamp(Context context) {
        return context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE)
                .getLong("params_1310", 0L);
    }

    public long getCallHistorySyncTimestamp(Context context) {
        return context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE)
                .getLong("params_1320", 0L);
    }

    public void setDiagnosticsHours(int hours) {
        long expiry = 0L;
        // Zero or negative hours store 0. Otherwise an absolute expiry in milliseconds is stored;
        // for example, 2 hours gives 7,200,000 plus the current time.
        if (hours > 0) {
            expiry = hours * 3600000 + System.currentTimeMillis();
        }
        AppLog.logDebug("SessionManager", "setCallDiagnosticsTimeout() : timeout = " + expiry);
        VoxoxApp.getInstance()
                .getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE)
                .edit()
                .putLong("params_992028", expiry)
                .apply();
    }


    public boolean hasMultipleCallMethods(Context context) {
        // Counts only parsed entries, so stored pieces without a colon do not count toward the
        // result.
        return parseCallerIds(context).size() > 1;
    }

    // Parses entries stored as "number:label" separated by commas.
    public List<CallerIdEntry> parseCallerIds(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE);
        String raw = prefs.getString("params_118", "");
        List<CallerIdEntry> entries = new ArrayList<>();
        List<String> parts = Arrays.asList(raw.split(","));
        for (int i = 0; i < parts.size(); i++) {
            String part = parts.get(i);
            // Example: "5551234:Home, 5559876" yields one entry, because the second piece has no
            // colon. "5559876:" yields a number with an empty label. An empty stored value splits
            // into one empty piece and yields an empty list.
            if (part.contains(":")) {
                StringTokenizer st = new StringTokenizer(part, ":");
                String number = st.nextToken();
                String label = st.hasMoreTokens() ? st.nextToken() : "";
                // Numbers pass through PhoneNumbers.formatForDisplay, so a returned number can
                // differ from the stored text.
                entries.add(new CallerIdEntry(PhoneNumbers.formatForDisplay(number), label));
            }
        }
        return entries;
    }


    public String getAltPassword(Context context) {
        // Returns null rather than "" when no password was stored at login.
        String encoded = context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).getString("params_1021", null);
        if (encoded != null) {
            return decodeValue(encoded);
        }
        return null;
    }


    public void saveEncryptedToken(String token) {
        SharedPreferences.Editor editor = VoxoxApp.getInstance().getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).edit();
        // Hex-encodes through HexUtils before a synchronous commit. getDecodedToken reverses the
        // encoding.
        editor.putString("params_1113", encodeValue(token));
        editor.commit();
    }

    public String getDecodedToken(Context context) {
        // A missing token reads as "" and decodes to "".
        String encoded = context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).getString("params_1113", "");
        return decodeValue(encoded);
    }

    public String getFormattedPhoneNumber(Context context) {
        // Falls back to the default format pattern from PhoneNumbers when savePhoneNumber has not
        // stored a formatted number.
        String profileNumber = context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE)
                .getString("params_992002", null);
        if (TextUtils.isEmpty(profileNumber)) {
            profileNumber = getDefaultPhone();
        }
        return profileNumber;
    }


    public void saveCallerIdentity(Context context, String pushToken, String companyUserId, String userKey) {
        // Only the push token is hex-encoded; the company user id and user key are stored as
        // given. migrateSession also calls this to restore the three values after a wipe.
        SharedPreferences.Editor editor = context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).edit();
        editor.putString("params_1110", encodeValue(pushToken));
        editor.putString("params_1111", companyUserId);
        editor.putString("params_1112", userKey);
        editor.commit();
    }


    public void copyPendingNumber(Context context) {
        // Overwrites the user-key entry params_1112 with the mobile number from params_13, but
        // only when that number is non-empty.
        String mobileNumber = context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).getString("params_13", null);
        if (!TextUtils.isEmpty(mobileNumber)) {
            context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE)
                    .edit()
                    .putString("params_1112", mobileNumber)
                    .apply();
        }
    }


    public String getSavedCallerId(Context context) {
        // Decodes params_1110, the hex-encoded push token written by saveCallerIdentity. It
        // returns "" when absent.
        return decodeValue(context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).getString("params_1110", ""));
    }

    public String getLastPhoneNumber() {
        // Returns the raw number saved by savePhoneNumber, or the device country code when none is
        // saved.
        String lastPhone = VoxoxApp.getInstance().getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE)
                .getString("params_992003", null);
        if (TextUtils.isEmpty(lastPhone)) {
            lastPhone = SystemSettingsUtil.getCountryCode();
        }
        return lastPhone;
    }


    public SyncStatus getSyncStatus(Context context) {
        // Stored as the enum ordinal, with PENDING as default. A stored index outside the enum's
        // range throws ArrayIndexOutOfBoundsException.
        int index = context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).getInt("params_505", SyncStatus.PENDING.ordinal());
        return SyncStatus.values()[index];
    }

    public void setSyncStatus(Context context, SyncStatus status) {
        // Reordering or inserting SyncStatus constants changes the meaning of ordinals already
        // stored.
        context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).edit().putInt("params_505", status.ordinal()).apply();
    }

    public SenderIdList getProfile() {
        // Callers must allow for null, just as getProfileNumber checks for it.
        ensureProfileLoaded();
        return senderIdList;
    }

    public String getProfileNumber() {
        ensureProfileLoaded();
        // Returns "" when the list is unavailable, and otherwise its getDefaultDid value.
        if (senderIdList != null) {
            return senderIdList.getDefaultDid();
        }
        return "";
    }

    public boolean hasMultipleItems() {
        ensureProfileLoaded();
        // True only for two or more entries.
        return senderIdList != null && senderIdList.size() > 1;
    }

    public void setFeatureEnabled(boolean enabled) {
        VoxoxApp.getInstance().getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("params_1510", enabled)
                .apply();
        // Listeners are notified after apply has already updated memory, so isCellCallEnabled
        // inside a callback sees the new value.
        notifyKeyChanged("params_1510");
    }

    public boolean isCellCallEnabled() {
        boolean enabled = VoxoxApp.getInstance()
                .getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE)
                .getBoolean("params_1510", false);
        // Both conditions must hold, so a stored true still reads false when
        // FeatureFlags.INSTANCE.isNotRestricted() is false.
        return FeatureFlags.INSTANCE.isNotRestricted() && enabled;
    }


    public ArrayList<CallMethodOption> buildCallMethodOptions() {
        Context context = VoxoxApp.getInstance();
        // The order is fixed: a title-only call-method option, then the Wi-Fi/data and cell
        // options with exactly one checked according to isCellCallEnabled. A title-only caller-id
        // option and one option per stored caller id follow.
        ArrayList<CallMethodOption> options = new ArrayList<>();
        boolean isCellCall = isCellCallEnabled();
        CallMethodOption method = new CallMethodOption();
        method.setTitle(context.getString(R.string.pref_outbound_call_method));
        options.add(method);
        CallMethodOption wifi = new CallMethodOption();
        wifi.setTitle(context.getString(R.string.info_wifi_data));
        wifi.setDescription(context.getString(R.string.desc_call_method_wifi_data));
        wifi.setChecked(!isCellCall);
        options.add(wifi);
        CallMethodOption cell = new CallMethodOption();
        cell.setTitle(context.getString(R.string.info_cell_service));
        cell.setDescription(context.getString(R.string.desc_call_method_cell_service));
        cell.setChecked(isCellCall);
        options.add(cell);
        CallMethodOption spacer = new CallMethodOption();
        spacer.setTitle(context.getString(R.string.pref_callerid_title));
        options.add(spacer);
        List<CallerIdEntry> callerIds = parseCallerIds(context);
        // Each caller id is checked when its PhoneNumbers.getLast9Digits value equals the one for
        // getPhoneNumber. The entry numbers are already display-formatted by parseCallerIds.
        String currentId = PhoneNumbers.getLast9Digits(getPhoneNumber(context));
        if (!callerIds.isEmpty()) {
            for (CallerIdEntry entry : callerIds) {
                String id = PhoneNumbers.getLast9Digits(entry.getNumber());
                CallMethodOption opt = new CallMethodOption();
                opt.setTitle(entry.getNumber());
                // When the entry's value is null, its checked state is left at the option's
                // default.
                if (id != null) {
                    opt.setChecked(id.equals(currentId));
                }
                opt.setDescription(entry.getLabel());
                options.add(opt);
            }
        }
        return options;
    }


    public void restoreServerSettings(Context context, String host, String email, boolean flag, String traceId) {
        // migrateSession calls this to put the server host, email, the params_92014 flag and the
        // trace id back after the file is cleared.
        context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).edit()
                .putString("params_92010", host)
                .putString("params_40", email)
                .putBoolean("params_92014", flag)
                .putString("params_92020", traceId)
                .apply();
    }


    // Clears all session preferences, then restores the values that outlive a session.
    void migrateSession() {
        Context context = VoxoxApp.getInstance();
        SharedPreferences prefs = context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE);
        // Everything that must survive is read before the clear, since it cannot be read back
        // afterwards. The push token and saved token are read decoded and re-encoded by their save
        // methods.
        String companyUserId = prefs.getString("params_1111", "");
        String userKey = prefs.getString("params_1112", "");
        String pushToken = getSavedCallerId(context);
        String token = getDecodedToken(context);
        boolean startup = prefs.getBoolean("params_1007", true);
        String host = prefs.getString("params_92010", "");
        String email = prefs.getString("params_40", "");
        boolean flag = prefs.getBoolean("params_92014", false);
        String traceId = prefs.getString("params_92020", "");
        boolean retry = prefs.getBoolean("params_1410", false);
        long sessionEnd = prefs.getLong("params_1321", 0L);
        String accountId = prefs.getString("params_22", "");
        // apply updates the in-memory map at once, so the later editors below start from an empty
        // file and this clear does not undo their writes.
        prefs.edit().clear().apply();
        saveEncryptedToken(token);
        saveCallerIdentity(context, pushToken, companyUserId, userKey);
        // After a migration, params_1005 always reads false. params_1007 is written only when it
        // was already false, since the cleared default is true.
        disablePreference1005(context);
        if (!startup) {
            disableEmergencyDisclaimer(context);
        }
        restoreServerSettings(context, host, email, flag, traceId);
        writeBoolean(context, retry, "params_1410");
        // The session time is restored only when one existed. params_1322 then records the account
        // id, so createLoginSession can compare the next sign-in against it.
        if (sessionEnd > 0L) {
            saveSessionTimes(sessionEnd);
        }
        prefs.edit().putString("params_1322", accountId).apply();
    }


    private boolean readBoolean(Context context, String key, boolean defaultVal) {
        return context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).getBoolean(key, defaultVal);
    }

    private static Context getAppContext() {
        // Returns the application context, which lives as long as the process.
        return VoxoxApp.getInstance().getApplicationContext();
    }

    private String getDefaultPhone() {
        // The same pattern getFormattedPhoneNumber falls back to when no formatted number is
        // stored.
        return PhoneNumbers.getDefaultFormatPattern();
    }

    private void writeInt(Context context, String key, int value) {
        context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    private int readInt(Context context, String key, int defaultVal) {
        return context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).getInt(key, defaultVal);
    }

    private String joinList(ArrayList<String> values) {
        return TextUtils.join(",", values);
    }

    private String joinLinkedList(LinkedList<String> values) {
        return TextUtils.join(",", values);
    }

    private void writeBoolean(Context context, boolean value, String key) {
        context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    private String encodeValue(String value) {
        // decodeValue reverses this through HexUtils.hexToString.
        return HexUtils.stringToHex(value);
    }

    private void writeString(String value, Context context, String key) {
        // Arguments come in the order value, context, key, unlike writeBoolean's context, value,
        // key and writeInt's context, key, value. Swapping the two String arguments compiles but
        // writes to the wrong key.
        context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    private String readProfileId() {
        // Returns the sender-id JSON, or "" when absent, which is then passed to
        // SenderIdList.fromJson.
        return readString(VoxoxApp.getInstance(), "params_140", "");
    }


    /**
     * Persisted by ordinal in params_505, so existing constants must keep their positions for
     * stored values to keep their meaning.
     */
    public enum SyncStatus {
        PENDING, START, DONE, FAILED, RESET
    }


    /**
     * Callbacks arrive synchronously on whatever thread changed the session. onKeyChanged receives
     * the preference key string, for example "params_992003" or "params_1510".
     */
    public interface SessionListener {
        void onChanged();

        void onKeyChanged(String key);
    }
}
