/*
 * Shows the settings screen and handles its actions: going back, opening the service-terms and
 * privacy pages, logging out, and cancelling the account. Logging out and cancelling each ask for
 * confirmation first in a two-button ZDYDialog. Logging out only clears the stored uid and token
 * on the device. Cancelling first posts the token read in onResume to the server, and does the
 * same local cleanup only after the server replies with code "0". That cleanup runs in mHandler,
 * which delAccount's success callback triggers with message 1.
 */
package com.zendarel.pptruan.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.OkDownload;
import com.zendarel.pptruan.BaseActivity;
import com.zendarel.pptruan.MainActivity;
import com.zendarel.pptruan.R;
import com.zendarel.pptruan.utils.BaseResponseBean;
import com.zendarel.pptruan.utils.Urls;
import com.zendarel.pptruan.utils.ZDYDialog;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the "ppt" preferences in onResume, with "" when nothing is stored, and posted by
     * delAccount.
     */
    private String token;
    /**
     * Both confirmations store their dialog here, and their button lambdas read this field, so
     * each one dismisses the dialog built most recently.
     */
    ZDYDialog exitDialog;
    /**
     * Handles message 1, sent only after a successful cancel request. It clears the stored
     * credentials, then refreshes the download fragment, then drops every download task, and
     * finally opens MainActivity.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Blanking uid and token with "" makes them read the same as absent keys,
                    // because onResume uses "" as its default.
                    SharedPreferences sp = getSharedPreferences("ppt", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("uid", "");
                    editor.putString("token", "");
                    // commit writes synchronously, so the cleared values are stored before the
                    // steps below run.
                    editor.commit();
                    Urls.downloadFragment.updateUserInfo();
                    OkDownload.getInstance().removeAll();
                    Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                    startActivity(intent);
                    break;
            }

        }
    };

    @Override
    public int intiLayout() {
        return R.layout.activity_settings;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.txt_title)).setText("设置");
        findViewById(R.id.txt_back).setOnClickListener(this);
        findViewById(R.id.ll_logout).setOnClickListener(this);
        findViewById(R.id.txt_exit).setOnClickListener(this);
        findViewById(R.id.txt_service).setOnClickListener(this);
        findViewById(R.id.txt_private).setOnClickListener(this);
    }


    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()){
            case R.id.txt_back:
                finish();
                break;
            case R.id.ll_logout://注销
                exitDialog = new ZDYDialog(SettingsActivity.this,
                        "操作提示",
                        "确定要注销该账户?",
                        "取消",
                        v -> {exitDialog.dismiss();},
                        "确定", v -> {
                    exitDialog.dismiss();
                    // Only the request is sent here; the stored credentials are left alone until
                    // the server's reply comes back.
                    delAccount();
                });
                exitDialog.show();
                break;
            case R.id.txt_exit://退出登陆
                exitDialog = new ZDYDialog(SettingsActivity.this,
                        "操作提示",
                        "确定要退出登录?",
                        "取消",
                        v -> {exitDialog.dismiss();},
                        "确定", v -> {
                    exitDialog.dismiss();
                    // Clears the same two keys as mHandler but contacts no server and leaves
                    // download tasks in place.
                    SharedPreferences spu = getSharedPreferences("ppt", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = spu.edit();
                    editor.putString("uid", "");
                    editor.putString("token", "");
                    editor.commit();
                    startActivity(new Intent(SettingsActivity.this, MainActivity.class));
                    Urls.downloadFragment.updateUserInfo();
                    // Finishing after starting MainActivity takes the settings screen off the back
                    // stack.
                    finish();
                });
                exitDialog.show();
                break;
            case R.id.txt_service:
                // Both document links open HelpmsgActivity and differ only in the "title" and "id"
                // extras.
                intent = new Intent(SettingsActivity.this, HelpmsgActivity.class);
                intent.putExtra("title", "服务条款");
                intent.putExtra("id", "9734");
                startActivity(intent);
                break;
            case R.id.txt_private:
                intent = new Intent(SettingsActivity.this, HelpmsgActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("id", "9733");
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading the token on every resume means delAccount posts the value saved most recently,
        // even if it changed while this screen was paused.
        SharedPreferences sp = getSharedPreferences("ppt", Context.MODE_PRIVATE);
        token = sp.getString("token", "");
    }
    private void delAccount() {
        // The tag(this) call lets OkGo match this request to this activity by tag.
        OkGo.<String>post("https://api.example/app.php?c=User&a=cancel")
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .params("token", token)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        BaseResponseBean bean = BaseResponseBean.parseObj(response.body(), BaseResponseBean.class);
                        // Only code "0" counts as success. Any other code shows the server's
                        // message in a toast and keeps the stored credentials.
                        if (bean.getCode().equals("0")) {
                            Log.e("hoem", response.body());
                            Message message = Message.obtain();
                            message.what = 1;
                            mHandler.sendMessage(message);
                        } else {
                            Toast.makeText(SettingsActivity.this, bean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    // onStart and onFinish only defer to the base callback.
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
}
