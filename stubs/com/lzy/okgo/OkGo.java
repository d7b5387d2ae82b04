// Stand-in for OkGo (com.lzy.okgo): a small singleton over OkHttp; not the real library.
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {

    private static final OkGo INSTANCE = new OkGo();

    private Application context;
    private OkHttpClient okHttpClient;
    private Handler delivery;
    /** Calls sent and not yet delivered. */
    private final Set<Call> calls = Collections.synchronizedSet(new HashSet<Call>());

    private OkGo() {
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public OkGo init(Application app) {
        context = app;
        getOkHttpClient();
        return this;
    }

    public Context getContext() {
        return context;
    }

    public synchronized OkGo setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
        return this;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    /** Handler on the main thread; callbacks are delivered through it. */
    public synchronized Handler getDelivery() {
        if (delivery == null) {
            delivery = new Handler(Looper.getMainLooper());
        }
        return delivery;
    }

    public Set<Call> getCalls() {
        return calls;
    }

    /** Cancels the undelivered calls sent with this tag; their callbacks never run. */
    public void cancelTag(Object tag) {
        // Only calls sent through Request.execute are in this set, so a call from getRawCall that
        // is run by hand is not cancelled. OkGo instead cancels any queued or running call on its
        // client that carries the tag.
        synchronized (calls) {
            for (Iterator<Call> it = calls.iterator(); it.hasNext(); ) {
                Call call = it.next();
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                    it.remove();
                }
            }
        }
    }
}
