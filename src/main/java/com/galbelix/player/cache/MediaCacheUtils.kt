/*
 * Pre-caches a byte range of a video into the shared player cache. preCache checks the cached size
 * and calls cacheRange, which runs a blocking CacheWriter on the calling thread and publishes it
 * in cacheWriter so cancelPreCache can stop it from another thread. After an interrupted or failed
 * run, partial data reaching cacheMinLen is kept and the URL recorded in preCachedUrls; otherwise
 * it is removed. preCacheInBackground checks the size on an IO thread and cancels the running
 * write when nothing is cached.
 */
package com.galbelix.player.cache

import android.net.Uri
import android.os.SystemClock
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.cache.CacheKeyFactory
import com.google.android.exoplayer2.upstream.cache.CacheWriter
import com.galbelix.player.PlayerDataSources
import com.xiaomi.bn.utils.logger.Logger
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import java.io.EOFException
import java.io.InterruptedIOException
import java.util.concurrent.Callable

/**
 * 播放缓存工具类，用于将视频缓存到本地
 */
object MediaCacheUtils {

    private const val TAG = "MediaCacheUtils"

    /**
     * Writer of the latest cacheRange call; each call replaces it, and cancelPreCache clears it.
     */
    private var cacheWriter: CacheWriter? = null
    /**
     * URLs whose interrupted pre-cache left at least cacheMinLen bytes; only these may be resumed
     * while partly cached.
     */
    private val preCachedUrls: MutableList<String> = ArrayList()

    /**
     * 预加载给定视频的某一段到本地
     *
     * @param url         视频地址
     * @param startPos    预加载起始位置
     * @param cacheLen    缓存总长度
     * @param cacheMinLen 认为预加载成功的最小长度
     * @return 是否发起了预加载
     */
    fun preCache(url: String, startPos: Long, cacheLen: Long, cacheMinLen: Long): Boolean {
        val cacheBytes = getCachedBytes(url)
        if (cacheBytes <= 0) {
            Logger.debug(TAG, "pre-cache start $url, startPos=$startPos, cacheLen=$cacheLen")
            cacheRange(url, startPos, cacheLen, cacheMinLen)
            return true
        } else if (cacheBytes < cacheLen) {
            if (preCachedUrls.contains(url)) {
                Logger.debug(TAG, "pre-cache start $url, startPos=$startPos, cacheLen=$cacheLen")
                cacheRange(url, startPos, cacheLen, cacheMinLen)
                return true
            }
        }
        return false
    }

    /**
     * 从url决策的key表示的缓存中移除
     */
    fun removeCache(url: String) {
        PlayerDataSources.cache.removeResource(CacheKeyFactory.DEFAULT.buildCacheKey(DataSpec(Uri.parse(url))))
        preCachedUrls.remove(url)
    }

    /**
     * 取消之前正在进行的缓存下载任务
     */
    fun cancelPreCache() {
        cacheWriter?.cancel()
        cacheWriter = null
    }

    private fun cacheRange(url: String, startPos: Long, cacheLen: Long, cacheMinLen: Long) {
        val startTimeMs = SystemClock.elapsedRealtime()
        var result: String? = null
        var throwable: Throwable? = null
        try {
            // Paired with remove(-1000) in finally, so it is undone even on failure.
            PlayerDataSources.clock.add(-1000)
            PlayerDataSources.clock.proceed(-1000)
            val dataSource = PlayerDataSources.createCacheSourceFactory().createDataSourceForDownloading()
            val dataSpec = DataSpec.Builder().setUri(Uri.parse(url)).setPosition(if (startPos < 0) 0 else startPos).setLength(cacheLen).build()
            val cacheWriter = CacheWriter(dataSource, dataSpec, true, null, null)
            // 先保存，使 cancelPreCache 能中断正在进行的缓存
            MediaCacheUtils.cacheWriter = cacheWriter
            cacheWriter.cache()
            Logger.debug(TAG, "pre-cache end $url, costTime=${SystemClock.elapsedRealtime() - startTimeMs}")
            result = "success"
        } catch (e: InterruptedIOException) {
            result = "interrupted"
            Logger.debug(TAG, "pre-cache interrupted $url")
        } catch (e: InterruptedException) {
            result = "interrupted"
            Logger.debug(TAG, "pre-cache interrupted $url")
        } catch (e: Exception) {
            // An EOF cause ends up like success in the finally block, because the data ended
            // before cacheLen was reached.
            result = if (e.cause is EOFException) "EOF" else "exception"
            if (result == "EOF") {
                Logger.debug(TAG, "pre-cache EOF $url")
            } else {
                Logger.error(TAG, "pre-cache $url", e)
            }
        } catch (e: Throwable) {
            // Errors that are not Exceptions are held here with result left null, so the finally
            // cleanup runs before they are rethrown below.
            throwable = e
        } finally {
            val costMs = SystemClock.elapsedRealtime() - startTimeMs
            // Interrupted, failed and Error runs keep partial data only when it reaches
            // cacheMinLen: with cacheMinLen 500000, 200000 cached bytes are removed, while 600000
            // are kept and the URL is recorded for resumption.
            if (result != "success" && result != "EOF") {
                val totalCacheSize = getCachedBytes(url)
                if (totalCacheSize < cacheMinLen) {
                    removeCache(url)
                } else {
                    preCachedUrls.add(url)
                }
                Logger.warn(TAG, "cache interrupted or exception $url, costTime=$costMs, totalCacheSize=$totalCacheSize, cacheMinLen=$cacheMinLen")
            } else {
                preCachedUrls.remove(url)
            }
            PlayerDataSources.clock.remove(-1000)
        }
        throwable?.let {
            throw it
        }
    }

    /**
     * Returns the number of currently cached bytes for the given url.
     *
     * @param url The video url to be checked.
     * @return The number of currently cached bytes.
     */
    @Synchronized
    fun getCachedBytes(url: String): Long {
        val dataSpec = DataSpec(Uri.parse(url))
        // Sums the bytes cached from position 0 to the end, where -1 means no length limit, under
        // the URL's default cache key.
        return PlayerDataSources.cache.getCachedBytes(CacheKeyFactory.DEFAULT.buildCacheKey(dataSpec), 0, -1)
    }

    /**
     * 查询视频的缓存大小，没有缓存时取消之前的预缓存任务
     */
    fun preCacheInBackground(videoUrl: String) {
        // Only a size of 0 or less passes the filter, so the running pre-cache is cancelled just
        // when this URL has nothing cached.
        Flowable.defer(CacheSizeCallable(videoUrl))
                .filter(EmptyCacheFilter)
                .doOnNext(CacheReleaseConsumer)
                .subscribeOn(Schedulers.io())
                .subscribe()
    }

    internal class CacheSizeCallable(private val videoUrl: String) : Callable<Flowable<Long>> {
        override fun call(): Flowable<Long> {
            return Flowable.just(getCachedBytes(videoUrl))
        }
    }

    internal object EmptyCacheFilter : Predicate<Long> {
        override fun test(s: Long): Boolean {
            return s <= 0
        }
    }

    internal object CacheReleaseConsumer : Consumer<Long> {
        override fun accept(s: Long) {
            cancelPreCache()
        }
    }
}
