package com.dravezo.challenge_math

import android.view.View
import com.dravezo.challenge_math.Activity.MainActivity
import com.dravezo.challenge_math.Activity.SplashScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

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
}
