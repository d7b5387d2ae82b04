// Stand-in for OkGo (com.lzy.okgo): base request over OkHttp; not the real library.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {

    protected final String url;
    protected Object tag;
    /**
     * The cache mode is only stored here and never read, so no response is cached or replayed,
     * unlike OkGo, which caches according to it.
     */
    protected CacheMode cacheMode = CacheMode.DEFAULT;
    protected final Map<String, String> params = new LinkedHashMap<>();

    public Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    public R params(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
        return (R) this;
    }

    public R params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    public String getUrl() {
        return url;
    }

    /** Builds the OkHttp request from the url and the params. */
    protected abstract okhttp3.Request generateRequest();

    public Call getRawCall() {
        return OkGo.getInstance().getOkHttpClient().newCall(generateRequest());
    }

    public void execute(final Callback<T> callback) {
        callback.onStart(this);
        final Call call = getRawCall();
        OkGo.getInstance().getCalls().add(call);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, callback, Response.<T>error(null, e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                Response<T> result;
                try {
                    T body = callback.convertResponse(raw);
                    if (raw.isSuccessful()) {
                        result = Response.success(body);
                    } else {
                        result = Response.error(body, new IOException("HTTP " + raw.code()));
                    }
                } catch (Throwable t) {
                    result = Response.error(null, t);
                } finally {
                    raw.close();
                }
                deliver(call, callback, result);
            }
        });
    }

    /** Runs the callback on the main thread, unless OkGo.cancelTag has taken the call out. */
    private void deliver(final Call call, final Callback<T> callback, final Response<T> response) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                if (!OkGo.getInstance().getCalls().remove(call)) {
                    return;
                }
                if (response.isSuccessful()) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }
}
