/*
 * Tests the QQ and WeChat logins end to end against the test server. QQ answers are fed back
 * through MainActivity's activity result, and WeChat answers are built as bundles and delivered to
 * WXEntryActivity. A good answer must store uid "2", show the user's name on the My tab and close
 * the login screen. A cancel, an error, a rejected token, an unknown code or an unsigned answer
 * must leave the token empty.
 */
package com.zendarel.pptruan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zendarel.pptruan.activitys.HomePagerActivity;
import com.zendarel.pptruan.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class LoginTest extends AppTestCase {

    /** Logged out, first-launch popup agreed; launches the home screen and returns the My tab's name. */
    private static TextView myName() {
        // Agreeing the popup keeps the first-launch dialog from covering the screen while no one
        // is logged in.
        context().getSharedPreferences("ppt", Context.MODE_PRIVATE).edit().putString("isshow", "is").commit();
        Robolectric.buildActivity(HomePagerActivity.class).setup();
        // The My tab's name view is kept so the tests can watch it change after a login.
        return HomePagerActivity.download.getView().findViewById(R.id.my_name);
    }

    private static String uid() {
        return context().getSharedPreferences("ppt", Context.MODE_PRIVATE).getString("uid", "");
    }

    private static Intent qq(String openid, String accessToken) {
        // The QQ result carries its answer as JSON in the "key_response" extra.
        return new Intent().putExtra("key_response", "{\"openid\":\"" + openid + "\",\"access_token\":\""
                + accessToken + "\",\"expires_in\":\"7776000\"}");
    }

    /** WeChat's answer to the auth request, signed as the SDK's handleIntent checks (unless not signed). */
    private static Intent wx(int errCode, String code, boolean signed) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        b.putString("wx_token_key", "com.tencent.mm.openapi.token");
        b.putString("_mmessage_content", content);
        b.putInt("_mmessage_sdkVersion", Build.SDK_INT);
        b.putString("_mmessage_appPackage", "com.tencent.mm");
        // Only signed answers carry the _mmessage_checksum entry. The last case of the cancel test
        // leaves it out and expects the answer to be dropped.
        if (signed) {
            b.putByteArray("_mmessage_checksum", a.a(content, Build.SDK_INT, "com.tencent.mm"));
        }
        return new Intent(context(), WXEntryActivity.class).putExtras(b);
    }

    @Test
    public void qqLoginStoresTheUserShowsItOnTheMyTabAndCloses() {
        TextView name = myName();
        assertEquals("PPT模板", name.getText().toString());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_qqlogin).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(11101, asked.requestCode);
        // receiveResult returns the answer to MainActivity as the result of the request it
        // started.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, qq("qq-openid-2", "qq-access-2"));
        // The name comes from the server's reply for this openid, so it changes only after that
        // request completes.
        waitFor(() -> name.getText().toString().equals("QQ新用户"));
        assertTrue(main.isFinishing());
        assertEquals("2", uid());
    }

    @Test
    public void qqCancelErrorOrARejectedTokenLeaveTheUserLoggedOut() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The rejected token comes last: once a token is set, the QQ button no longer asks QQ.
        Intent[] answers = {null, new Intent().putExtra("key_error", "{\"code\":-6,\"msg\":\"denied\"}"),
                qq("qq-openid-1", "qq-access-2")};
        for (Intent answer : answers) {
            main.findViewById(R.id.main_qqlogin).performClick();
            Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
            // A null answer is delivered as a cancel. The others come back as RESULT_OK.
            shadowOf(main).receiveResult(asked, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
            // The check waits for the server calls to finish and their callbacks to run, so it
            // sees the final state.
            waitFor(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(main.isFinishing());
            assertEquals("", token());
        }
    }

    @Test
    public void wxLoginStoresTheUserShowsItOnTheMyTabAndCloses() {
        TextView name = myName();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_wxlogin).performClick();
        // MainActivity closes as soon as it has sent the request, without waiting for WeChat's
        // answer.
        assertTrue(main.isFinishing());
        Intent sent = nextStarted();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", sent.getStringExtra("_wxapi_sendauth_req_scope"));
        // WeChat's answer arrives as a new WXEntryActivity, and "wx-code-1" is the code the server
        // accepts.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, wx(0, "wx-code-1", true)).setup().get();
        waitFor(() -> name.getText().toString().equals("微信用户"));
        assertTrue(entry.isFinishing());
        assertEquals("2", uid());
    }

    @Test
    public void wxCancelAnUnknownCodeOrAnUnsignedAnswerOnlyClose() {
        Intent[] answers = {wx(BaseResp.ErrCode.ERR_USER_CANCEL, null, true), wx(0, "wx-code-9", true),
                wx(0, "wx-code-1", false)};
        for (Intent answer : answers) {
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
            // Each of these answers must close the entry activity without storing a token.
            waitFor(entry::isFinishing);
            assertEquals("", token());
        }
    }
}
