/*
 * Owns the single Volley RequestQueue used by the request classes, created lazily from the
 * application context. The queue is built with an SSL socket factory whose trust store holds only
 * the certificate bundled as a raw resource. If building that factory throws, a queue with default
 * settings is used instead and the error is logged. Requests enter through addToQueue, which tags
 * and logs them.
 */
package com.branetix.extramessage.bili.callback;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class VolleyManager {
    /**
     * Static; stays null until init or the first getQueue call creates it.
     */
    private static RequestQueue queue;

    public VolleyManager() {
    }

    public static void init(Context context) {
        try {
            // Any exception from reading the bundled certificate or setting up TLS lands in the
            // catch and falls back to the factory's plain queue.
            queue = RequestQueueFactory.newRequestQueue(context, null, createSocketFactory());
        } catch (Exception e) {
            queue = RequestQueueFactory.newRequestQueue(context);
            Logger.getInstance().error("initvolley", e);
            e.printStackTrace();
        }
    }

    public static RequestQueue getQueue() {
        // Creates the queue on first use, so callers need not call init first.
        if ( queue == null ) {
            init(EXmsgApp.getContext());
        }
        return queue;
    }

    public static <T> void addToQueue(Request<T> req, String tag) {
        // A null or empty tag becomes "VolleyPatterns", the same default the one-argument overload
        // passes.
        req.setTag(TextUtils.isEmpty(tag) ? "VolleyPatterns" : tag);
        String tag1 = String.format("Adding request to queue: %s", new Object[] {req.getUrl()});
        Logger.getInstance().debug("addToRequestQueue", tag1);
        getQueue().add(req);
    }

    public static <T> void addToQueue(Request<T> req) {
        addToQueue(req, "VolleyPatterns");
    }

    private static TrustManager[] wrapTrustManagers(TrustManager[] trustManagers) {
        // Only the first trust manager from the factory is wrapped. The cast throws if that
        // manager is not an X509TrustManager.
        final X509TrustManager originalTrustManager = (X509TrustManager)trustManagers[0];
        return new TrustManager[]{new X509TrustManager() {
            public X509Certificate[] getAcceptedIssuers() {
                return originalTrustManager.getAcceptedIssuers();
            }

            public void checkClientTrusted(X509Certificate[] certs, String authType) {
                try {
                    if(certs != null && certs.length > 0) {
                        certs[0].checkValidity();
                    } else {
                        originalTrustManager.checkClientTrusted(certs, authType);
                    }
                } catch (CertificateException e) {
                    Log.w("checkClientTrusted", e.toString());
                }

            }

            // 服务端证书必须通过内置证书的校验
            public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                originalTrustManager.checkServerTrusted(certs, authType);
            }
        }};
    }

    private static SSLSocketFactory createSocketFactory() throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        InputStream caInput = EXmsgApp.getInstance().getResources().openRawResource(R.raw.api_ciyo_cn);
        Certificate ca = cf.generateCertificate(caInput);
        caInput.close();
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) creates an empty in-memory store, which must happen before
        // setCertificateEntry can add the bundled certificate under alias ca.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Trust managers from this factory accept only chains that end at that certificate, not
        // the system CA list.
        tmf.init(keyStore);
        TrustManager[] trustManagers = tmf.getTrustManagers();
        TrustManager[] wrappedTrustManagers = wrapTrustManagers(trustManagers);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; a null SecureRandom uses the
        // default source.
        sslContext.init(null, wrappedTrustManagers, null);
        SSLSocketFactory socketFactory = sslContext.getSocketFactory();
        return socketFactory;
    }
}
