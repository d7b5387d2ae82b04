/*
 * Runs the home screen. Once the view exists it wires up the widgets, then sends POST requests for
 * subcategories, banner images, fee settings and the first page of articles. Each response that
 * returns a list stores it in a field and posts a numbered message to mHandler. The handler's
 * switch then builds the category grid (1), the image carousel (2) or adds a page of articles (3).
 * Fee values go straight into static Urls fields. Load-more repeats the article request with the
 * current PAGE, and the two shortcut tiles swap sibling fragments held in static HomePagerActivity
 * fields.
 */
package com.zendarel.pptruan.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.zendarel.pptruan.MainActivity;
import com.zendarel.pptruan.R;
import com.zendarel.pptruan.activitys.DetailActivity;
import com.zendarel.pptruan.activitys.HomePagerActivity;
import com.zendarel.pptruan.activitys.PptlistActivity;
import com.zendarel.pptruan.adapters.ArticlelistAdapter;
import com.zendarel.pptruan.adapters.MaterialAdapter;
import com.zendarel.pptruan.model.ArticleListbean;
import com.zendarel.pptruan.model.ArticleListinfo;
import com.zendarel.pptruan.model.Bannerbean;
import com.zendarel.pptruan.model.Bannerinfo;
import com.zendarel.pptruan.model.SubCatListbean;
import com.zendarel.pptruan.model.SubCatListinfo;
import com.zendarel.pptruan.utils.BaseResponseBean;
import com.zendarel.pptruan.utils.RecyclerViewSpacesItemDecoration;
import com.zendarel.pptruan.utils.Urls;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener and banner listener, so the two shortcut tiles reach
 * onClick and the fixed-image banner reaches OnBannerClick.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, OnBannerListener {


    /**
     * Root view kept so that initview can look up its children after inflation.
     */
    private View mview;
    private RecyclerView recyclerView;
    private ArticlelistAdapter articlelistAdapter;
    /**
     * Replaced by each subcategory response, then extended in handleMessage with one fixed extra
     * entry; grid clicks index it by adapter position.
     */
    public List<SubCatListbean> subcatlist;
    private LinearLayout ly_ppt,ly_sc;
    private Banner mBanner;

    /**
     * Drawable resource ids for the local banner; initdata puts exactly one entry here.
     */
    private ArrayList<Integer> imagePath;
    private MyImageLoader mMyImageLoader;
    private List<ImageView> imageViewsList;
    private EditText et_seek;

    private String token;
    private RecyclerView pptrecy;//ppt列表
    private MaterialAdapter materialAdapter;

    /**
     * Holds only the latest banner response; banner() reads it after message 2 arrives.
     */
    public List<Bannerbean> bannerlist;
    /**
     * Holds only the page from the most recent article response; case 3 copies it into
     * allarticlist.
     */
    public List<ArticleListbean> articlist;

    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Page number sent as p. It starts at 1 and grows by one for each page received, and case 3
     * also uses it to tell first-page setup from appending.
     */
    private int PAGE = 1;
    private MZBannerView mzBannerView;

    /**
     * Absolute image URLs for the MZ carousel, rebuilt by banner().
     */
    private List<String> list;

    private int[] imagesid;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mview = inflater.inflate(R.layout.fragment_home, container, false);
        initview();
        initdata();
        return mview;
    }

    public void initview(){
        recyclerView = mview.findViewById(R.id.home_recyclerview);
        mzBannerView = mview.findViewById(R.id.home_mzbanner);
        ly_ppt = mview.findViewById(R.id.home_ppt);
        ly_sc = mview.findViewById(R.id.home_sc);
        et_seek = mview.findViewById(R.id.home_etseek);
        pptrecy = mview.findViewById(R.id.home_pptrecy);
        mBanner = mview.findViewById(R.id.banner);

        smartRefreshLayout = mview.findViewById(R.id.refresh_layout);

        ly_ppt.setOnClickListener(this);
        ly_sc.setOnClickListener(this);

        // Spacing around grid cells; the category grid gets wider insets than the article grid.
        recyclerView.addItemDecoration(new RecyclerViewSpacesItemDecoration(10,15,10,15));
        pptrecy.addItemDecoration(new RecyclerViewSpacesItemDecoration(8,8,8,8));

        et_seek.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard search action is handled. Returning false for other actions
                // leaves them to the default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    Intent intent = new Intent(getActivity(), PptlistActivity.class);
                    // The query goes out as both name and seek with an empty catid, which sets a
                    // search apart from the category clicks in case 1 that pass a real catid.
                    intent.putExtra("name",et_seek.getText().toString());
                    intent.putExtra("seek",et_seek.getText().toString());
                    intent.putExtra("catid","");
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });

        // Pull-to-refresh is off, so the layout only shows load-more, which fetches the next
        // article page.
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The same URL each time; the page comes from PAGE when the request is built.
                postgetartlist("https://ppt-app.example/app.php?c=Article&a=getArticleList");
            }
        });
    }

    //初始化数据
    public void initdata(){
        // The four requests run at once and can finish in any order. Each UI part is built from
        // its own handler message, so no order between them is needed.
        postgetsubcatlist("https://ppt-app.example/app.php?c=Article&a=getSubCatList");
        postgetbannerlist("https://ppt-app.example/app.php?c=Banner&a=getBannerList");

        postgetversion("https://ppt-app.example/app.php?c=Article&a=version");

        postgetartlist("https://ppt-app.example/app.php?c=Article&a=getArticleList");
        // The local banner uses a bundled drawable, not the server banner list that feeds
        // mzBannerView.
        imagePath = new ArrayList<>();

        imagePath.add(R.mipmap.imga);

        mMyImageLoader = new MyImageLoader();
        mBanner.setImageLoader(mMyImageLoader);


        //连上左右切换效果
        mBanner.setBannerAnimation(Transformer.ZoomOutSlide);

        mBanner.setBannerStyle(6);
        mBanner.setDelayTime(3000);
        mBanner.isAutoPlay(true);

        mBanner.setIndicatorGravity(6);//设置指示器位置

        try {
            // Any exception from the banner library during setup is only printed, so the fragment
            // still shows without the banner.
            mBanner.setImages(imagePath)
                    .setOnBannerListener(this)
                    .start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnBannerClick(int position) {
        // The token is reread from the "ppt" preferences on each click. A missing or empty token
        // opens MainActivity, and otherwise the click does nothing.
        token = getActivity().getSharedPreferences("ppt",getActivity().MODE_PRIVATE).getString("token","");
        if(token .equals("")){
            startActivity(new Intent(getActivity(),MainActivity.class));
        }
    }


    private void postgetsubcatlist(final String url) {

        PostRequest<String> stringPostRequest = OkGo.<String>post(url);
        // Tagging with this lets onDestroy cancel every request this fragment started.
        stringPostRequest.tag(this)//
                .cacheMode(CacheMode.DEFAULT)//
                .params("pid","1")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        BaseResponseBean manageInfo = BaseResponseBean.parseObj(response.body(), BaseResponseBean.class);

                        // The code is compared as the string "0". Any other code shows the
                        // server's message as a toast and posts no message.
                        if(manageInfo.getCode().equals("0")){
                            Log.e("hoem",response.body());
                            SubCatListinfo catListinfo = manageInfo.parseObject(SubCatListinfo.class);
                            // Replaces the previous list wholesale; handleMessage appends to this
                            // same list object.
                            subcatlist = catListinfo.sublist;
                            Message message = Message.obtain();
                            message.what = 1;
                            // Hands off to mHandler, which builds the grid on the thread it is
                            // bound to.
                            mHandler.sendMessage(message);
                        }else {
                            Toast.makeText(getActivity(), manageInfo.getMessage(), Toast.LENGTH_SHORT).show();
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


    private void postgetbannerlist(final String url) {

        PostRequest<String> stringPostRequest = OkGo.<String>post(url);
        stringPostRequest.tag(this)//
                .cacheMode(CacheMode.DEFAULT)//
                .params("cat_id","4")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        BaseResponseBean manageInfo = BaseResponseBean.parseObj(response.body(), BaseResponseBean.class);

                        // Same contract as the subcategory call: "0" posts message 2, and anything
                        // else shows a toast.
                        if(manageInfo.getCode().equals("0")){
                            Log.e("hoem",response.body());
                            Bannerinfo articleListinfo = manageInfo.parseObject(Bannerinfo.class);
                            bannerlist = articleListinfo.list;



                            Message message = Message.obtain();
                            message.what = 2;
                            mHandler.sendMessage(message);
                        }else {
                            Toast.makeText(getActivity(), manageInfo.getMessage(), Toast.LENGTH_SHORT).show();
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

    private void postgetversion(final String url) {

        PostRequest<String> stringPostRequest = OkGo.<String>post(url);
        stringPostRequest.tag(this)//
                .cacheMode(CacheMode.DEFAULT)//
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        // Parsed directly with Gson rather than through BaseResponseBean; both
                        // code and msg must be present, or get() returns null and getAsString
                        // throws.
                        JsonObject jsonObject = (JsonObject) new JsonParser().parse(response.body());
                        String st = jsonObject.get("code").getAsString();
                        String msg = jsonObject.get("msg").getAsString();
                        if (st.equals("0")) {
                            try {
                                // The object is turned back into text so that org.json can read
                                // data as a string and parse it again as an object.
                                JSONObject jsonObject1 = new JSONObject(jsonObject.toString());

                                String data = jsonObject1.getString("data");

                                JSONObject jsonObject2 = new JSONObject(data);

                                // Stored in static Urls fields that the rest of the app can read.
                                // No message is sent, so nothing on this screen is redrawn.
                                Urls.fee_ppt = jsonObject2.getString("fee_ppt");
                                Urls.fee_video = jsonObject2.getString("fee_video");
                                Urls.fee_sucai = jsonObject2.getString("fee_sucai");

                            } catch (JSONException e) {
                                // If a fee key is missing, the fields set before it keep their new
                                // values and the rest keep their old ones.
                                e.printStackTrace();
                            }


                        } else {

                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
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

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);

                    }
                });
    }

    public void banner() {
        // Rebuilt on every call, so a repeated message 2 replaces the pages instead of adding to
        // them.
        list = new CopyOnWriteArrayList<String>();
        for (int i = 0; i < bannerlist.size(); i++) {
            list.add("https://ppt-app.example"+bannerlist.get(i).img);
        }
        // The creator returns a new BannerViewHolder for each page the carousel builds.
        mzBannerView.setPages(list, new MZHolderCreator<BannerViewHolder>() {
            @Override
            public BannerViewHolder createViewHolder() {
                return new BannerViewHolder();
            }
        });

        mzBannerView.addPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }



    @Override
    public void onClick(View view) {
        // Only home_ppt and home_sc were given this listener in initview.
        switch (view.getId()){
            case R.id.home_ppt:
                // Shows the school fragment and hides the other four, this one included. All five
                // static fields in HomePagerActivity must be set before a tile is tapped.
                HomePagerActivity.fm_2.beginTransaction()
                        .hide(HomePagerActivity.home)
                        .show(HomePagerActivity.school)
                        .hide(HomePagerActivity.all)
                        .hide(HomePagerActivity.help)
                        .hide(HomePagerActivity.download)
                        .commit();
                break;
            case R.id.home_sc:
                // Same swap as above, but it shows the all fragment.
                HomePagerActivity.fm_2.beginTransaction()
                        .hide(HomePagerActivity.home)
                        .hide(HomePagerActivity.school)
                        .show(HomePagerActivity.all)
                        .hide(HomePagerActivity.help)
                        .hide(HomePagerActivity.download)
                        .commit();
                break;
        }
    }
    /**
     * 自定义图片加载器
     */
    private class MyImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            //Glide 加载图片简单用法
            Glide.with(context.getApplicationContext()).load(path).into(imageView);
        }
    }


    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * every message is handled there.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // One fixed entry with cat_id "1" is added at the end, so the grid always
                    // shows one tile more than the server returned.
                    SubCatListbean subCatListbean = new SubCatListbean();
                    subCatListbean.img = "2131492898";
                    subCatListbean.cat_name="查看全部";
                    subCatListbean.cat_id = "1";
                    subcatlist.add(subCatListbean);
                    // A new adapter and layout manager are made each time message 1 arrives.
                    articlelistAdapter = new ArticlelistAdapter(getActivity(),subcatlist);
                    // Four columns: e.g. 7 server entries plus the extra one make 8 tiles in two
                    // full rows.
                    GridLayoutManager catmgr=new GridLayoutManager(getActivity(),4);
                    catmgr.setOrientation(GridLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(catmgr);
                    recyclerView.setAdapter(articlelistAdapter);
                    articlelistAdapter.setsubClickListener(new ArticlelistAdapter.SubClickListener() {
                        @Override
                        public void OntopicClickListener(View v,String detail,int posit) {
                            // Only the "dj" detail value starts navigation, with the name and id
                            // of the tapped category.
                            if (detail.equals("dj")){
                                Intent intent = new Intent(getActivity(),PptlistActivity.class);
                                intent.putExtra("name",subcatlist.get(posit).cat_name);
                                intent.putExtra("catid",subcatlist.get(posit).cat_id);
                                startActivity(intent);
                            }
                        }
                    });
                    break;

                case 2:
                    banner();
                    break;

                case 3:
                    // On the first page, the adapter is bound to the accumulated allarticlist and
                    // clicks index that list. From the second page on, each page is appended to it
                    // in place, keeping the scroll position. With per=6, the first response
                    // leaves PAGE=2 and 6 items. The second leaves PAGE=3 and 12 items.
                    if(PAGE== 1)
                    {
                        // PAGE is advanced here, when the page has actually arrived, so a failed
                        // request leaves it unchanged and the next load-more asks for the same
                        // page again.
                        PAGE++;
                        allarticlist.addAll(articlist);
                        materialAdapter = new MaterialAdapter(getActivity(),allarticlist);
                        GridLayoutManager mgr=new GridLayoutManager(getActivity(),2);
                        mgr.setOrientation(GridLayoutManager.VERTICAL);
                        pptrecy.setLayoutManager(mgr);
                        pptrecy.setAdapter(materialAdapter);
                        materialAdapter.setsubClickListener(new MaterialAdapter.SubClickListener() {
                            @Override
                            public void OntopicClickListener(View v,String detail,int posit) {
                                if (detail.equals("msg")){
                                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                                    intent.putExtra("type","1");
                                    intent.putExtra("articleid",allarticlist.get(posit).article_id);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                    else {
                        PAGE++;
                        allarticlist.addAll(articlist);
                        // The insert range starts where the old items ended: after the second page
                        // allarticlist has 12 items and articlist 6, so items 6 to 11 are
                        // announced.
                        materialAdapter.notifyItemRangeInserted(allarticlist.size() - articlist.size(), articlist.size());
                        // The listener looks up posit in allarticlist, so taps on items from
                        // appended pages resolve to the right article.
                        materialAdapter.setsubClickListener(new MaterialAdapter.SubClickListener() {
                            @Override
                            public void OntopicClickListener(View v,String detail,int posit) {
                                if (detail.equals("msg")){
                                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                                    intent.putExtra("type","1");
                                    intent.putExtra("articleid",allarticlist.get(posit).article_id);
                                    startActivity(intent);
                                }
                            }
                        });
                    }

                    break;


            }
        }
    };

    /**
     * One holder per carousel page. createView keeps the image view, and onBind later fills it
     * from the page's URL string.
     */
    public class BannerViewHolder implements MZViewHolder<String> {
        private ImageView mImageView;
        @Override
        public View createView(Context context) {
            // 返回页面布局文件
            View view = LayoutInflater.from(context).inflate(R.layout.item_banner,null);
            mImageView = view.findViewById(R.id.itembanner_img);
            return view;
        }

        @Override
        public void onBind(Context context, int position, String data) {
            // 数据绑定
            Glide.with(context).load(data).into(mImageView);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping queued messages and the requests in flight keeps handleMessage and the
        // callbacks from touching views or getActivity() after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * Grows by one page for each successful article response. In the shown code it is only ever
     * appended to, and it backs the article adapter.
     */
    public List<ArticleListbean> allarticlist = new ArrayList<>();

    private void postgetartlist(final String url) {

        PostRequest<String> stringPostRequest = OkGo.<String>post(url);
        stringPostRequest.tag(this)//
                .cacheMode(CacheMode.DEFAULT)//
                .params("search","")
                .params("cat_id","1")
                .params("p",PAGE)
                .params("per","6")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        BaseResponseBean manageInfo = BaseResponseBean.parseObj(response.body(), BaseResponseBean.class);

                        if(manageInfo.getCode().equals("0")){
                            Log.e("hoem",response.body());
                            ArticleListinfo materialinfo = manageInfo.parseObject(ArticleListinfo.class);
                            // Only this response's page is kept here; case 3 merges it into
                            // allarticlist.
                            articlist = materialinfo.list;

                            Message message = Message.obtain();
                            message.what = 3;
                            mHandler.sendMessage(message);
                        }else {
                            // On a non-zero code no message is sent, so PAGE and the grid stay as
                            // they were.
                            Toast.makeText(getActivity(), manageInfo.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after both success and failure, so the load-more footer always
                        // stops spinning. The null check covers a callback that arrives before
                        // initview has run.
                        if(smartRefreshLayout!=null){
                            smartRefreshLayout.finishRefresh();
                            smartRefreshLayout.finishLoadMore();
                        }
                    }
                });
    }

}
