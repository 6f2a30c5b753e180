/*
 * Handles broadcasts whose action is a request id. It attaches the ready tasks in that id's
 * pending queue to the held DataReceiverHolder, then starts UIDrawerService to show them. Tasks
 * whose host request id is locked by the crypto manager are skipped and stay in the queue.
 */
package app.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.async.AsyncTaskBase;
import app.model.PendingRequestQueue;
import app.contract.DataReceiverHolder;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.application.UIDrawerService;

import java.util.concurrent.CopyOnWriteArrayList;

public class PendingTaskReceiver extends BroadcastReceiver {
	private DataReceiverHolder taskRegistry;

	public PendingTaskReceiver(DataReceiverHolder taskDealer) {
		taskRegistry = taskDealer;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String requestId = intent.getAction();
		PendingUITaskManager requestQueue = ((MBSClient) context.getApplicationContext()).getTaskManager();
		// getTaskQueue creates an empty queue for an unknown id, so taskQueue is never null here
		// and the loops simply find nothing.
		PendingRequestQueue taskQueue = requestQueue.getTaskQueue(requestId);
		String uid = intent.getStringExtra("TaskUID");
		boolean needTasks = false;
		CopyOnWriteArrayList<AsyncTaskBase> tasks = taskQueue.getPendingRequests();

		// With a UID only the first matching ready task is attached, otherwise every ready one
		if (uid != null) {
			for (AsyncTaskBase task: tasks) {
				if (task.getRequestId().equals(uid) && task.isNotWaiting(taskRegistry)) {
					String hostId = task.getHost().getRequestId();
					if (!MBSClient.getInstance().getCryptoManager().isLocked(hostId)) {
						task.attach(taskRegistry);
						needTasks = true;
						break;
					}
				}
			}
		} else {
			for (AsyncTaskBase task: tasks) {
				if (task.isNotWaiting(taskRegistry)) {
					String hostId = task.getHost().getRequestId();
					if (!MBSClient.getInstance().getCryptoManager().isLocked(hostId)) {
						task.attach(taskRegistry);
						needTasks = true;
					}
				}
			}
		}

		// The service starts only if at least one task was attached; it receives the request id
		// and, when given, the same TaskUID.
		if (needTasks) {
			Intent drawerService = new Intent(context, UIDrawerService.class);
			if (uid != null) {
				drawerService.putExtra("TaskUID", uid);
			}
			drawerService.putExtra("TaskID", requestId);
			context.startService(drawerService);
		}
	}
}
