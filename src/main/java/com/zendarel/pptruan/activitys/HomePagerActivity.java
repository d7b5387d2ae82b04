/*
 * Hosts five fragments from the layout and switches between them when a bottom tab is clicked, by
 * showing the chosen one and hiding the other four. The fragment manager and fragments sit in
 * static fields, and the download fragment is also handed to Urls. When the "isshow" preference is
 * empty, it posts a request for popup content. A successful reply fills msglist and sends Handler
 * message 1, which builds the dialog through showdialog. Accepting the dialog stores "isshow", so
 * later launches skip the request. It also colours the status bar, with vendor-specific dark-icon
 * calls for a white bar.
 */
package com.zendarel.pptruan.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.zendarel.pptruan.ActivityManager;
import com.zendarel.pptruan.R;
import com.zendarel.pptruan.fragments.DownloadFragment;
import com.zendarel.pptruan.model.Pptmsgbean;
import com.zendarel.pptruan.model.Pptmsginfo;
import com.zendarel.pptruan.utils.BaseResponseBean;
import com.zendarel.pptruan.utils.CommonUtils;
import com.zendarel.pptruan.utils.Urls;
import com.zzhoujay.richtext.RichText;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Properties;

public class HomePagerActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * System property keys that isMIUI looks for in build.prop; the presence of any one of them
     * counts as MIUI.
     */
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
    private LinearLayout ly_home;
    private LinearLayout ly_school;
    private LinearLayout ly_material;
    private LinearLayout ly_help;
    private LinearLayout ly_download;
    /**
     * These static fragment references are filled in initView and used by the tab transactions in
     * onClick; each call to initView overwrites them.
     */
    public static Fragment home;
    public static Fragment school;
    public static Fragment all;
    public static Fragment help;
    public static Fragment download;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means no press
     * yet.
     */
    long firstTime = 0;
    SharedPreferences shared;
    public static FragmentManager fm_2;
    /**
     * Copy of the "isshow" preference taken in onCreate; it is empty until the popup's accept
     * button has been pressed once.
     */
    String isshow;
    /**
     * Popup articles from the last successful reply; showdialog reads only the first entry.
     */
    public List<Pptmsgbean> msglist;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which is why these calls come
        // before the super call and the layout.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_pager);
        //默认隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setStatusBar(Color.parseColor("#28BFC6"));
        //竖屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Registers this activity in the shared stack, so popAllActivity in onKeyDown can close it
        // together with the others.
        ActivityManager.getActivityStackManager().pushActivity(this);
        shared=getSharedPreferences("ppt", Activity.MODE_PRIVATE);
        // A missing key yields "", which makes initView request the popup content.
        isshow=shared.getString("isshow","");
        // initView reads isshow, so the preference must be loaded before this call.
        initView();
        initData();
    }

    public void initView() {
        fm_2 = getSupportFragmentManager();
        // The fragments are located by id in the inflated layout, and the tabs toggle the
        // visibility of these same instances rather than replacing them.
        home = fm_2.findFragmentById(R.id.homepager_home);
        school = fm_2.findFragmentById(R.id.homepager_school);
        all = fm_2.findFragmentById(R.id.homepager_all);
        help = fm_2.findFragmentById(R.id.homepager_help);
        download = fm_2.findFragmentById(R.id.homepager_dnowload);
        // The cast requires the fragment at this id to be a DownloadFragment.
        Urls.downloadFragment= (DownloadFragment) download;

        ly_home = findViewById(R.id.homepager_lyhome);
        ly_school = findViewById(R.id.homepager_lyschool);
        ly_material = findViewById(R.id.homepager_lyall);
        ly_help = findViewById(R.id.homepager_lyhelp);
        ly_download = findViewById(R.id.homepager_lymy);

        ly_home.setOnClickListener(this);
        ly_school.setOnClickListener(this);
        ly_material.setOnClickListener(this);
        ly_help.setOnClickListener(this);
        ly_download.setOnClickListener(this);

        if(isshow==null||isshow.equals("")){
            postgetartmsg("https://api.example/app.php?c=Article&a=getArticleMsg");//获取弹窗信息
        }


        //home界面默认被选中
        if (getIntent().getStringExtra("type")!=null&&"1".equals(getIntent().getStringExtra("type"))){
            fm_2.beginTransaction().hide(home).hide(school).hide(all).hide(help).show(download).commit();
        }else {
            fm_2.beginTransaction().show(home).hide(school).hide(all).hide(help).hide(download).commit();
        }

    }

    public void initData() {

    }

    @Override
    public void onClick(View view) {
        // Each case commits one transaction that shows its own fragment and hides the other four,
        // so one fragment is visible at a time. Every tab except the school tab first releases any
        // playing video.
        switch (view.getId()) {
            case R.id.homepager_lyhome:
                JCVideoPlayer.releaseAllVideos();
                fm_2.beginTransaction().show(home).hide(school).hide(all).hide(help).hide(download).commit();
                break;
            case R.id.homepager_lyschool:
                fm_2.beginTransaction().hide(home).show(school).hide(all).hide(help).hide(download).commit();
                break;
            case R.id.homepager_lyall:
                JCVideoPlayer.releaseAllVideos();
                fm_2.beginTransaction().hide(home).hide(school).show(all).hide(help).hide(download).commit();
                break;
            case R.id.homepager_lyhelp:
                JCVideoPlayer.releaseAllVideos();
                fm_2.beginTransaction().hide(home).hide(school).hide(all).show(help).hide(download).commit();
                break;
            case R.id.homepager_lymy:
                JCVideoPlayer.releaseAllVideos();
                fm_2.beginTransaction().hide(home).hide(school).hide(all).hide(help).show(download).commit();
                break;
            default:
                break;
        }
    }


    /**
     * Created in showdialog; the dialog's button listeners dismiss it through this field.
     */
    AlertDialog dialog;
    private AlertDialog.Builder builder;

    /**
     * A back press more than 800 ms after the last toast only shows the toast again; a quicker one
     * closes every stacked activity. For example, with firstTime 0, a press at 1000 gives 1000 >
     * 800, so the toast shows and firstTime becomes 1000. A second press at 1500 gives 500, which
     * closes the app. Other keys go straight to super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > 800) {
                    Toast.makeText(HomePagerActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    firstTime = secondTime;
                    return true;
                } else {
                    ActivityManager.getActivityStackManager().popAllActivity();
                    finish();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCVideoPlayer.releaseAllVideos();
        // The popup reply must not show its dialog on a finished activity.
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (JCVideoPlayer.backPress()) {
            return;
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Playback is stopped whenever the activity leaves the foreground, and again in onDestroy.
        JCVideoPlayer.releaseAllVideos();
    }

    /**
     * 设置状态栏颜色
     *
     * @param color
     */
    protected void setStatusBar(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(color);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
        if (color == Color.WHITE) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            if (isFlyme()) {
                CommonUtils.setMeizuStatusBarDarkIcon(this, true);
            } else if (isMIUI()) {
                CommonUtils.setMiuiStatusBarDarkMode(this, true);
            } else if (Build.MANUFACTURER.equalsIgnoreCase("OPPO")) {
                CommonUtils.setOPPOStatusTextColor(true, this);
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(0);
        }
    }


    //flyme系统
    private static boolean isFlyme() {
        try {
            final Method method = Build.class.getMethod("hasSmartBar");
            return method != null;
        } catch (final Exception e) {
            return false;
        }
    }

    //是否MIUI
    private static boolean isMIUI() {
        // Reads build.prop from the system root directory and returns true if any of the three
        // MIUI keys is present; a read failure returns false.
        Properties prop = new Properties();
        try {
            prop.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
            return prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                    || prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                    || prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Created on the activity's thread, so handleMessage and therefore showdialog run on the UI
     * thread; only message 1 is acted on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
               showdialog();
            }
        }
    };
    /**
     * Renders the first popup article as rich text, or empty text when msglist is null or empty.
     * The dialog ignores back presses and outside touches, so only its accept and close buttons
     * end it.
     */
    public void showdialog() {
        View item_dialog = LayoutInflater.from(this).inflate(R.layout.item_newdialog, null);
        TextView button = item_dialog.findViewById(R.id.itemdialog_tvbutton);
        TextView close = item_dialog.findViewById(R.id.itemdialog_tvclose);
        TextView textView=item_dialog.findViewById(R.id.webview);
        TextView fwtk = item_dialog.findViewById(R.id.itemdialog_tvfwtk);
        TextView tvyszc = item_dialog.findViewById(R.id.itemdialog_tvyszc);
        String content="";
        if(msglist!=null&&msglist.size()!=0){
            content=msglist.get(0).content;
        }else{
            content="";
        }
        RichText.from(content).bind(this)
                .showBorder(false).into(textView);

        builder = new AlertDialog.Builder(this).setView(item_dialog);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//同意后不再显示弹窗
                // Storing "is" makes isshow non-empty on the next onCreate, so the popup request
                // is skipped; commit writes synchronously.
                SharedPreferences share=getSharedPreferences("ppt", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = share.edit();//获取编辑器
                //存入键值对
                editor.putString("isshow", "is");
                //提交修改
                editor.commit();
                dialog.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//关闭页面
                // Closing the popup without accepting also finishes this activity, so "isshow"
                // stays empty and the popup returns on the next launch.
                finish();
                dialog.dismiss();
            }
        });

        fwtk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//服务条款
               // Both link listeners open HelpmsgActivity with a title and a fixed id extra,
               // leaving the dialog open behind it.
               Intent intent=new Intent(HomePagerActivity.this,HelpmsgActivity.class);
               intent.putExtra("title","服务条款");
               intent.putExtra("id","9734");
               startActivity(intent);
            }
        });

        tvyszc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//隐私政策
                Intent intent=new Intent(HomePagerActivity.this,HelpmsgActivity.class);
                intent.putExtra("title","隐私政策");
                intent.putExtra("id","9733");
                startActivity(intent);
            }
        });
        dialog.show();
    }


    /**
     * Tagged with this activity so the request can be cancelled by tag in onDestroy, and it sends
     * a fixed article_id. On code "0" it stores article_msg and posts message 1; any other code
     * shows the server's message as a toast. onStart and onFinish only call super.
     */
    private void postgetartmsg(String url) {
        PostRequest postrequest = OkGo.post(url)
                .tag(this)
                .cacheMode(CacheMode.DEFAULT);
        postrequest.params("article_id", "9723");
        postrequest.execute(new StringCallback() {
            //请求成功
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                BaseResponseBean baseBean = BaseResponseBean.parseObj(response.body(), BaseResponseBean.class);//json解析成实体类
                if (baseBean.getCode().equals("0")) {//成功
                    Log.e("home", response.body());
                    Pptmsginfo msginfo=baseBean.parseObject(Pptmsginfo.class);
                    msglist=msginfo.article_msg;

                    Message message=Message.obtain();
                    message.what=1;
                    // Handing off through mHandler moves the dialog work into handleMessage, which
                    // calls showdialog.
                    mHandler.sendMessage(message);

                } else {
                    Toast.makeText(HomePagerActivity.this, baseBean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            //请求开始
            @Override
            public void onStart(com.lzy.okgo.request.base.Request<String, ? extends com.lzy.okgo.request.base.Request> request) {
                super.onStart(request);
            }

            //请求结束，成功或失败
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

}
