/*
 * Drives the whole app start in one method. It first makes sure ProcessLifecycleOwner is
 * initialized, then picks the launcher intent or the named activity. For 60 rounds it runs 500 ms
 * of main-looper time, launching each activity the app starts inside its own package. The last
 * launched activity, and any dialog still showing, then have their visible texts printed. The
 * dialog's window, or the activity's if no dialog is showing, is drawn to a PNG.
 */
package com.dravezo.challenge_math

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import org.robolectric.shadows.ShadowLooper
import android.view.View
import android.view.ViewGroup
import android.view.ViewRootImpl
import android.widget.TextView
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Not a test: the app's start, with Robolectric as the device (`mvn -B -Pstart test`, see README).
 * Launches the manifest's launcher activity, or the one named by -Dstart.activity, follows the
 * activities it starts while the main looper runs until the screen settles, then prints the visible
 * texts and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Creates the lifecycle-process provider under its manifest authority, so
        // ProcessLifecycleOwner is initialized before any activity starts.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java, "${app.packageName}.lifecycle-process")
        val name = System.getProperty("start.activity").orEmpty()
        var intent = if (name.isBlank()) app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        else Intent().setClassName(app, if (name.startsWith(".")) app.packageName + name else name)
        var activity: Activity = launch(intent)
        // Always runs all 60 rounds, 30 seconds of looper time. A round with no new start just
        // continues.
        for (step in 0 until 60) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
            intent = shadowOf(app).nextStartedActivity ?: continue
            // Starts aimed at other packages, such as a share sheet, are skipped. The app's own
            // screen stays current.
            if (intent.component?.packageName != app.packageName) continue
            activity = launch(intent)
        }
        // Only the latest dialog counts, and only while it is still showing.
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val root = dialog?.window?.decorView ?: activity.window.decorView
        println("Screen: ${activity.javaClass.simpleName}" + (dialog?.let { " (dialog shown)" } ?: ""))
        texts(activity.window.decorView).plus(dialog?.let { texts(it.window!!.decorView) } ?: emptyList())
            .forEach { println("  $it") }
        // Each side is at least 1 pixel, because createBitmap rejects a zero width or height.
        val shot = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        File("target/screen.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: target/screen.png")
    }

    private fun launch(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        // The window manager's part: Robolectric leaves the new window "not app-visible".
        (activity.window.decorView.parent as ViewRootImpl).dispatchAppVisibility(true)
        return activity
    }

    /**
     * Walks the tree depth-first and skips any subtree that is not shown. Only non-blank TextView
     * texts are collected, in child order.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
