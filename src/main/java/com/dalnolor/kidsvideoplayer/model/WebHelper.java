/*
 * Keeps one OkHttpClient and one JSON parser shared by every instance, creating them when the
 * first instance is built. getNewHttpClient sets 90-second connect, read and write timeouts and a
 * connection pool. On SDK versions below 23 it also installs a socket factory from
 * getSocketFactory that trusts only the certificate bundled as a raw resource. Setup failures are
 * logged and produce null instead of an exception.
 */
package com.dalnolor.kidsvideoplayer.model;

import android.content.Context;

import com.dalnolor.kidsvideoplayer.R;
import com.dalnolor.kidsvideoplayer.Utility;
import com.dalnolor.kidsvideoplayer.MyApplication;
import com.dalnolor.kidsvideoplayer.PlaybackSession;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;

public class WebHelper {
    private static final String TAG = "WebHelper";

    /**
     * Shared static; because the constructor checks for null, a failed build that left it null is
     * retried the next time an instance is created.
     */
    private static OkHttpClient okHttpClient;
    private static JSONParser parser;
    private static char[] hexDigits = "0123456789abcdef".toCharArray();
    private ContainerFactory containerFactory;

    public WebHelper() {


        if (okHttpClient == null) {
            okHttpClient = getNewHttpClient();
        }


        if (parser == null) {
            parser = new JSONParser();
        }


        // Per-instance json-simple factory: parsed objects become LinkedHashMaps, which keep key
        // order, and arrays become LinkedLists.
        if (containerFactory == null) {
            containerFactory = new ContainerFactory() {
                public List creatArrayContainer() {
                    return new LinkedList();
                }

                public Map createObjectContainer() {
                    return new LinkedHashMap();
                }
            };
        }
    }

    public static OkHttpClient getNewHttpClient() {

        Context context = MyApplication.getAppContext();
        OkHttpClient httpClient = null;
        try {
            // The pool keeps up to 100 idle connections, with a keep-alive of 90 given in
            // milliseconds, unlike the timeouts, which are in seconds.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(90L, TimeUnit.SECONDS)
                    .readTimeout(90L, TimeUnit.SECONDS)
                    .writeTimeout(90L, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(100, 90L, TimeUnit.MILLISECONDS));
            // Older platforms get a socket factory that trusts the bundled intermediate certificate
            if (PlaybackSession.sdkVersion < 23) {
                // If getSocketFactory returned null, OkHttp rejects it here; the exception is
                // caught below and the method returns null.
                builder.sslSocketFactory(WebHelper.getSocketFactory(context));
            }
            httpClient = builder.build();

        } catch (Exception e) {
            Utility.logError("getNewHttpClient", TAG, e);
        }
        return httpClient;

    }

    /**
     * Loads the bundled X.509 certificate, makes it the only entry of an empty key store, and
     * builds a TLS context whose trust managers accept only chains anchored at that certificate,
     * not the system CAs; any failure is logged and null returned.
     */
    public static SSLSocketFactory getSocketFactory(Context ctx) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = ctx.getResources().openRawResource(R.raw.intermediate_dalnolor_com);
            Certificate ca = cf.generateCertificate(caInput);
            caInput.close();

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty store; without it setCertificateEntry throws
            // because the store is uninitialized.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; a null random source
            // selects the default.
            context.init(null, tmf.getTrustManagers(), null);

            return context.getSocketFactory();
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException | KeyManagementException e) {
            Utility.logError("SSL Factory Error", TAG, e);
        } catch (Exception e) {
            Utility.logError("SSL Factory Error", TAG, e);
        }
        return null;
    }


}
