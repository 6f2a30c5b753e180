/*
 * Fetches the banner configuration from the server and stores it in the shared banner state. The
 * run sends a dictionary banner request, and only when it is delivered does it sort the fullscreen
 * banners, block banners and close reasons and store them together with the swipe duration. A
 * result task with code 1020 is queued after a delivered or a failed send alike. Only an exception
 * skips queuing it.
 */
package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.BannerState;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.Banner;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.CloseReason;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;

import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.xml.BannerConfigParser;

public class BannerTask extends BaseRequestTask {
    public BannerTask (MBSClient svc, String requestId, ClientProfile profile, Bundle data) {
        super (svc, requestId, profile, data);
    }

    /**
     * Collections.sort reorders the parser's lists in place, and the same list objects then go to
     * the banner state, so the state receives them already ordered. The index argument is the
     * swipe duration passed in by run.
     */
    private void applySettings (List<Banner> fullscreenBanners,
                                List<Banner> blockBanners,
                                List<CloseReason> closeReasons,
                                int index) {
            Collections.sort (fullscreenBanners, (banner, banner1) -> compareBanners (banner, banner1));
            Collections.sort (blockBanners, (banner, banner1) -> compareBanners (banner, banner1));
            Collections.sort (closeReasons, (closeReason, closeReason1) -> compareCloseReasons (closeReason, closeReason1));
            BannerState state = AppServices.getBannerState ();
            state.setBannerList (fullscreenBanners);
            state.setDataBanners (blockBanners);
            state.setIndex (index);
            state.setDataCloseReasons (closeReasons);
    }

    /**
     * Ascending display order, so banners with order 12, 5 and 7 end up as 5, 7, 12.
     */
    private static int compareBanners (Banner banner, Banner banner1) {
        return Integer.compare (banner.getOrder (), banner1.getOrder ());
    }

    /**
     * Ascending id, so close reasons with ids 3, 1, 2 end up as 1, 2, 3.
     */
    private static int compareCloseReasons (CloseReason closeReason, CloseReason closeReason1) {
        return Integer.compare (closeReason.getId (), closeReason1.getId ());
    }

    @Override
    public void run () {
        try {
            Document xml = createRequest ("dictionary", "banner", "");
            BannerConfigParser data = new BannerConfigParser ();

            // On a failed send the banner state keeps whatever it held before, yet the queued task
            // still carries 1020.
            if (super.sendRequest (xml, data)) {
                applySettings (data.getFullscreenBanners (),
                               data.getBlockBanners (),
                               data.getCloseReasons (),
                               data.getSwipeDuration ());
            }
            AsyncTaskBase task = new DictionaryRequestTask (this,
                    1020,
                    199);

            task.setAutoRemove (true);
            AppServices.getPendingUITaskManager ().addPendingUITask (requestId, task);
        } catch (Exception e) {
            // ошибки игнорируются
        } finally {
            // The task is removed here even when an exception was swallowed and no result task was
            // queued.
            AppServices.getRequestManager ().remove (this);
        }
    }
}
