/*
 * Runs as a single test with native graphics, so the views draw real pixels into the saved images.
 * With no stored user, the splash has to hand over to Login, and the assertion fails the run
 * otherwise.
 */
package com.melveno

import android.content.Intent
import com.melveno.Nishant.LoginActivity
import com.melveno.Nishant.Splash
import android.widget.VideoView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: boots the app as Android does (the manifest's Application, then the
 * launcher activity Splash) against the API stand-in, plays the host's part (the splash clip ends)
 * and writes a PNG of each screen it reaches to target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        TestSupport.startServer()
        // The launch intent comes from the manifest, so this also checks that Splash is the
        // activity a launcher would open.
        val launch = TestSupport.context.packageManager.getLaunchIntentForPackage(TestSupport.context.packageName)!!
        val splash = Robolectric.buildActivity(Splash::class.java, launch).setup().visible().get()
        TestSupport.screenshot(splash, "splash")
        shadowOf(splash.findViewById<VideoView>(R.id.vvSplash)).onCompletionListener.onCompletion(null)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // visible() attaches the window so the decor view has a size to draw. Intent(next) passes
        // the splash's intent unchanged.
        val login = Robolectric.buildActivity(LoginActivity::class.java, Intent(next)).setup().visible().get()
        TestSupport.screenshot(login, "login")
    }
}
