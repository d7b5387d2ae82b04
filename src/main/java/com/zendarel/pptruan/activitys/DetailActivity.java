/*
 * Shows one article fetched by its id and lets a logged-in user download its file. initView wires
 * the header and the download button; initData posts the "articleid" extra to getArticleMsg. A
 * successful reply fills the title, picture and HTML body and keeps the article for the download,
 * and the progress dialog shows from the request's start to its finish.
 */
package com.zendarel.pptruan.activitys;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.OkDownload;
import com.zendarel.pptruan.BaseActivity;
import com.zendarel.pptruan.MainActivity;
import com.zendarel.pptruan.R;
import com.zendarel.pptruan.model.Pptmsgbean;
import com.zendarel.pptruan.model.Pptmsginfo;
import com.zendarel.pptruan.utils.BaseResponseBean;
import com.zendarel.pptruan.utils.Topmenuhead;
import com.zzhoujay.richtext.RichText;

import java.io.File;

/**
 * A PPT ("type" 1) or material ("type" 2) article: title, picture and content, and its download.
 */
public class DetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title, tv_msg;
    private ImageView iv_img;
    private Pptmsgbean article;

    @Override
    public void initView() {
        Topmenuhead topmenuhead = new Topmenuhead(getWindow().getDecorView());
        topmenuhead.iv_back.setOnClickListener(this);
        // Any type other than "1", including a missing extra, gets the material title.
        topmenuhead.tv_head.setText("1".equals(getIntent().getStringExtra("type")) ? "PPT详情" : "素材详情");
        tv_title = findViewById(R.id.detail_title);
        tv_msg = findViewById(R.id.detail_msg);
        iv_img = findViewById(R.id.detail_img);
        findViewById(R.id.detail_download).setOnClickListener(this);
    }

    @Override
    public void initData() {
        postgetartmsg("https://api.example/app.php?c=Article&a=getArticleMsg");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The header's back arrow, registered in initView.
            case R.id.item_imageback:
                finish();
                break;
            case R.id.detail_download:
                // An absent token reads as "", meaning not logged in, and such taps open
                // MainActivity instead of downloading.
                String token = getSharedPreferences("ppt", MODE_PRIVATE).getString("token", "");
                if (token.equals("")) {
                    startActivity(new Intent(this, MainActivity.class));
                } else if (article != null) {
                    // The href is both the task's tag and the URL fetched; save() stores the task
                    // before start() begins the transfer.
                    OkDownload.request(article.href, OkGo.<File>get(article.href)).save().start();
                    Toast.makeText(this, "已开始下载", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void postgetartmsg(String url) {
        OkGo.<String>post(url)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .params("article_id", getIntent().getStringExtra("articleid"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Only code "0" counts as success; the article is then the first entry of
                        // the data's article_msg list, so the reply must carry at least one entry.
                        BaseResponseBean responseBean = BaseResponseBean.parseObj(response.body(), BaseResponseBean.class);
                        if (responseBean.getCode().equals("0")) {
                            Pptmsginfo pptmsginfo = responseBean.parseObject(Pptmsginfo.class);
                            article = pptmsginfo.article_msg.get(0);
                            tv_title.setText(article.title);
                            Glide.with(DetailActivity.this).load(article.img).into(iv_img);
                            // RichText renders the HTML content into tv_msg bound to this
                            // activity, and onDestroy releases that binding with RichText.clear.
                            RichText.from(article.content).bind(DetailActivity.this).showBorder(false).into(tv_msg);
                        } else {
                            // Otherwise the server's msg is shown and the views stay empty.
                            Toast.makeText(DetailActivity.this, responseBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        // Paired with hideProgress in onFinish, which runs after either success or
                        // error.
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
        RichText.clear(this);
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_detail;
    }
}
