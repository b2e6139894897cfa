package com.galbelix.feedlist.common_recycler_layout;

/**
 * Look of the pull-to-refresh header, applied by CommonRecyclerLayout.setRefreshLayoutParam.
 */
public class RefreshLayoutParams {
    private boolean overLay;
    private int[] progressColors;
    private boolean showProgressBg = true;
    private int progressSize;
    private Boolean refreshEnabled;
    private Boolean loadMoreEnabled;
    private boolean autoRefresh;
    private int headerOffset;
    private boolean waveShow = true;
    private int waveHeight;

    /**
     * True: the header is drawn over the list, which stays in place while pulled.
     */
    public RefreshLayoutParams setOverlay(boolean overLay) {
        this.overLay = overLay;
        return this;
    }

    public boolean isOverLay() {
        return overLay;
    }

    public RefreshLayoutParams setProgressColors(int[] progressColors) {
        this.progressColors = progressColors;
        return this;
    }

    public int[] getProgressColors() {
        return progressColors;
    }

    /**
     * True (the default): the header has its coloured background.
     */
    public RefreshLayoutParams setShowProgressBg(boolean showProgressBg) {
        this.showProgressBg = showProgressBg;
        return this;
    }

    public boolean isShowProgressBg() {
        return showProgressBg;
    }

    /**
     * Spinner size in dp; 0 keeps the default.
     */
    public RefreshLayoutParams setProgressSize(int progressSize) {
        this.progressSize = progressSize;
        return this;
    }

    public int getProgressSize() {
        return progressSize;
    }

    /** Pull-to-refresh on or off; unset leaves the layout as it is. */
    public RefreshLayoutParams setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
        return this;
    }

    public RefreshLayoutParams setRefreshEnable(boolean enabled) {
        return setRefreshEnabled(enabled);
    }

    public RefreshLayoutParams setPullEnabled(boolean enabled) {
        return setRefreshEnabled(enabled);
    }

    public Boolean getRefreshEnabled() {
        return refreshEnabled;
    }

    /** Loading the next page at the end of the list on or off; unset leaves it as it is. */
    public RefreshLayoutParams setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
        return this;
    }

    public Boolean getLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    /** True: the layout starts refreshing as soon as these params are applied. */
    public RefreshLayoutParams setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
        return this;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    /** Distance (dp) of the header from the top. */
    public RefreshLayoutParams setHeaderOffset(int offset) {
        this.headerOffset = offset;
        return this;
    }

    public RefreshLayoutParams setOffset(int offset) {
        return setHeaderOffset(offset);
    }

    public int getHeaderOffset() {
        return headerOffset;
    }

    /** The wave under the header, and its height (dp). */
    public RefreshLayoutParams setWaveShow(boolean waveShow) {
        this.waveShow = waveShow;
        return this;
    }

    public boolean isWaveShow() {
        return waveShow;
    }

    public RefreshLayoutParams setWaveHeight(int waveHeight) {
        this.waveHeight = waveHeight;
        return this;
    }

    public int getWaveHeight() {
        return waveHeight;
    }
}
