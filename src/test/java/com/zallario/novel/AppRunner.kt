/*
 * Drives the app from its launcher intent through every activity it starts. A single loop launches
 * any newly started activity, answers a newly shown dialog, advances the main looper clock, and
 * reads the visible texts of the current screen. It stops after 40 rounds in a row with unchanged
 * text and no new activity, or after 30 seconds of real time. The final screen's texts are then
 * printed and its decor view is drawn into a PNG. The recursive view walks texts and find serve
 * both the loop and the final report.
 */
package com.zallario.novel

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zallario.novel.testutil.TestServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * Starts the program (README: "Start the app"): the manifest's launcher activity with the real
 * Application, in Robolectric, against the server stand-in on a free loopback port. It follows
 * every activity the app starts, taps "agree" when the first-launch dialog asks, waits until the
 * screen has settled, then prints the visible texts and writes target/app-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class AppRunner {
    @Test
    fun start() {
        // Calling use points the app's base URLs at the test server before the first activity is
        // created, so every request from this run goes there.
        println("server stand-in: " + TestServer.use().baseUrl)
        val app = RuntimeEnvironment.getApplication()
        var next: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var current: ActivityController<Activity>? = null
        var last = ""
        // Counts rounds in a row in which neither the screen text nor the started activity
        // changed; any change resets it to 0.
        var quiet = 0
        // Remembers the dialog already handled, so a dialog that stays showing is not clicked
        // again on every round.
        var seen: Dialog? = null
        val end = System.currentTimeMillis() + 30_000
        // Each round moves the looper clock 50 ms, so 40 quiet rounds means about two seconds of
        // app time with nothing changing.
        while (quiet < 40 && System.currentTimeMillis() < end) {
            if (next != null) {
                println("start " + next.component!!.className)
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(next.component!!.className) as Class<Activity>
                // The old activity is paused before the new one is set up and stopped after it, as
                // in a forward navigation; it is destroyed only if it had called finish, as a
                // splash screen does.
                val prev = current
                prev?.pause()
                current = Robolectric.buildActivity(cls, next).setup()
                prev?.stop()?.let { if (it.get().isFinishing) it.destroy() }
            }
            // getLatestDialog gives only the most recent dialog, and it is acted on only while
            // showing and not yet handled.
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it !== seen }?.let { dialog ->
                seen = dialog
                val view = dialog.window!!.decorView
                println("dialog: " + texts(view))
                // the user's one tap: agree to the privacy terms
                find(view) { it is TextView && it.text.startsWith("同意") }?.performClick()
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // The real sleep gives network replies on other threads time to arrive before the next
            // check.
            Thread.sleep(25)
            // nextStartedActivity removes the intent it returns, so each started activity is
            // launched exactly once by the branch above.
            next = shadowOf(app).nextStartedActivity
            val now = texts(current!!.get().window.decorView).toString()
            // Example: if the texts match the previous round and nothing new was started, quiet
            // goes from 5 to 6; otherwise it drops back to 0.
            if (now == last && next == null) quiet++ else quiet = 0
            last = now
        }
        val root = current!!.get().window.decorView
        println("screen: " + current.get().javaClass.simpleName)
        texts(root).forEach { println("  $it") }
        // The bitmap takes the decor view's laid-out size, which follows the w360dp-h720dp-xhdpi
        // qualifiers set on the class.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/app-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("picture: " + png.absolutePath)
    }

    private fun texts(v: View): List<String> = when {
        // Views that are not shown, or that have no visible area on screen, add nothing, so hidden
        // pages do not affect the settle check.
        !v.isShown || !v.getGlobalVisibleRect(Rect()) -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView && v.text.isNotBlank() -> listOf(v.text.toString())
        else -> emptyList()
    }

    /**
     * Depth-first search that checks the view before its children and returns the first match, or
     * null if none matches.
     */
    private fun find(v: View, test: (View) -> Boolean): View? = when {
        test(v) -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), test) }
        else -> null
    }
}
