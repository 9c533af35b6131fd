/*
 * Records and reports heartbeat entries held in a storage object built from a context and a
 * string. l() stores the current time with a user agent string on the executor. a(), also on the
 * executor, reads the stored records, calls b() on the storage and returns the records as gzipped,
 * Base64-encoded JSON. b(String) checks the stored state against the current time. All storage
 * access happens under this object's monitor, so recording, reading and checking never interleave.
 * g() declares the component's two interfaces, its dependencies and the factory that builds it
 * from a container.
 */
package com.google.firebase.heartbeatinfo;

import android.content.Context;
import android.util.Base64OutputStream;

import androidx.core.os.UserManagerCompat;

import com.google.firebase.e_2;

import d9.f_2;
import d9.h_2;

import g8.a0_2;
import g8.c_2;
import g8.d_2;
import g8.q_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.zip.GZIPOutputStream;

import m9.i_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import u6.g_2;
import u6.j_2;

public class a_2 implements h_2, HeartBeatInfo {
    private final Context context;
    private final Executor executor;
    private final f9.b_2 cacheProvider;
    private final f9.b_2 userAgentProvider;
    private final Set dependencies;

    /**
     * Wraps the context and string in a lambda that builds the storage, then delegates to the
     * package constructor with the arguments reordered.
     */
    private a_2(Context context, String s, Set set, f9.b_2 userAgentProvider, Executor executor) {
        this(() -> createCache(context, s), set, executor, userAgentProvider, context);
    }

    a_2(f9.b_2 cacheProvider, Set set, Executor executor, f9.b_2 userAgentProvider, Context context) {
        this.cacheProvider = cacheProvider;
        this.dependencies = set;
        this.executor = executor;
        this.userAgentProvider = userAgentProvider;
        this.context = context;
    }

    public static c_2 g() {
        a0_2 qualified = a0_2.a(d8.a_2.class, Executor.class);
        // The Executor dependency is looked up by a qualified key built from d8.a_2 and Executor.
        // createInstance passes the same key to container.b.
        return c_2.f(a_2.class, new Class[]{h_2.class, HeartBeatInfo.class}).b(q_2.k(Context.class)).b(q_2.k(e_2.class)).b(q_2.m(f_2.class)).b(q_2.l(i_2.class)).b(q_2.j(qualified)).f(container -> createInstance(qualified, container)).d();
    }

    private static a_2 createInstance(a0_2 qualified, d_2 container) {
        Context context = (Context)container.a(Context.class);
        String string = ((e_2)container.a(e_2.class)).p();
        Set set = container.d(f_2.class);
        f9.b_2 provider = container.h(i_2.class);
        Executor executor = (Executor)container.b(qualified);
        return new a_2(context, string, set, provider, executor);
    }

    private static b_2 createCache(Context context, String string) {
        return new b_2(context, string);
    }

    private String buildHeartBeatJson() throws IOException, JSONException {
        synchronized (this) {
            b_2 storage = (b_2)this.cacheProvider.get();
            // The record list is taken before storage.b() is called, and both run under the
            // monitor, so no record added by updateCache can fall between them.
            List list = storage.c();
            storage.b();
            JSONArray jSONArray = new JSONArray();
            for (int i = 0; i < list.size(); ++i) {
                d9.i_2 record = (d9.i_2)list.get(i);
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("agent", record.c());
                // Each record becomes {"agent": ..., "dates": [...]}, and all records sit under
                // "heartbeats" beside "version": "2".
                jSONObject.put("dates", new JSONArray(record.b()));
                jSONArray.put(jSONObject);
            }
            JSONObject payload = new JSONObject();
            payload.put("heartbeats", jSONArray);
            payload.put("version", "2");
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // URL-safe Base64 without padding or line wraps, over the gzipped JSON
            OutputStream outputStream = new Base64OutputStream(byteArrayOutputStream, 11);
            try {
                // Bytes flow from the JSON string through UTF-8, gzip and Base64 into the byte
                // buffer. The gzip stream is closed before the Base64 stream so that all
                // compressed bytes reach the buffer before it is read.
                OutputStream gzipStream = new GZIPOutputStream(outputStream);
                try {
                    gzipStream.write(payload.toString().getBytes("UTF-8"));
                }
                catch (Throwable throwable) {
                    try {
                        gzipStream.close();
                    }
                    catch (Throwable throwable2) {
                        throwable.addSuppressed(throwable2);
                    }
                    throw throwable;
                }
                gzipStream.close();
            }
            catch (Throwable throwable) {
                try {
                    outputStream.close();
                }
                catch (Throwable throwable2) {
                    throwable.addSuppressed(throwable2);
                }
                throw throwable;
            }
            outputStream.close();
            return byteArrayOutputStream.toString("UTF-8");
        }
    }

    private Void updateCache() {
        synchronized (this) {
            b_2 storage = (b_2)this.cacheProvider.get();
            long l = System.currentTimeMillis();
            String string = ((i_2)this.userAgentProvider.get()).a();
            storage.k(l, string);
            return null;
        }
    }

    @Override
    public g_2 a() {
        // Before the user unlocks the device, storage is not read and j_2.e is given an empty
        // string.
        if (!UserManagerCompat.isUserUnlocked(this.context)) {
            return j_2.e("");
        }
        return j_2.c(this.executor, () -> this.buildHeartBeatJson());
    }

    @Override
    public synchronized HeartBeatInfo.HeartBeat b(String string) {
        long l = System.currentTimeMillis();
        b_2 storage = (b_2)this.cacheProvider.get();
        // storage.i decides based on the current time. Only when it returns true is storage.g()
        // called and GLOBAL returned; otherwise the result is NONE.
        if (storage.i(l)) {
            storage.g();
            return HeartBeatInfo.HeartBeat.GLOBAL;
        }
        return HeartBeatInfo.HeartBeat.NONE;
    }

    public g_2 l() {
        // With no registered dependencies or a locked user, nothing is recorded and j_2.e(null) is
        // returned.
        if (this.dependencies.size() <= 0) {
            return j_2.e(null);
        }
        if (!UserManagerCompat.isUserUnlocked(this.context)) {
            return j_2.e(null);
        }
        return j_2.c(this.executor, () -> this.updateCache());
    }
}
