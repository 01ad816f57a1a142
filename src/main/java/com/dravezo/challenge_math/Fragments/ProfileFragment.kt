/*
 * Shows the user's profile panel and routes taps on its rows to dialogs, sharing, a store link or
 * profile edits. onViewCreated fills the name and picture from getUser, then registers the
 * fragment as click listener for each row, and onClick dispatches on the tapped view's id. With a
 * Firebase uid, name and image edits update the "users" document first, and local state changes
 * only after that update completes without an exception. With no uid they are written locally at
 * once. Local state lives in the "challenge_app" preferences, and some edits are also mirrored
 * into views owned by MainActivity.
 */
package com.dravezo.challenge_math.Fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.dravezo.challenge_math.Activity.MainActivity
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.KEY_FRIEND
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.changeImageChallenge
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.checkFoundInternet
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.getTextDescriptionApp
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.getUser
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.getWaitDialog
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.like
import com.dravezo.challenge_math.Activity.SplashScreen.Companion.showToast
import com.dravezo.challenge_math.DialogsFragment.BottomDialogChangeNameUser
import com.dravezo.challenge_math.DialogsFragment.DialogAboutDev
import com.dravezo.challenge_math.DialogsFragment.DialogFeedback
import com.dravezo.challenge_math.DialogsFragment.DialogLogout
import com.dravezo.challenge_math.DialogsFragment.DialogNoInternet
import com.dravezo.challenge_math.DialogsFragment.DialogRateApp
import com.dravezo.challenge_math.DialogsFragment.DialogShowImageUser
import com.dravezo.challenge_math.MyInterface.OnIntResultClickListener
import com.dravezo.challenge_math.MyInterface.OnLottieClickListener
import com.dravezo.challenge_math.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore

class ProfileFragment : Fragment(), View.OnClickListener {

    /**
     * Lazily bound with context!!, so the first access must happen while the fragment is attached;
     * onViewCreated makes that first access.
     */
    private val sharedPreferences by lazy {
        context!!.getSharedPreferences("challenge_app", Context.MODE_PRIVATE)
    }

    val fireAuth by lazy { FirebaseAuth.getInstance() }
    private val firestore by lazy { FirebaseFirestore.getInstance() }
    private val mainActivity by lazy {
        context as MainActivity
    }
    /**
     * Rebuilt on every access, and uid!! throws when no one is signed in, so each caller checks
     * fireAuth.uid before touching it.
     */
    val fireDocUser
        get() = firestore.collection("users").document(fireAuth.uid!!)
    /**
     * Each access returns a new Editor, so a put must be chained with its apply or commit in one
     * expression, or the write is lost.
     */
    private val sharedPreferencesEditor
        get() = sharedPreferences.edit()

    /**
     * Picture index parsed from the "userImage" preference, which is stored as a string.
     */
    private var imageUser = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing key falls back to "0", giving index 0 on first run; a non-numeric stored value
        // makes toInt throw.
        imageUser = sharedPreferences.getString("userImage", "0")!!.toInt()

        // requireView is safe here because onCreateView has already returned the inflated layout.
        putYourDetails()

        // Without a current user the logout button and user-name text are hidden, and the logout
        // button gets no listener.
        if (fireAuth.currentUser == null) {
            view.findViewById<ImageView>(R.id.btn_logout).visibility = View.GONE
            view.findViewById<TextView>(R.id.text_user_user_name).visibility = View.GONE
        } else
            view.findViewById<ImageView>(R.id.btn_logout).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.image_user_profile_edit).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.lay_like_app_in_google_play).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.image_dislike).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.image_like).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.lay_your_apps_in_google_play).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.lay_edit_name_user).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.lay_about_dev).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.lay_send_request).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.lay_share_app).setOnClickListener(this)
    }

    private fun putYourDetails() {
        // user.image is a string, so toInt throws if it is not numeric.
        val user = getUser(context!!)
        changeImageChallenge(
            context!!, requireView().findViewById(R.id.image_user_profile_edit),
            user.image.toInt()
        )
        requireView().findViewById<TextView>(R.id.text_user_name_edit).text = user.name
        requireView().findViewById<TextView>(R.id.text_user_user_name).text = user.userName
    }

    /**
     * Writes the new name to the panel label, the activity's header label and the "name"
     * preference; apply saves asynchronously.
     */
    private fun changeNameUserLocal(text: String) {
        // Once the panel's view is gone (left or rebuilt), only the preference is written.
        view?.findViewById<TextView>(R.id.text_user_name_edit)?.text = text
        if (view != null) mainActivity.findViewById<TextView>(R.id.text_show_name_user).text = text
        sharedPreferencesEditor.putString("name", text).apply()
    }

    /**
     * Example: picking position 3 while signed in shows the spinner, writes "3" to the document's
     * "image" field, and only after success redraws both pictures and commits "3" synchronously to
     * "userImage".
     */
    private fun tryChangeImageUser(position: Int) {
        if (fireAuth.uid != null) {
            requireView().findViewById<ProgressBar>(R.id.progress_change_image).visibility =
                View.VISIBLE
            fireDocUser.update("image", position.toString())
                .addOnCompleteListener {
                    // The panel may have been left while the update was pending: the preference
                    // is still written, its views only while they exist.
                    view?.findViewById<ProgressBar>(R.id.progress_change_image)?.visibility =
                        View.GONE
                    if (it.exception == null) {
                        // setImageUser calls requireView, which would throw once the view is gone,
                        // hence the guard.
                        if (view != null) setImageUser(position)
                        sharedPreferencesEditor.putString("userImage", position.toString())
                            .commit()
                    } else
                        context?.let { c -> showToast(c, it.exception!!.message!!) }
                }
        } else {
            // Local users have no remote document, so the picture and preference change
            // immediately.
            setImageUser(position)
            sharedPreferencesEditor.putString("userImage", position.toString()).commit()
        }
    }

    /**
     * Draws the same picture index into the panel's editable image and the activity's header image
     * so both stay in step.
     */
    private fun setImageUser(position: Int) {
        changeImageChallenge(
            context!!,
            requireView().findViewById<ImageView>(R.id.image_user_profile_edit), position
        )
        changeImageChallenge(
            context!!,
            mainActivity.findViewById<ImageView>(R.id.image_user_profile), position
        )
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.lay_about_dev -> {
                DialogAboutDev.getDialog().show(fragmentManager!!, null)
            }
            R.id.lay_edit_name_user -> {
                // The name dialog opens when the device is online, or when no one is signed in,
                // because then the change stays local; otherwise the no-internet dialog is shown.
                if (checkFoundInternet(activity!!) || fireAuth.currentUser == null) {
                    val bottomAddName = BottomDialogChangeNameUser.getDialog(object : OnLottieClickListener {
                        override fun onClick(text: String?) {
                            // The wait dialog stays up until the remote update finishes, and it is
                            // dismissed on both success and failure.
                            val waitDialog = getWaitDialog(context!!)
                            waitDialog.show()
                            if (fireAuth.uid != null) {
                                fireDocUser.update("name", text!!)
                                    .addOnCompleteListener {
                                        waitDialog.dismiss()
                                        // On failure the exception's message is toasted, but only
                                        // while a context is still attached.
                                        if (it.exception == null)
                                            changeNameUserLocal(text)
                                        else
                                            context?.let { c -> showToast(c, it.exception!!.message!!) }
                                    }
                            } else {
                                // No uid means no network call, so the name is saved locally and
                                // the wait dialog closes at once.
                                changeNameUserLocal(text!!)
                                waitDialog.dismiss()
                            }
                        }
                    })
                    bottomAddName.show(fragmentManager!!, null)
                } else
                    DialogNoInternet.getDialog().show(fragmentManager!!, null)
            }
            R.id.lay_send_request -> DialogFeedback.getInstance().show(fragmentManager!!, null)
            R.id.lay_share_app -> {
                // Sends the app description as plain text through a chooser titled with
                // R.string.share_with.
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_TEXT, getTextDescriptionApp(context!!))
                intent.type = "text/plain"
                startActivity(Intent.createChooser(intent, getString(R.string.share_with)))
            }
            R.id.lay_your_apps_in_google_play -> {
                val link = "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"
                // The store page address is handed to like, which receives the context and link.
                like(context!!, link)
            }
            R.id.lay_like_app_in_google_play -> DialogRateApp.getInstance().show(fragmentManager!!, null)
            R.id.image_dislike -> DialogFeedback.getInstance().show(fragmentManager!!, null)
            R.id.image_like -> DialogRateApp.getInstance().show(fragmentManager!!, null)
            R.id.image_user_profile_edit -> {
                // Signed-in users need connectivity before the picker opens, local users get it
                // directly, and both paths pass the chosen index to tryChangeImageUser.
                if (fireAuth.currentUser != null) {
                    if (!checkFoundInternet(context!!))
                        DialogNoInternet.getDialog().show(fragmentManager!!, null)
                    else
                        DialogShowImageUser.getDialog(object : OnIntResultClickListener {
                            override fun onClick(position: Int) {
                                tryChangeImageUser(position)
                            }
                        }).show(fragmentManager!!, null)
                } else
                    DialogShowImageUser.getDialog(object : OnIntResultClickListener {
                        override fun onClick(position: Int) {
                            tryChangeImageUser(position)
                        }
                    }).show(fragmentManager!!, null)
            }
            R.id.btn_logout -> DialogLogout.getDialog().show(fragmentManager!!, null)
            R.id.btn_logout_unregister_user -> {
                // to remove key friend from sharedPreferences
                var countFriends = 0
                // Friend entries are stored under KEY_FRIEND plus 0, 1, 2 and so on; for example,
                // with entries 0 and 1 set, the loop blanks both and stops at 2. It terminates
                // because apply updates the in-memory preferences immediately, so the next read
                // sees the empty value.
                while (sharedPreferences.getString(KEY_FRIEND + countFriends, "")!!.isNotEmpty())
                    sharedPreferencesEditor.putString(KEY_FRIEND + countFriends++, "").apply()
                // After signing out, the activity is finished and MainActivity is started again so
                // it rebuilds without a user.
                fireAuth.signOut()
                activity!!.finish()
                startActivity(Intent(activity, MainActivity::class.java))
            }
        }
    }
}
