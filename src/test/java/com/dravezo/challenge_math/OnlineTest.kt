package com.dravezo.challenge_math

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import android.widget.TextView
import com.dravezo.challenge_math.Activity.FindChallengerActivity
import com.dravezo.challenge_math.Activity.MainActivity
import com.dravezo.challenge_math.Activity.QuestionTwoPlayerOnline
import com.dravezo.challenge_math.Activity.QuestionVRTwoPlayerOnline
import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.Encapsulation.User.UserThisApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

/** Jobs 20-23: a signed-in player on the find-challenge screen; the matcher and the other device write the store. */
abstract class OnlineTest : AppTest() {
    lateinit var me: UserThisApp
    val him = UserThisApp("tokB", "opponentUid", "5", "Omar", "omar_b", "dz")
    val pair get() = SplashScreen.sortId(me.uid, him.uid)
    val qPath get() = "challengeUser/$pair/question/question"
    val question get() = ref(qPath)

    /** The device plays the app's sounds (Robolectric knows no media by itself). */
    @Before
    fun sounds() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }

    fun signedIn(degree: Float = 15f) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("sara@mail.com", "secret1")
        idle()
        me = UserThisApp("tokA", FirebaseAuth.getInstance().uid!!, "2", "Sara", "sara_mail_com", "dz")
        prefs.edit().putBoolean(SplashScreen.KEY_FIRST_OPEN, false).putString("name", me.name)
            .putString("userName", me.userName).putString("userImage", me.image).putString("token", me.token)
            .putString("pathCountry", me.countryPath).putFloat("degree", degree).commit()
    }

    /** The home screen's find-challenge button. */
    fun openFind(): FindChallengerActivity {
        launch(MainActivity::class.java).findViewById<View>(R.id.button_play_find_charllange).performClick()
        return open() as FindChallengerActivity
    }

    private val controllers = HashMap<Activity, ActivityController<*>>()

    /** Like follow(), keeping the activity's controller so that the test can leave it as the system would. */
    fun open(): Activity {
        val intent = nextStarted()!!
        @Suppress("UNCHECKED_CAST")
        val c = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        idle()
        controllers[c.get()] = c
        return c.get()
    }

    /** The screen goes to the background (or, once finished, away). */
    fun leave(a: Activity) {
        controllers[a]!!.pause().stop().let { if (a.isFinishing) it.destroy() }
        idle()
    }

    /** The screen comes back to the front. */
    fun back(a: Activity) {
        controllers[a]!!.start().resume()
        idle()
    }

    /** The system rebuilds the screen (rotation or process restore); returns the rebuilt one. */
    fun rebuild(a: Activity): Activity {
        val c = controllers.remove(a)!!.recreate()
        idle()
        controllers[c.get()] = c
        return c.get()
    }

    fun ref(path: String): DocumentReference {
        val s = path.split('/')
        var d = FirebaseFirestore.getInstance().collection(s[0]).document(s[1])
        for (i in 2 until s.size step 2) d = d.collection(s[i]).document(s[i + 1])
        return d
    }

    fun read(path: String): DocumentSnapshot = ref(path).get().also { idle() }.result

    /** A write by the server or the other device (not this device's own). */
    fun other(block: () -> Unit) {
        thread { block() }.join()
        idle()
    }

    /** The matcher pairs my challengeFinder entry with the opponent's. */
    fun match() {
        val mine = read("challengeFinder/${me.uid}").getLong(SplashScreen.KEY_TIMESTAMP_LOCALE)!!
        val map = HashMap<String, Any?>()
        map[me.uid] = mine
        map[him.uid] = mine - 1000
        for ((x, y) in listOf(me to him, him to me)) {
            map[x.uid + "U_ID"] = y.uid; map[x.uid + "IMAGE"] = y.image; map[x.uid + "NAME"] = y.name
            map[x.uid + "USER_NAME"] = y.userName; map[x.uid + "COUNTY_PATH"] = y.countryPath
        }
        other { ref("challengeUser/$pair").set(map) }
    }

    /** Search, match, start and the opponent's half of the handshake; returns the match screen. */
    fun startMatch(find: FindChallengerActivity): QuestionTwoPlayerOnline {
        find.findViewById<View>(R.id.lay_find_challenge).performClick()
        idle()
        match()
        find.findViewById<View>(R.id.lay_find_challenge).performClick()
        idle()
        val time = read(qPath).getLong(me.userName)!!
        other { question.set(mapOf(him.userName to time), SetOptions.merge()) }
        return open() as QuestionTwoPlayerOnline
    }

    /** No match in time: the virtual opponent is shown, the start counts down by itself; returns its game. */
    fun startVirtual(find: FindChallengerActivity): QuestionVRTwoPlayerOnline {
        find.findViewById<View>(R.id.lay_find_challenge).performClick()
        idle(20_000)
        idle(15_000)
        waitFor { started != null }
        return open() as QuestionVRTwoPlayerOnline
    }

    /** The virtual game's right answer, as the app computes it. */
    fun rightAnswer(game: QuestionVRTwoPlayerOnline) =
        game.cutDegree(OpratorResult.eval(screen(game, R.id.text_show_question_tow_player_online)))

    /** My answer on the live match: the right one is a4 of the shared document. */
    fun answer(game: Activity, right: Boolean) {
        idle(1000)
        val a4 = read(qPath).getString("a4")
        buttons(game).first { (it.text.toString() == a4) == right }.performClick()
        idle()
    }

    /** The other device answers: a new question, its score and its name. */
    fun otherAnswers(right: Boolean, degree: Int) {
        val n = read(qPath).getLong("number_question")!!
        other {
            question.update(mapOf("q" to "7 + 8", "a1" to "14", "a2" to "16", "a3" to "13", "a4" to "15", "typeAnswer" to right,
                "number_question" to n + 1, "degree_${him.uid}" to degree, "who_answer" to him.name))
        }
    }

    fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    fun screen(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    fun buttons(a: Activity): List<Button> =
        a.findViewById<ViewGroup>(R.id.layout_button_answer_two_player_online).let { g -> (0 until g.childCount).map { g.getChildAt(it) } }
            .flatMap { if (it is ViewGroup) (0 until it.childCount).map(it::getChildAt) else listOf(it) }.filterIsInstance<Button>()

    /** Runs the main looper (and lets the app's worker threads post) until [cond] holds. */
    fun waitFor(ms: Long = 60_000, cond: () -> Boolean) {
        var t = 0L
        while (!cond()) {
            check(t < ms) { "timed out" }
            Thread.sleep(3)
            idle(100)
            t += 100
        }
    }

    inline fun <reified T : Fragment> dialog(a: FragmentActivity): T? = a.supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull()

    fun click(f: Fragment, id: Int) {
        f.requireView().findViewById<View>(id).performClick()
        idle()
    }

    /** The screen's latest toast, as SplashScreen.showMessage makes it. */
    val toast get() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.text_message)?.text.toString()

    val started get() = shadowOf(app).peekNextStartedActivity()
}
