/*
 * Runs request tasks on a thread pool and keeps them in a map keyed by request id so they can be
 * cancelled. enqueue records a task and submits it, while remove only forgets it. cancelAll takes
 * out each entry, drops its pending UI task from the application's task manager and aborts its
 * HTTP request on a separate thread.
 */
package com.valritix.mbcphone.application;

import android.os.Build;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.methods.HttpUriRequest;

import model.TaskEntry;
import app.request.BaseRequestTask;

import com.valritix.mbcphone.toolset.ApiClient;

public class RequestManager {
    private MBSClient app;

    private Map<String, TaskEntry> tasks;

    private ExecutorService executor;

    RequestManager(MBSClient ctx) {
        app = ctx;
        tasks = new ConcurrentHashMap<>();
        // One worker thread on API 22 and below, fifteen on later releases.
        executor = Executors.newFixedThreadPool(
                (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) ? 1 : 15
        );
    }

    private static void abortRequest(BaseRequestTask task) {
        ApiClient client = task.getClient();
        if (client != null) {
            HttpUriRequest request = client.getRequest();
            if (request != null) {
                request.abort();
            }
        }
    }

    private void cancel(String key) {
        // Removing the entry first makes a second cancel of the same key do nothing. The abort
        // runs on a new thread, so the caller does not wait for it.
        TaskEntry entry = tasks.remove(key);
        if (entry != null) {
            app.getTaskManager().removePendingUITask(key);
            BaseRequestTask task = entry.getTask();
            if (task != null) {
                new Thread(
                        () -> abortRequest(task)
                ).start();
            }
        }
    }

    void enqueue(BaseRequestTask task) {
        String key = task.getRequestId();
        // A task whose id is already in the map replaces the earlier entry, and the earlier task
        // can then no longer be cancelled here.
        tasks.put(key, new TaskEntry(key, task));
        executor.submit(task);
    }

    public void remove(BaseRequestTask task) {tasks.remove(task.getRequestId());}

    void cancelAll() {
        // Iterating a ConcurrentHashMap tolerates cancel removing entries during the loop. The
        // final clear drops anything added in the meantime without cancelling it.
        for (String key : tasks.keySet()) {
            cancel(key);
        }
        tasks.clear();
    }

}
