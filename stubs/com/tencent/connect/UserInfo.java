// Stand-in for the QQ SDK (com.tencent.connect): asks graph.qq.com for the signed-in user's profile
// through OkGo. Not the real library.
package com.tencent.connect;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private static final String URL = "https://graph.qq.com/user/get_user_info";

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * The request goes through OkGo, so App's pptruan.server redirect also reaches this
     * graph.qq.com call, which the QQ SDK would send through its own HTTP code.
     */
    public void getUserInfo(final IUiListener l) {
        OkGo.<String>get(URL)
                .params("access_token", token.getAccessToken())
                .params("oauth_consumer_key", token.getAppId())
                .params("openid", token.getOpenId())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        try {
                            JSONObject json = new JSONObject(body);
                            int ret = json.optInt("ret", -1);
                            if (ret == 0) {
                                l.onComplete(json);
                            } else {
                                l.onError(new UiError(ret, json.optString("msg"), body));
                            }
                        } catch (JSONException e) {
                            l.onError(new UiError(-1, "bad answer", body));
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Throwable e = response.getException();
                        l.onError(new UiError(-1, e != null ? e.toString() : "request failed",
                                response.body()));
                    }
                });
    }
}
