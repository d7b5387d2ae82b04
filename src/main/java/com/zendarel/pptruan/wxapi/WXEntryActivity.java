/*
 * For a successful login response, three requests run in a chain, each started from the previous
 * one's success callback: the code is traded for a token, the token reads the profile, and the
 * profile is posted to the app server, whose uid and token go into the "ppt" preferences. Each
 * failure branch finishes the activity, and the last step finishes after either outcome.
 */
package com.zendarel.pptruan.wxapi;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zendarel.pptruan.utils.Urls;
import com.zendarel.pptruan.wxutil.WxShareAndLoginUtils;

/**
 * WeChat's answer to the login request: the code is exchanged for openid and access_token, the
 * user's nickname and picture are read, then the app logs in at loginOauth with type wx.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent returns false when the intent carries no WeChat message; then no callback
        // will come, so the activity closes at once.
        IWXAPI api = WXAPIFactory.createWXAPI(this, WxShareAndLoginUtils.WX_APP_ID, false);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    /**
     * Requests from WeChat are ignored; only responses matter here.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only a SendAuth response with ERR_OK carries a usable code; a cancelled or denied login,
        // or any other response type, just closes the screen.
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            getAccessToken(((SendAuth.Resp) baseResp).code);
        } else {
            finish();
        }
    }

    private void getAccessToken(String code) {
        OkGo.<String>get("https://api.weixin.qq.com/sns/oauth2/access_token")
                .tag(this)
                .params("appid", WxShareAndLoginUtils.WX_APP_ID)
                .params("secret", WxShareAndLoginUtils.WX_APP_SECRET)
                .params("code", code)
                .params("grant_type", "authorization_code")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A reply without openid is treated as a failure.
                        JsonObject object = JsonParser.parseString(response.body()).getAsJsonObject();
                        if (object.has("openid")) {
                            // The presence of openid is taken to mean access_token is there too.
                            getUserInfo(object.get("access_token").getAsString(), object.get("openid").getAsString());
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Network or HTTP failures close the screen without a message.
                        finish();
                    }
                });
    }

    private void getUserInfo(String accessToken, final String openid) {
        OkGo.<String>get("https://api.weixin.qq.com/sns/userinfo")
                .tag(this)
                .params("access_token", accessToken)
                .params("openid", openid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JsonObject object = JsonParser.parseString(response.body()).getAsJsonObject();
                        // nickname marks a profile reply; headimgurl is then read from the same
                        // object.
                        if (object.has("nickname")) {
                            loginWithWx(openid, object.get("nickname").getAsString(), object.get("headimgurl").getAsString());
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        finish();
                    }
                });
    }

    private void loginWithWx(String openid, String nickname, String headimg) {
        OkGo.<String>post("https://ppt.example/app.php?c=UserAccount&a=loginOauth")
                .tag(this)
                .params("openid", openid)
                .params("nickname", nickname)
                .params("avatar", headimg)
                .params("type", "wx")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JsonObject jobj = JsonParser.parseString(response.body()).getAsJsonObject();
                        // code is read with getAsInt, and 0 means success.
                        if (jobj.get("code").getAsInt() == 0) {
                            JsonObject data = jobj.getAsJsonObject("data");
                            SharedPreferences.Editor editor = getSharedPreferences("ppt", MODE_PRIVATE).edit();
                            editor.putString("uid", data.get("uid").getAsString());
                            editor.putString("token", data.get("token").getAsString());
                            // commit writes synchronously, so the uid and token are stored before
                            // the fragment is told to refresh.
                            editor.commit();
                            // Tells the fragment held in Urls.downloadFragment that the login
                            // changed.
                            Urls.downloadFragment.updateUserInfo();
                        } else {
                            // On a refused login the server's msg is shown and nothing is stored.
                            Toast.makeText(WXEntryActivity.this, jobj.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                        }
                        // Finishing after both outcomes returns the user to the screen that
                        // started the login.
                        finish();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        finish();
                    }
                });
    }
}
