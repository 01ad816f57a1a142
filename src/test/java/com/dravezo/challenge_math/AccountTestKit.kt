package com.dravezo.challenge_math

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.DialogsFragment.DialogSelectYourCountry
import com.dravezo.challenge_math.DialogsFragment.DialogShowImageUser
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** What the start, account, home and profile tests share: clicks, typing, pickers, stores. */
abstract class AccountTestKit : AppTest() {
    val auth: FirebaseAuth get() = FirebaseAuth.getInstance()

    /** A user who finished the first-run form earlier. */
    fun localUser(name: String = "Sara", image: String = "3") =
        prefs.edit().putBoolean(SplashScreen.KEY_FIRST_OPEN, false).putString("name", name)
            .putString("userImage", image).commit()

    /** A signed-in user as the Google sign-in stores it: account, users/{uid}, prefs. */
    fun signedInUser(email: String = "sara@mail.com"): String {
        auth.createUserWithEmailAndPassword(email, "secret1")
        val uid = auth.uid!!
        FirebaseFirestore.getInstance().collection("users").document(uid)
            .set(mapOf("name" to "Sara", "image" to "3", "userName" to "sara", "uid" to uid))
        localUser()
        prefs.edit().putString("userName", "sara").commit()
        idle()
        return uid
    }

    fun userDoc(uid: String): DocumentSnapshot {
        val task = FirebaseFirestore.getInstance().collection("users").document(uid).get()
        idle()
        return task.result!!
    }

    fun online(on: Boolean) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        if (on) shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    inline fun <reified T : Fragment> FragmentActivity.shown(): T? =
        supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull()

    fun Activity.click(id: Int) = findViewById<View>(id).click()
    fun Fragment.click(id: Int) = requireView().findViewById<View>(id).click()
    fun View.click() {
        performClick()
        idle()
    }

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    fun Fragment.type(id: Int, text: String) = requireView().findViewById<EditText>(id).setText(text)
    fun Activity.text(id: Int) = findViewById<android.widget.TextView>(id).text.toString()

    /** The row of a RecyclerView at a position, after laying the list out as a screen would. */
    fun RecyclerView.row(position: Int): View {
        scrollToPosition(position)
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps avatar [position] in the open avatar dialog. */
    fun FragmentActivity.pickImage(position: Int) =
        (shown<DialogShowImageUser>()!!.requireView().findViewById<RecyclerView>(R.id.rec_show_image_user)
            .row(position) as ViewGroup).getChildAt(0).click()

    /** Searches the open country dialog for [path] and taps the first row. */
    fun FragmentActivity.pickCountry(path: String) {
        val dialog = shown<DialogSelectYourCountry>()!!
        dialog.type(R.id.search_country, path)
        dialog.requireView().findViewById<RecyclerView>(R.id.rec_select_country).row(0).click()
    }

    /** Answers the Google sign-in screen the activity started. */
    fun googleAnswers(activity: Activity, idToken: String?) {
        val started = shadowOf(activity).nextStartedActivityForResult!!
        val data = idToken?.let { Intent().putExtra("email", it.substringBefore('|')).putExtra("idToken", it) }
        shadowOf(activity).receiveResult(started.intent, if (data == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, data)
        idle()
    }
}
