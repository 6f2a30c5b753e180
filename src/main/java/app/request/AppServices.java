package app.request;

import app.cache.DictionaryDataProvider;
import app.cache.PendingUITaskManager;
import app.db.BankDatabase;

import com.valritix.mbcphone.application.BannerState;
import com.valritix.mbcphone.application.RequestManager;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.application.MainDataManager;
import com.valritix.mbcphone.elbetor.ElbeTorManager;
import com.valritix.mbcphone.widget.action.ActionFlowManager;

/**
 * The application's services as the request workers reach them.
 */
public final class AppServices {

    private static DictionaryDataProvider dictionaryCache;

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
    public static RequestManager getRequestManager() {
        return MBSClient.getInstance().getDownloadManager();
    }

    /** The dictionaries already loaded, by name and request, so that they are not asked for again. */
    public static synchronized DictionaryDataProvider getDictionaryCache() {
        if (dictionaryCache == null) {
            dictionaryCache = new DictionaryDataProvider(MBSClient.getInstance());
        }
        return dictionaryCache;
    }

    /** The session database. */
    public static BankDatabase getDatabase() {
        return MBSClient.getInstance().getUserSession();
    }

    /** The profile and dictionaries the user works with. */
    public static MainDataManager getDataManager() {
        return MBSClient.getInstance().getForegroundState();
    }

    public static BannerState getBannerState() {
        return MBSClient.getInstance().getBannerState();
    }

    public static ElbeTorManager getElbeTor() {
        return MBSClient.getInstance().getElbeTor();
    }

    /** Takes the result of a worker started by an action scenario. */
    public static ActionFlowManager getActionManager() {
        return MBSClient.getInstance().getWidgetActions();
    }
}
