package app.api;

import android.util.Log;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.parsers.AbstractResponseHandler;
import responses.ApiCallback;

/**
 * One POST to the backend, its body parsed by the given handler (XML through SAX, or JSON when the
 * handler asks for it). execute() gives 0 when the server reports success, 1 when it answers with
 * a failure (the parsed body is kept), 2 when no answer could be had or read.
 */
public class ApiRequest<T extends ApiCallback, P extends AbstractResponseHandler<? extends T>> {

    private static final String TAG = "ApiRequest";
    private static final int DEFAULT_TIMEOUT = 30000;

    public enum BodyType { FORM, JSON }

    private final String url;
    private final List<Pair<String, String>> params;
    private final BodyType bodyType;
    private final P parser;
    private final int timeout;
    private JSONObject jsonResponse;
    private int status = -1;

    public ApiRequest(final String url, final List params, final P parser) {
        this(url, params, BodyType.FORM, parser, DEFAULT_TIMEOUT);
    }

    public ApiRequest(final String url, final List params, final BodyType bodyType, final P parser) {
        this(url, params, bodyType, parser, DEFAULT_TIMEOUT);
    }

    public ApiRequest(final String url, final List params, final P parser, final int timeout) {
        this(url, params, BodyType.FORM, parser, timeout);
    }

    @SuppressWarnings("unchecked")
    private ApiRequest(final String url, final List params, final BodyType bodyType, final P parser, final int timeout) {
        this.url = url;
        this.params = params;
        this.bodyType = bodyType;
        this.parser = parser;
        this.timeout = timeout;
    }

    private byte[] buildBody() throws IOException, JSONException {
        if (BodyType.JSON == bodyType) {
            final JSONObject json = new JSONObject();
            for (Pair<String, String> pair : params) {
                json.put(pair.first, pair.second);
            }
            return json.toString().getBytes(StandardCharsets.UTF_8);
        }
        final StringBuilder body = new StringBuilder();
        for (Pair<String, String> pair : params) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(pair.first, "UTF-8")).append('=')
                    .append(URLEncoder.encode(null == pair.second ? "" : pair.second, "UTF-8"));
        }
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String readAll(final InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            out.write(chunk, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    public int execute() {
        HttpURLConnection connection = null;
        try {
            final byte[] body = buildBody();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", (BodyType.JSON == bodyType)
                    ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            final int httpCode = connection.getResponseCode();
            final InputStream in = (httpCode < 400) ? connection.getInputStream() : connection.getErrorStream();
            if (null == in) {
                status = 2;
                return status;
            }
            final String text = readAll(in);
            if (parser.isJsonRequired()) {
                jsonResponse = new JSONObject(text);
                parser.applyJson(jsonResponse);
            } else {
                final SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                factory.newSAXParser().parse(new InputSource(new StringReader(text)), parser);
            }
            status = getResponse().isSuccessful() ? 0 : 1;
        } catch (IOException | JSONException | SAXException | ParserConfigurationException | RuntimeException e) {
            Log.w(TAG, "execute() : " + url + " failed: " + e);
            status = 2;
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }
        return status;
    }

    public T getResponse() {
        return parser.getResponse();
    }

    public ApiCallback getCallback() {
        return parser.getResponse();
    }

    /**
     * The result of the last execute(); -1 before the request was executed.
     */
    public int getStatus() {
        return status;
    }

    public JSONObject getJsonResponse() {
        return jsonResponse;
    }
}
