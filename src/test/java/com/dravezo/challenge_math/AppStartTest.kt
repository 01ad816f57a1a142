package com.dravezo.challenge_math

import android.view.View
import com.dravezo.challenge_math.Activity.MainActivity
import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.anasmugally.MyAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Robolectric

/** Job 1: the app's start. */
class AppStartTest : AppTest() {
    @Test
    fun freshStartShowsTheFirstRunForm() {
        val splash = launch(SplashScreen::class.java)
        idle(5000)
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.lay_sign_in).visibility)
        assertNull(nextStarted())
    }

    @Test
    fun laterStartOpensHome() {
        prefs.edit().putBoolean(SplashScreen.KEY_FIRST_OPEN, false).putString("name", "Sara").commit()
        val splash = launch(SplashScreen::class.java)
        idle(5000)
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
        assert(splash.isFinishing)
    }

    @Test
    fun appOpenAdKeepsHomeAsItsScreenWhenTheSplashIsDestroyedAfter() {
        prefs.edit().putBoolean(SplashScreen.KEY_FIRST_OPEN, false).putString("name", "Sara").commit()
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup()
        idle(5000)
        val home = follow()
        // the system destroys the finished splash once home is up
        splash.pause().stop().destroy()
        idle()
        val ads = MyAds::class.java.getDeclaredField("adsAdmob").apply { isAccessible = true }.get(null)
        assertSame(home, MyAds::class.java.getDeclaredField("currentActivity").apply { isAccessible = true }.get(ads))
    }
}
