/*
 * Template for the app's screens: onCreate inflates the layout id that intiLayout returns, then
 * calls initView before initData, so views found in initView are ready when data arrives. It also
 * keeps one progress dialog for showProgress and hideProgress.
 */
package com.zendarel.pptruan;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: sets the layout that intiLayout() names, then calls initView() and
 * initData().
 */
public abstract class BaseActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(intiLayout());
        initView();
        initData();
    }

    public abstract int intiLayout();

    public abstract void initView();

    public abstract void initData();

    public void showProgress() {
        // The dialog is created on first use and reused by later calls; hideProgress does nothing
        // if it was never created.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("加载中...");
        }
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
