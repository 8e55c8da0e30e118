package com.talraro.huixue.japan.common.media.video.play

import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.talraro.huixue.japan.application.App
import java.io.File

// Builds the disk cache used for video playback, kept in the app's cache directory.
object VideoCacheProvider : () -> SimpleCache {
    /**
     * Each call builds a new SimpleCache; the library allows only one instance per directory at a
     * time, so callers should invoke this once and reuse it.
     */
    override fun invoke(): SimpleCache = App.context.let {
        // Entries are evicted least recently used first once the total exceeds 10 * 1024 * 1024 =
        // 10,485,760 bytes.
        SimpleCache(
            File(it?.cacheDir, "VideoCache"),
            LeastRecentlyUsedCacheEvictor(10 * 1024 * 1024L) // 10MB
        )
    }
}
