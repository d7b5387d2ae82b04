/*
 * Shows every task in OkDownload's task map as a row with its file name, percentage and a state
 * label. updateData copies the map into values and registers one listener per task under the TAG
 * key, and each callback redraws the whole list. unRegister removes those listeners by the same
 * key from every task then in the map.
 */
package com.zendarel.pptruan.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.zendarel.pptruan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Every OkDownload task: file name, progress and state, updated while the file comes in.
 */
public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.MyHolder> {
    /**
     * Key shared by register and unRegister, so the adapter removes only its own listeners.
     */
    private static final String TAG = "DownloadAdapter";
    /**
     * Empty until updateData runs, so the list shows no rows before then.
     */
    private List<DownloadTask> values = new ArrayList<>();
    private Context context;

    public DownloadAdapter(Context context) {
        this.context = context;
    }

    /**
     * Reads all the tasks and listens to each of them, once.
     */
    public void updateData(int type) {
        // Clears listeners left by any earlier call before registering new ones.
        unRegister();
        // The copy fixes the order of positions; tasks added to OkDownload later appear only after
        // the next updateData.
        values = new ArrayList<>(OkDownload.getInstance().getTaskMap().values());
        for (DownloadTask task : values) {
            task.register(new DownloadListener(TAG) {
                @Override
                public void onStart(Progress progress) {
                    // Each callback redraws all rows, and onBindViewHolder reads the numbers
                    // afresh from each task's progress.
                    notifyDataSetChanged();
                }

                @Override
                public void onProgress(Progress progress) {
                    notifyDataSetChanged();
                }

                @Override
                public void onError(Progress progress) {
                    notifyDataSetChanged();
                }

                @Override
                public void onFinish(File file, Progress progress) {
                    notifyDataSetChanged();
                }

                @Override
                public void onRemove(Progress progress) {
                    // A removed task stays in values until the next updateData, so its row remains
                    // with its last progress.
                    notifyDataSetChanged();
                }
            });
        }
    }

    public void unRegister() {
        // Walks the live task map rather than values, so tasks added since the last updateData are
        // cleared of this key too.
        for (DownloadTask task : OkDownload.getInstance().getTaskMap().values()) {
            task.unRegister(TAG);
        }
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_download, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        Progress progress = values.get(position).progress;
        holder.tv_name.setText(progress.fileName);
        // fraction runs from 0 to 1; for example 0.425 gives 42.5, which the int cast truncates to
        // 42.
        holder.pb_progress.setProgress((int) (progress.fraction * 100));
        holder.tv_state.setText(stateText(progress.status));
    }

    /**
     * Maps OkDownload's status codes to labels; any status not listed gets the default label.
     */
    private static String stateText(int status) {
        switch (status) {
            case Progress.WAITING:
                return "等待中";
            case Progress.LOADING:
                return "下载中";
            case Progress.PAUSE:
                return "已暂停";
            case Progress.ERROR:
                return "下载出错";
            case Progress.FINISH:
                return "已完成";
            default:
                return "未开始";
        }
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        private TextView tv_name, tv_state;
        private ProgressBar pb_progress;

        public MyHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.itemdownload_name);
            pb_progress = itemView.findViewById(R.id.itemdownload_progress);
            tv_state = itemView.findViewById(R.id.itemdownload_state);
        }
    }
}
