/*
 * Shows a paged two-column grid of articles and plays the one a user taps in a full-screen
 * landscape video player. It also runs a pay-to-watch flow through WeChat Pay or Alipay. Each
 * article page is fetched by an OkGo POST whose callback stores the page in articlist and posts
 * message 1 to mHandler, which merges it into allarticlist and builds or updates the adapter. The
 * pay flow goes from postislook to showdialog and postaddlook, or to showpaydialog, showyhqdialog
 * and postgetorder. These steps share scid, herf, token and zffs, each set before the next request
 * reads it. An Alipay result comes back to mHandler as message SDK_PAY_FLAG; status 9000 empties
 * the list and reloads page 1.
 */
package com.zendarel.pptruan.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.BodyRequest;
import com.lzy.okgo.request.base.Request;
import com.zendarel.pptruan.MainActivity;
import com.zendarel.pptruan.R;
import com.zendarel.pptruan.adapters.SchoolAdapter;
import com.zendarel.pptruan.model.ArticleListbean;
import com.zendarel.pptruan.model.ArticleListinfo;
import com.zendarel.pptruan.model.PayResult;
import com.zendarel.pptruan.model.WxPayBean;
import com.zendarel.pptruan.utils.BaseResponseBean;
import com.zendarel.pptruan.utils.RecyclerViewSpacesItemDecoration;
import com.zendarel.pptruan.utils.SmartPopupWindow;
import com.zendarel.pptruan.utils.Urls;
import com.zendarel.pptruan.utils.ZDYDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolFragment extends Fragment {

    /**
     * Root view; initview looks up every child view through it, so it must be inflated before
     * initview runs.
     */
    private View mview;
    private RecyclerView recyclerView;

    /**
     * Holds only the most recent page from the server; mHandler reads it when message 1 is
     * handled.
     */
    public List<ArticleListbean> articlist;
    /**
     * Video address of the last tapped item; showdialog checks it and postaddlook plays it.
     */
    private String herf = "";
    SchoolAdapter schoolAdapter;
    SharedPreferences shared;

    /**
     * Login token from the "ppt" preferences, refreshed in onResume and sent with the view, record
     * and order requests.
     */
    private String token ;

    /**
     * article_id of the last tapped item, sent as video_id to the view, record and order requests.
     */
    private String scid ;
    SmartRefreshLayout smartRefreshLayout;
    ZDYDialog zdyDialog;

    /**
     * Filled by parseWxPayBean and read right after by getWxPay.
     */
    WxPayBean bean;
    /**
     * Next page number to request, sent as "p". mHandler raises it after each page is applied, so
     * after the first response it is 2 and a load-more asks for p=2.
     */
    private int PAGE = 1;
    /**
     * Every page fetched since the last reset, in order; the adapter is built over this list.
     */
    public List<ArticleListbean> allarticlist =new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mview = inflater.inflate(R.layout.fragment_school,container,false);

        // Same preferences file that onResume reads the token from.
        shared = getActivity().getSharedPreferences("ppt",
                MainActivity.MODE_PRIVATE);
        // Views and listeners are set up before the first request is sent by initdata.
        initview();
        initdata();
        return mview;
    }
    private View v_view ;
    public void initview(){
        recyclerView = mview.findViewById(R.id.school_recyclerview);
        smartRefreshLayout = mview.findViewById(R.id.refresh_layout);
        v_view = mview.findViewById(R.id.school_view);
        recyclerView.addItemDecoration(new RecyclerViewSpacesItemDecoration(5,0,5,0));
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Clearing the accumulated list and resetting PAGE together sends the next
                // response down the first-page branch in mHandler. The adapter shows
                // allarticlist, so it is told at once.
                allarticlist.clear();
                if (schoolAdapter != null) {
                    schoolAdapter.notifyDataSetChanged();
                }
                PAGE = 1;
                postgetartlist("https://api.example/app.php?c=Article&a=getArticleList");
            }
        });

        // Load-more does not reset PAGE, so it asks for the page after the last one applied.
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                postgetartlist("https://api.example/app.php?c=Article&a=getArticleList");
            }
        });
    }

    public void initdata(){
        postgetartlist("https://api.example/app.php?c=Article&a=getArticleList");
    }
    /**
     * Requests one page of 12 items from category 2. A success with code "0" hands the page to
     * mHandler instead of touching the adapter here. Any other code shows the server message and
     * leaves PAGE and the list unchanged.
     */
    private void postgetartlist(String url){
        PostRequest<String> postRequest = OkGo.<String>post(url).tag(this);
        postRequest.cacheMode(CacheMode.DEFAULT);
        postRequest.params("cat_id","2");
        postRequest.params("p",PAGE);
        postRequest.params("per","12");
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                BaseResponseBean baseResponseBean = BaseResponseBean.parseObj(response.body(),BaseResponseBean.class);
                // The response code is compared as the string "0".
                if (baseResponseBean.getCode().equals("0")) {
                    Log.e("hoem",response.body());
                    ArticleListinfo articleListinfo = baseResponseBean.parseObject(ArticleListinfo.class);
                    // Overwrites the previous page; it stays in articlist until the next success.
                    articlist = articleListinfo.list;
                    Message message = Message.obtain();
                    message.what = 1;
                    mHandler.sendMessage(message);
                } else {
                    Toast.makeText(getActivity(), baseResponseBean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Both are stopped because this one callback serves the initial load, the refresh
                // and the load-more, on success or failure alike.
                if (smartRefreshLayout != null) {
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                }
            }
        });
    }


    /**
     * A Handler built with no Looper is tied to the thread that constructed the fragment. That is
     * why the Alipay worker thread can post its result here and have it handled on that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 means a new page is in articlist; SDK_PAY_FLAG carries an Alipay result
            // map.
            switch (msg.what){
                case 1:
                    // PAGE is 1 only for the first response after start, refresh or payment. That
                    // page gets a new adapter over allarticlist, which holds every page fetched so
                    // far. Every later page is appended to it in place, keeping the scroll position.
                    if(PAGE == 1 ){
                        PAGE++;
                        allarticlist.addAll(articlist);
                        // Two columns, laid out top to bottom.
                        schoolAdapter = new SchoolAdapter(getActivity(),allarticlist);
                        GridLayoutManager manager = new GridLayoutManager(getActivity(),2);//如果传入的是 2 的话则每行会有 2 个，也就是两列，如果传入的是 3 的话则每行有三个
                        manager.setOrientation(GridLayoutManager.VERTICAL);//纵向排列
                        recyclerView.setLayoutManager(manager);//设置layoutManager
                        recyclerView.setAdapter(schoolAdapter);
                        // Only clicks whose detail is "school" start playback.
                        schoolAdapter.setsubClickListener(new SchoolAdapter.SubClickListener() {
                            @Override
                            public void OntopicClickListener(View v,String detail,int posit) {
                                if(detail.equals("school")){
                                    // Positions index allarticlist because this adapter was
                                    // built over it.
                                    scid = allarticlist.get(posit).article_id ;
                                    herf = allarticlist.get(posit).href ;
                                    JCVideoPlayerStandard.startFullscreen(getActivity(), JCVideoPlayerStandard.class,herf, "");
                                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                }
                            }
                        });
                    }else {
                        // Appends the new page and announces only the inserted range. For example,
                        // with 12 items shown and 12 new ones, the size becomes 24 and the insert
                        // starts at 12 with a count of 12.
                        PAGE++;
                        allarticlist.addAll(articlist);
                        schoolAdapter.notifyItemRangeInserted(allarticlist.size() - articlist.size(), articlist.size());
                        // Replaces the click listener after every later page; this one also
                        // rereads the token before playing.
                        schoolAdapter.setsubClickListener(new SchoolAdapter.SubClickListener() {
                            @Override
                            public void OntopicClickListener(View v,String detail,int posit) {
                                if(detail.equals("school")){
                                    token = shared.getString("token","");
                                    scid = allarticlist.get(posit).article_id ;
                                    herf = allarticlist.get(posit).href ;
                                    JCVideoPlayerStandard.startFullscreen(getActivity(), JCVideoPlayerStandard.class,herf, "");
                                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                                }
                            }
                        });
                    }
                    break;
                // msg.obj is the map returned by PayTask.payV2 in postgetorder.
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Same reset as a pull-to-refresh, so the list is reloaded from page 1
                        // after a successful payment.
                        allarticlist.clear();
                        if (schoolAdapter != null) {
                            schoolAdapter.notifyDataSetChanged();
                        }
                        PAGE = 1 ;
                        postgetartlist("https://api.example/app.php?c=Article&a=getArticleList");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * what value for Alipay results; it must differ from 1, the page-ready message.
     */
    private static final int SDK_PAY_FLAG = 2;
    @Override
    public void onResume() {
        super.onResume();
        // Rereading the token on each resume picks up a token saved while the fragment was in the
        // background.
        shared = getActivity().getSharedPreferences("ppt", Context.MODE_PRIVATE);
        token = shared.getString("token", "");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued page and payment messages, and the requests in flight, so neither
        // handleMessage nor a callback reaches views or getActivity() after the fragment is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        OkGo.getInstance().cancelTag(this);
    }
    /**
     * Asks whether the current video (scid) may be watched with this token. With code 0,
     * data.is_download "Y" goes to showdialog and any other value goes to the payment prompt. A
     * non-zero code opens MainActivity. A body without code or msg throws here, outside the try.
     */
    private void postislook(String url){
        PostRequest<String> postRequest = OkGo.<String>post(url).tag(this);
        postRequest.cacheMode(CacheMode.DEFAULT);
        postRequest.params("token",token);
        postRequest.params("video_id",scid);

        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObject = (JsonObject) jsonParser.parse(response.body());
                int code = jsonObject.get("code").getAsInt();
                String msg = jsonObject.get("msg").getAsString();
                if (code == 0) {
                    try {
                        // The body is parsed a second time with org.json to read the nested data
                        // object.
                        JSONObject jsonObject1 = new JSONObject(response.body());
                        JSONObject object = jsonObject1.getJSONObject("data");
                        if(object.getString("is_download").equals("Y")){
                            showdialog();
                        }else {
                            showpaydialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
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

    /**
     * Records the view of video scid, then plays herf full screen if the code is 0; otherwise it
     * shows the server's msg.
     */
    private void postaddlook(String url){
        PostRequest<String> postRequest = OkGo.<String>post(url).tag(this);
        postRequest.cacheMode(CacheMode.DEFAULT);
        postRequest.params("token",token);
        postRequest.params("video_id",scid);

        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObject = (JsonObject) jsonParser.parse(response.body());
                int code = jsonObject.get("code").getAsInt();
                String msg = jsonObject.get("msg").getAsString();
                Log.e("home",scid +"穿记录"+response.body());
                if (code == 0) {
                    JCVideoPlayerStandard.startFullscreen(getActivity(), JCVideoPlayerStandard.class, herf, "");
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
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
        });
    }

    /**
     * herf must be non-empty and must not contain "swf". A link ending in .mp4 is recorded and
     * played, while one ending in .swf only shows the invalid-video toast.
     */
    public void showdialog(){
        if(herf.indexOf("swf") == -1 && !herf.equals("")){
            postaddlook("https://api.example/app.php?c=VideoDown&a=downRecord");
        }else {
            Toast.makeText(getActivity(),"无效视频",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Asks whether to pay Urls.fee_video to watch. The first listener only closes the dialog; the
     * second also opens the payment method picker.
     */
    public void showpaydialog(){
        zdyDialog=new ZDYDialog(getActivity(), "温馨提示", "是否支付"+ Urls.fee_video+"元观看!", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zdyDialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zdyDialog.dismiss();
                showyhqdialog();
            }
        });
        zdyDialog.show();
    }
    /**
     * Kept as a field so postgetorder can close it once the order is created.
     */
    SmartPopupWindow popupWindow ;
    /**
     * Shows a dimmed popup, square in v_view's width and anchored to v_view, with one row for
     * WeChat Pay and one for Alipay. Touching outside closes it.
     */
    public void showyhqdialog(){
        View popView = getLayoutInflater().inflate(R.layout.item_selectpay, null);
        popupWindow = SmartPopupWindow.Builder
                .build(getActivity(), popView)
                .setAlpha(0.4f)
                .setOutsideTouchDismiss(true)
                .setSize(v_view.getWidth(), v_view.getWidth())
                .createPopupWindow();

        popupWindow.showAtAnchorView(v_view, 4, 0);
        RelativeLayout wxLayout = popView.findViewById(R.id.itemselectpay_wxpay);
        RelativeLayout zfbLayout = popView.findViewById(R.id.itemselectpay_zfbpay);
        TextView zfje = popView.findViewById(R.id.itemselectpay_jine);
        zfje.setText("支付金额:"+ Urls.fee_video + "元");


        wxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // zffs is set before the order request because postgetorder reads it twice. It
                // picks pay_method here and picks the SDK again in the callback.
                zffs = "wx";
                postgetorder("https://api.example/app.php?c=VideoDown&a=order");
            }
        });
        zfbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zffs = "zfb";
                postgetorder("https://api.example/app.php?c=VideoDown&a=order");
            }
        });

    }
    /**
     * Chosen payment method, "wx" or "zfb"; empty until a row in the picker is tapped.
     */
    private String zffs = "";
    /**
     * Creates a pay order for video scid. With code 0 it closes the picker and reads
     * data.pay_parameters as a string. For "wx" that string is parsed into bean and sent to
     * WeChat; for "zfb" it is passed unchanged to Alipay. Other codes only show msg. If zffs is
     * neither value, no pay_method is sent.
     */
    private void postgetorder(String url) {
        BodyRequest request = OkGo.post(url).tag(this);
        request.cacheMode(CacheMode.DEFAULT);
        request.params("token", token);
        request.params("video_id", scid);
        if (zffs.equals("wx")) {
            request.params("pay_method", "wxpay");
        } else if (zffs.equals("zfb")) {
            request.params("pay_method", "alipay");
        }
        // The same app id is used for registration and for the PayReq in getWxPay.
        request.params("app_id", "YOUR_WECHAT_APP_ID");
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(final Response<String> response) {
                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObject = (JsonObject) jsonParser.parse(response.body());
                int code = jsonObject.get("code").getAsInt();
                String msg = jsonObject.get("msg").getAsString();
                Log.e("home",response.body());
                if (code == 0) {
                    popupWindow.dismiss();
                    try {
                        org.json.JSONObject jsonObject1 = new org.json.JSONObject(response.body());
                        org.json.JSONObject object = jsonObject1.getJSONObject("data");
                        final String pay_parameters = object.getString("pay_parameters");
                        if (zffs.equals("wx")) {
                            parseWxPayBean(pay_parameters);
                            getWxPay();
                        } else {
                            if (zffs.equals("zfb")) {
                                // PayTask.payV2 blocks until the Alipay flow ends, so it runs on
                                // its own thread and returns the result through mHandler.
                                Runnable payRunnable = new Runnable() {

                                    @Override
                                    public void run() {
                                        PayTask alipay = new PayTask(getActivity());
                                        // true asks Alipay to show its loading indicator while
                                        // paying.
                                        Map<String, String> result = alipay.payV2(pay_parameters, true);
                                        Message msg = new Message();
                                        msg.what = SDK_PAY_FLAG;
                                        msg.obj = result;
                                        mHandler.sendMessage(msg);
                                    }
                                };
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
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
        });
    }

    /**
     * Copies the seven WeChat pay fields from the JSON string into a new bean. bean is replaced
     * before the first read, so a missing key leaves a partly filled bean after the exception is
     * logged, and getWxPay still sends it.
     */
    private void parseWxPayBean(String WXpayInfo) {
        try {
            org.json.JSONObject json1 = new org.json.JSONObject(WXpayInfo);
            bean = new WxPayBean();
            bean.setAppId(json1.getString("appid"));
            bean.setNonceStr(json1.getString("noncestr"));
            bean.setPackage1(json1.getString("package"));
            bean.setPartnerid(json1.getString("partnerid"));
            bean.setPrepayid(json1.getString("prepayid"));
            bean.setTimeStamp(json1.getString("timestamp"));
            bean.setSign(json1.getString("sign"));
            Log.i("weixin调接口","appid:"+json1.getString("appid") +"\nnoncestr:"
                    +json1.getString("noncestr")+"\npackage:"+json1.getString("package")
                    +"\npartnerid:"+json1.getString("partnerid")+"\nprepayid:"+json1.getString("prepayid")
                    +"\ntimestamp:"+json1.getString("timestamp")+"\nsign:"+json1.getString("sign"));
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Relies on parseWxPayBean having just filled bean from the order response.
     * The app is registered with the WeChat API before the pay request is sent.
     */
    private void getWxPay() {
        // Signature checking is off for this API instance.
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");/*将该app注册到微信*/
        PayReq request = new PayReq();
        // appId comes from the constant, not from the appid field parsed into bean.
        request.appId = "YOUR_WECHAT_APP_ID";
        request.partnerId = bean.getPartnerid();/*商家向财付通申请的商家id*/
        request.prepayId = bean.getPrepayid();/*预支付订单*/
        request.packageValue = bean.getPackage1();
        request.nonceStr = bean.getNonceStr();
        request.timeStamp = bean.getTimeStamp();
        request.sign = bean.getSign();
        // Hands the request to WeChat; nothing in this class waits for the payment outcome.
        api.sendReq(request);
        Log.i("weixin请求","appid:"+request.appId+"\nnoncestr:"
                +request.nonceStr+"\npackage:"+request.packageValue
                +"\npartnerid:"+request.partnerId+"\nprepayid:"+request.prepayId
                +"\ntimestamp:"+request.timeStamp+"\nsign:"+request.sign);
    }
}
