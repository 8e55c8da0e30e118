package com.talraro.huixue.japan.common.media.video.play

import com.google.android.exoplayer2.upstream.cache.Cache

/** The video players' shared disk cache (SimpleCache allows one instance per folder). */
object VideoPlayActivity {
    /**
     * Created on the first cache() call and then shared, so the folder has a single instance.
     */
    private val cache by lazy(VideoCacheProvider)

    fun cache(): Cache = cache
}
