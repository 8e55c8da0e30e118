package app.main.core.base.download.manager

/** A replay the user downloads or downloaded: where its file goes and how far it got. */
class DownloadInfo {
    var vodId = ""
    var name = ""
    var path = ""
    var status = DOWNLOADING
    /** Percent done. */
    var progress = 0

    companion object {
        const val DOWNLOADING = 2
        const val FAILED = 3
        const val FINISHED = 4

        /**
         * Reads the whole saved list on each call; null if no download has this vodId.
         */
        fun findByVodId(vodId: String): DownloadInfo? = FileMangerUtils.list().find { it.vodId == vodId }
    }
}
