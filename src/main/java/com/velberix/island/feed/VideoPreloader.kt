/*
 * Warms caches for the next few feed videos: each chosen video becomes its own one-item Observable
 * that, when the device is connected, preloads the poster through Glide and pre-caches the video
 * URL. Work runs one item at a time on a private single-thread scheduler, results and errors are
 * ignored, and dispose drops pending work and cancels pre-caching.
 */
package com.velberix.island.feed

import com.velberix.island.feed.export.model.Video
import com.galbelix.commonbase.util.GlideImageUtils
import com.galbelix.player.cache.MediaCacheUtils
import com.xiaomi.bn.utils.coreutils.NetworkUtils
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.concurrent.Executors

object VideoPreloader {
    private val disposables = CompositeDisposable()
    private val scheduler = Schedulers.from(Executors.newSingleThreadExecutor())

    fun preloadVideos(videos: List<Video>, startIndex: Int) {
        val videoList = ArrayList(videos)
        var index = startIndex
        var next = 0
        // 缓存视频，后三个
        while (index < videoList.size && next < 3) {
            disposables.add(
                Observable.just(videoList[index++])
                    .filter(PreloadFilter)
                    .doOnNext(VideoCacheConsumer)
                    .subscribeOn(scheduler)
                    .subscribe(EmptySuccessConsumer, EmptyErrorConsumer)
            )
            next++
        }
    }

    fun dispose() {
        // clear disposes every queued subscription but keeps the container usable for later
        // preloadVideos calls.
        disposables.clear()
        MediaCacheUtils.cancelPreCache()
    }

    private object PreloadFilter : Predicate<Video> {
        override fun test(t: Video): Boolean {
            return NetworkUtils.isConnected()
        }
    }

    private object EmptySuccessConsumer : Consumer<Video> {
        override fun accept(video: Video) {
            // ignore
        }
    }

    private object EmptyErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            // ignore
        }
    }

    private object VideoCacheConsumer : Consumer<Video> {
        override fun accept(video: Video) {
            // preload cover
            GlideImageUtils.loadImageSized(video.posterUrl, video.width, video.height)
            // preload video
            MediaCacheUtils.preCache(video.videoUrl!!, 0, 1024 * 800, 1024 * 600)
        }
    }
}
