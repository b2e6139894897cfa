package com.galbelix.feedlist.common_recycler_layout;

/**
 * Look of the pull-to-refresh header, applied by CommonRecyclerLayout.setRefreshLayoutParam.
 */
public class RefreshLayoutParams {
    private boolean overLay;
    private int[] progressColors;
    private boolean showProgressBg = true;
    private int progressSize;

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
}
