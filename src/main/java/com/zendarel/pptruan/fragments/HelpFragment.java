/*
 * Shows two rows, and tapping help_wenti opens CommonproblemsActivity. postlogin posts to a given
 * url, parses the JSON reply with Gson, and on code 0 saves the uid and token from its data object
 * into the "ppt" preferences. On any other code it toasts the server's msg. DownloadFragment later
 * reads the saved token to decide login state.
 */
package com.zendarel.pptruan.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.zendarel.pptruan.R;
import com.zendarel.pptruan.activitys.CommonproblemsActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpFragment extends Fragment implements View.OnClickListener {


    RelativeLayout rl_wenti;
    RelativeLayout rl_outlogin;
    private View mview;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // attachToRoot is false because the fragment manager attaches the view to container.
       mview=inflater.inflate(R.layout.fragment_help,container,false);
        // Has to run after the inflate, since the row lookups go through mview.
        initview();
        initdata();
        return mview;
    }

    public void  initview(){
        rl_wenti=mview.findViewById(R.id.help_wenti);
        rl_outlogin=mview.findViewById(R.id.help_outlogo);
        rl_wenti.setOnClickListener(this);
        rl_outlogin.setOnClickListener(this);

    }
    public void  initdata(){

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.help_wenti:
                startActivity(new Intent(getActivity(), CommonproblemsActivity.class));
                break;
        }
    }
    private void postlogin(String  url) {
        // Tagging with this lets OkGo.cancelTag(this) drop the request.
        PostRequest<String> request = OkGo.<String>post(url).tag(this)
                .cacheMode(CacheMode.DEFAULT);
        request.execute(new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);

            }


            @Override
            public void onSuccess(Response<String> response) {

                JsonParser parser = new JsonParser();  //创建JSON解析器
                // The cast assumes the reply body is a top-level JSON object.
                JsonObject object = (JsonObject) parser.parse(response.body());
                // Both "code" and "msg" are read before branching, so a reply lacking either fails
                // here.
                int code = object.get("code").getAsInt();
                String msg = object.get("msg").getAsString();
                if (code == 0) {

                    try {
                        // The Gson object is turned back into text so org.json can read it;
                        // getString returns the data object as JSON text, which is then parsed
                        // again.
                        JSONObject result = new JSONObject(object.toString());
                        String data = result.getString("data");
                        JSONObject resultdata = new JSONObject(data);
                        String uid = resultdata.getString("uid");
                        String token = resultdata.getString("token");
                        SharedPreferences sp = getActivity().getSharedPreferences("ppt", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                           editor.putString("uid", uid);
                          editor.putString("token", token);
                        // commit writes synchronously, so the new token is already stored when
                        // this callback returns.
                        editor.commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Any non-zero code shows the server's msg, and the saved uid and token are
                    // left unchanged.
                    Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }
}
