/*
 * Scrolls the host fragment's list so the given position sits at the top, then refreshes playback
 * 100 ms later.
 */
package com.velberix.island.feed.fragment

internal class ScrollAndPlay(private val position: Int,
                             private val fragment: RecFeedFragment,
                             private val flag: Boolean
) : Runnable {

    override fun run() {
        // 此处目前逻辑是调整整体 item 到顶上，直接按 top 设置为 0 即可
        fragment.commonRecyclerLayout.scrollToPositionWithOffset(position, 0)
        fragment.mPageCellPlayDetector?.setPendingPosition(position)
        // 100ms 后再刷新播放
        fragment.commonRecyclerLayout.postDelayed({
            // The detector is read again when the delayed task runs, so if it is null by then the
            // refresh is skipped.
            fragment.mPageCellPlayDetector?.updatePlayingTarget()
        }, 100)
    }
}
