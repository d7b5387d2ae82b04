// Stand-in for the QQ SDK (com.tencent.tauth): starts QQ's authorisation screen by intent and reads
// its answer; keeps the token. No sign-in service is rebuilt. Not the real library.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private static final int REQUEST_LOGIN = 11101;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    /**
     * This stub ignores the context and makes a new instance on every call, while the SDK keeps
     * and reuses one instance per app id.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void logout(Context context) {
        token.setAccessToken(null, "0");
        token.setOpenId(null);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent("com.tencent.tauth.LOGIN");
        intent.setPackage("com.tencent.mobileqq");
        intent.putExtra("appid", token.getAppId());
        intent.putExtra("scope", scope);
        try {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-1, "QQ is not installed", e.getMessage()));
        }
        return 0;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresInSeconds) {
        token.setAccessToken(accessToken, expiresInSeconds);
    }

    public QQToken getQQToken() {
        return token;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
            IUiListener l) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (data == null || resultCode == Activity.RESULT_CANCELED) {
            l.onCancel();
            return true;
        }
        String error = data.getStringExtra("key_error");
        String response = data.getStringExtra("key_response");
        try {
            if (error != null) {
                JSONObject json = new JSONObject(error);
                l.onError(new UiError(json.optInt("code", -1), json.optString("msg"),
                        json.optString("detail", error)));
            } else if (response != null) {
                l.onComplete(new JSONObject(response));
            } else {
                l.onError(new UiError(-1, "no response", null));
            }
        } catch (JSONException e) {
            l.onError(new UiError(-1, "bad answer", error != null ? error : response));
        }
        return true;
    }
}
