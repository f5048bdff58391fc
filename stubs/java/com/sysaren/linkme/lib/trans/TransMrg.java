/** Stand-in for the host's transfer library (lib.trans): an HTTP download manager (thread pool, resume with Range, status callbacks on the main thread). */
package com.sysaren.linkme.lib.trans;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sysaren.linkme.lib.trans.entity.TransNode;
import com.sysaren.linkme.lib.trans.entity.TransNode.TransStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 下载管理: Waiting -> Running -> Succeed/Failed; stop -> Paused; hangupTask -> Pending;
 * remove -> Canceled. Data goes to local + ".tmp" and is renamed to local when complete.
 */
public class TransMrg implements ITransMrg {
    private static final String TAG = "trans";

    /** As many parallel downloads as ApkMgr lets run at once; more wait in the queue. */
    private static final int MAX_RUNNING = 5;

    /** Least time between two progress callbacks, in ms. */
    private static final long PROGRESS_INTERVAL = 200;

    private static TransMrg instance;

    private final Map<String, Task> tasks = new ConcurrentHashMap<>();

    private final ExecutorService pool = Executors.newFixedThreadPool(MAX_RUNNING, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "trans");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * One task. Every start/stop/hangup/remove bumps run under the task's lock; a worker writes and
     * reports only while run is still the one it started with.
     */
    private static final class Task {
        final TransNode node;
        volatile TransCallback callback;
        int run;
        HttpURLConnection conn;

        Task(TransNode node, TransCallback callback) {
            this.node = node;
            this.callback = callback;
        }
    }

    public static synchronized TransMrg getInstance() {
        if (instance == null) {
            instance = new TransMrg();
        }
        return instance;
    }

    private Task task(String id) {
        return id == null ? null : tasks.get(id);
    }

    @Override
    public TransNode getTransNode(String id) {
        Task task = task(id);
        return task == null ? null : task.node;
    }

    @Override
    public void start(String id) {
        final Task task = task(id);
        if (task == null) {
            return;
        }
        synchronized (task) {
            TransStatus status = task.node.getTransStatus();
            if (status == TransStatus.Waiting || status == TransStatus.Running) {
                return;
            }
            final int run = ++task.run;
            task.node.setTransStatus(TransStatus.Waiting);
            report(task);
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    download(task, run);
                }
            });
        }
    }

    @Override
    public void stop(String id) {
        Task task = task(id);
        if (task != null) {
            synchronized (task) {
                TransStatus status = task.node.getTransStatus();
                if (status != TransStatus.Succeed && status != TransStatus.Canceled) {
                    halt(task, TransStatus.Paused);
                }
            }
        }
    }

    @Override
    public void hangupTask(String id) {
        Task task = task(id);
        if (task != null) {
            synchronized (task) {
                TransStatus status = task.node.getTransStatus();
                if (status == TransStatus.Waiting || status == TransStatus.Running) {
                    halt(task, TransStatus.Pending);
                }
            }
        }
    }

    @Override
    public void remove(String id) {
        Task task = id == null ? null : tasks.remove(id);
        if (task != null) {
            synchronized (task) {
                halt(task, TransStatus.Canceled);
            }
        }
    }

    @Override
    public void setTransCallback(String id, TransCallback callback) {
        Task task = task(id);
        if (task != null) {
            task.callback = callback;
        }
    }

    @Override
    public TransCallback getTransCallback(String id) {
        Task task = task(id);
        return task == null ? null : task.callback;
    }

    @Override
    public void add(TransNode node, TransCallback callback, boolean start) {
        Task old = tasks.get(node.getId());
        if (old != null) {
            synchronized (old) {
                TransStatus status = old.node.getTransStatus();
                if (status == TransStatus.Waiting || status == TransStatus.Running) {
                    // The same URL to the same file is already on its way.
                    old.callback = callback;
                    return;
                }
                old.run++;
            }
        }
        tasks.put(node.getId(), new Task(node, callback));
        if (start || node.isAutoActive()) {
            start(node.getId());
        }
    }

    /** Caller holds the task's lock. */
    private void halt(Task task, TransStatus status) {
        task.run++;
        if (task.conn != null) {
            // disconnect() waits for a read in progress; on a stalled link that would block the caller
            new Thread(task.conn::disconnect, "trans-halt").start();
            task.conn = null;
        }
        task.node.setTransStatus(status);
        report(task);
    }

    private void download(Task task, int run) {
        TransNode node = task.node;
        File local = new File(node.getLocal());
        File tmp = new File(node.getLocal() + ".tmp");
        HttpURLConnection conn;
        long done;
        synchronized (task) {
            if (task.run != run) {
                return;
            }
            try {
                conn = (HttpURLConnection) new URL(node.getUrl()).openConnection();
            } catch (IOException e) {
                fail(task, run, e);
                return;
            }
            task.conn = conn;
            if (!node.isSupportBreakpoint()) {
                tmp.delete();
            }
            done = tmp.isFile() ? tmp.length() : 0;
        }
        OutputStream out = null;
        InputStream in = null;
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            long total;
            if (code == HttpURLConnection.HTTP_PARTIAL && done > 0) {
                total = totalOfRange(conn.getHeaderField("Content-Range"), done + conn.getContentLengthLong());
            } else if (code == HttpURLConnection.HTTP_OK) {
                done = 0;
                total = conn.getContentLengthLong();
            } else {
                if (code == 416) {
                    // The partial file does not fit the server's file: the next try starts over.
                    tmp.delete();
                }
                throw new IOException("HTTP " + code + " for " + node.getUrl());
            }
            in = conn.getInputStream();
            synchronized (task) {
                if (task.run != run) {
                    return;
                }
                File parent = tmp.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                out = new FileOutputStream(tmp, done > 0);
                node.setCompleteSize(done);
                node.setTotalSize(total);
                node.setTransStatus(TransStatus.Running);
                report(task);
            }
            byte[] buf = new byte[8192];
            long last = System.currentTimeMillis();
            int n;
            while ((n = in.read(buf)) != -1) {
                synchronized (task) {
                    if (task.run != run) {
                        return;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    node.setCompleteSize(done);
                    long now = System.currentTimeMillis();
                    if (now - last >= PROGRESS_INTERVAL) {
                        last = now;
                        report(task);
                    }
                }
            }
            out.close();
            synchronized (task) {
                if (task.run != run) {
                    return;
                }
                if (total > 0 && done != total) {
                    throw new IOException("incomplete: " + done + " of " + total + " bytes");
                }
                local.delete();
                if (!tmp.renameTo(local)) {
                    throw new IOException("cannot rename " + tmp + " to " + local);
                }
                node.setTotalSize(done);
                node.setTransStatus(TransStatus.Succeed);
                task.conn = null;
                report(task);
            }
        } catch (IOException | RuntimeException e) {
            fail(task, run, e);
        } finally {
            close(out);
            close(in);
            conn.disconnect();
        }
    }

    private void fail(Task task, int run, Exception e) {
        synchronized (task) {
            if (task.run != run) {
                return;
            }
            Log.w(TAG, "download failed: " + task.node.getUrl(), e);
            task.conn = null;
            task.node.setTransStatus(TransStatus.Failed);
            report(task);
        }
    }

    /** Total size from "bytes N-M/T"; fallback when the total is missing or "*". */
    private static long totalOfRange(String contentRange, long fallback) {
        if (contentRange != null) {
            int slash = contentRange.lastIndexOf('/');
            if (slash >= 0) {
                try {
                    return Long.parseLong(contentRange.substring(slash + 1).trim());
                } catch (NumberFormatException e) {
                    return fallback;
                }
            }
        }
        return fallback;
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // already closed or broken; nothing to keep
            }
        }
    }

    /** Hands a copy of the task's current state to its callback on the main thread. */
    private static void report(final Task task) {
        final TransNode snapshot = task.node.copy();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TransCallback callback = task.callback;
                if (callback != null) {
                    callback.onTrans(snapshot);
                }
            }
        });
    }
}
