/*
 * Keeps one lazily created, process-wide client that holds 3000 ms timeouts, a TLS socket factory
 * and a hostname verifier, and runs each HttpRequest through a new HurlCall. A host-to-proxy map
 * ties two steps together. First, interceptUrl swaps a request's host for its mapped proxy before
 * the connection opens. Then the hostname verifier accepts a certificate valid for the original
 * host when the server reached is that proxy. addLocalHostProxy and removeLocalHostProxy edit the
 * map.
 */
package com.pelvivia.http.internal;

import android.text.TextUtils;

import com.pelvivia.http.HttpRequest;
import com.pelvivia.http.HttpResponse;
import com.pelvivia.util.WlbLogger;
import com.pelvivia.util.WlbTextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public class EasyOkHttpClient {

    private static final String TAG = EasyOkHttpClient.class.getSimpleName();
    public static EasyOkHttpClient sInstance;
    private final HostnameVerifier mHostnameVerifier;
    private final Map<String, String> mLocalHostProxyMap;
    private final int mConnectTimeout;
    private final int mReadTimeout;
    private final int mWriteTimeout;
    private final SSLSocketFactory mSslSocketFactory;

    private EasyOkHttpClient() {
        mHostnameVerifier = getIgnoreHostnameVerifier();
        mSslSocketFactory = getDefaultSslSocketFactory();
        // Milliseconds, as the call code passes them to setConnectTimeout and setReadTimeout.
        mConnectTimeout = 3000;
        mReadTimeout = 3000;
        mWriteTimeout = 3000;
        mLocalHostProxyMap = new HashMap<>();
    }

    public static EasyOkHttpClient getDefault() {
        // The check is repeated inside the lock so that a thread which waited while another
        // created the instance does not build a second one.
        if (sInstance == null) {
            synchronized (EasyOkHttpClient.class) {
                if (sInstance == null) {
                    sInstance = new EasyOkHttpClient();
                }
            }
        }
        return sInstance;
    }

    private SSLSocketFactory getDefaultSslSocketFactory() {
        SSLSocketFactory factory = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // null trust managers: the platform's default certificate validation is used
            sslContext.init(null, null, new SecureRandom());
            factory = sslContext.getSocketFactory();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return factory;
    }

    /**
     * First accepts whatever the platform's default verifier accepts. Otherwise it looks for a
     * mapping whose proxy equals the connected hostname, ignoring case, and accepts if the
     * certificate is valid for that mapping's original host. For example, with host a mapped to b,
     * a connection to b presenting a certificate for a passes; anything else is rejected.
     */
    private HostnameVerifier getIgnoreHostnameVerifier() {
        return new HostnameVerifier() {

            @Override
            public boolean verify(String hostname, SSLSession session) {
                HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                if (defaultVerifier.verify(hostname, session)) {
                    return true;
                }
                for (Map.Entry<String, String> entry : mLocalHostProxyMap.entrySet()) {
                    if (entry.getValue().equalsIgnoreCase(hostname)
                            && defaultVerifier.verify(entry.getKey(), session)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /**
     * Does nothing unless both values are non-empty; a host that is already mapped gets its proxy
     * replaced.
     */
    public void addLocalHostProxy(String host, String proxy) {
        if (!WlbTextUtils.isAnyEmpty(host, proxy)) {
            WlbLogger.t(TAG).i("addLocalHostProxy,  %s : %s ", host, proxy);
            mLocalHostProxyMap.put(host, proxy);
        }
    }

    public HttpResponse execute(HttpRequest request) {
        return HurlCall.newHurlCall(this, request).execute();
    }

    public int getConnectTimeout() {
        return mConnectTimeout;
    }

    public HostnameVerifier getHostnameVerifier() {
        return mHostnameVerifier;
    }

    public int getReadTimeout() {
        return mReadTimeout;
    }

    public SSLSocketFactory getSSLSocketFactory() {
        return mSslSocketFactory;
    }

    public int getWriteTimeout() {
        return mWriteTimeout;
    }

    /**
     * Swaps only the host and keeps protocol, port and file (path plus query). For example, with a
     * mapped to b, a request to host a on port 8443 with path /p?q=1 goes to host b on port 8443
     * with /p?q=1. An unmapped host or a failed rebuild returns the URL unchanged.
     */
    public URL interceptUrl(URL url) {
        String host = url.getHost();
        String proxy = mLocalHostProxyMap.get(host);
        if (!TextUtils.isEmpty(proxy)) {
            WlbLogger.t(TAG).i("interceptUrl,  %s : %s ", host, proxy);
            try {
                url = new URL(url.getProtocol(), proxy, url.getPort(), url.getFile());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * Does nothing for an empty host or one with no mapping.
     */
    public void removeLocalHostProxy(String host) {
        if (!WlbTextUtils.isEmpty(host) && mLocalHostProxyMap
                .get(host) != null) {
            WlbLogger.t(TAG).i("removeLocalHostProxy,  %s", host);
            mLocalHostProxyMap.remove(host);
        }
    }

}
