/*
 * Walks the app's start chain from the launcher intent, builds and shows each activity it starts,
 * and saves a PNG of its window, for up to five screens. The server is stopped in finally, so a
 * failing step still releases it.
 */
package com.jalnetro.jalnetro.start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.jalnetro.jalnetro.Backend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command (README): runs the app as a launcher does, against the backend stand-in, follows the
 * screens the start chain opens and saves a PNG of each in target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    private val folder = File("target/screens")

    private fun save(activity: Activity, step: Int) {
        // Idling first runs pending layout, so the window has its final size before the bitmap is
        // made.
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.window.decorView
        // coerceAtLeast(1) keeps createBitmap from getting a zero size, for example from a window
        // that was never measured.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        // a first frame starts the images' fade-in, a second one a second later shows them
        view.draw(Canvas(bitmap))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.draw(Canvas(bitmap))
        // Named step then class, so the files sort in chain order.
        val file = File(folder, "$step-${activity.javaClass.simpleName}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("reached ${activity.javaClass.simpleName}: $file")
    }

    @Test
    fun start() {
        folder.mkdirs()
        val server = Backend.start()
        try {
            val app = RuntimeEnvironment.getApplication()
            var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            var step = 1
            // Ends when a screen starts nothing, or after the fifth screen.
            while (intent != null && step <= 5) {
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(intent.component!!.className) as Class<Activity>
                val activity = Robolectric.buildActivity(cls, intent).setup().visible().get()
                val shadow = shadowOf(activity)
                // A screen is saved only after it has started the next one, so whatever it loaded
                // is shown.
                Backend.until { shadow.peekNextStartedActivity() != null }
                save(activity, step++)
                // nextStartedActivity removes the intent from the queue, and it becomes the next
                // screen to build.
                intent = shadow.nextStartedActivity
            }
            println("screens saved in ${folder.absolutePath}")
        } finally {
            server.stop()
        }
    }
}
