package com.dravezo.challenge_math

import android.view.View
import android.widget.TextView
import com.dravezo.challenge_math.Activity.FindChallengerActivity
import com.dravezo.challenge_math.Activity.MainActivity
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
    val question get() = ref("challengeUser/$pair/question/question")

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
        return follow() as FindChallengerActivity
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

    /** Search, match, start and the opponent's half of the handshake: returns the started match screen's intent. */
    fun startMatch(find: FindChallengerActivity) {
        find.findViewById<View>(R.id.lay_find_challenge).performClick()
        idle()
        match()
        find.findViewById<View>(R.id.lay_find_challenge).performClick()
        idle()
        val time = read("challengeUser/$pair/question/question").getLong(me.userName)!!
        other { question.set(mapOf(him.userName to time), SetOptions.merge()) }
    }

    fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    val started get() = shadowOf(app).peekNextStartedActivity()
}
