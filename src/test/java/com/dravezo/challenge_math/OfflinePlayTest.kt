package com.dravezo.challenge_math

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.challenge_math.Activity.AddPlayerActivity
import com.dravezo.challenge_math.DialogsFragment.DialogAddPlayer
import com.dravezo.challenge_math.DialogsFragment.DialogShowImageUser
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

    /** Lets any helper threads of the app (plain `Thread`s) post their UI work, then runs it. */
    fun settle(ms: Long = 0) {
        val end = System.currentTimeMillis() + 2000
        do Thread.sleep(5) while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keys.any { it.isAlive && it.name.matches(helper) })
        idle(ms)
    }

    private val helper = Regex("Thread-\\d+")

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

    /** Types [name] into the open add/edit dialog, picks avatar [avatar] if given, and submits. */
    fun AddPlayerActivity.submit(name: String, avatar: Int? = null) {
        val d = dialog<DialogAddPlayer>().requireView()
        d.findViewById<EditText>(R.id.input_challenge_name_add).setText(name)
        if (avatar != null) {
            d.findViewById<View>(R.id.image_challenge_add).performClick()
            settle(50)
            val pics = dialog<DialogShowImageUser>().requireView().findViewById<RecyclerView>(R.id.rec_show_image_user)
            (pics.findViewHolderForAdapterPosition(avatar)!!.itemView as ViewGroup).getChildAt(0).performClick()
            settle()
        }
        press<DialogAddPlayer>(R.id.btn_add_player)
    }

    fun AddPlayerActivity.add(name: String, avatar: Int? = null) {
        findViewById<View>(R.id.flt_btn_search_user).performClick()
        settle()
        submit(name, avatar)
    }
}
