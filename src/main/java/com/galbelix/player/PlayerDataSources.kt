/*
 * Builds the shared ExoPlayer media sources and data-source factories. Each remote path funnels
 * through one LRU disk cache. Remote playback reads through the cache into OkHttp. Local paths
 * skip the cache. A separate cache factory uses a second client and bandwidth meter, gated by a
 * PriorityTaskManager that players also register with. Property initializers run top to bottom, so
 * appContext and cache must stay declared before the factories that use them.
 */
package com.galbelix.player

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.extractor.ExtractorsFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.PriorityDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.PriorityTaskManager
import com.galbelix.commonbase.util.CacheUtil
import com.xiaomi.bn.utils.coreutils.AppContext
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import java.io.File
import java.util.concurrent.TimeUnit

object PlayerDataSources {
    /**
     * Read first because the cache, the bandwidth meters and the default data source all need a
     * Context during object initialization.
     */
    private val appContext: Context = AppContext.getContext()

    // 128 MB video cache
    val cache: SimpleCache =
        SimpleCache(
            getVideoFeedCacheDir(), LeastRecentlyUsedCacheEvictor(134217728),
            ExoDatabaseProvider(appContext)
        )
    /**
     * no-cache makes OkHttp and any HTTP caches revalidate each request with the server instead of
     * serving a stored response.
     */
    private val httpCache: CacheControl = CacheControl.Builder().noCache().build()
    /**
     * Passed to every player from PlayerFactory and to the PriorityDataSourceFactory below, so
     * player loads and prefetch reads are ranked against each other.
     */
    val clock: PriorityTaskManager = PriorityTaskManager()

    val bandwidthMeter: DefaultBandwidthMeter = DefaultBandwidthMeter.Builder(appContext).build()
    /**
     * Kept apart from bandwidthMeter, so transfers through remoteCacheSourceFactory do not feed
     * the estimate that players use for track selection.
     */
    private val secondaryBandwidthMeter: DefaultBandwidthMeter = DefaultBandwidthMeter.Builder(appContext).build()

    private val extractors: ExtractorsFactory = DefaultExtractorsFactory()
    /**
     * Read path: ProgressiveMediaSource, then the cache, then DefaultDataSource, then OkHttp with
     * the no-cache interceptor.
     */
    private val remoteSourceFactory: ProgressiveMediaSource.Factory =
        ProgressiveMediaSource.Factory(createCacheDataSourceFactory(createHttpDataSourceFactory(createHttpClient(), bandwidthMeter)), extractors)
    /**
     * Handles file, content and asset URIs locally with the user agent "island", with no cache in
     * between.
     */
    private val defaultDataSourceFactory: DefaultDataSourceFactory =
        DefaultDataSourceFactory(appContext, "island")

    private val localSourceFactory: ProgressiveMediaSource.Factory =
        ProgressiveMediaSource.Factory(defaultDataSourceFactory, extractors)

    /**
     * Uses the same SimpleCache as playback, so data read through this factory lands in the
     * entries that createMediaSource later reads. At priority -1000 a read proceeds only while no
     * higher-priority task, such as a player load, is registered with clock.
     */
    private val remoteCacheSourceFactory: CacheDataSource.Factory =
        createCacheDataSourceFactory(
            PriorityDataSourceFactory(
                createHttpDataSourceFactory(createLocalHttpClient(), secondaryBandwidthMeter),
                clock, -1000
            )
        )

    /**
     * Builds a new source on each call. Uri.parse does not validate, so a malformed URL fails only
     * when the player loads.
     */
    fun createMediaSource(url: String): MediaSource {
        return remoteSourceFactory.createMediaSource(MediaItem.fromUri(Uri.parse(url)))
    }

    /**
     * DefaultDataSource treats a scheme-less path as a file, so plain filesystem paths work here.
     */
    fun createLocalMediaSource(path: String): MediaSource {
        return localSourceFactory.createMediaSource(MediaItem.fromUri(Uri.parse(path)))
    }

    /**
     * Despite its name, it creates nothing and returns the same instance on every call.
     */
    fun createCacheSourceFactory(): CacheDataSource.Factory {
        return remoteCacheSourceFactory
    }

    private fun createHttpDataSourceFactory(
        client: OkHttpClient,
        meter: DefaultBandwidthMeter
    ): DataSource.Factory {
        // DefaultDataSource sends http and https to the OkHttp factory and opens other schemes
        // itself. Both paths report transfers to meter.
        return DefaultDataSourceFactory(appContext, meter, OkHttpDataSourceFactory(client, null, meter))
    }

    /**
     * With FLAG_IGNORE_CACHE_ON_ERROR, a failed cache read falls back to upstream for the rest of
     * that request instead of failing playback.
     */
    private fun createCacheDataSourceFactory(upstream: DataSource.Factory): CacheDataSource.Factory {
        return CacheDataSource.Factory()
            .setCache(cache)
            .setUpstreamDataSourceFactory(upstream) 
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
    }

    /**
     * Only the connect timeout is set. Read timeout keeps OkHttp's default.
     */
    private fun createHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(6, TimeUnit.SECONDS)
            .addInterceptor(RequestHeaderInterceptor)
            .build()
    }
    /**
     * Tighter 3 s connect and read timeouts and no OkHttp disk cache. It lacks
     * RequestHeaderInterceptor, so no no-cache header is added.
     */
    private fun createLocalHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .cache(null)
            .build()
    }


    /**
     * Prefers external cache storage and falls back to internal when it is null. mkdir creates
     * only the last directory level, and its result is ignored.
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
    private object RequestHeaderInterceptor : Interceptor {
        /**
         * Rebuilds each request with the shared no-cache header before passing it on.
         */
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request().newBuilder()
                .cacheControl(httpCache)
                .build()
            return chain.proceed(request)
        }
    }
}
