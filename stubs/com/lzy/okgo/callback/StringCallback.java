// Stand-in for OkGo (com.lzy.okgo): callback that reads the body as a String; not the real library.
package com.lzy.okgo.callback;

public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        return response.body().string();
    }
}
