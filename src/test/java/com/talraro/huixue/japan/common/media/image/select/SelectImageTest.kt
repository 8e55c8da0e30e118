/*
 * Tests the image picker against a content provider registered under the media store authority,
 * which serves the companion's paths as DATA rows. SelectImageActivity is started through
 * startSelect from a plain host and built from the recorded intent. Grid position 0 is the camera
 * tile, and the pictures follow it. The tests cover tap-order badges, the selection limit, and the
 * result lists of picked and dropped paths. They also cover the camera tile's permission, settings
 * and capture steps, including a photo returned after the screen is recreated.
 */
package com.talraro.huixue.japan.common.media.image.select

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talraro.huixue.japan.R
import com.talraro.huixue.japan.common.media.image.select.browse.ImageViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SelectImageTest {
    /** The media store: [paths], newest first. */
    class Media : ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores projection, selection and sort order, and returns every path each time in list
         * order.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(MediaStore.Images.ImageColumns.DATA)).apply { paths.forEach { addRow(arrayOf(it)) } }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /**
     * The field lives in a companion because Robolectric constructs the provider itself, and query
     * reads it when it is called.
     */
    companion object {
        /** What the media store holds: three pictures unless a test sets others. */
        var paths = listOf<String>()
    }

    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun mediaStore() {
        // Reset before each test. The provider is then registered, so media queries made during
        // the test reach Media.
        paths = listOf("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg", "/sdcard/DCIM/c.jpg")
        Robolectric.setupContentProvider(Media::class.java, MediaStore.AUTHORITY)
    }

    /**
     * max is the selection limit and chosen holds paths already picked. The screen is built set up
     * and visible so its grid lays out.
     */
    private fun open(max: Int, chosen: ArrayList<String>): SelectImageActivity {
        SelectImageActivity.startSelect(host, max, 7, chosen)
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(SelectImageActivity::class.java, intent).setup().visible().get()
    }

    /**
     * Idles the main looper so the grid binds, then returns the cell at that adapter position. It
     * throws when the position has no bound holder.
     */
    private fun SelectImageActivity.cell(position: Int): View {
        shadowOf(Looper.getMainLooper()).idle()
        return findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * The badge is the pick's 1-based order, or empty when the cell is not picked.
     */
    private fun SelectImageActivity.badge(position: Int) = cell(position).findViewById<TextView>(R.id.tv_select).text.toString()
    private fun SelectImageActivity.tick(position: Int) = cell(position).findViewById<View>(R.id.btn_select).performClick()

    @Test
    fun picksInTapOrderUpToTheLimitAndReturnsBothLists() {
        // Limit 2, with c.jpg already chosen; positions 1 to 3 hold a, b and c, so c shows 1.
        // Ticking a gives it 2. Ticking b would exceed the limit, so it toasts and b stays
        // unbadged. Ticking c unpicks it, so a moves up to 1. The result then lists a as selected
        // and c, which was chosen on entry and dropped, as cancelled.
        val select = open(2, arrayListOf(paths[2]))
        assertEquals(listOf("", "", "1"), (1..3).map { select.badge(it) })
        select.tick(1)
        assertEquals("2", select.badge(1))
        select.tick(2)
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast())
        assertEquals("", select.badge(2))
        select.tick(3)
        assertEquals("1", select.badge(1))
        select.findViewById<View>(R.id.btn_ok).performClick()
        val result = shadowOf(select).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(select).resultCode)
        assertEquals(listOf(paths[0]), result.getStringArrayListExtra(SelectImageActivity.result_selectList))
        assertEquals(listOf(paths[2]), result.getStringArrayListExtra(SelectImageActivity.result_cancelList))
    }

    @Test
    fun cameraTileAsksPermissionThenTakesAPhotoThatJoinsTheGrid() {
        val app = RuntimeEnvironment.getApplication()
        // Registers an activity for the capture action, so the picker's capture intent has
        // somewhere to go.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera.app"; name = "Camera" } })
        SelectImageActivity.startSelect(host, 9, 7, arrayListOf())
        val screen = Robolectric.buildActivity(SelectImageActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).setup().visible()
        val select = screen.get()
        // Without the permissions, the first tap requests storage and camera, in that order, and
        // starts no capture.
        select.cell(0).performClick()
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
            shadowOf(select).lastRequestedPermission.requestedPermissions.toList())
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(select).nextStartedActivity?.action)
        // Refused once, a second tap sends the user to the app's settings
        select.cell(0).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("需要开启存储、相机权限才能使用此功能", shadowOf(dialog).message)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(select).nextStartedActivity.action)

        // Once both are granted, the tap starts a capture for a result whose EXTRA_OUTPUT is a
        // content uri from the app's file provider. The test then writes 16 bytes into the
        // Pictures files directory under that uri's last path segment, where the capture result is
        // read from.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        select.cell(0).performClick()
        val camera = shadowOf(select).nextStartedActivityForResult.intent
        @Suppress("DEPRECATION") val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.talraro.huixue.japan.fileProvider", output.authority)
        File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!).writeBytes(ByteArray(16))
        // RESULT_OK with no data intent is enough, because the file was named in EXTRA_OUTPUT. The
        // new photo takes grid position 1, right after the camera tile.
        shadowOf(select).receiveResult(camera, Activity.RESULT_OK, null)

        select.cell(1).findViewById<View>(R.id.image).performClick()
        val view = shadowOf(select).nextStartedActivity
        assertEquals(ImageViewActivity::class.java.name, view.component?.className)
        // The viewer receives the photo's path as intent_path. Its 16-byte length shows this is
        // the file written above.
        val photo = File(view.getStringExtra("intent_path")!!)
        assertEquals(16L, photo.length())
        Robolectric.buildActivity(ImageViewActivity::class.java, view).setup()

        // a photo taken while the screen is made anew (the camera app in front) joins it too
        select.cell(0).performClick()
        val again = shadowOf(select).nextStartedActivityForResult.intent
        // recreate swaps screen.get() for a new instance, so the result for the capture started
        // before it goes to the new screen.
        screen.recreate()
        shadowOf(screen.get()).receiveResult(again, Activity.RESULT_OK, null)
        assertEquals(5, screen.get().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount) // camera, 3, photo
    }
}
