package app.api;

import android.content.Context;
import android.text.TextUtils;

/**
 * Addresses of the backend's endpoints, all under one server base. The base comes from the
 * environment setting the app reads at start (a host, host:port or http(s) URL); until one is set
 * the default host is used.
 */
public final class ServerUrls {

    private static final String DEFAULT_HOST = "http://localhost:8080";

    private static volatile String host = DEFAULT_HOST;

    private ServerUrls() {
    }

    public static void setHost(final Context context, final String environment) {
        if (TextUtils.isEmpty(environment)) {
            host = DEFAULT_HOST;
        } else if (environment.startsWith("http://") || environment.startsWith("https://")) {
            host = environment.endsWith("/") ? environment.substring(0, environment.length() - 1) : environment;
        } else {
            host = "http://" + environment;
        }
    }

    static String getHost() {
        return host;
    }

    public static String getRestUrl() {
        return host + "/api/rest/";
    }

    public static String getDefaultRestUrl() {
        return host + "/api/rest/default/";
    }

    public static String getAltClientRestUrl() {
        return host + "/api/client/alt/";
    }

    public static String getAuthUrl() {
        return host + "/api/auth/";
    }

    public static String getClientRestPlainUrl() {
        return host + "/api/client/plain/";
    }

    public static String getClientRestUrl() {
        return host + "/api/client/";
    }

    public static String getPlansUrl() {
        return host + "/plans";
    }
}
