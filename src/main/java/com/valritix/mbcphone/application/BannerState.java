/*
 * Holds a session's banner state: the list currently shown, an enabled switch, and a BannerData
 * holder with a position index, banners and close reasons. Banners are shown only while enabled
 * and while the shown list is non-empty. Disabling also drops the shown list. reset clears both
 * banner lists and the close reasons but leaves the index and the enabled flag as they are.
 */
package com.valritix.mbcphone.application;

import com.valritix.mbcphone.structures.Banner;
import com.valritix.mbcphone.structures.CloseReason;

import java.util.List;

public class BannerState {
    private final BannerData data;
    private List<Banner> bannerList;
    private boolean enabled;

    BannerState() {
        data = new BannerData();
        enabled = true;
    }

    public void reset() {
        setBannerList(null);
        setDataBanners(null);
        setDataCloseReasons(null);
    }

    public BannerData getData() {
        return data;
    }

    public List<Banner> getBannerList() {
        return bannerList;
    }

    public boolean hasDataBanners() {
        return (data.banners != null && !data.banners.isEmpty());
    }

    public boolean shouldShowBanners() {
        return (enabled && bannerList != null && !bannerList.isEmpty());
    }

    public void setIndex(int index) {
        data.index = index;
    }

    public void setDataBanners(List<Banner> banners) {
        data.banners = banners;
    }

    public void setDataCloseReasons(List<CloseReason> reasons) {
        data.closeReasons = reasons;
    }

    public void setBannerList(List<Banner> banners) {
        bannerList = banners;
    }

    /**
     * Turning banners off discards the shown list, so enabling them again shows nothing until
     * setBannerList supplies a new list.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled)
            setBannerList(null);
    }

    /**
     * Read-only from outside; its fields are written only through the setters of the enclosing
     * BannerState.
     */
    public static final class BannerData {
        private int index;
        private List<Banner> banners;
        private List<CloseReason> closeReasons;

        public int getIndex() {
            return index;
        }

        public List<Banner> getBanners() {
            return banners;
        }

        public List<CloseReason> getCloseReasons() {
            return closeReasons;
        }
    }
}
