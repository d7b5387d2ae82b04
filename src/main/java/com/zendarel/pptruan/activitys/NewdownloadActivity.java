/*
 * Lists download tasks in a RecyclerView through DownloadAdapter and registers with the OkDownload
 * singleton as a listener for the end of all tasks. The adapter data is reloaded with
 * updateData(0) at start and on every resume; onDestroy undoes both the listener registration and
 * the adapter registration.
 */
package com.zendarel.pptruan.activitys;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.lzy.okserver.OkDownload;
import com.lzy.okserver.task.XExecutor;
import com.zendarel.pptruan.BaseActivity;
import com.zendarel.pptruan.R;
import com.zendarel.pptruan.adapters.DownloadAdapter;

public class NewdownloadActivity extends BaseActivity implements XExecutor.OnAllTaskEndListener{
    private RecyclerView recyclerView;
    private DownloadAdapter adapter;
    private OkDownload okDownload;
    private LinearLayout ly_back;
    @Override
    public void initView() {
        recyclerView=findViewById(R.id.download_recyclerview);
        ly_back=findViewById(R.id.newdownload_lyback);
        ly_back.setOnClickListener(view -> finish());
    }

    @Override
    public void initData() {
        okDownload = OkDownload.getInstance();
        adapter = new DownloadAdapter(this);
        adapter.updateData(0);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        okDownload.addOnAllTaskEndListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addOnAllTaskEndListener in initData, so the singleton stops calling back into
        // this activity after it is destroyed.
        okDownload.removeOnAllTaskEndListener(this);
        adapter.unRegister();
    }



    @Override
    public void onResume() {
        super.onResume();
        adapter.updateData(0);
        adapter.notifyDataSetChanged();
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_newdownload;
    }

    @Override
    public void onAllTaskEnd() {

    }
}
