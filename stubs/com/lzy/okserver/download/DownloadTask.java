// Stand-in for OkServer (com.lzy.okserver): one file download over OkGo's client; not the real library.
package com.lzy.okserver.download;

import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.ResponseBody;

public class DownloadTask implements Runnable {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    private static final int START = 0, PROGRESS = 1, ERROR = 2, FINISH = 3, REMOVE = 4;

    public Progress progress;

    private final Request<File, ? extends Request> request;
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private volatile Call call;
    private volatile boolean removed;

    public DownloadTask(String tag, Request<File, ? extends Request> request) {
        this.request = request;
        progress = new Progress();
        progress.tag = tag;
        progress.url = request.getUrl();
        progress.folder = OkDownload.getInstance().getFolder();
        // Here the file name is only the last path segment of the URL, so a URL ending in a slash
        // gives an empty name; the library can also take the name from the response's
        // Content-Disposition header.
        List<String> segments = HttpUrl.get(progress.url).pathSegments();
        progress.fileName = segments.get(segments.size() - 1);
        progress.filePath = new File(progress.folder, progress.fileName).getPath();
        progress.status = Progress.NONE;
    }

    public DownloadTask save() {
        // This stub keeps the task only in the in-memory map, so saved tasks are gone after the
        // process ends; the library also writes them to its database.
        OkDownload.getInstance().getTaskMap().put(progress.tag, this);
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        listeners.add(listener);
        return this;
    }

    public void unRegister(String tag) {
        for (DownloadListener listener : listeners) {
            if (tag.equals(listener.tag)) {
                listeners.remove(listener);
            }
        }
    }

    public void start() {
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
            return;
        }
        removed = false;
        progress.status = Progress.WAITING;
        progress.exception = null;
        dispatch(START, null);
        EXECUTOR.execute(this);
    }

    public void remove() {
        removed = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
        new File(progress.filePath).delete();
        progress.status = Progress.NONE;
        progress.currentSize = 0;
        progress.fraction = 0;
        OkDownload.getInstance().getTaskMap().remove(progress.tag);
        dispatch(REMOVE, null);
    }

    @Override
    public void run() {
        if (removed) {
            return;
        }
        progress.status = Progress.LOADING;
        File file = new File(progress.filePath);
        try {
            call = request.getRawCall();
            if (removed) {
                call.cancel();
            }
            try (okhttp3.Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                ResponseBody body = response.body();
                progress.totalSize = body.contentLength();
                progress.currentSize = 0;
                file.getParentFile().mkdirs();
                long lastPost = 0;
                // FileOutputStream truncates the file, so every start downloads again from byte
                // zero; the library resumes a partial file with a Range request.
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        progress.currentSize += n;
                        if (progress.totalSize > 0) {
                            progress.fraction = (float) progress.currentSize / progress.totalSize;
                        }
                        long now = System.currentTimeMillis();
                        if (now - lastPost >= 100) {
                            lastPost = now;
                            dispatch(PROGRESS, null);
                        }
                    }
                }
            }
            if (removed) {
                file.delete();
                return;
            }
            progress.totalSize = progress.currentSize;
            progress.fraction = 1f;
            dispatch(PROGRESS, null);
            dispatch(FINISH, file);
        } catch (IOException e) {
            if (removed) {
                file.delete();
                return;
            }
            progress.exception = e;
            dispatch(ERROR, null);
        }
    }

    /** Tells the listeners on the main thread (at once if already on it). */
    private void dispatch(final int event, final File file) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (removed && event != REMOVE) {
                    return;
                }
                // The end status is set here, on the main thread, so OkDownload sees one last task.
                if (event == FINISH) {
                    progress.status = Progress.FINISH;
                } else if (event == ERROR) {
                    progress.status = Progress.ERROR;
                }
                for (DownloadListener l : listeners) {
                    switch (event) {
                        case START: l.onStart(progress); break;
                        case PROGRESS: l.onProgress(progress); break;
                        case ERROR: l.onError(progress); break;
                        case FINISH: l.onFinish(file, progress); break;
                        default: l.onRemove(progress); break;
                    }
                }
                if (event == FINISH || event == ERROR) {
                    OkDownload.getInstance().onTaskEnd();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            OkGo.getInstance().getDelivery().post(r);
        }
    }
}
