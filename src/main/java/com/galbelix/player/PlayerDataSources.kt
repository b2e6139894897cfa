package com.galbelix.player

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.source.q
import com.google.android.exoplayer2.source.x
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.n
import com.google.android.exoplayer2.upstream.cache.o
import com.google.android.exoplayer2.upstream.j
import com.google.android.exoplayer2.upstream.p
import com.google.android.exoplayer2.upstream.y
import com.google.android.exoplayer2.util.v
import com.galbelix.commonbase.util.CacheUtil
import com.xiaomi.bn.utils.coreutils.AppContext
import okhttp3.OkHttpClient
import okhttp3.u
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * A single process-wide instance, so every source built here shares one cache object and one cache
 * directory.
 */
object PlayerDataSources {
    private val appContext: Context = AppContext.getContext()

    // 128 MB video cache
    val cache: o =
        o(
            getVideoFeedCacheDir(), n(134217728),
            com.google.android.exoplayer2.b.c_2(appContext)
        )
    private val httpCache: okhttp3.d = okhttp3.d.a_2().a().c()
    val clock: v = v()

    /**
     * Also passed to every player in PlayerFactory. The secondary meter measures only the
     * cache-source factory's traffic, so those transfers stay out of this estimate.
     */
    val bandwidthMeter: DefaultBandwidthMeter = DefaultBandwidthMeter.Builder(appContext).build()
    private val secondaryBandwidthMeter: DefaultBandwidthMeter = DefaultBandwidthMeter.Builder(appContext).build()

    private val extractors: com.google.android.exoplayer2.extractor.k = com.google.android.exoplayer2.extractor.f()
    /**
     * Remote playback reads through the shared cache. Upstream, it uses the client with a 6 s
     * connect timeout and the header interceptor.
     */
    private val remoteSourceFactory: x.a_2 =
        x.a_2(createCacheDataSourceFactory(createHttpDataSourceFactory(createHttpClient(), bandwidthMeter)), extractors)
    private val defaultDataSourceFactory: p =
        p(appContext, "island")

    /**
     * Local paths are not wrapped by createCacheDataSourceFactory, so they never touch the video
     * cache.
     */
    private val localSourceFactory: x.a_2 =
        x.a_2(defaultDataSourceFactory, extractors)

    /**
     * Built once, so every createCacheSourceFactory call returns this same instance. It uses the 3
     * s client, which has no header interceptor.
     */
    private val remoteCacheSourceFactory: CacheDataSource.Factory =
        createCacheDataSourceFactory(
            y(
                createHttpDataSourceFactory(createLocalHttpClient(), secondaryBandwidthMeter),
                clock, -1000
            )
        )

    fun createMediaSource(url: String): q {
        return remoteSourceFactory.b(com.google.android.exoplayer2.q.a(Uri.parse(url)))
    }

    fun createLocalMediaSource(path: String): q {
        return localSourceFactory.b(com.google.android.exoplayer2.q.a(Uri.parse(path)))
    }

    fun createCacheSourceFactory(): CacheDataSource.Factory {
        return remoteCacheSourceFactory
    }

    private fun createHttpDataSourceFactory(
        client: OkHttpClient,
        meter: DefaultBandwidthMeter
    ): j.a_2 {
        return p(appContext, meter, com.google.android.exoplayer2.c.a.b_2(client, null, meter))
    }

    /**
     * With FLAG_IGNORE_CACHE_ON_ERROR, a cache read or write error makes the source read straight
     * from upstream instead of failing the load.
     */
    private fun createCacheDataSourceFactory(upstream: j.a_2): CacheDataSource.Factory {
        return CacheDataSource.Factory()
            .a(cache)
            .a(upstream) 
            .a(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
    }

    private fun createHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(6, TimeUnit.SECONDS)
            .addInterceptor(RequestHeaderInterceptor)
            .build()
    }
    /**
     * cache(null) leaves OkHttp without a response cache, so any caching comes only from the media
     * cache layer.
     */
    private fun createLocalHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .cache(null)
            .build()
    }


    /**
     * External cache is preferred, and internal is used when it is null. mkdir creates only the
     * last level, so the parent directory must already exist.
     */
    private fun getVideoFeedCacheDir(): File {
        return File(
            CacheUtil.getExternalCache() ?: CacheUtil.getInternalCache(),
            "video_feed"
        ).apply {
            if (!exists()) mkdir()
        }
    }

    // Applies the shared cache control to every outgoing request
    private object RequestHeaderInterceptor : u {
        /**
         * Only createHttpClient installs this interceptor, so the local client sends requests
         * without httpCache applied.
         */
        override fun intercept(chain: u.a_2): okhttp3.ab {
            val request = chain.a().e()
                .a(httpCache)
                .a()
            return chain.a(request)
        }
    }
}
