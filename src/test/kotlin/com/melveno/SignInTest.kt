package com.melveno

import android.widget.VideoView
import com.melveno.Activity.DashboardActivity
import com.melveno.Nishant.LoginActivity
import com.melveno.Nishant.Splash
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @Before
    fun server() {
        TestSupport.startServer()
    }

    private fun splashRoutesTo(): String {
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        shadowOf(splash.findViewById<VideoView>(R.id.vvSplash)).onCompletionListener.onCompletion(null)
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun splashRoutesToLoginWithoutUserAndToDashboardWithOne() {
        assertEquals(LoginActivity::class.java.name, splashRoutesTo())
        TestSupport.prefs.setUserId("7")
        assertEquals(DashboardActivity::class.java.name, splashRoutesTo())
    }
}
