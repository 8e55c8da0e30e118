package com.zalrano.common.share

import com.umeng.socialize.bean.SHARE_MEDIA

/** One platform in the share sheet. */
class ShareChannel(val iconRes: Int, val nameRes: Int, val platform: SHARE_MEDIA, val notInstalledRes: Int)
