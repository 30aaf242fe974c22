/*
 * Walks the app screen by screen. It launches whatever the launcher intent names and lets the main
 * looper run. It then records the visible texts and a PNG of the window, and follows the next
 * activity that screen asked for. The loop ends when no activity is requested within five seconds,
 * and then the server replacement stops.
 */
package com.pelvotra.koperasibhaktiartha

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: runs the app under Robolectric against the server replacement, from the manifest's
 * launcher through each screen the app opens; prints each screen and saves a PNG of it under
 * target/screens. Run with `mvn -B test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val server = AppHost.startServer()
        println("Server replacement at ${server.url}")
        val dir = File("target/screens").apply { mkdirs() }
        // Starts from the launcher intent the manifest declares; if it is null, no screen is
        // visited and only the server starts and stops.
        var next = AppHost.app.packageManager.getLaunchIntentForPackage(AppHost.app.packageName)
        var count = 0
        while (next != null) {
            val activity = AppHost.launch(next)
            // The condition never holds, so the looper simply runs for three seconds and lets
            // replies and animations settle before the screen is read.
            AppHost.waitUntil(3) { false }
            val root = activity.window.decorView
            val texts = mutableListOf<String>()
            collectTexts(root, texts)
            count++
            println("Screen $count: ${activity.javaClass.simpleName} ${texts.joinToString(" | ")}")
            // The size comes from the layout that setup performed, and the class's native graphics
            // mode lets draw render real pixels. createBitmap throws if the window has zero width
            // or height.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // Names follow the visiting order: the third screen, if it is MainActivity, becomes
            // 03-MainActivity.png.
            File(dir, "%02d-%s.png".format(count, activity.javaClass.simpleName)).outputStream().use {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            next = AppHost.nextStarted(5)
        }
        server.stop()
    }

    private fun collectTexts(view: View, texts: MutableList<String>) {
        // A view that is not visible is skipped along with its whole subtree, and blank texts are
        // dropped.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), texts)
    }
}
