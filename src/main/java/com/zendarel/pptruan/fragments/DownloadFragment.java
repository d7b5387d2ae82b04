/*
 * Shows the signed-in user's profile and three menu rows. When the view is built, updateUserInfo
 * reads a saved token from the "ppt" preferences. If a token exists, postgetusermsg posts it with
 * OkGo, stores the parsed lists from the reply, and sends a what=1 message so the handler shows
 * the first detail's nickname and avatar. With no token, the app name and logo are shown instead.
 * The token field is shared by updateUserInfo, onClick and the request, and the download and
 * settings rows open MainActivity whenever it is empty.
 */
package com.zendarel.pptruan.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.zendarel.pptruan.MainActivity;
import com.zendarel.pptruan.R;
import com.zendarel.pptruan.activitys.HelpmsgActivity;
import com.zendarel.pptruan.activitys.NewdownloadActivity;
import com.zendarel.pptruan.activitys.SettingsActivity;
import com.zendarel.pptruan.model.Usermsgbean;
import com.zendarel.pptruan.utils.BaseResponseBean;

import java.util.List;

public class DownloadFragment extends Fragment implements View.OnClickListener {

    /**
     * Filled by updateUserInfo from preferences; an empty string means no login, and both onClick
     * and the request read it.
     */
    private String token;
    /**
     * Set only when a reply carries code "0", so it stays null until a successful fetch.
     */
    public List<Usermsgbean.usermsg> usermsgList;
    /**
     * Remains null until a successful fetch, which is what handleMessage checks before touching
     * the views.
     */
    public List<Usermsgbean.userdetail> userdetails;
    private ImageView  iv_img;
    private   TextView tv_name,tv_qhzh;
   private LinearLayout ly_help,ly_mydownload;
   private TextView my_tvdel;

    private View mview;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // attachToRoot is false because the fragment manager adds the returned view to container
       // itself.
       mview=inflater.inflate(R.layout.fragment_download,container,false);
        // Has to follow the inflate, since every lookup in initview goes through mview.
        initview();
        return mview;
    }

    public void  initview(){
        iv_img=mview.findViewById(R.id.my_img);
        tv_name=mview.findViewById(R.id.my_name);
        ly_mydownload=mview.findViewById(R.id.my_lydownload);
        //常见问题
        ly_help=mview.findViewById(R.id.my_lyhelp);
        //设置
        LinearLayout ll_settings=mview.findViewById(R.id.ll_settings);

        ly_mydownload.setOnClickListener(this);
        ly_help.setOnClickListener(this);

        ll_settings.setOnClickListener(this);
        // Runs each time the view is rebuilt, so the login state is re-read from preferences then
        // and not only once.
        updateUserInfo();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case  R.id.my_lydownload:
                // Both null and empty mean no login; getString defaults to "", so empty is the
                // usual not-logged-in case.
                if (token!=null&&!token.equals("")){
                    startActivity(new Intent(getActivity(), NewdownloadActivity.class));
                }else {
                    startActivity(new Intent(getActivity(), MainActivity.class));
                }
                break;
            case  R.id.my_lyhelp:
                Intent intent=new Intent(getActivity(), HelpmsgActivity.class);
                intent.putExtra("title","常见问题");
                // Both the title and this id are passed as plain string extras under the keys
                // "title" and "id".
                intent.putExtra("id","6330");
                startActivity(intent);
                break;
            case R.id.ll_settings://系统设置

                if (token!=null&&!token.equals("")){
                    startActivity(new Intent(getActivity(), SettingsActivity.class));
                }else {
                    startActivity(new Intent(getActivity(), MainActivity.class));
                }
                break;
        }
    }

    @Override
    public void onPause() {

        super.onPause();


    }

    @Override
    public void onResume() {

        super.onResume();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reply still in flight would reach a detached fragment, so the tagged request is
        // cancelled.
        OkGo.getInstance().cancelTag(this);
    }
    /**
     * Built without an explicit Looper, so it binds to the looper of the thread that creates the
     * fragment, the main thread, and its view updates run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {


                case 1:
                  if (userdetails!=null){
                      // Only the first entry of userdetails is shown, even when the reply holds
                      // several.
                      tv_name.setText(userdetails.get(0).nickname);
                      Glide.with(getActivity()).load(userdetails.get(0).avatar).into(iv_img);
                  }
                    break;

            }
        }
    };
    public void updateUserInfo() {

        // The same "ppt" file and "token" key that HelpFragment's login handler writes.
        SharedPreferences sp = getActivity().getSharedPreferences("ppt", Context.MODE_PRIVATE);


         token = sp.getString("token", "");

        if (token!=null&&!token.equals("")){

            String url="https://ppt.2jianli.com/app.php?c=User&a=getUserMsg";



            postgetusermsg(url);


        }else {
            tv_name.setText(R.string.app_name);
            Glide.with(getActivity()).load(R.mipmap.logo).into(iv_img);
        }

    }
    //我的接口：获取用户信息
    private void postgetusermsg(String url) {
        // Tagging with this lets onDestroy cancel the request by tag.
        PostRequest<String> request = OkGo.<String>post(url).tag(this)
                .cacheMode(CacheMode.DEFAULT);


        // The token goes out as a form field named "token".
        request.params("token",token);
        request.execute(new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);

            }

            @Override
            public void onSuccess(Response<String> response) {



                BaseResponseBean bean = BaseResponseBean.parseObj(response.body(), BaseResponseBean.class);

                // Code "0" stores the lists and refreshes the views; code "106" opens MainActivity
                // and toasts the server message; any other code opens MainActivity silently.
                if (bean.getCode().equals("0")) {
                    Log.e("hoem", response.body());
                    Usermsgbean usermsgbean=bean.parseObject(Usermsgbean.class);
                    usermsgList =usermsgbean.user_msg;
                    userdetails=usermsgbean.user_detail;
                    // Message.obtain takes a Message from the shared pool instead of allocating a
                    // new one each time.
                    Message message = Message.obtain();
                    message.what = 1;
                    mHandler.sendMessage(message);

                } else if (bean.getCode().equals("106")){
                    Intent intent1=new Intent(getActivity(), MainActivity.class);
                    startActivity(intent1);
                    Toast.makeText(getActivity(), bean.getMessage(), Toast.LENGTH_SHORT).show();
                }else{

                    Intent intent1=new Intent(getActivity(), MainActivity.class);
                    startActivity(intent1);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }


}
