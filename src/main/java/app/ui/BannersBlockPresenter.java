/*
 * Shows a paged strip of banners that advances on its own. setBanners hands the list to the
 * adapter and starts the timer. Each time scrolling settles to idle, restartAutoScroll reposts
 * scrollRunnable, which smooth-scrolls to the next banner, so one advance leads to the next.
 * Closing a banner may pass through a reason picker and a text dialog; auto-scroll is paused while
 * they are open. Removal sends a hide event, updates the adapter and tells the listener when none
 * remain. setBanners must run before any callback reaches getAutoScrollDelay or bannerData.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.ui2.PageSnapHelper;
import app.util.DialogUtils;

import com.valritix.mbcphone.adapters.BlockBannersRVAdapter;
import com.valritix.mbcphone.application.BannerState;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.dialogs.ActionsDialog;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Banner;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.CloseReason;
import com.valritix.mbcphone.view.styled.DotPagerIndicator;

public class BannersBlockPresenter implements BlockBannersRVAdapter.BannerActionListener {

    private BannersEmptyListener listener;
    private BannerState.BannerData bannerData;
    private final BlockBannersRVAdapter adapter;
    /**
     * False while a close dialog is open; it is checked both when posting and again when the
     * runnable fires.
     */
    private boolean autoScrollEnabled = true;

    private final BaseFragment fragment;

    private final Handler handler;
    private final Runnable scrollRunnable;

    public BannersBlockPresenter(BaseFragment fragment, RecyclerView recycler, DotPagerIndicator indicator) {
        this.fragment = fragment;

        new PageSnapHelper().attachToRecyclerView(recycler);

        adapter = new BlockBannersRVAdapter(this);
        recycler.setAdapter(adapter);

        indicator.attachRecyclerView(recycler);

        // Bound to the main looper, so scrollRunnable runs on the UI thread, where the layout
        // manager may be touched.
        handler = new Handler(Looper.getMainLooper());

        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                // Once fragment.isVisible() is false, pending posts are dropped and the chain of
                // auto-scrolls stops.
                if (!fragment.isVisible()) {
                    handler.removeCallbacks(this);
                    return;
                }

                // Checked again here because the flag may have turned false after the post was
                // queued.
                if (autoScrollEnabled) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recycler.getLayoutManager();
                    if (layoutManager == null)
                        return;

                    // NO_POSITION when no item is fully on screen; that tick then does nothing.
                    int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if (firstVisibleItem == RecyclerView.NO_POSITION)
                        return;

                    // Wraps from the last position back to the first. For example, with
                    // adapter.getItemCount() at 3, a first visible item of 2 gives 0.
                    int nextItem = (firstVisibleItem == adapter.getItemCount() - 1) ? 0 : firstVisibleItem + 1;
                    RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recycler.getContext());
                    smoothScroller.setTargetPosition(nextItem);
                    layoutManager.startSmoothScroll(smoothScroller);
                }
            }
        };

        // Every return to idle, including the end of an auto-scroll, reposts the runnable; this is
        // what keeps the loop going.
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    restartAutoScroll();
                }
            }
        });
    }

    /**
     * bannerData.getIndex() is taken as seconds: an index of 5 gives 5000 ms. A result of zero or
     * less turns auto-scroll off in restartAutoScroll.
     */
    private int getAutoScrollDelay() {
        return bannerData.getIndex() * 1000;
    }

    private void removeBanner(Banner banner, String reason, String explanation) {
        // The hide event goes out before the lookup, so it is sent even when the banner is no
        // longer in the list.
        sendHideEvent(banner.getId(), reason, explanation);

        int bannerIndex = bannerData.getBanners().indexOf(banner);
        if (bannerIndex < 0)
            return;

        // The list in bannerData is edited in place, and the adapter is told of that single
        // position.
        bannerData.getBanners().remove(bannerIndex);
        adapter.notifyItemRemoved(bannerIndex);

        // Re-enabling also restarts the timer against the smaller item count, so with one banner
        // left no post is made.
        setAutoScrollEnabled(true);

        if (bannerData.getBanners().isEmpty()) {
            if (listener != null)
                listener.onBannersEmpty();
        }
    }

    /**
     * A dismissed dialog resumes auto-scroll. On success, the re-enable done inside removeBanner is
     * overridden right after.
     */
    private void onBannerDialogResult(Banner banner, String reason, Bundle params, boolean success) {
        if (success) {
            removeBanner(banner, reason, params.getString("Text"));
            setAutoScrollEnabled(false);
        } else {
            setAutoScrollEnabled(true);
        }
    }

    private void openLink(String link) {

        Context context = fragment.getContext();
        if (context == null)
            return;

        String viewUri = link;
        if (!viewUri.startsWith("http")) {
            viewUri = String.format("http://%s", link);
        }

        if (URLUtil.isValidUrl(viewUri)) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(viewUri)));
        }
    }

    private void sendClickEvent(String bannerId) {
        Bundle args = new Bundle();
        args.putString("BANNER_ID", bannerId);
        // The tag ends with the banner id, so each banner gets its own worker tag.
        String eventTag = "com.valritix.mbcphone.threads.worker.BannerClickDataWorker.".concat(bannerId);
        ClientProfile clientProfile = MBSClient.getInstance().getForegroundState().getClientProfile();
        MBSClient.getInstance().getForegroundState().startWorker(fragment, eventTag, clientProfile, 101, args);
    }

    private void sendHideEvent(String bannerId, String reason, String explanation) {
        Bundle args = new Bundle();
        args.putString("BANNER_ID", bannerId);
        // A null reason or explanation leaves its key out of args.
        if (reason != null)
            args.putString("CLOSE_REASON", reason);
        if (explanation != null)
            args.putString("CLOSE_EXPLANATION", explanation);
        String eventTag = "com.valritix.mbcphone.threads.worker.BannersHideDataWorker.".concat(bannerId);
        ClientProfile clientProfile = MBSClient.getInstance().getForegroundState().getClientProfile();
        MBSClient.getInstance().getForegroundState().startWorker(fragment, eventTag, clientProfile, 102, args);
    }

    private void restartAutoScroll() {
        // Removing first keeps at most one pending post. A new one is queued only with two or more
        // banners, auto-scroll enabled and a positive delay.
        handler.removeCallbacks(scrollRunnable);

        int autoScrollDelay = getAutoScrollDelay();
        if (adapter.getItemCount() > 1 && autoScrollEnabled && autoScrollDelay > 0)
            handler.postDelayed(scrollRunnable, autoScrollDelay);
    }

    private void showCloseDialog(Banner banner) {
        final ActionsDialog<CloseReason> dialog = new ActionsDialog<>(fragment.getActivity(), bannerData.getCloseReasons());
        dialog.setListener(new ActionsDialog.ActionsDialogListener<CloseReason>() {
            @Override
            public void onSelect(CloseReason item) {
                // Choosing the item at position 1 asks for a typed explanation. Any other choice
                // removes the banner at once with the reason's name. Cancelling resumes
                // auto-scroll.
                int itemPosition = item.getPosition();
                if (itemPosition == 1) {
                    showReasonDialog(banner, item.getName());
                } else {
                    removeBanner(banner, item.getName(), null);
                }
            }

            @Override
            public void onCancel() {
                setAutoScrollEnabled(true);
            }
        });
        dialog.show();
    }

    private void showReasonDialog(Banner banner, final String reason) {

        Activity activity = fragment.getActivity();
        if (activity == null)
            return;

        // The chosen reason becomes the title. Input is limited to 250 characters, and the result
        // goes to onBannerDialogResult.
        Bundle titleArgs = new Bundle(2);
        titleArgs.putString("Title", reason);
        titleArgs.putString("Hint", activity.getString(R.string.reason));

        DialogUtils.showInputTextDialogWithLimit(activity,
                titleArgs,
                (params, success) -> onBannerDialogResult(banner, reason, params, success),
                250);
    }

    //---------------------------------
    // BannerActionListener impl
    //---------------------------------

    @Override
    public void onCloseClicked(int position) {
        Banner banner = bannerData.getBanners().get(position);
        // With close reasons present, auto-scroll pauses while the picker is shown. Otherwise the
        // banner is removed at once with no reason.
        if (bannerData.getCloseReasons() != null && !bannerData.getCloseReasons().isEmpty()) {
            showCloseDialog(banner);
            setAutoScrollEnabled(false);
        } else {
            removeBanner(banner, null, null);
        }
    }

    @Override
    public void onItemClicked(int position) {
        Banner banner = bannerData.getBanners().get(position);
        if (!TextUtils.isEmpty(banner.getLink())) {
            openLink(banner.getLink());
        }

        // The click event is sent whether or not the banner has a link.
        sendClickEvent(banner.getId());
    }

    //---------------------------------
    // own methods
    //---------------------------------

    public void setBanners(BannerState.BannerData items, BannersEmptyListener listener) {
        // Replaces the listener, refreshes the whole adapter and restarts the timer for the new
        // data.
        this.bannerData = items;
        this.listener = listener;
        adapter.setBanners(items.getBanners());
        adapter.notifyDataSetChanged();
        restartAutoScroll();
    }

    public void setAutoScrollEnabled(boolean enabled) {
        // Every call restarts the timer, so enabling starts a full new delay.
        autoScrollEnabled = enabled;
        restartAutoScroll();
    }

    public interface BannersEmptyListener {
        void onBannersEmpty();
    }
}
