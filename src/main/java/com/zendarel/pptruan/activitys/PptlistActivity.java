/*
 * Shows a two-column grid of articles filtered by the "seek" and "catid" intent extras, requested
 * six per page. postgetartlist sends the current PAGE. On success it stores that page in articlist
 * and posts message 1, and the Handler appends the page to allarticlist and advances PAGE.
 * Pull-to-refresh restarts at page 1 and load-more asks for the next page. Clicking an item opens
 * DetailActivity with that article's id.
 */
package com.zendarel.pptruan.activitys;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.zendarel.pptruan.BaseActivity;
import com.zendarel.pptruan.R;
import com.zendarel.pptruan.adapters.MaterialAdapter;
import com.zendarel.pptruan.model.ArticleListbean;
import com.zendarel.pptruan.model.ArticleListinfo;
import com.zendarel.pptruan.utils.BaseResponseBean;
import com.zendarel.pptruan.utils.RecyclerViewSpacesItemDecoration;
import com.zendarel.pptruan.utils.Topmenuhead;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class PptlistActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private SmartRefreshLayout smartRefreshLayout;
    private MaterialAdapter materialAdapter;
    /**
     * The page number the next request sends: it starts at 1, rises by one after each successful
     * page, and is reset to 1 by refresh.
     */
    private int PAGE = 1;
    /**
     * The latest page from the server, passed from the request callback to the Handler.
     */
    public List<ArticleListbean> articlist;//当前页列表
    public List<ArticleListbean> allarticlist = new ArrayList<>();//已加载的全部列表

    @Override
    public void initView() {
        //头部菜单栏
        Topmenuhead topmenuhead = new Topmenuhead(getWindow().getDecorView());
        topmenuhead.iv_back.setOnClickListener(this);
        // The header title comes from the "name" intent extra.
        topmenuhead.tv_head.setText(getIntent().getStringExtra("name"));

        recyclerView = findViewById(R.id.pptlist_recyclerview);
        smartRefreshLayout = findViewById(R.id.refresh_layout);
        recyclerView.addItemDecoration(new RecyclerViewSpacesItemDecoration(8, 8, 8, 8));
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh discards everything loaded so far and starts again from page 1.
                // The adapter shows allarticlist, so it is told at once.
                allarticlist.clear();
                if (materialAdapter != null) {
                    materialAdapter.notifyDataSetChanged();
                }
                PAGE = 1;
                postgetartlist("https://api.example/app.php?c=Article&a=getArticleList");

            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                //加载下一页数据
                postgetartlist("https://api.example/app.php?c=Article&a=getArticleList");
            }
        });
    }

    @Override
    public void initData() {
        // The first request runs with PAGE 1, so its reply takes the branch that builds the grid
        // and the adapter.
        postgetartlist("https://api.example/app.php?c=Article&a=getArticleList");
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Page 1 builds the layout manager and an adapter on the accumulated allarticlist;
            // later pages are appended to it in place, keeping the scroll position. The click
            // handlers index allarticlist, so positions match. For example, page 1 returns 6 items:
            // allarticlist holds 6 and PAGE becomes 2. Loading more requests p=2, and 6 more items
            // bring allarticlist to 12 and PAGE to 3.
            if (msg.what == 1) {
                if (PAGE != 1) {//非第一页
                    PAGE++;
                    allarticlist.addAll(articlist);
                    // The inserted range starts at the old size: with 6 items already shown and 6
                    // new ones, positions 6 to 11 are announced.
                    materialAdapter.notifyItemRangeInserted(allarticlist.size() - articlist.size(), articlist.size());
                    // The listener is set again on every page, with the same behaviour as the
                    // page-1 listener.
                    materialAdapter.setsubClickListener(new MaterialAdapter.SubClickListener() {
                        @Override
                        public void OntopicClickListener(View v, String detail, int posit) {
                            if (detail.equals("msg")) {
                                Intent intent=new Intent(PptlistActivity.this,DetailActivity.class);
                                intent.putExtra("type","1");
                                intent.putExtra("articleid",allarticlist.get(posit).article_id);
                                startActivity(intent);
                            }
                        }
                    });

                } else {
                    PAGE++;
                    allarticlist.addAll(articlist);
                    // A new adapter and layout manager are created whenever a page 1 arrives,
                    // including after each refresh.
                    materialAdapter = new MaterialAdapter(PptlistActivity.this, allarticlist);
                    GridLayoutManager layoutManager = new GridLayoutManager(PptlistActivity.this, 2);
                    layoutManager.setOrientation(GridLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(materialAdapter);
                    materialAdapter.setsubClickListener(new MaterialAdapter.SubClickListener() {
                        @Override
                        public void OntopicClickListener(View v, String detail, int posit) {
                            if (detail.equals("msg")) {
                                Intent intent=new Intent(PptlistActivity.this,DetailActivity.class);
                                intent.putExtra("type","1");
                                intent.putExtra("articleid",allarticlist.get(posit).article_id);
                                startActivity(intent);
                            }
                        }
                    });
                }
            }
        }
    };


    /**
     * Sends search and cat_id from the intent extras, with page p and a page size of 6, tagged
     * with this activity. A reply with code other than "0" shows a toast and posts nothing, so
     * PAGE is unchanged and the next load-more asks for the same page again.
     */
    private void postgetartlist(String url) {
        PostRequest postrequest = OkGo.post(url)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT);
        postrequest.params("search", getIntent().getStringExtra("seek"));
        postrequest.params("cat_id", getIntent().getStringExtra("catid"));
        postrequest.params("p", PAGE);
        postrequest.params("per", "6");
        postrequest.execute(new StringCallback() {
            //请求成功
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                BaseResponseBean baseBean = BaseResponseBean.parseObj(response.body(), BaseResponseBean.class);//json解析成实体类
                if (baseBean.getCode().equals("0")) {//成功
                    Log.e("hoem", response.body());
                    ArticleListinfo listinfo = baseBean.parseObject(ArticleListinfo.class);
                    articlist = listinfo.list;

                    Message message = Message.obtain();
                    message.what = 1;
                    mHandler.sendMessage(message);

                } else {
                    Toast.makeText(PptlistActivity.this, baseBean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            //请求开始
            @Override
            public void onStart(com.lzy.okgo.request.base.Request<String, ? extends com.lzy.okgo.request.base.Request> request) {
                super.onStart(request);
                // The progress indicator is used only when there is no refresh layout; otherwise
                // the layout's own indicators show the loading state.
                if (smartRefreshLayout == null) {
                    showProgress();
                }
            }

            //请求结束，成功或失败
            @Override
            public void onFinish() {
                super.onFinish();
                // One callback serves both refresh and load-more, so both indicators are stopped,
                // whichever one started the request.
                if (smartRefreshLayout != null) {
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                } else {
                    hideProgress();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending message 1, so no page is appended or grid built after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }


    @Override
    public int intiLayout() {
        return R.layout.activity_pptlist;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_imageback:
                finish();
                break;
        }
    }
}
