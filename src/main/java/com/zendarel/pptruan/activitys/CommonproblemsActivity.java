/*
 * Shows a paged list of articles with pull-to-refresh and load-more, plus two links that open
 * HelpmsgActivity. postgetartlist posts the current PAGE and stores the returned page in
 * articlist. It then sends message 1 to mHandler, which appends that page to allarticlist and
 * updates the RecyclerView. PAGE advances only inside the handler, so a failed request asks for
 * the same page again next time. A refresh empties the list and resets PAGE to 1, and the handler
 * then builds a fresh adapter.
 */
package com.zendarel.pptruan.activitys;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.zendarel.pptruan.adapters.CommdityAdapter;
import com.zendarel.pptruan.model.ArticleListbean;
import com.zendarel.pptruan.model.ArticleListinfo;
import com.zendarel.pptruan.utils.BaseResponseBean;
import com.zendarel.pptruan.utils.Topmenuhead;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class CommonproblemsActivity extends BaseActivity{
    private RecyclerView recyclerView;
    private TextView tv_yhxy,tv_yszc;
    /**
     * PAGE is the next page to request, starting at 1. It is incremented only after a page with
     * code 0 has arrived.
     */
    private int PAGE=1;
    SmartRefreshLayout smartRefreshLayout;
    CommdityAdapter commdityAdapter;
    /**
     * articlist holds only the latest page. It hands that page from the network callback to
     * mHandler, while allarticlist keeps every row shown.
     */
    public List<ArticleListbean> articlist;

    @Override
    public void initView() {
        Topmenuhead topmenuhead=new Topmenuhead(getWindow().getDecorView());
        topmenuhead.tv_head.setText("常见问题");
        topmenuhead.iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recyclerView=findViewById(R.id.commonproblems_recy);
        smartRefreshLayout=findViewById(R.id.refresh_layout);
        tv_yhxy=findViewById(R.id.itemdialog_tvfwtk);
        tv_yszc=findViewById(R.id.itemdialog_tvyszc);

        tv_yhxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(CommonproblemsActivity.this,HelpmsgActivity.class);
                intent.putExtra("title","服务条款");
                // HelpmsgActivity reads "title" and "id". It posts the id as article_id, and it
                // hides the publish time for exactly these two titles.
                intent.putExtra("id","9734");
                startActivity(intent);
            }
        });
        tv_yszc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(CommonproblemsActivity.this,HelpmsgActivity.class);
                intent.putExtra("title","隐私政策");
                intent.putExtra("id","9733");
                startActivity(intent);
            }
        });


        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The adapter is notified right after the list is cleared, so the RecyclerView
                // never draws rows that were removed.
                allarticlist.clear();
                if(commdityAdapter!=null){
                    commdityAdapter.notifyDataSetChanged();
                }
                // Resetting PAGE to 1 makes the handler take its first-page branch and install a
                // new adapter over the same list.
                PAGE=1;
                postgetartlist("https://ppt.example/app.php?c=Article&a=getArticleList");
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more sends the current PAGE, which the handler already moved past the last
                // loaded page.
                postgetartlist("https://ppt.example/app.php?c=Article&a=getArticleList");
            }
        });

    }

    @Override
    public void initData() {
        postgetartlist("https://ppt.example/app.php?c=Article&a=getArticleList");
    }

    public List<ArticleListbean> allarticlist=new ArrayList<>();
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                // For later pages the new rows are appended and only their range is announced.
                // With 12 rows already shown and 12 new ones, the size becomes 24 and the insert
                // starts at 24 − 12 = 12 with a count of 12.
                if(PAGE!=1){
                    PAGE++;
                    allarticlist.addAll(articlist);
                    commdityAdapter.notifyItemRangeInserted(allarticlist.size()-articlist.size(),articlist.size());
                }else{
                    // The first page, after start or refresh, creates the adapter and a vertical
                    // layout manager. Until this runs, commdityAdapter is null, which is why
                    // onRefresh checks it.
                    PAGE++;
                    allarticlist.addAll(articlist);
                    commdityAdapter=new CommdityAdapter(CommonproblemsActivity.this,allarticlist);
                    LinearLayoutManager manager2 = new LinearLayoutManager(CommonproblemsActivity.this);
                    manager2.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(manager2);
                    recyclerView.setAdapter(commdityAdapter);
                }

            }
        }
    };
    private void postgetartlist(String url) {
        OkGo.<String>post(url)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .params("cat_id","15")
                .params("p",PAGE)
                .params("per","12")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        BaseResponseBean responseBean=BaseResponseBean.parseObj(response.body(),BaseResponseBean.class);
                        if(responseBean.getCode().equals("0")){
                            Log.e("hoem",response.body());
                            ArticleListinfo listinfo=responseBean.parseObject(ArticleListinfo.class);
                            articlist=listinfo.list;
                            // The page is passed through mHandler, so the list and the adapter are
                            // always changed in handleMessage.
                            Message message=Message.obtain();
                            message.what=1;
                            mHandler.sendMessage(message);
                        }else{
                            // On a non-zero code only a toast is shown. PAGE and the list stay
                            // unchanged.
                            Toast.makeText(CommonproblemsActivity.this,responseBean.getMessage(),Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if(smartRefreshLayout!=null){
                            // Both animations are stopped whether the request ended in success or
                            // failure, because one method serves both refresh and load-more.
                            smartRefreshLayout.finishRefresh();
                            smartRefreshLayout.finishLoadMore();
                        }

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped so handleMessage cannot touch the views of a destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_commonproblems;
    }
}
