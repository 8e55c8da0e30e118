/*
 * Renders the first screen the launcher opens. The activity class is read from the launcher's next
 * started intent. Once the backend has settled, the visible texts of the decor view are collected
 * by a depth-first walk, and the view is measured, laid out and drawn into an ARGB bitmap. Native
 * graphics mode gives the drawing real pixels, and the qualifiers fix a 360x720 dp xhdpi screen.
 */
package com.talraro.huixue.japan

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talraro.huixue.japan.ui.launcher.LauncherActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import testsupport.Backend
import java.io.File

/**
 * The run command (README): starts the stand-in server, launches the app from its launcher,
 * prints the texts on the screen it opens and saves a PNG of it to target/screenshots/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class RunApp {
    @Test
    fun run() {
        val server = Backend.start()
        println("stand-in server: " + server.baseUrl())
        // The launcher is only used for the intent it starts next. That intent is then given to
        // Robolectric, so the opened screen is whatever the launcher chose.
        val launcher = Backend.up(Robolectric.buildActivity(LauncherActivity::class.java))
        val next = shadowOf(launcher).nextStartedActivity
        // Class.forName returns Class<*>, and buildActivity needs a Class of Activity, hence the
        // unchecked cast.
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(next.component!!.className) as Class<Activity>
        // Replies are held back until the screen is up, as a real network's latency would.
        val activity = Backend.up(Robolectric.buildActivity(cls, next))
        // Texts and pixels are read only after this settle, so content filled in from replies
        // appears in both.
        Backend.settle(3000)
        println("screen: " + cls.simpleName)
        val decor = activity.window.decorView
        texts(decor).forEach { println("  " + it) }
        // A decor view that was never laid out reports 0. The picture then falls back to 1080x2160
        // pixels, and the exact measure and layout below force that size before drawing.
        val w = decor.width.takeIf { it > 0 } ?: 1080
        val h = decor.height.takeIf { it > 0 } ?: 2160
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, w, h)
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // The path is relative to the working directory. mkdirs creates the folder when it is
        // missing, and each run overwrites the PNG for that class.
        val out = File("target/screenshots/${cls.simpleName}.png").apply { parentFile?.mkdirs() }
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: " + out.absolutePath)
    }

    /**
     * Skips any view that is not VISIBLE, together with its whole subtree, and keeps non-blank
     * texts in child order. Buttons and edit fields count as TextViews. A TextView's branch
     * matches before ViewGroup, so it is not searched further.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
