/*
 * Keeps one PendingRequestQueue per request id in a concurrent map. Adding a task registers it and
 * broadcasts an intent whose action is the request id and whose TaskUID extra is the new task's
 * id; PendingTaskReceiver handles that intent.
 */
package app.cache;

import android.content.Intent;

import app.async.AsyncTaskBase;
import app.model.PendingRequestQueue;

import com.valritix.mbcphone.application.MBSClient;

import java.util.concurrent.ConcurrentHashMap;

public class PendingUITaskManager {

	private ConcurrentHashMap<String, PendingRequestQueue> pendingTasks;
	private MBSClient client;

	public PendingUITaskManager(MBSClient app) {
		client = app;
		pendingTasks = new ConcurrentHashMap<>();
	}

	public void addPendingUITask(final String requestId, final AsyncTaskBase taskForRun) {
		String uid = getTaskQueue(requestId).register(taskForRun);
		Intent message = new Intent(requestId);
		message.putExtra("TaskUID", uid);
		message.putExtra("SendFrom", "PendingUITaskManager.addPendingUITask");
		client.getEventBus().sendBroadcast(message);
	}

	public void removePendingUITask(final String requestId) {
		if (null != pendingTasks.get(requestId)) {
			// Drops the whole queue for the id, including any tasks still pending in it.
			pendingTasks.remove(requestId);
		}
	}

	public PendingRequestQueue getTaskQueue(String requestId) {
		if (null == pendingTasks.get(requestId)) {
			// If two threads race here, putIfAbsent keeps whichever queue was stored first, and
			// the second get returns that same queue to both callers.
			pendingTasks.putIfAbsent(requestId, new PendingRequestQueue());
		}
		return pendingTasks.get(requestId);
	}


}
