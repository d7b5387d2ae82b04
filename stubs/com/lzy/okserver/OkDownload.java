// Stand-in for OkServer (com.lzy.okserver): keeps the download tasks; not the real library.
package com.lzy.okserver;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.download.DownloadTask;
import com.lzy.okserver.task.XExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class OkDownload {

    private static final OkDownload INSTANCE = new OkDownload();

    private final Map<String, DownloadTask> taskMap = Collections.synchronizedMap(new LinkedHashMap<String, DownloadTask>());
    private final List<XExecutor.OnAllTaskEndListener> endListeners = new CopyOnWriteArrayList<>();

    private OkDownload() {
    }

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    public static DownloadTask request(String tag, Request<File, ? extends Request> request) {
        DownloadTask task = INSTANCE.taskMap.get(tag);
        return task != null ? task : new DownloadTask(tag, request);
    }

    /**
     * Files go under the app's internal files folder in this stub, while the library's default
     * download folder is a "download" folder on external storage.
     */
    public String getFolder() {
        return new File(OkGo.getInstance().getContext().getFilesDir(), "download").getPath();
    }

    public Map<String, DownloadTask> getTaskMap() {
        return taskMap;
    }

    public void removeAll() {
        List<DownloadTask> tasks;
        synchronized (taskMap) {
            tasks = new ArrayList<>(taskMap.values());
        }
        for (DownloadTask task : tasks) {
            task.remove();
        }
        taskMap.clear();
    }

    public void addOnAllTaskEndListener(XExecutor.OnAllTaskEndListener listener) {
        endListeners.add(listener);
    }

    public void removeOnAllTaskEndListener(XExecutor.OnAllTaskEndListener listener) {
        endListeners.remove(listener);
    }

    /** Called by DownloadTask on the main thread when a task finished or failed. */
    public void onTaskEnd() {
        synchronized (taskMap) {
            for (DownloadTask task : taskMap.values()) {
                int status = task.progress.status;
                if (status == Progress.WAITING || status == Progress.LOADING) {
                    return;
                }
            }
        }
        for (XExecutor.OnAllTaskEndListener listener : endListeners) {
            listener.onAllTaskEnd();
        }
    }
}
