/*
 * STAND-IN for the app's REST backend server (sign-in, account data, history, messages, rates,
 * call control, push-token registration), which can't be had here. A small HTTP server on the
 * loopback interface that keeps real state in memory - accounts with passwords, messages, calls,
 * rates, registered push tokens, call-control actions - seeded from stubs/backend/data.txt and
 * changed by the calls, and answers from it in the wire shapes the app's parsers read: XML under
 * <Vxclient23><method>...</method></Vxclient23> with key_N list entries and
 * status/code/message, JSON for init options, company user options, view attributes, rates and the
 * call-control API. Errors are answered the way the parsers expect (wrong password, unknown number).
 *
 * Run: java stubs/backend/java/backend/BackendStub.java [port] [data file]
 * then point the app at it with the environment setting (host:port), read by ServerUrls.setHost.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class BackendStub {

    static final String WRONG_CREDENTIALS = "-32021";
    static final String MAX_AUTH_ATTEMPTS = "-32035";
    static final String INVALID_SMS_DESTINATION = "-32047";
    static final String NUMBER_IN_USE = "-32050";
    static final String API_VERSION_MISMATCH = "-32044";
    static final int MAX_FAILED_LOGINS = 5;

    static final class Account {
        String login, password, companyUserId, userKey, companyId, companyName, firstName, lastName, email, mobile, did, balance;
        int failedLogins;
        int defaultSenderRoute;
        final List<String> pushTokens = new ArrayList<>();
        final List<String> findMeNumbers = new ArrayList<>();
        final Map<String, String> plan = new LinkedHashMap<>();
        final Map<String, String[]> viewAttributes = new LinkedHashMap<>();
        final List<String[]> tmiLists = new ArrayList<>();
        final List<String> callStatistics = new ArrayList<>();
    }

    static final class Rate {
        String prefix, destination, country, countryCode, region, callPrice, smsPrice, forbidden;
    }

    static final class Message {
        String id, companyUserId, type, inbound, from, to, sentEpoch, status, body, clientUid = "";
        String file;
    }

    static final class Call {
        String uid, companyUserId, from, to, startEpoch, duration, inbound, missed, seen;
    }

    static final class Ivr {
        String companyUserId, menuId, name, optionKey, optionName;
    }

    /** An account's company user option: its behavior code and the message shown when it is off. */
    static final class Feature {
        String companyUserId, name, behaviorCode, declineMessage;
    }

    /** A call the call-control API knows by its httpListenerId, and what was done to it. */
    public static final class LiveCall {
        public String state = "ringing";
        public boolean recording;
        public String conferenceId;
        public final List<String> actions = new ArrayList<>();
    }

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final List<Rate> rates = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final List<Call> calls = new ArrayList<>();
    final List<Ivr> ivrs = new ArrayList<>();
    final List<Feature> features = new ArrayList<>();
    final Map<String, LiveCall> liveCalls = new LinkedHashMap<>();
    /** Account config (login type, sign-up, login and portal addresses, analytics token) by companyUserId; "*" answers callers not signed in. */
    final Map<String, String[]> accountConfigs = new LinkedHashMap<>();
    int oldestAppVersion;
    private final AtomicLong ids = new AtomicLong(7000);
    private HttpServer server;

    public BackendStub(final File dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            final String[] f = line.split("\t");
            switch (f[0]) {
                case "account": {
                    final Account a = new Account();
                    a.login = f[1]; a.password = f[2]; a.companyUserId = f[3]; a.userKey = f[4]; a.companyId = f[5];
                    a.companyName = f[6]; a.firstName = f[7]; a.lastName = f[8]; a.email = f[9]; a.mobile = f[10];
                    a.did = f[11]; a.balance = f[12];
                    a.defaultSenderRoute = senderRoute(a, 0);
                    accounts.put(a.login, a);
                    break;
                }
                case "rate": {
                    final Rate r = new Rate();
                    r.prefix = f[1]; r.destination = f[2]; r.country = f[3]; r.countryCode = f[4]; r.region = f[5];
                    r.callPrice = f[6]; r.smsPrice = f[7]; r.forbidden = f[8];
                    rates.add(r);
                    break;
                }
                case "message": {
                    final Message m = new Message();
                    m.id = f[1]; m.companyUserId = f[2]; m.type = f[3]; m.inbound = f[4]; m.from = f[5]; m.to = f[6];
                    m.sentEpoch = f[7]; m.status = f[8]; m.body = f[9];
                    messages.add(m);
                    break;
                }
                case "call": {
                    final Call c = new Call();
                    c.uid = f[1]; c.companyUserId = f[2]; c.from = f[3]; c.to = f[4]; c.startEpoch = f[5];
                    c.duration = f[6]; c.inbound = f[7]; c.missed = f[8]; c.seen = f[9];
                    calls.add(c);
                    break;
                }
                case "ivr": {
                    final Ivr i = new Ivr();
                    i.companyUserId = f[1]; i.menuId = f[2]; i.name = f[3]; i.optionKey = f[4]; i.optionName = f[5];
                    ivrs.add(i);
                    break;
                }
                case "appversion":
                    oldestAppVersion = Integer.parseInt(f[1]);
                    break;
                case "config":
                    accountConfigs.put(f[1], Arrays.copyOfRange(f, 2, 9));
                    break;
                case "plan": {
                    final String[] names = {"planId", "planName", "planUsage", "planPoints", "planFreeMinutes", "billingDay", "billingMonth", "billingYear"};
                    for (int i = 0; i < names.length; i++) {
                        account(f[1]).plan.put(names[i], f[i + 2]);
                    }
                    break;
                }
                case "view":
                    account(f[1]).viewAttributes.put(f[2], new String[] {f[3], f.length > 4 ? f[4] : ""});
                    break;
                case "tmi":
                    account(f[1]).tmiLists.add(new String[] {f[2], f[3]});
                    break;
                case "file":
                    for (Message m : messages) {
                        if (m.id.equals(f[1])) {
                            m.file = f[2];
                        }
                    }
                    break;
                case "feature": {
                    final Feature x = new Feature();
                    x.companyUserId = f[1]; x.name = f[2]; x.behaviorCode = f[3]; x.declineMessage = f.length > 4 ? f[4] : "";
                    features.add(x);
                    break;
                }
                default:
                    throw new IOException("unknown record: " + line);
            }
        }
    }

    private Account account(final String companyUserId) {
        for (Account a : accounts.values()) {
            if (a.companyUserId.equals(companyUserId)) {
                return a;
            }
        }
        throw new IllegalArgumentException("unknown account " + companyUserId);
    }

    /** Where the SIP side of the platform announces a new call's listener id. */
    private String platformCallsUrl() {
        return "http://" + getHostAndPort() + "/platform/calls";
    }

    /** Starts on the loopback interface; port 0 picks a free port. */
    public synchronized BackendStub start(final int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        // the SIP side of the platform (the pjsua2 stand-in, in this process) announces its calls here
        System.setProperty("sip.platform.calls", platformCallsUrl());
        return this;
    }

    public synchronized void stop() {
        System.getProperties().remove("sip.platform.calls", platformCallsUrl());
        server.stop(0);
    }

    /** host:port of the running server, the value the app's environment setting takes. */
    public String getHostAndPort() {
        return InetAddress.getLoopbackAddress().getHostName() + ":" + server.getAddress().getPort();
    }

    public synchronized Account findAccount(final String login) {
        return accounts.get(login);
    }

    /** The call statistics files the account's uploads brought, in arrival order. */
    public synchronized List<String> callStatistics(final String login) {
        return new ArrayList<>(accounts.get(login).callStatistics);
    }

    public synchronized LiveCall liveCall(final String httpListenerId) {
        return liveCalls.get(httpListenerId);
    }

    public synchronized LiveCall addLiveCall(final String httpListenerId) {
        final LiveCall call = new LiveCall();
        liveCalls.put(httpListenerId, call);
        return call;
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(final HttpExchange exchange) throws IOException {
        try {
            final String path = exchange.getRequestURI().getPath();
            final byte[] raw = readAll(exchange.getRequestBody());
            final String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            final Map<String, List<String>> params;
            if (path.equals("/platform/calls")) {
                addLiveCall(one(decode(new String(raw, StandardCharsets.UTF_8)), "httpListenerId"));
                reply(exchange, 200, "text/plain", "ok");
                return;
            } else if (path.contains("send-mobile-password-reset-request")) {
                reply(exchange, 200, "application/json", passwordReset(new String(raw, StandardCharsets.UTF_8)));
                return;
            } else if (path.startsWith("/api/download")) {
                params = decode(exchange.getRequestURI().getRawQuery());
            } else if (contentType.startsWith("multipart/form-data")) {
                params = multipartFields(new String(raw, StandardCharsets.ISO_8859_1), contentType);
            } else {
                params = decode(new String(raw, StandardCharsets.UTF_8));
            }
            final String answer;
            synchronized (this) {
                answer = dispatch(path, params);
            }
            if (null == answer) {
                reply(exchange, 404, "text/plain", "unknown method");
            } else if (path.startsWith("/api/download")) {
                reply(exchange, 200, "audio/wav", answer);
            } else {
                reply(exchange, 200, answer.startsWith("{") ? "application/json" : "text/xml", answer);
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private static byte[] readAll(final InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(final HttpExchange exchange, final int code, final String type, final String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, List<String>> decode(final String form) {
        final Map<String, List<String>> params = new LinkedHashMap<>();
        if (null != form && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                final int eq = pair.indexOf('=');
                final String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                final String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
        }
        return params;
    }

    /** The fields of a multipart body (the file parts' contents are under "file"). */
    private static Map<String, List<String>> multipartFields(final String body, final String contentType) {
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        for (String part : body.split(boundary)) {
            final int nameAt = part.indexOf("name=\"");
            final int bodyAt = part.indexOf("\r\n\r\n");
            if (nameAt < 0 || bodyAt < 0) {
                continue;
            }
            final String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            final String value = part.substring(bodyAt + 4, Math.max(bodyAt + 4, part.length() - 2));
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return params;
    }

    private static String one(final Map<String, List<String>> params, final String key) {
        final List<String> values = params.get(key);
        return (null == values || values.isEmpty()) ? "" : values.get(0);
    }

    // ------------------------------------------------------------------ wire shapes

    private static String esc(final String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String jsonEsc(final String text) {
        return "\"" + String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Builds XML elements from name/value pairs. */
    static String el(final String... nameValues) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            sb.append('<').append(nameValues[i]).append('>').append(esc(nameValues[i + 1])).append("</").append(nameValues[i]).append('>');
        }
        return sb.toString();
    }

    static String xmlOk(final String method, final String content) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Vxclient23><" + method + ">" + content
                + el("status", "success") + "</" + method + "></Vxclient23>";
    }

    static String xmlFail(final String method, final String code, final String message) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Vxclient23><" + method + ">"
                + el("status", "failure", "code", code, "message", message) + "</" + method + "></Vxclient23>";
    }

    static String xmlList(final String method, final List<String> entries) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < entries.size(); i++) {
            sb.append("<key_").append(i).append('>').append(entries.get(i)).append("</key_").append(i).append('>');
        }
        return xmlOk(method, sb.toString());
    }

    static String jsonOk(final String extra) {
        return "{\"status\":\"success\"" + extra + "}";
    }

    static String jsonFail(final String code, final String message) {
        return "{\"status\":\"failure\",\"code\":" + jsonEsc(code) + ",\"message\":" + jsonEsc(message) + "}";
    }

    // ------------------------------------------------------------------ methods

    private static final List<String> JSON_METHODS = List.of("saveFindMeNumber", "updateDefaultSenderId", "updateCallSeen",
            "updateCallDeleted", "initDialThrough", "getCompanyUserOptions", "getViewAttributes", "getRatesBatch");

    private String dispatch(final String path, final Map<String, List<String>> p) {
        final String method = one(p, "method");
        final boolean json = JSON_METHODS.contains(method) || (path.startsWith("/api/client/") && !path.startsWith("/api/client/plain/")
                && !path.startsWith("/api/client/alt/"));
        switch (method) {
            case "authenticate":
                return authenticate(one(p, "login"), one(p, "password"));
            case "getInitOptions": {
                final boolean config = "1".equals(one(p, "accountConfig"));
                if (one(p, "appVersion").isEmpty() || Integer.parseInt(one(p, "appVersion")) < oldestAppVersion) {
                    return config ? jsonFail(API_VERSION_MISMATCH, "App version not supported")
                            : xmlFail(method, API_VERSION_MISMATCH, "App version not supported");
                }
                return config ? accountConfig(signedIn(p)) : xmlOk(method, "");
            }
            case "registerPushToken":
            case "unregisterPushToken":
                return pushToken(method, p);
            default:
                break;
        }
        final Account a = signedIn(p);
        if (null == a) {
            return json ? jsonFail(WRONG_CREDENTIALS, "Invalid credentials") : xmlFail(method, WRONG_CREDENTIALS, "Invalid credentials");
        }
        if (path.startsWith("/api/client/") && json && !JSON_METHODS.contains(method)) {
            return callControl(method, p);
        }
        switch (method) {
            case "getMessageFile": return messageFile(a, one(p, "type"), one(p, "messageId"));
            case "getDataSummary": return dataSummary(a);
            case "terminateCompany": accounts.remove(a.login); return xmlOk(method, "");
            case "getWebViewToken": return xmlOk(method, el("response", "wv-" + a.userKey + "-" + ids.incrementAndGet()));
            case "getCompanyUserOptions": return companyUserOptions(a);
            case "getViewAttributes": return viewAttributes(a);
            case "getContactList": return contactList(a);
            case "getCompanyAccounts": return companyAccounts(a);
            case "getIvrMenus": return ivrMenus(a);
            case "getTmiLists": return tmiLists(a);
            case "getRateList": return rateList();
            case "saveFindMeNumber": return saveFindMe(a, one(p, "number"));
            case "getCallHistory": return callHistory(a);
            case "updateDefaultSenderId": return updateDefaultSender(a, one(p, "didRouteId"));
            case "updateCallSeen": return updateCall(a, one(p, "uid"), "1".equals(one(p, "seen")), false);
            case "updateCallDeleted": return updateCall(a, one(p, "uid"), false, true);
            case "initDialThrough": return initDialThrough(a, p);
            case "sendSms": return sendSms(a, p);
            case "getMessageHistory": return messageHistory(method, a, null);
            case "getSmsHistory": return messageHistory(method, a, one(p, "did"));
            case "updateMessageStatusBatch": return updateMessageStatus(a, p);
            case "getRatesBatch": return ratesBatch(p.getOrDefault("phoneNumber", List.of()));
            case "uploadCallStatistics": a.callStatistics.addAll(p.getOrDefault("file", List.of()));
                return xmlOk(method, el("received", String.valueOf(p.getOrDefault("file", List.of()).size())));
            default: return null;
        }
    }

    private Account signedIn(final Map<String, List<String>> p) {
        for (Account a : accounts.values()) {
            if (a.companyUserId.equals(one(p, "companyUserId")) && a.userKey.equals(one(p, "userKey"))) {
                return a;
            }
        }
        return null;
    }

    private String authenticate(final String login, final String password) {
        final Account a = accounts.get(login);
        if (null == a) {
            return xmlFail("authenticate", WRONG_CREDENTIALS, "Invalid credentials");
        }
        if (a.failedLogins >= MAX_FAILED_LOGINS) {
            return xmlFail("authenticate", MAX_AUTH_ATTEMPTS, "Too many attempts");
        }
        if (!a.password.equals(password)) {
            a.failedLogins++;
            return xmlFail("authenticate", WRONG_CREDENTIALS, "Invalid credentials");
        }
        a.failedLogins = 0;
        return xmlOk("authenticate", el("i_acl_user", a.login, "mobileNumber", a.mobile, "voxox_id", a.companyUserId,
                "companyUserId", a.companyUserId, "companyName", a.companyName, "companyId", a.companyId,
                "firstName", a.firstName, "lastName", a.lastName, "smsNumber", a.did, "email", a.email,
                "signupCountry", "US", "banned", "0", "hasValidated", "1", "smsAttempts", "0", "userKey", a.userKey,
                "loginEnabled", "1", "isValidationRequired", "0", "billingModel", "prepaid", "balance", a.balance,
                "did", a.did, "sipIP", "localhost", "sipUsername", "sip" + a.companyUserId, "sipPassword", "sip-" + a.userKey,
                "sipServer", "localhost", "isAdmin", "0", "tmiEnabled", "0"));
    }

    /** The signed-in caller's config, or the one for callers not signed in. */
    private String accountConfig(final Account a) {
        final String[] config = accountConfigs.getOrDefault(null == a ? "*" : a.companyUserId, accountConfigs.get("*"));
        return "{\"Signup\":[{\"type\":" + jsonEsc(config[0]) + ",\"signupUrl\":" + jsonEsc(config[1]) + "}],"
                + "\"Login\":[{\"type\":" + jsonEsc(config[0]) + ",\"providerCode\":" + jsonEsc(config[2])
                + ",\"loginUrl\":" + jsonEsc(config[3]) + ",\"logoUrl\":" + jsonEsc(config[4]) + "}],"
                + "\"Environment\":{\"mixpanelToken\":" + jsonEsc(config[5]) + ",\"portalEndpoint\":" + jsonEsc(config[6]) + "}}";
    }

    /** The file of the caller's own voicemail (type 1) or recorded call (type 3); null (404) for any other. */
    private String messageFile(final Account a, final String type, final String messageId) {
        for (Message m : messages) {
            if (m.id.equals(messageId) && m.companyUserId.equals(a.companyUserId) && m.type.equals(type)) {
                return m.file;
            }
        }
        return null;
    }

    private String tmiLists(final Account a) {
        final List<String> entries = new ArrayList<>();
        for (String[] t : a.tmiLists) {
            entries.add(el("tmiListId", t[0], "companyId", a.companyId, "listName", t[1]));
        }
        return xmlList("getTmiLists", entries);
    }

    private String pushToken(final String method, final Map<String, List<String>> p) {
        final Account a = signedIn(p);
        if (null == a) {
            return xmlFail(method, WRONG_CREDENTIALS, "Invalid credentials");
        }
        final String token = one(p, "token");
        if ("registerPushToken".equals(method)) {
            if (!a.pushTokens.contains(token)) {
                a.pushTokens.add(token);
            }
            return xmlOk(method, "");
        }
        return a.pushTokens.remove(token) ? xmlOk(method, "") : xmlFail(method, "-32010", "Unknown token");
    }

    private String dataSummary(final Account a) {
        final StringBuilder findMe = new StringBuilder("<findMeNumbers>");
        for (int i = 0; i < a.findMeNumbers.size(); i++) {
            findMe.append("<key_").append(i).append('>').append(el("id", String.valueOf(i + 1), "number", a.findMeNumbers.get(i),
                    "description", "Reach me", "priority", String.valueOf(i), "enabled", "1")).append("</key_").append(i).append('>');
        }
        findMe.append("</findMeNumbers>");
        return xmlOk("getDataSummary", el("password", "", "email", a.email, "firstName", a.firstName, "lastName", a.lastName,
                "planUsage", a.plan.get("planUsage"), "planPoints", a.plan.get("planPoints"), "mobileNumber", a.mobile, "planId", a.plan.get("planId"), "planName", a.plan.get("planName"),
                "callerId", a.did, "balance", a.balance, "reachMeLimit", "3", "outMinutes", "0", "roamingCallerId", "",
                "roamingDialString", "", "userType", "user", "planFreeMinutes", a.plan.get("planFreeMinutes"), "billingDay", a.plan.get("billingDay"), "billingMonth", a.plan.get("billingMonth"),
                "billingYear", a.plan.get("billingYear"), "activeFlag", "1", "hasMessage", "0", "unlimitedReachMe", "0", "smsSendDisabled", "0",
                "virtual", "0", "helpCenterAuth", "0", "findMeStatus", a.findMeNumbers.isEmpty() ? "0" : "1",
                "installedOutNum", "0", "senderIds", senderIds(a))
                + "<callerIds><key_0>" + el("number", a.did, "label", "Main") + "</key_0></callerIds>" + findMe);
    }

    /** The account's sender ids: its DID (route 0) and its mobile number (route 1); one is the default. */
    private static int senderRoute(final Account a, final int index) {
        return Integer.parseInt(a.companyUserId) * 10 + index;
    }

    private static String senderIds(final Account a) {
        final String[] dids = {a.did, a.mobile};
        final StringBuilder json = new StringBuilder("{\"senderIds\":[");
        for (int i = 0; i < dids.length; i++) {
            final String account = "{\"id\":" + a.companyUserId + ",\"name\":" + jsonEsc(i == 0 ? "Main" : "Mobile")
                    + ",\"did\":" + jsonEsc(dids[i]) + ",\"didLookup\":" + jsonEsc(dids[i]) + ",\"created\":\"\",\"modified\":\"\"}";
            json.append(i == 0 ? "" : ",").append("{\"isDefault\":").append(senderRoute(a, i) == a.defaultSenderRoute)
                    .append(",\"didRouteId\":").append(senderRoute(a, i)).append(",\"didRoutetype\":\"did\",\"srcCompanyAccountId\":")
                    .append(a.companyUserId).append(",\"destCompanyAccountId\":").append(a.companyUserId)
                    .append(",\"srcCompanyAccount\":").append(jsonEsc(account)).append(",\"dstCompanyAccount\":").append(jsonEsc(account)).append('}');
        }
        return json.append("]}").toString();
    }

    private static String updateDefaultSender(final Account a, final String route) {
        for (int i = 0; i < 2; i++) {
            if (String.valueOf(senderRoute(a, i)).equals(route)) {
                a.defaultSenderRoute = senderRoute(a, i);
                return jsonOk("");
            }
        }
        return jsonFail("404", "Unknown sender id");
    }

    /** The account's options from its feature records; reach-me numbers also give their limit and use. */
    private String companyUserOptions(final Account a) {
        final StringBuilder json = new StringBuilder("{");
        for (Feature x : features) {
            if (x.companyUserId.equals(a.companyUserId)) {
                json.append(json.length() > 1 ? "," : "").append(jsonEsc(x.name)).append(":{\"featureBehaviorCode\":")
                        .append(jsonEsc(x.behaviorCode)).append(",\"declineMessage\":").append(jsonEsc(x.declineMessage))
                        .append("REACH_ME_NUMBERS".equals(x.name) ? ",\"quantityLimit\":3,\"quantityInUse\":" + a.findMeNumbers.size() : "")
                        .append('}');
            }
        }
        return json.append('}').toString();
    }

    /** The account's view attributes: each a value, some with their options (enumOptions codes). */
    private static String viewAttributes(final Account a) {
        final StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, String[]> attribute : a.viewAttributes.entrySet()) {
            json.append(json.length() > 1 ? "," : "").append(jsonEsc(attribute.getKey())).append(":{\"value\":").append(jsonEsc(attribute.getValue()[0]));
            if (!attribute.getValue()[1].isEmpty()) {
                json.append(",\"enumOptions\":[");
                final String[] codes = attribute.getValue()[1].split(",");
                for (int i = 0; i < codes.length; i++) {
                    json.append(i == 0 ? "" : ",").append("{\"code\":").append(jsonEsc(codes[i])).append('}');
                }
                json.append(']');
            }
            json.append('}');
        }
        return json.append('}').toString();
    }

    private String contactList(final Account me) {
        final List<String> entries = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a.companyId.equals(me.companyId)) {
                entries.add(el("id", a.companyUserId, "extension", a.companyUserId.substring(1), "firstName", a.firstName,
                        "lastName", a.lastName, "email", a.email, "mobileNumber", a.mobile, "companyId", a.companyId, "statusId", "1"));
            }
        }
        return xmlList("getContactList", entries);
    }

    private String companyAccounts(final Account me) {
        final List<String> entries = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a.companyId.equals(me.companyId)) {
                entries.add(el("companyAccountId", a.companyUserId, "did", a.did, "name", a.firstName + " " + a.lastName)
                        + "<companyAccountType>" + el("id", "1", "code", "USER", "description", "User") + "</companyAccountType>"
                        + "<defaultRoute>" + el("routeType", "USER", "sendToValue", a.companyUserId, "sendToDisplay", a.firstName) + "</defaultRoute>");
            }
        }
        return xmlList("getCompanyAccounts", entries);
    }

    private String ivrMenus(final Account a) {
        final List<String> entries = new ArrayList<>();
        for (Ivr i : ivrs) {
            if (i.companyUserId.equals(a.companyUserId)) {
                entries.add(el("ivrMenuId", i.menuId, "companyId", a.companyId, "name", i.name) + "<options><key_0>"
                        + el("ivrMenuOptionId", i.menuId + i.optionKey, "ivrMenuId", i.menuId, "optionKey", i.optionKey, "name", i.optionName)
                        + "</key_0></options>");
            }
        }
        return xmlList("getIvrMenus", entries);
    }

    private String rateList() {
        final List<String> entries = new ArrayList<>();
        for (Rate r : rates) {
            entries.add(el("destination", r.destination, "countryCode", r.countryCode, "price", r.callPrice));
        }
        return xmlList("getRateList", entries);
    }

    private String saveFindMe(final Account a, final String number) {
        if (number.isEmpty() || a.findMeNumbers.contains(number)) {
            return jsonFail(NUMBER_IN_USE, "Number already in use");
        }
        a.findMeNumbers.add(number);
        return jsonOk("");
    }

    private String callHistory(final Account a) {
        final List<String> entries = new ArrayList<>();
        for (Call c : calls) {
            if (c.companyUserId.equals(a.companyUserId)) {
                entries.add(el("uid", c.uid, "from", c.from, "to", c.to, "duration", c.duration, "startEpoch", c.startEpoch,
                        "inbound", c.inbound, "missed", c.missed, "seen", c.seen, "blocked", "0", "isExtCall", "0"));
            }
        }
        return xmlList("getCallHistory", entries);
    }

    private String updateCall(final Account a, final String uid, final boolean seen, final boolean delete) {
        for (Call c : calls) {
            if (c.uid.equals(uid) && c.companyUserId.equals(a.companyUserId)) {
                if (delete) {
                    calls.remove(c);
                } else {
                    c.seen = seen ? "1" : "0";
                }
                return jsonOk("");
            }
        }
        return jsonFail("-32030", "Unknown call " + uid);
    }

    private Rate rateFor(final String number) {
        Rate best = null;
        for (Rate r : rates) {
            if (number.startsWith(r.prefix) && (null == best || r.prefix.length() > best.prefix.length())) {
                best = r;
            }
        }
        return best;
    }

    private String initDialThrough(final Account a, final Map<String, List<String>> p) {
        final String destination = one(p, "destination");
        final Rate rate = rateFor(destination);
        if (null == rate || "Y".equals(rate.forbidden)) {
            return jsonFail("-32040", "Destination not allowed");
        }
        final Call c = new Call();
        c.uid = "c-" + ids.incrementAndGet(); c.companyUserId = a.companyUserId; c.from = one(p, "mobileNumber"); c.to = destination;
        c.startEpoch = String.valueOf(System.currentTimeMillis() / 1000); c.duration = "0"; c.inbound = "0"; c.missed = "0"; c.seen = "1";
        calls.add(c);
        return jsonOk(",\"uid\":" + jsonEsc(c.uid));
    }

    private String sendSms(final Account a, final Map<String, List<String>> p) {
        final String to = one(p, "to");
        final Rate rate = rateFor(to);
        if (null == rate || "Y".equals(rate.forbidden)) {
            return xmlFail("sendSms", INVALID_SMS_DESTINATION, "SMS not available for this destination");
        }
        final Message m = new Message();
        m.id = String.valueOf(ids.incrementAndGet()); m.companyUserId = a.companyUserId; m.type = "4"; m.inbound = "0";
        m.from = one(p, "from").isEmpty() ? a.did : one(p, "from"); m.to = to; m.body = one(p, "body"); m.status = "1";
        m.clientUid = one(p, "clientUid"); m.sentEpoch = String.valueOf(System.currentTimeMillis() / 1000);
        messages.add(m);
        return xmlOk("sendSms", el("messageId", m.id, "timestampEpoch", m.sentEpoch));
    }

    private String messageHistory(final String method, final Account a, final String did) {
        final List<String> entries = new ArrayList<>();
        for (Message m : messages) {
            if (m.companyUserId.equals(a.companyUserId) && (null == did || did.isEmpty() || did.equals(m.from) || did.equals(m.to))) {
                final boolean file = !"4".equals(m.type);
                entries.add(el("messageType", m.type, "messageId", m.id, "inbound", m.inbound, "isExtCall", "0", "to", m.to,
                        "from", m.from, "fromName", "", "body", file ? "" : m.body, "sentEpoch", m.sentEpoch,
                        "filename", file ? "files/" + m.body : "", "duration", file ? "12" : "", "clientUid", m.clientUid,
                        "status", m.status));
            }
        }
        return xmlList(method, entries);
    }

    private String updateMessageStatus(final Account a, final Map<String, List<String>> p) {
        final String status = one(p, "status");
        final List<String> messageIds = p.getOrDefault("messageId", List.of());
        final List<String> types = p.getOrDefault("messageType", List.of());
        final List<String> entries = new ArrayList<>();
        for (int i = 0; i < messageIds.size(); i++) {
            boolean updated = false;
            for (Message m : messages) {
                if (m.id.equals(messageIds.get(i)) && m.companyUserId.equals(a.companyUserId)) {
                    m.status = status;
                    updated = true;
                }
            }
            entries.add(el("messageId", messageIds.get(i), "messageType", i < types.size() ? types.get(i) : "4", "updated", updated ? "1" : "0"));
        }
        return xmlList("updateMessageStatusBatch", entries);
    }

    private static String rateJson(final Rate r, final String price) {
        return "{\"destination\":" + jsonEsc(r.destination) + ",\"country\":" + jsonEsc(r.country) + ",\"countryCode\":"
                + jsonEsc(r.countryCode) + ",\"region\":" + jsonEsc(r.region) + ",\"price\":" + jsonEsc(price)
                + ",\"discountMinutes\":\"0\",\"discountPercent\":\"0\",\"forbidden\":" + jsonEsc(r.forbidden) + "}";
    }

    private String ratesBatch(final List<String> numbers) {
        final StringBuilder sb = new StringBuilder("{");
        for (String number : numbers) {
            final Rate r = rateFor(number);
            if (null != r) {
                if (sb.length() > 1) {
                    sb.append(',');
                }
                sb.append(jsonEsc(number)).append(":{\"call\":").append(rateJson(r, r.callPrice))
                        .append(",\"sms\":").append(rateJson(r, r.smsPrice)).append('}');
            }
        }
        return sb.append('}').toString();
    }

    private String callControl(final String action, final Map<String, List<String>> p) {
        final String id = one(p, "httpListenerId");
        final LiveCall call = liveCalls.get(id);
        if (null == call) {
            return jsonFail("404", "Unknown call " + id);
        }
        call.actions.add(action);
        switch (action) {
            case "acceptCall": case "bargeIn": case "unhold": call.state = "connected"; break;
            case "hold": call.state = "held"; break;
            case "declineCall": case "hangup": case "sendToVoicemail": case "transfer": call.state = "ended"; break;
            case "toggleRecording": call.recording = !call.recording; break;
            case "startConference":
            case "joinConference": {
                final List<String> others = p.getOrDefault("mergeHttpListenerId", List.of());
                if ("joinConference".equals(action) && null == call.conferenceId && one(p, "conferenceId").isEmpty()) {
                    return jsonFail("414", "No conference to join");
                }
                for (String other : others) {
                    if (!liveCalls.containsKey(other)) {
                        return jsonFail("413", "Call " + other + " can not be merged");
                    }
                }
                call.conferenceId = "startConference".equals(action) ? "conf-" + ids.incrementAndGet() : one(p, "conferenceId");
                for (String other : others) {
                    liveCalls.get(other).conferenceId = call.conferenceId;
                }
                return jsonOk(",\"conferenceId\":" + jsonEsc(call.conferenceId));
            }
            default: return jsonFail("400", "Unknown action " + action);
        }
        return jsonOk("");
    }

    private String passwordReset(final String body) {
        for (Account a : accounts.values()) {
            if (body.contains(jsonEsc(a.login))) {
                return jsonOk("");
            }
        }
        return jsonFail("-32022", "Account not found");
    }

    public static void main(final String[] args) throws IOException {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        final File data = new File(args.length > 1 ? args[1] : "stubs/backend/data.txt");
        final BackendStub stub = new BackendStub(data).start(port);
        System.out.println("backend stand-in listening on " + stub.getHostAndPort() + " (set the app's environment to this)");
    }
}
