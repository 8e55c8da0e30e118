/*
 * Drives the share sheet. ShareManager and ShareUtil each start ShareActivity from a plain host
 * activity, and the sheet is rebuilt from the recorded intent; channels are then clicked by their
 * label. The link test expects four channels. A channel whose app is missing toasts and keeps the
 * sheet open, and one with no share service toasts an unfinished share and closes the sheet. The
 * second test shows that a bitmap share and a file item share both reach the same sheet.
 */
package app.share

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.share.core.ShareUtil
import app.share.core.model.ShareData
import com.talraro.huixue.japan.R
import com.zalrano.common.share.ShareActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Takes the host's next started intent and checks that it targets ShareActivity. It then
     * builds that screen through setup and visible, so the list lays out its rows.
     */
    private fun openedSheet(): ShareActivity {
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(ShareActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(ShareActivity::class.java, intent).setup().visible().get()
    }

    private fun ShareActivity.channel(name: String) {
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        // Idling first lets the RecyclerView bind its rows. Only attached children are searched,
        // so first throws when no laid-out row carries that label.
        shadowOf(Looper.getMainLooper()).idle()
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_name).text == name }.performClick()
        // Runs the main looper half a second ahead, so toasts and finishing posted after the click
        // have happened before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    @Test
    fun linkShareOpensTheSheetWhoseShareIsReportedNotDone() {
        ShareManager.share(host, ShareContent("https://x.example/q/1", "题目", "内容", ShareImage("https://x.example/1.png")))
        val sheet = openedSheet()
        assertEquals(4, sheet.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount)
        // The first channel clicked has its app missing: it toasts and the sheet stays open. The
        // second has no share service, so the share is reported as not done and the sheet
        // finishes.
        sheet.channel("微信")
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast())
        assertTrue(!sheet.isFinishing)
        sheet.channel("新浪微博")
        assertEquals("分享未完成：没有可用的分享服务", ShadowToast.getTextOfLatestToast())
        assertTrue(sheet.isFinishing)
    }

    @Test
    fun mineTabAndPictureFormsOpenTheSameSheet() {
        ShareUtil.share(host, ShareData("https://x.example", "樱花课堂", "课程", app.share.core.ShareImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))))
        openedSheet()
        // createTempFile makes an empty .jpg; an existing file is enough for the item share to
        // open the sheet.
        val file = kotlin.io.path.createTempFile(suffix = ".jpg").toFile()
        ShareManager.instance.share(host, ShareContent.Item("樱花课堂", "打卡", FileMedia(file)))
        openedSheet()
    }
}
