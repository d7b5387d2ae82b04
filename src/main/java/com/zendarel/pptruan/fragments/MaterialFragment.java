/*
 * Loads a paged list of articles from one endpoint and shows it in a two-column grid that supports
 * pull-to-refresh and load-more. Every load goes through postgetartlist, which posts the category,
 * the page number and the page size. A successful reply stores the page in articlist and sends a
 * message to mHandler. On the first page the handler builds the adapter on allarticlist; on later
 * pages it appends to that list. The fields PAGE, articlist and allarticlist are shared between
 * the refresh listeners, the network callback and the handler.
 */
package com.zendarel.pptruan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.zendarel.pptruan.R;
import com.zendarel.pptruan.activitys.DetailActivity;
import com.zendarel.pptruan.adapters.MaterialAdapter;
import com.zendarel.pptruan.model.ArticleListbean;
import com.zendarel.pptruan.model.ArticleListinfo;
import com.zendarel.pptruan.utils.BaseResponseBean;
import com.zendarel.pptruan.utils.RecyclerViewSpacesItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class MaterialFragment extends Fragment {
    private View mview;
    private RecyclerView recyclerView;
    /**
     * Holds only the most recent page. The handler copies it into allarticlist, and the next reply
     * overwrites it.
     */
    public List<ArticleListbean> articlist;
    /**
     * The page number to request next. It only advances in handleMessage after a page arrives, so
     * an error reply or a non-"0" code leaves it unchanged and the same page is asked for again.
     */
    private int PAGE = 1;
    private MaterialAdapter materialAdapter;
    /**
     * The one list every adapter is built on. It is only cleared and appended to, never
     * reassigned, so the adapter always reads the current contents.
     */
    public List<ArticleListbean>allarticlist = new ArrayList<>();
    private SmartRefreshLayout smartRefreshLayout;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mview = inflater.inflate(R.layout.fragment_material, container, false);

        // initview looks up its views inside mview, so it must run after the inflate. initdata
        // then starts the request for page 1 before the view is returned.
        initview();
        initdata();

        return mview;

    }

    public void initview(){
        recyclerView = mview.findViewById(R.id.material_recyclerview);
        smartRefreshLayout = mview.findViewById(R.id.refresh_layout);
        recyclerView.addItemDecoration(new RecyclerViewSpacesItemDecoration(8,8,8,8));

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The list and the page counter are reset before the request, so the reply is
                // handled as page 1. The adapter shows allarticlist, so it is told at once.
                allarticlist.clear();
                if (materialAdapter != null) {
                    materialAdapter.notifyDataSetChanged();
                }
                PAGE = 1;
                String url = "https://api.example/app.php?c=Article&a=getArticleList";
                postgetartlist(url);
            }
        });
        //加载更多
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // PAGE is left alone here, so load-more asks for whatever page the handler last
                // moved it to.
                String url = "https://api.example/app.php?c=Article&a=getArticleList";
                postgetartlist(url);
            }
        });
    }
    public void initdata(){
        String url = "https://api.example/app.php?c=Article&a=getArticleList";
        postgetartlist(url);
    }

    private void postgetartlist(String url) {
        // The tag is this fragment, which lets onDestroy cancel every request it started with a
        // single call.
        PostRequest<String> stringPostRequest = OkGo.<String>post(url).tag(this)
                .cacheMode(CacheMode.DEFAULT);
        stringPostRequest.params("cat_id","3");
        // p carries PAGE and per fixes the page size at 6, so each successful page grows
        // allarticlist by up to six items.
        stringPostRequest.params("p",PAGE);
        stringPostRequest.params("per","6");
        stringPostRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                BaseResponseBean responseBean = BaseResponseBean.parseObj(response.body(), BaseResponseBean.class);
                // Only code "0" counts as success. The list reaches the handler through the
                // articlist field; the message carries no data.
                if (responseBean.getCode().equals("0")){
                    Log.e("hoem", response.body());
                    ArticleListinfo listobj = responseBean.parseObject(ArticleListinfo.class);
                    articlist = listobj.list;
                    // what = 1 is the only value handleMessage acts on.
                    Message message = Message.obtain();
                    message.what = 1;
                    mHandler.sendMessage(message);
                }else {
                    Toast.makeText(getActivity(),responseBean.getMessage(),Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (smartRefreshLayout!=null){
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                }

            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
            }
        });
    }

    /**
     * Created without a Looper argument, so it delivers messages on the looper of the thread that
     * constructs the fragment.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1){
                // PAGE still holds the page just requested, so this branch handles a later page
                // and appends it to the adapter's list in place, keeping the scroll position. The
                // first page goes to the else branch, which builds the adapter on allarticlist.
                if (PAGE!=1){
                    PAGE++;
                    allarticlist.addAll(articlist);
                    // The insert starts where the old items end. For example, with 6 items already
                    // shown and a second page of 6, allarticlist grows to 12 and the call becomes
                    // notifyItemRangeInserted(6, 6).
                    materialAdapter.notifyItemRangeInserted(allarticlist.size() - articlist.size(), articlist.size());
                    materialAdapter.setsubClickListener(new MaterialAdapter.SubClickListener() {
                        @Override
                        public void OntopicClickListener(View v, String detail,int posit) {
                            if (detail.equals("msg")){
                                Intent intent = new Intent(getActivity(), DetailActivity.class);
                                intent.putExtra("type","2");
                                intent.putExtra("articleid",allarticlist.get(posit).article_id);
                                startActivity(intent);
                            }
                        }
                    });
                }else {
                    // After a refresh PAGE is 1 again, so this branch also runs then and replaces
                    // any existing adapter with a new one over the same cleared-and-refilled list.
                    PAGE++;
                    allarticlist.addAll(articlist);
                    materialAdapter = new MaterialAdapter(getActivity(),allarticlist);
                    // Two spans per row, scrolling vertically, give the two-column grid.
                    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),2);
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(materialAdapter);
                    materialAdapter.setsubClickListener(new MaterialAdapter.SubClickListener() {
                        @Override
                        public void OntopicClickListener(View v, String detail,int posit) {
                            if (detail.equals("msg")){
                                Intent intent = new Intent(getActivity(), DetailActivity.class);
                                intent.putExtra("type","2");
                                // The adapter was built on allarticlist, so posit must index that
                                // same list.
                                intent.putExtra("articleid",allarticlist.get(posit).article_id);
                                startActivity(intent);
                            }
                        }
                    });
                }

            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending list updates and requests are dropped so neither handleMessage nor a callback
        // runs after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        // Cancels the in-flight OkGo requests tagged with this fragment in postgetartlist.
        OkGo.getInstance().cancelTag(this);
    }
}
