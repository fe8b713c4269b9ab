/*
 * Carries out a single HttpRequest over HttpURLConnection, using the timeouts and TLS settings
 * held by EasyOkHttpClient. execute wraps requestWidthHttpsURLConnection with debug logging. That
 * method lets the client rewrite the URL, opens and configures the connection, applies headers and
 * then the method and body, and reads the status. Headers and body are kept only for a 200 reply,
 * and any exception becomes code -1 with a fixed message. The connection is disconnected before
 * the response is built.
 */
package com.pelvivia.http.internal;

import com.pelvivia.http.HttpRequest;
import com.pelvivia.http.HttpResponse;
import com.pelvivia.util.WlbCollectionUtils;
import com.pelvivia.util.WlbLogger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HurlCall {

    private static final String TAG = HurlCall.class.getSimpleName();
    private final HttpRequest mRequest;
    private final EasyOkHttpClient mClient;

    private HurlCall(EasyOkHttpClient client, HttpRequest request) {
        mClient = client;
        mRequest = request;
    }

    /**
     * setDoOutput must come before getOutputStream. The form content type is added only when the
     * caller's headers have not set Content-Type, which is why headers are applied before this
     * runs.
     */
    private static void addBody(HttpURLConnection connection,
            HttpRequest request, byte[] body) throws IOException {

        connection.setDoOutput(true);

        if (!connection.getRequestProperties().containsKey("Content-Type")) {
            connection.setRequestProperty("Content-Type", request.getBodyContentType());
        }

        // Writing and closing the stream sends the body, and this must happen before
        // getResponseCode completes the exchange.
        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        out.write(body);
        out.close();
    }

    private static void addBodyIfExists(HttpURLConnection connection, HttpRequest request)
            throws IOException {
        // getBody returns null when there are no parameters or the charset is unsupported, so such
        // requests send no body.
        byte[] body = request.getBody();
        if (body != null) {
            addBody(connection, request, body);
        }
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes it; a null stream
     * yields a null body.
     */
    private byte[] inputStreamToBytes(InputStream is) throws IOException {
        if (is != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int n = -1;
            while ((n = is.read(buff)) != -1) {
                baos.write(buff, 0, n);
            }
            baos.close();
            is.close();
            return baos.toByteArray();
        } else {
            return null;
        }
    }

    static HurlCall newHurlCall(EasyOkHttpClient client, HttpRequest request) {
        return new HurlCall(client, request);
    }

    /**
     * Only configures the connection object; nothing is sent until the body is written or the
     * response code is read. For https, the client's verifier and socket factory replace the
     * platform defaults for this connection.
     */
    private HttpURLConnection openConnection(EasyOkHttpClient client, URL originUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) originUrl.openConnection();
        connection.setConnectTimeout(client.getConnectTimeout());
        connection.setReadTimeout(client.getReadTimeout());
        connection.setUseCaches(false);
        connection.setDoInput(true);

        if ("https".equals(originUrl.getProtocol())) {
            HttpsURLConnection https = (HttpsURLConnection) connection;
            https.setHostnameVerifier(client.getHostnameVerifier());
            https.setSSLSocketFactory(client.getSSLSocketFactory());
        }
        return connection;
    }

    private HttpResponse requestWidthHttpsURLConnection() {
        HttpResponse.Builder resBuilder = new HttpResponse.Builder();
        HttpURLConnection urlConnection = null;
        try {
            String url = mRequest.getUrl();
            resBuilder.url(url);
            URL originUrl = new URL(url);
            // May now name a proxy host, but the response keeps the caller's original URL.
            URL destUrl = mClient.interceptUrl(originUrl);
            urlConnection = openConnection(mClient, destUrl);
            // Headers go first so addBody can see a Content-Type the caller supplied; request
            // properties cannot be set once the output stream has opened the connection.
            setHeadersForRequest(urlConnection, mRequest);
            setConnectionParametersForRequest(urlConnection, mRequest);
            // Sends the request if it has not been sent yet and waits for the status line, bounded
            // by the read timeout.
            int responseCode = urlConnection.getResponseCode();
            String responseMessage = urlConnection.getResponseMessage();
            resBuilder.code(responseCode);
            resBuilder.message(responseMessage);
            // Only a 200 reply gets headers and body; any other code, including other 2xx codes,
            // returns just status and message.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                resBuilder.headers(urlConnection.getHeaderFields());
                resBuilder.body(inputStreamToBytes(urlConnection.getInputStream()));
            } else {
                resBuilder.code(responseCode);
            }
        } catch (Exception e) {
            WlbLogger.t(TAG).e(e, "requestWidthHttpsURLConnection occur error");
            resBuilder.code(-1);
            resBuilder.message("requestWidthHttpsURLConnection occur error, please read log for more detail");
        } finally {
            // Runs on success and on failure; urlConnection is still null only if the failure came
            // before the connection was opened.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return resBuilder.build();
    }

    /**
     * A method code other than GET or POST throws, and the caller turns that into a -1 response;
     * only POST writes a body.
     */
    private static void setConnectionParametersForRequest(HttpURLConnection connection,
            HttpRequest request) throws IOException {
        switch (request.getMethod()) {
            case HttpRequest.Method.GET:
                connection.setRequestMethod("GET");
                break;
            case HttpRequest.Method.POST:
                connection.setRequestMethod("POST");
                addBodyIfExists(connection, request);
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /**
     * Returns early for a map that WlbCollectionUtils.isNotValid rejects; each key is set with
     * setRequestProperty, replacing any value already set for it.
     */
    private static void setHeadersForRequest(HttpURLConnection connection, HttpRequest request) {
        Map<String, String> headers = request.getHeaders();
        if (WlbCollectionUtils.isNotValid(headers)) {
            return;
        }
        for (String key : headers.keySet()) {
            connection.setRequestProperty(key, headers.get(key));
        }
    }

    public HttpResponse execute() {
        // The debug flag is read once so both log lines follow the same setting even if it changes
        // during the request.
        boolean isDebug = WlbLogger.isDebugEnable();
        if (isDebug) {
            WlbLogger.t(TAG).v("execute: %s", mRequest);
        }
        HttpResponse response = requestWidthHttpsURLConnection();
        if (isDebug) {
            WlbLogger.t(TAG).v("response: %s", response);
        }
        return response;
    }

}
