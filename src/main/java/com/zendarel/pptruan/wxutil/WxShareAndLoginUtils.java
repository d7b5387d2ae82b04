/*
 * Starts a WeChat login by creating an API handle for the app id, registering it, and sending an
 * auth request for the user-info scope with a fixed state string.
 */
package com.zendarel.pptruan.wxutil;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat login: WeChat answers into com.zendarel.pptruan.wxapi.WXEntryActivity.
 */
public class WxShareAndLoginUtils {
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String WX_APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    public static void WxLogin(Activity activity) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WX_APP_ID, false);
        api.registerApp(WX_APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // WeChat returns this state with its answer, so the receiving activity can match the
        // answer to this request.
        req.state = "pptruan_login";
        api.sendReq(req);
    }
}
