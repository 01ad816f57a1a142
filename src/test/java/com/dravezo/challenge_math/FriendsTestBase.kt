package com.dravezo.challenge_math

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.challenge_math.Encapsulation.User.UserFriend
import com.dravezo.challenge_math.Encapsulation.User.UserThisApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import java.util.Date
import kotlin.concurrent.thread

/** Users, friends and what a list or dialog shows, for the friends-and-chat tests. */
abstract class FriendsTestBase : AppTest() {
    val db: FirebaseFirestore get() = FirebaseFirestore.getInstance()
    val rtdb get() = FirebaseDatabase.getInstance().reference

    /** A write by the server or the friend's device (another thread), then its events. */
    fun server(block: () -> Unit) {
        thread { block() }.join()
        idle()
    }

    /** A user of the app: an account (signed in now) and its users/{uid} doc. */
    fun user(name: String, userName: String, time: Long = 0): UserThisApp {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("$userName@mail.test", "secret")
        val u = UserThisApp("tok-$userName", FirebaseAuth.getInstance().uid!!, "3", name, userName, "dz")
        server {
            db.collection("users").document(u.uid).set(
                mapOf("name" to name, "image" to "3", "userName" to userName, "uid" to u.uid, "token" to u.token,
                    "countryPath" to "dz", "timestamp" to Date(time))
            )
        }
        return u
    }

    /** This device's user: signed in last, with the prefs SplashScreen.getUser reads. */
    fun signIn(name: String, userName: String, degree: Float = 15f) = user(name, userName, -1).also {
        prefs.edit().putBoolean("first_open", false).putString("name", name).putString("userName", userName)
            .putString("userImage", "3").putString("token", it.token).putString("pathCountry", "dz")
            .putFloat("degree", degree).commit()
    }

    fun friendEntry(of: UserThisApp, friend: UserThisApp): DocumentReference =
        db.collection("userFriends").document(of.uid).collection("hisFriends").document(friend.uid)

    /** Friends both ways, as an accepted request leaves them. */
    fun befriend(a: UserThisApp, b: UserThisApp, lastMessage: String = "", d: Long = 0, count: Int = 1) = server {
        friendEntry(a, b).set(UserFriend(b.uid, b, lastMessage, d, count))
        friendEntry(b, a).set(UserFriend(a.uid, a, lastMessage, d, count))
    }

    fun read(doc: DocumentReference): DocumentSnapshot = doc.get().also { idle() }.result

    /** All rows of a list, laid out, in list order. */
    fun rows(rec: RecyclerView): List<View> {
        rec.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rec.layout(0, 0, 1000, 20000)
        return rec.children.sortedBy { rec.getChildAdapterPosition(it) }.toList()
    }

    /** What a row is: its user's name, "ad" or "more". */
    fun label(row: View): String = row.findViewById<TextView>(R.id.text_name_user_friends)?.text?.toString()
        ?: row.findViewById<TextView>(R.id.text_name_user)?.text?.toString()
        ?: if (row.findViewById<View>(R.id.lay_ads) != null) "ad"
        else if (row.findViewById<View>(R.id.btn_show_other) != null) "more" else "?"

    fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> v.children.flatMap { texts(it) }.toList()
        else -> emptyList()
    }

    /** The texts of the dialogs an activity shows. */
    fun dialogTexts(a: AppCompatActivity) = a.supportFragmentManager.fragments.mapNotNull { it.view }.flatMap { texts(it) }
}
