/*
 * Shows a single article whose title and id come from the starting intent. postgetartmsg posts the
 * id as article_id, with a progress indicator shown from onStart until onFinish. On code 0 it
 * stores article_msg in msglist and sends message 1. mHandler then renders the first entry: its
 * publish time goes into tv_time and its content goes into tv_msg as rich text. RichText is given
 * a cache directory at setup and is cleared on destroy.
 */
package com.zendarel.pptruan.activitys;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.zendarel.pptruan.BaseActivity;
import com.zendarel.pptruan.R;
import com.zendarel.pptruan.model.Pptmsgbean;
import com.zendarel.pptruan.model.Pptmsginfo;
import com.zendarel.pptruan.utils.BaseResponseBean;
import com.zendarel.pptruan.utils.Topmenuhead;
import com.zzhoujay.richtext.RichText;

import java.util.List;

public class HelpmsgActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_time,tv_msg;
    public List<Pptmsgbean> msglist;


    @Override
    public void initView() {

        // The cache directory is set up before any RichText rendering in handleMessage.
        RichText.initCacheDir(this);

        Topmenuhead topmenuhead=new Topmenuhead(getWindow().getDecorView());
        topmenuhead.iv_back.setOnClickListener(this);
        topmenuhead.tv_head.setText(getIntent().getStringExtra("title"));

        tv_time=findViewById(R.id.helpmsg_time);
        tv_msg=findViewById(R.id.helpmsg_msg);

    }

    @Override
    public void initData() {
        postgetartmsg("https://ppt.example/app.php?c=Article&a=getArticleMsg");
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        switch (id){
            // Only a view with id item_imageback finishes the activity; any other clicked id is
            // ignored.
            case R.id.item_imageback:
                finish();
                break;
        }
    }

    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                // Only the first entry of article_msg is shown. An empty or null list leaves the
                // views as the layout defined them.
                if(msglist==null||msglist.size()==0)
                    return;
                if(msglist.get(0).pubtime!=null){
                    // For the two titles that CommonproblemsActivity sends, the time line is
                    // hidden. Other titles show the time after a label, and a null pubtime leaves
                    // tv_time untouched.
                    if(getIntent().getStringExtra("title").equals("服务条款")||getIntent().getStringExtra("title").equals("隐私政策")){
                        tv_time.setVisibility(View.GONE);
                    }else{
                        tv_time.setText("发布时间:"+msglist.get(0).pubtime);
                    }
                }
                if(msglist.get(0).content!=null){
                    RichText.from(msglist.get(0).content)
                            .bind(HelpmsgActivity.this)
                            .showBorder(false)
                            .into(tv_msg);
                }
            }
        }
    };

    private void postgetartmsg(String url) {
        OkGo.<String>post(url)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .params("article_id",getIntent().getStringExtra("id"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        BaseResponseBean responseBean=BaseResponseBean.parseObj(response.body(),BaseResponseBean.class);
                        if(responseBean.getCode().equals("0")){
                            Log.e("home",response.body());
                            Pptmsginfo pptmsginfo=responseBean.parseObject(Pptmsginfo.class);
                            msglist=pptmsginfo.article_msg;
                            Message message=Message.obtain();
                            message.what=1;
                            mHandler.sendMessage(message);
                        }else{
                            // On a non-zero code the server message is shown and no message
                            // reaches the handler, so the views stay empty.
                            Toast.makeText(HelpmsgActivity.this,responseBean.getMessage(),Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        // Showing the progress here and hiding it in onFinish means it closes
                        // whether the request succeeds or fails.
                        showProgress();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideProgress();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        // Clearing RichText for this activity releases what was bound in handleMessage.
        RichText.clear(this);
    }


    @Override
    public int intiLayout() {
        return R.layout.activity_helpmsg;
    }
}
