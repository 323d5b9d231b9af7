package com.melveno

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import apiserver.ApiServer
import com.melveno.Others.MySharedPrefs
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Shared steps of the tests: the API stand-in, waiting for its replies, a stored user. */
object TestSupport {
    fun startServer(): String = ApiServer.start()

    val context: Context get() = RuntimeEnvironment.getApplication()

    /** Runs the main looper until [done] holds; replies arrive from OkHttp's threads. */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(20)
        }
    }

    /** Writes a PNG of the activity's window to target/screens/[name].png. */
    fun screenshot(activity: Activity, name: String) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    val prefs: MySharedPrefs get() = MySharedPrefs(context)
}
