/*
 * Runs QQ login and sends the result to the app's own server, and also offers a WeChat login
 * button. The click calls login on the Tencent SDK. The result comes back through onActivityResult
 * to QQLoginListener. That listener stores the openid and token, fetches the nickname and avatar,
 * then posts all of them in loginWithQq. On code 0 the server's uid and token are saved to the
 * "ppt" preferences and the download fragment is told to refresh. The callbacks share state
 * through the openid, nickname and headimg fields, so each step must finish before the next one
 * reads them.
 */
package com.zendarel.pptruan;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.zendarel.pptruan.utils.Urls;
import com.zendarel.pptruan.wxutil.WxShareAndLoginUtils;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity{
    private static final String APPID="YOUR_QQ_APP_ID";
    private LinearLayout ly_qq,ly_wx;
    private UserInfo mInfo;
    /**
     * One listener instance is used twice: as the callback of the login call and as the target of
     * onActivityResultData. That way the result reaches the same onComplete.
     */
    private QQLoginListener mListener;

    @Override
    public void initView() {
        // The SDK instance is created only once and then reused for as long as the field stays
        // set.
        if(mTencent==null){
            mTencent=Tencent.createInstance(APPID,getApplicationContext());
        }

         //true表示未过期，false表示过期
        if (mTencent.isSessionValid()) {
            // A still-valid session is dropped here. Without this, the click handler's
            // isSessionValid check would skip login and the server step would never run.
            mTencent.logout(this);
        }

        // The listener must exist before the first click, because login and onActivityResult both
        // pass it to the SDK.
        mListener=new QQLoginListener();


        ly_qq=findViewById(R.id.main_qqlogin);
        ly_wx=findViewById(R.id.main_wxlogin);

        ly_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!mTencent.isSessionValid()){
                    // The "all" scope is requested. The result is not returned here; it arrives
                    // later through onActivityResult.
                    mTencent.login(MainActivity.this,"all",mListener);
                }
            }
        });
        ly_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity closes right after starting WeChat login, so any WeChat result is
                // not handled in this class.
                WxShareAndLoginUtils.WxLogin(MainActivity.this);
                finish();
            }
        });

    }


    private class QQLoginListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            Log.e("uierror","登录成功");
            // Order matters here: initOpenIdAndToken has to put the openid and token on mTencent
            // before getUserInfo reads them through getQQToken.
            initOpenIdAndToken(o);
            getUserInfo();
        }

        @Override
        public void onError(UiError uiError) {
            Log.e("uierror","登录失败"+uiError.errorDetail);
        }

        @Override
        public void onCancel() {
            Log.e("uierror","取消登录");
        }
    }



    private void initOpenIdAndToken(Object object){
        // The SDK hands back a JSONObject holding openid, access_token and expires_in. All three
        // are read as strings.
        JSONObject jsonObject= (JSONObject) object;
        try {
            openid=jsonObject.getString("openid");
            String token=jsonObject.getString("access_token");
            String expires=jsonObject.getString("expires_in");
            // Setting these on mTencent is what makes the QQToken taken in getUserInfo carry the
            // fresh login.
            mTencent.setOpenId(openid);
            mTencent.setAccessToken(token,expires);
        } catch (JSONException e) {
            // A missing key is only printed. onComplete still goes on to getUserInfo with whatever
            // openid was there before.
            e.printStackTrace();
        }

    }



    private void getUserInfo(){
        //access_token 登陆成功获取
        QQToken qqToken=mTencent.getQQToken();
        mInfo=new UserInfo(this,qqToken);
        mInfo.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object o) {
                JSONObject js= (JSONObject) o;
                try {
                    nickname = js.getString("nickname");
                    // figureurl_qq_2 becomes headimg, which loginWithQq sends as the "avatar"
                    // parameter.
                    headimg= js.getString("figureurl_qq_2");
                    // The server login runs only after both keys were read. If either key is
                    // missing, the exception skips the server login entirely.
                    loginWithQq("https://ppt.example/app.php?c=UserAccount&a=loginOauth");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }
        });

    }

    Tencent mTencent;
    /**
     * These fields pass data from the QQ callbacks to loginWithQq, which reads them when it builds
     * the request.
     */
    String openid,nickname,headimg;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(mTencent!=null){
            // Calling onActivityResultData is how the SDK delivers the login result to
            // mListener.onComplete, onError or onCancel.
            Tencent.onActivityResultData(requestCode,resultCode,data,mListener);
        }
    }
    private void loginWithQq(String url) {
        // The openid, nickname and avatar are posted with type "qq", and the request is tagged
        // with this activity.
        OkGo.<String>post(url)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .params("openid",openid)
                .params("nickname",nickname)
                .params("avatar",headimg)
                .params("type","qq")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JsonParser parser=new JsonParser();
                        JsonObject jobj= (JsonObject) parser.parse(response.body());
                        // The code and msg are read first. Only code 0 counts as success, and msg
                        // is shown otherwise.
                        int code=jobj.get("code").getAsInt();
                        String msg=jobj.get("msg").getAsString();
                        if(code==0){
                            try {
                                // The JSON is parsed again with org.json. getString("data") turns
                                // the nested object into text, and a new JSONObject then reads uid
                                // and token from that text.
                                JSONObject jsonObject=new JSONObject(jobj.toString());
                                String data=jsonObject.getString("data");
                                JSONObject object=new JSONObject(data);
                                String uid=object.getString("uid");
                                String token=object.getString("token");
                                SharedPreferences preferences=getSharedPreferences("ppt",MODE_PRIVATE);
                                SharedPreferences.Editor editor=preferences.edit();
                                editor.putString("uid",uid);
                                editor.putString("token",token);
                                // commit writes synchronously, so the uid and token are stored
                                // before the next line runs.
                                editor.commit();
                                Urls.downloadFragment.updateUserInfo();
                                finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{
                            // On any non-zero code the server's message is shown and the activity
                            // closes without saving anything.
                            Toast.makeText(MainActivity.this,msg,Toast.LENGTH_SHORT).show();
                            finish();
                        }

                    }

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }




    @Override
    public void initData() {

    }

    @Override
    public int intiLayout() {
        return R.layout.activity_main;
    }
}
