package app.request;

import app.cache.PendingUITaskManager;
import app.db.BankDatabase;

import com.valritix.mbcphone.application.DownloadManager2;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.widget.action.ActionFlowManager;

/**
 * The application's services as the request workers reach them.
 */
public final class AppServices {

    private AppServices() {
    }

    public static String getString(int resId) {
        return MBSClient.getInstance().getString(resId);
    }

    /** Queues the UI tasks that carry a worker's result to the screen. */
    public static PendingUITaskManager getPendingUITaskManager() {
        return MBSClient.getInstance().getTaskManager();
    }

    /** Runs the workers; a worker removes itself when it ends. */
    public static DownloadManager2 getRequestManager() {
        return MBSClient.getInstance().getDownloadManager();
    }

    /** The session database. */
    public static BankDatabase getDatabase() {
        return MBSClient.getInstance().getUserSession();
    }

    /** Takes the result of a worker started by an action scenario. */
    public static ActionFlowManager getActionManager() {
        return MBSClient.getInstance().getWidgetActions();
    }
}
