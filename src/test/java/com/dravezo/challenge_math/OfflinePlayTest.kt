package com.dravezo.challenge_math

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import com.dravezo.challenge_math.Activity.MainActivity
import com.dravezo.challenge_math.Activity.QuestionActivity
import org.junit.Before
import org.robolectric.shadows.ShadowMediaPlayer

/** Base of the offline-play tests: the home screen, dialogs, and answering by the shown question. */
abstract class OfflinePlayTest : AppTest() {
    /** The device plays the app's sounds (Robolectric knows no media by itself). */
    @Before
    fun sounds() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }

    fun home(): MainActivity {
        prefs.edit().putBoolean("first_open", false).putString("name", "Sara").commit()
        return launch(MainActivity::class.java)
    }

    /** Clicks a home-screen button and starts the screen it asks for. */
    fun fromHome(button: Int): Activity {
        home().findViewById<Button>(button).performClick()
        return follow()
    }

    inline fun <reified T> AppCompatActivity.dialog(): T = supportFragmentManager.fragments.filterIsInstance<T>().last()

    /** Clicks [id] in the last shown dialog of type T. */
    inline fun <reified T : androidx.fragment.app.Fragment> AppCompatActivity.press(id: Int) {
        dialog<T>().requireView().findViewById<android.view.View>(id).performClick()
        settle()
    }

    /** Lets the app's helper threads post their UI work, then runs it. */
    fun settle(ms: Long = 0) {
        Thread.sleep(30); idle(ms)
    }

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    fun android.view.View.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun Activity.answers(layout: Int) = findViewById<LinearLayout>(layout).children.map { it as Button }.toList()

    /** The right answer, by the game's own evaluation of the question shown in [questionView]. */
    fun QuestionActivity.rightAnswer(questionView: Int): String =
        cutDegree(OpratorResult.eval(text(questionView).replace("÷", "/").replace("x", "*")))

    fun QuestionActivity.answer(layout: Int, questionView: Int, right: Boolean) {
        val r = rightAnswer(questionView)
        answers(layout).first { (it.text == r) == right }.performClick()
        settle()
    }
}
