/*
 * Started service that hands queued UI tasks back to the main thread of their activity.
 * onStartCommand reads a queue id and an optional task id from the intent and finds that queue in
 * the application's PendingUITaskManager. It then dispatches either the one task with that id or
 * all tasks in their natural sort order. A task is dispatched only while its activity is attached
 * and current and its state is not 120. The single-thread executor then sets state 120 and posts
 * the task with runOnUiThread, so later dispatch checks skip it.
 */
package com.valritix.mbcphone.application;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.async.AsyncTaskBase;
import app.cache.PendingUITaskManager;

public class UIDrawerService extends Service {

    private ExecutorService executor;

    private static void postToUi(AsyncTaskBase task, AppCompatActivity activity) {
        task.updateState(120);
        activity.runOnUiThread(task);
    }

    private void dispatchTask(AsyncTaskBase task) {
        AppCompatActivity activity = task.getActivity();
        // only for an attached activity that is still the current one
        // and a task whose state is not 120 yet
        if (
                (activity != null) &&
                (task.getState(activity) != 120) &&
                MBSClient.getInstance().isCurrentActivity(activity)
        ) {
            Thread thread = new Thread(
                    () -> postToUi(task, activity)
            );
            // The Thread is only used as a Runnable: the executor calls its run method on its
            // single worker and never starts it as a separate thread.
            executor.submit(thread);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // One worker keeps the UI posts in the order they were dispatched.
        executor = Executors.newFixedThreadPool(1);
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String queueID = intent.getStringExtra("TaskID");
        String taskUID = intent.getStringExtra("TaskUID");

        // The application context is expected to be the MBSClient declared as this app's
        // Application class.
        MBSClient app = (MBSClient) getApplicationContext();

        if (app != null) {
            PendingUITaskManager manager = app.getTaskManager();
            if (manager != null) {
                CopyOnWriteArrayList<AsyncTaskBase> queue = manager.getTaskQueue(queueID).getPendingRequests();

                // if a task UID is given, dispatch only that task
                if (null != taskUID) {
                    for (AsyncTaskBase task : queue) {
                        // Matches on request id and stops at the first hit.
                        if (task.getRequestId().equals(taskUID)) {
                            dispatchTask(task);
                            break;
                        }
                    }
                } else {
                    // Sorting a copy leaves the order of the shared queue unchanged.
                    List<AsyncTaskBase> tasks = new ArrayList<>(queue);
                    Collections.sort(tasks);
                    for (AsyncTaskBase task : tasks) {
                        dispatchTask(task);
                    }
                }
            }
        }

        // After the service is killed, the system does not restart it with a null intent.
        return START_NOT_STICKY;
    }

}
