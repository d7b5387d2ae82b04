package com.zendarel.pptruan;

import android.app.Application;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.lzy.okgo.OkGo;

import java.io.InputStream;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * The start: initialises OkGo. When the system property pptruan.server is set (like
 * http://127.0.0.1:8080), every request OkGo sends, and every picture Glide loads, goes to that
 * address with its path and query unchanged; unset, the URLs in the code are used as written.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .url(toServer(chain.request().url())).build()))
                .build();
        OkGo.getInstance().init(this).setOkHttpClient(client);
        Glide.get(this).register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                return (model, width, height) -> new HttpUrlFetcher(
                        new GlideUrl(toServer(HttpUrl.get(model.toStringUrl())).toString()));
            }

            @Override
            public void teardown() {
            }
        });
    }

    static HttpUrl toServer(HttpUrl url) {
        String server = System.getProperty("pptruan.server");
        if (server == null || server.equals("")) {
            return url;
        }
        HttpUrl to = HttpUrl.get(server);
        return url.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
    }
}
