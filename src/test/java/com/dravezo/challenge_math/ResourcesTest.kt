package com.dravezo.challenge_math

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import java.io.File

/** Every layout of the app inflates in the app's theme, with the views and resources it names. */
class ResourcesTest : AppTest() {
    @Test
    fun everyLayoutInflates() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val parent = FrameLayout(activity)
        for (file in File("src/main/res/layout").list()!!) {
            val name = file.removeSuffix(".xml")
            val id = R.layout::class.java.getField(name).getInt(null)
            assertNotNull(name, LayoutInflater.from(activity).inflate(id, parent, false))
        }
    }
}
