/*
 * Runs one background download per replay into a temp file, which is renamed into place only on
 * success. Every state change is recorded in shared preferences as a JSON list. startDownload
 * saves the entry, and then a worker thread saves progress and the final status. Each save
 * rewrites the whole list and posts onChanged to the main thread. The running set, guarded by this
 * object's lock, stops a second start for a vodId that is still downloading.
 */
package app.main.core.base.download.manager

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.net.AppConfig
import app.util.JsonParser
import com.google.gson.reflect.TypeToken
import com.talraro.huixue.japan.cc.CCVideoView
import java.io.File
import kotlin.concurrent.thread

/** Downloads replays into the app's files and keeps the list of downloads. */
object FileMangerUtils {
    private val prefs get() = AppConfig.context.getSharedPreferences("cc_download", Context.MODE_PRIVATE)
    private val handler = Handler(Looper.getMainLooper())
    private val running = HashSet<String>()

    /** Told on the main thread whenever a download starts, moves on or ends. */
    var onChanged: (() -> Unit)? = null

    /** Every download, newest first. */
    @Synchronized
    fun list(): List<DownloadInfo> =
        JsonParser.fromJson(prefs.getString("list", "[]")!!, object : TypeToken<ArrayList<DownloadInfo>>() {}.type)

    /** Starts downloading a replay unless it is downloading now or already on disk. */
    fun startDownload(vodId: String, name: String) {
        val old = DownloadInfo.findByVodId(vodId)
        // A finished entry whose file is gone, or a failed one, is downloaded again.
        if (old != null && old.status == DownloadInfo.FINISHED && File(old.path).exists()) return
        // add returns false when the vodId is already running, so a duplicate start returns here.
        synchronized(this) { if (!running.add(vodId)) return }
        val dir = File(AppConfig.context.getExternalFilesDir(null) ?: AppConfig.context.filesDir, "CCDownload")
        val info = DownloadInfo().apply {
            this.vodId = vodId
            this.name = name
            path = File(dir, "$vodId.mp4").path
            status = DownloadInfo.DOWNLOADING
        }
        save(info)
        thread {
            val temp = File(info.path + ".temp")
            try {
                AppConfig.download(CCVideoView.urlOf(vodId), temp) { current, total ->
                    val percent = if (total > 0) (current * 100 / total).toInt() else 0
                    // percent is current*100/total, so 500 of 2000 bytes gives 25, and an unknown
                    // length (total not above 0) gives 0. Saving only when it changes keeps each
                    // small read from rewriting preferences.
                    if (percent != info.progress) save(info.apply { progress = percent })
                }
                if (!temp.renameTo(File(info.path))) throw IllegalStateException("rename failed")
                info.status = DownloadInfo.FINISHED
                info.progress = 100
            } catch (e: Exception) {
                e.printStackTrace()
                temp.delete()
                info.status = DownloadInfo.FAILED
            }
            // The vodId leaves the set before the last save, so a listener woken by that save can
            // already start it again.
            synchronized(this) { running.remove(vodId) }
            save(info)
        }
    }

    @Synchronized
    private fun save(info: DownloadInfo) {
        val list = list().toMutableList()
        val index = list.indexOfFirst { it.vodId == info.vodId }
        if (index >= 0) list[index] = info else list.add(0, info)
        prefs.edit().putString("list", JsonParser.toJson(list)).apply()
        handler.post { onChanged?.invoke() }
    }
}
