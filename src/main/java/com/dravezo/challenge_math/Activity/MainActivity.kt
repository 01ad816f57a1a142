/*
 * Runs the app's home screen. On first launch it holds back all setup until the intro screen
 * returns a result; after that it inflates the layout, loads ads, records the open time and routes
 * every registered view click through one id-based onClick. User name, avatar, degree, offline
 * time and country live in the "challenge_app" preferences and are read through computed
 * properties, so each read sees the latest saved value. A Firestore snapshot listener on incoming
 * friend requests keeps a badge live until onDestroy removes it. Google sign-in runs through
 * SignInWithGoogle and a timed WaitDialog, and its outcome comes back through onActivityResult,
 * onSuccessful, onCancel and onTimeWaitEnd.
 */
package com.dravezo.challenge_math.Activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.airbnb.lottie.LottieAnimationView
import com.dravezo.anasmugally.DialogsFragment.DialogSignInWithFirebase
import com.dravezo.anasmugally.MyAds
import com.dravezo.anasmugally.MyInterface.OnCompleteShowRewardedAdListener
import com.dravezo.challenge_math.Activity.ActAppIntro.AppIntroActivity
import com.dravezo.challenge_math.DialogsFragment.BottomDialogChangeNameUser
import com.dravezo.challenge_math.DialogsFragment.DialogAboutDev
import com.dravezo.challenge_math.DialogsFragment.DialogFeedback
import com.dravezo.challenge_math.DialogsFragment.DialogLogout
import com.dravezo.challenge_math.DialogsFragment.DialogNoInternet
import com.dravezo.challenge_math.DialogsFragment.DialogPlusDegree
import com.dravezo.challenge_math.DialogsFragment.DialogRateApp
import com.dravezo.challenge_math.DialogsFragment.DialogSelectYourCountry
import com.dravezo.challenge_math.DialogsFragment.DialogShowImageUser
import com.dravezo.challenge_math.DialogsFragment.DialogShowMessage
import com.dravezo.challenge_math.DialogsFragment.WaitDialog
import com.dravezo.challenge_math.Encapsulation.User.UserThisApp
import com.dravezo.challenge_math.Fragments.ProfileFragment
import com.dravezo.challenge_math.MyClasses.SignInWithGoogle
import com.dravezo.challenge_math.MyInterface.OnCompleteSignIn
import com.dravezo.challenge_math.MyInterface.OnIntResultClickListener
import com.dravezo.challenge_math.MyInterface.OnItemCountryListener
import com.dravezo.challenge_math.MyInterface.OnLottieClickListener
import com.dravezo.challenge_math.MyInterface.OnRequestFriendClickListener
import com.dravezo.challenge_math.MyInterface.OnTimeWaitEndListener
import com.dravezo.challenge_math.Notification.PublishedNotification
import com.dravezo.challenge_math.R
import com.dravezo.challenge_math.ViewPagerFragmentsOnline.FindChallengeToPlay.RandomChallenge
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration

/**
 * Besides handling views, the activity acts as callback target for rewarded ads, sign-in
 * completion, wait-dialog timeout and country selection, so dialogs and helpers are given this
 * instance as their listener.
 */
class MainActivity : AppCompatActivity(),
    OnCompleteShowRewardedAdListener,
    View.OnClickListener,
    OnRequestFriendClickListener,
    OnCompleteSignIn,
    OnTimeWaitEndListener,
    OnItemCountryListener {
    /**
     * These keys are public so other classes can share the same strings: KEY_TIME_PLAY_OFFLINE
     * names the preference that timePlayOffline reads, and KEY_IS_NOT_ONLINE names the boolean
     * extra sent to the offline question screen.
     */
    companion object {
        val KEY_TIME_PLAY_OFFLINE = "time_play_offline"
        val KEY_IS_NOT_ONLINE = "is_one_player"
        val KEY_DEFEICUALT = "deficualte"
    }

    private var elevetion = 0f
    private lateinit var profileFragment: ProfileFragment
    /**
     * Request code for the intro screen; onActivityResult matches it to decide between finishing
     * and running calledAll.
     */
    private val RQ_FIRST_OPEN = 10
    private var notShowOffline = true
    private var notShowOnline = true
    /**
     * Set only once calledAll has run, so it stays null if the user leaves the intro, which is why
     * onDestroy removes it with a null-safe call.
     */
    private var requestFriendRegistration: ListenerRegistration? = null
    val fireAuth: FirebaseAuth by lazy { FirebaseAuth.getInstance() }
    private val fireStore: FirebaseFirestore by lazy { FirebaseFirestore.getInstance() }
    /**
     * Every locally kept value of this screen goes into the single private "challenge_app" file.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        getSharedPreferences("challenge_app", Context.MODE_PRIVATE)
    }
    /**
     * No layout is set here; until calledAll runs the activity has no views, so anything that
     * looks views up before then gets null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (sharedPreferences.getBoolean("first_open", true))
            startActivityForResult(Intent(this, AppIntroActivity::class.java), RQ_FIRST_OPEN)
        else calledAll()
    }
    /**
     * The order matters: setContentView has to come before every findViewById below, and
     * checkWhereFormGet runs after the badge listener is attached because it may simulate a click
     * on the notification layout.
     */
    private fun calledAll() {
        MyAds.getAds(this)
        // The Realtime Database refuses persistence changes once its instance is in use; the
        // exception is caught so the rest of the setup still runs.
        try {
            FirebaseDatabase.getInstance().setPersistenceEnabled(true)
        } catch (_: Exception) {
        }
        setContentView(R.layout.activity_main)
        // Stored as milliseconds since the epoch under the splash screen's key.
        sharedPreferencesEditor.putLong(SplashScreen.KEY_LAST_OPEN_APP, System.currentTimeMillis()).apply()
        inlizLayNotification()
        SplashScreen.changeDecor(window)
        getAndSetName()
        SplashScreen.changeImageChallenge(this, findViewById(R.id.image_user_profile), imageUser)
        checkWhereFormGet()
        findViewById<View>(R.id.lay_degree).setOnClickListener(this)
        findViewById<View>(R.id.card_my_apps).setOnClickListener(this)
        findViewById<View>(R.id.card_about_app).setOnClickListener(this)
        findViewById<View>(R.id.card_rate_app).setOnClickListener(this)
        findViewById<View>(R.id.card_share_app).setOnClickListener(this)
        findViewById<View>(R.id.lay_play_with_friends).setOnClickListener(this)
        findViewById<View>(R.id.lay_play_with_yourself).setOnClickListener(this)
        findViewById<View>(R.id.lay_height_degree).setOnClickListener(this)
        findViewById<View>(R.id.lay_find_challenge).setOnClickListener(this)
        findViewById<View>(R.id.lay_your_friends).setOnClickListener(this)
        // The ad view is built against the same container it is added to.
        findViewById<LinearLayout>(R.id.ad_view_container).apply {
            addView(MyAds.getAds(this@MainActivity).getAdView(findViewById(R.id.ad_view_container)))
        }
    }

    /**
     * A challenge notification is chosen only when there is internet and a signed-in user;
     * otherwise the offline type is used. Posting with id 0 means each new post replaces the
     * previous one from this method.
     */
    private fun publishedNotification() {
        val typeNotification =
            if (SplashScreen.checkFoundInternet(this) && fireAuth.currentUser != null) {
                SplashScreen.TYPE_CHALLENGE
            } else "type_offline"
        PublishedNotification.getInstance(
            this,
            RandomChallenge.getInstance(this).getUser(),
            typeNotification
        ).apply {
            createNotificationChannel()
            notificationManager.notify(0, getNotification())
        }
    }

    /**
     * Routes a launch that came from a notification. A missing or unknown type does nothing, and
     * the offline type is deliberately a no-op because the home screen itself is the target.
     */
    private fun checkWhereFormGet() {
        when (intent.getStringExtra(SplashScreen.TYPE_NOTIFICATION)) {
            "type_offline" -> {
            }
            // A new-friend notification behaves as if the user tapped the notification badge,
            // opening the notification screen.
            SplashScreen.TYPE_NEW_FRINED -> {
                onClick(findViewById(R.id.lay_notification))
            }
            // A challenge notification hands its extras on to the screen that handles them.
            SplashScreen.TYPE_CHALLENGE -> startActivity(Intent(this, FindChallengerActivity::class.java).putExtras(intent))
        }
    }

    private fun getAndSetName() {
        findViewById<TextView>(R.id.text_show_name_user).text = nameUser
    }

    /**
     * On a listener error or an empty request list the badge is hidden; otherwise the click
     * handler is attached and the unread count is refreshed on every snapshot change.
     */
    private fun inlizLayNotification() {
        requestFriendRegistration = fireCollectionReferenceRequestFriend.addSnapshotListener { snapshot, e ->
            if (e != null) {
                findViewById<View>(R.id.lay_notification).visibility = View.GONE
                return@addSnapshotListener
            }
            if (snapshot!!.documents.size == 0) {
                findViewById<View>(R.id.lay_notification).visibility = View.GONE
                return@addSnapshotListener
            }
            findViewById<View>(R.id.lay_notification).setOnClickListener(this)
            findViewById<View>(R.id.lay_notification).visibility = View.VISIBLE
            setCountNotification(snapshot.documents!!)
        }
    }

    /**
     * Counts only documents whose newNotification field equals true. For example, three requests
     * with two marked new show "2"; 150 new ones show "99". With zero new ones the counter text is
     * hidden while the badge itself stays visible.
     */
    private fun setCountNotification(documents: List<DocumentSnapshot>) {
        var count = 0
        for (snapshot in documents)
            if (snapshot["newNotification"] == true)
                count += 1
        if (count == 0) {
            findViewById<View>(R.id.lay_notification).findViewById<TextView>(R.id.text_count_new_notification)
                .apply {
                    text = ""
                    visibility = View.GONE
                }
        } else
            findViewById<View>(R.id.lay_notification).findViewById<TextView>(R.id.text_count_new_notification)
                .apply {
                    typeface = Typeface.DEFAULT_BOLD
                    text = if (count < 99) {
                        count.toString()
                    } else "99"
                    visibility = View.VISIBLE
                }
    }

    /**
     * The null check covers resuming before calledAll has set the layout, such as returning from
     * the intro. The stored degree is formatted by cutDegree and falls back to
     * DEFAULT_DEGREE_FOR_APP, so a degree earned from a rewarded ad appears on the next resume.
     */
    override fun onResume() {
        super.onResume()
        if (findViewById<TextView>(R.id.text_show_degree) != null) {
            findViewById<TextView>(R.id.text_show_degree).text =
                SplashScreen.cutDegree(sharedPreferences.getFloat("degree", SplashScreen.DEFAULT_DEGREE_FOR_APP))
        }
    }

    /**
     * Detaching the snapshot listener stops callbacks from reaching views of a destroyed activity.
     */
    override fun onDestroy() {
        requestFriendRegistration?.remove()
        super.onDestroy()
    }

    /**
     * The counter starts at 0 and grows by one on every back press, even when the dialog is shown.
     * The rate dialog replaces exiting at counts 0, 4, 8 and so on, until the rated flag is saved.
     * Because the counter is persisted, the cycle continues across launches.
     */
    override fun onBackPressed() {
        if (countExitApp % 4 == 0 && !sharedPreferences.getBoolean(SplashScreen.KEY_IS_REAT, false))
            DialogRateApp.getInstance().show(supportFragmentManager, null)
        else super.onBackPressed()
        sharedPreferencesEditor.putInt(SplashScreen.KEY_REAT_APP, countExitApp + 1).apply()
    }

    /**
     * When signed in, the name goes to Firestore first and the local copy changes only after that
     * succeeds; a failure shows the error message instead. Signed out, the change is local only.
     * The wait dialog is dismissed in both paths.
     */
    private fun showDialogEditName() {
        BottomDialogChangeNameUser.getDialog(object : OnLottieClickListener {
            override fun onClick(text: String?) {
                val dialog = SplashScreen.getWaitDialog(this@MainActivity).apply {
                    show()
                }
                if (fireAuth.uid != null) fireDocUser.update("name", text!!)
                    .addOnCompleteListener {
                        dialog.dismiss()
                        if (it.exception == null)
                            changeNameUserLocal(text)
                        else SplashScreen.showToast(this@MainActivity, it.exception!!.message!!)
                    }
                else {
                    changeNameUserLocal(text!!)
                    dialog.dismiss()
                }
            }
        }).show(supportFragmentManager, null)

    }

    /**
     * Keeps the edit field, the header and the stored "name" preference in step with each other.
     */
    fun changeNameUserLocal(text: String) {
        findViewById<TextView>(R.id.text_user_name_edit).text = text
        findViewById<TextView>(R.id.text_show_name_user).text = text
        sharedPreferencesEditor.putString("name", text).apply()
    }

    /**
     * Follows the same pattern as name editing: a signed-in user waits on the Firestore update
     * behind a progress bar before the local change. The image index is saved as a string because
     * imageUser parses it back with toInt, and commit writes it synchronously.
     */
    private fun tryChangeImageUser(image: Int) {
        if (fireAuth.uid != null) {
            findViewById<ProgressBar>(R.id.progress_change_image).visibility = View.VISIBLE
            fireDocUser.update("image", image.toString()).addOnCompleteListener {
                findViewById<ProgressBar>(R.id.progress_change_image).visibility = View.GONE
                if (it.exception == null)
                    (setImageUser(image)).also {
                        sharedPreferencesEditor.putString("userImage", image.toString())
                            .commit()
                    }
                else SplashScreen.showToast(this@MainActivity, it.exception!!.message!!)
            }
        } else {
            setImageUser(image)
            sharedPreferencesEditor.putString("userImage", image.toString()).commit()
        }
    }

    private fun setImageUser(image: Int) {
        SplashScreen.changeImageChallenge(this, findViewById(R.id.image_user_profile_edit), image)
        SplashScreen.changeImageChallenge(this, findViewById(R.id.image_user_profile), image)
    }

    /**
     * Dispatches by view id; an id with no branch here is ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.button_play_with_yourself -> startActivity(
                Intent(this, QuestionOnePlayerOffline::class.java)
                    .putExtra(
                        "extra_time",
                        timePlayOffline.toInt()
                    )
                    .putExtra(
                        KEY_IS_NOT_ONLINE,
                        true
                    )
            )
            R.id.button_play_with_friends -> startActivity(
                Intent(this, AddPlayerActivity::class.java)
            )
            // Online features need a Firebase user; without one the country dialog opens, and its
            // selection comes back through onClick(country), which then offers sign-in.
            R.id.button_your_friends -> {
                if (fireAuth.currentUser != null)
                    startActivity(Intent(this, YourFriendsActivity::class.java))
                else DialogSelectYourCountry.getDialog(this).show(supportFragmentManager, null)
            }
            R.id.button_play_find_charllange -> {
                if (fireAuth.currentUser != null)
                    startActivity(Intent(this, FindChallengerActivity::class.java))
                else DialogSelectYourCountry.getDialog(this).show(supportFragmentManager, null)
            }
            // The helper is built from the current local avatar, name and country. waitDialog is
            // assigned only here, yet onCancel and onSuccessful dismiss it, so those callbacks
            // rely on this branch having run first. 120000 ms gives the wait dialog two minutes.
            R.id.btn_sign_in, R.id.btn_sing_in_with_google -> {
                signInWithGoogle =
                    SignInWithGoogle(this, imageUser, nameUser, country)
                signInWithGoogle.signIn()
                waitDialog = WaitDialog.getDialog(this, 120000L)
                waitDialog.show(supportFragmentManager, null)
            }
            R.id.image_edit_name_user -> {
                // The no-internet dialog appears only for a signed-in user who is offline, because
                // a signed-out user's edit is purely local.
                if (!SplashScreen.checkFoundInternet(this) && fireAuth.currentUser != null)
                    DialogNoInternet.getDialog().show(supportFragmentManager, null)
                else showDialogEditName()
            }
            R.id.image_edit_image_user -> {
                if (fireAuth.currentUser != null && !SplashScreen.checkFoundInternet(this)) {
                    DialogNoInternet.getDialog().show(supportFragmentManager, null)
                } else DialogShowImageUser.getDialog(object : OnIntResultClickListener {
                    override fun onClick(image: Int) {
                        tryChangeImageUser(image)
                    }
                }).show(supportFragmentManager, null)
            }
            R.id.text_rate_this_app -> DialogRateApp.getInstance().show(supportFragmentManager, null)
            R.id.text_share_this_app -> {
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(
                        Intent.EXTRA_TEXT, SplashScreen.getTextDescriptionApp(this@MainActivity)
                    )
                    type = "text/plain"
                }
                val shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_with))
                startActivity(shareIntent)
            }
            R.id.text_dev_email -> DialogFeedback.getInstance().show(supportFragmentManager, null)
            R.id.text_about_app -> {
                DialogAboutDev.getDialog().show(supportFragmentManager, null)
            }
            R.id.text_feedback -> DialogFeedback.getInstance().show(supportFragmentManager, null)
            R.id.text_view_my_apps -> SplashScreen.like(
                this, "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"
            )
            R.id.text_sign_out -> {
                DialogLogout.getDialog().show(supportFragmentManager, null)
            }

            // Friend slots KEY_FRIEND+0, +1, ... are blanked in order until the first empty one.
            // For example, with slots 0 and 1 filled and slot 2 empty, 0 and 1 are cleared and the
            // loop stops at 2, so any filled slot after a gap stays. Each pass takes a fresh
            // editor from sharedPreferencesEditor and applies it.
            R.id.text_clear_your_degree, R.id.btn_logout_dialog -> {
                // Clear stored friend slots up to the first empty one, then sign out and restart
                var i = 0
                do {
                    if (sharedPreferences.getString(SplashScreen.KEY_FRIEND + i, "")!!
                            .isNotEmpty()
                    ) sharedPreferencesEditor.putString(
                        SplashScreen.KEY_FRIEND + i,
                        ""
                    ).apply()
                    else break

                    i++
                } while (true)
                // After signing out, the activity restarts itself so that every view is rebuilt
                // for a signed-out user.
                fireAuth.signOut()
                finish()
                startActivity(Intent(this, MainActivity::class.java))
            }
            R.id.lay_plus_degree -> {
                findViewById<LottieAnimationView>(R.id.lottie_degree).playAnimation()
                // The dialog text joins the localized lines with the reward size from
                // COUNT_AFTER_WATCH_AD_OR, the same amount onCompleteShowRewardedAd adds.
                DialogPlusDegree.getDialog(
                    getString(R.string.to_your_degree) + "\n" + getString(R.string.yout_cna) + "\n" + SplashScreen.COUNT_AFTER_WATCH_AD_OR + "\n" + getString(
                        R.string.degree
                    )
                ).show(supportFragmentManager, null)
            }
            R.id.lay_notification -> {
                findViewById<View>(R.id.lay_notification)
                    .findViewById<LottieAnimationView>(R.id.lottie_notification).playAnimation()
                startActivity(Intent(this, NotificationActivity::class.java))
                overridePendingTransition(
                    R.anim.anim_trans_help_and_layout1,
                    R.anim.anim_trans_help_and_layout2
                )
            }
            // A new panel each time, so that it shows the user as now signed in or out.
            R.id.lay_info_user -> {
                // Refreshes the header name before the profile panel opens.
                getAndSetName()
                setFragmentSecondary(ProfileFragment().also { profileFragment = it })
            }
        }
    }

    /**
     * The second frame is made visible and animated, and its content is then swapped; replace
     * drops whatever fragment was shown there before.
     */
    private fun setFragmentSecondary(fragment: Fragment) {
        findViewById<FrameLayout>(R.id.frame_layout_two).also {
            it.visibility = View.VISIBLE
            it.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_fram_layout_two))
        }
        supportFragmentManager.beginTransaction().replace(R.id.frame_layout_two, fragment).commit()
    }

    /**
     * The `!!` throws when nobody is signed in, so callers test fireAuth.uid before using this
     * property.
     */
    private val fireDocUser: DocumentReference
        get() = FirebaseFirestore.getInstance().collection("users")
            .document((fireAuth.uid)!!)

    lateinit var signInWithGoogle: SignInWithGoogle

    private var v: View? = null
    private var viewHelp: View? = null
    lateinit var waitDialog: WaitDialog

    /**
     * Handles two flows. A Google sign-in result whose token goes on to Firebase through the
     * helper, and the intro result that decides whether the home screen is built at all.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SplashScreen.RC_SIGN_IN) {
            if (resultCode == Activity.RESULT_OK) {
                GoogleSignIn.getSignedInAccountFromIntent(data).let {
                    try {
                        signInWithGoogle.firebaseAuthWithGoogle(
                            it.getResult(ApiException::class.java)!!.idToken!!
                        )
                    } catch (e: ApiException) {
                        SplashScreen.showError(supportFragmentManager, getString(R.string.error_sign_in))
                    }
                }
            } else onCancel(getString(R.string.error_sign_in))
        } else if (RQ_FIRST_OPEN == requestCode) {
            // Leaving the intro without success closes the app, so calledAll runs only after an
            // accepted intro.
            if (resultCode != Activity.RESULT_OK)
                finish()
            else calledAll()
        }
    }

    /**
     * Any failed or cancelled sign-in shows the message, closes the wait dialog and signs out, so
     * a half-finished Firebase session is not kept.
     */
    override fun onCancel(message: String) {
        SplashScreen.showError(supportFragmentManager, message)
        waitDialog.dismiss()
        FirebaseAuth.getInstance().signOut()
    }

    /**
     * Reached when the wait dialog's time runs out; it ends up on the same failure path as a
     * cancelled sign-in.
     */
    override fun onTimeWaitEnd(from: Int?) {
        FirebaseAuth.getInstance().signOut()
        onCancel(getString(R.string.error_try))
    }

    /**
     * Friend-request clicks need no handling on this screen.
     */
    override fun onClick(i: Int, user: UserThisApp?) {}
    /**
     * Each access creates a new editor, so a chain of puts has to end in its own apply or commit
     * to take effect.
     */
    private val sharedPreferencesEditor: SharedPreferences.Editor
        private get() = sharedPreferences.edit()

    /**
     * Adds COUNT_AFTER_WATCH_AD_OR to the stored degree, starting from DEFAULT_DEGREE_FOR_APP when
     * none is saved yet.
     */
    override fun onCompleteShowRewardedAd() {
        sharedPreferencesEditor.putFloat(
            "degree",
            sharedPreferences.getFloat("degree", SplashScreen.DEFAULT_DEGREE_FOR_APP) + SplashScreen.COUNT_AFTER_WATCH_AD_OR
        ).apply()
    }

    /**
     * If the profile panel was opened before, it is rebuilt by simulating its click so that it
     * shows the signed-in state.
     */
    override fun onSuccessful() {
        waitDialog.dismiss()
        getAndSetName()
        if (::profileFragment.isInitialized) onClick(findViewById(R.id.lay_info_user))
        DialogShowMessage.showMessage(getString(R.string.successful_sign_in))
            .show(supportFragmentManager, null)
    }

    /**
     * The country is committed synchronously before the sign-in dialog opens, so a sign-in started
     * from that dialog reads the new value through country.
     */
    override fun onClick(country: String?) {
        sharedPreferencesEditor.putString("pathCountry", country).commit()
        DialogSignInWithFirebase.getDialog(this@MainActivity).show(supportFragmentManager, null)
    }

    /**
     * The default is "0", and writers store image.toString(), so the value parses as an Int.
     */
    private val imageUser: Int
        private get() = sharedPreferences.getString("userImage", "0")!!.toInt()
    private val nameUser: String
        get() = sharedPreferences.getString(
            "name",
            "UN KNOW"
        )!!
    /**
     * Kept as a string and converted with toInt when the offline game is launched; by default it
     * is "2".
     */
    private val timePlayOffline: String
        private get() = sharedPreferences.getString(KEY_TIME_PLAY_OFFLINE, "2")!!
    private val country: String
        private get() = sharedPreferences.getString("pathCountry", "ye")!!
    /**
     * True only while the stored flag is still unset or true and the help has not been suppressed
     * for this session; the offline variant below works the same way.
     */
    private val needShowHelpPlayOnline: Boolean
        private get() = sharedPreferences.getBoolean(
            NEED_SHOW_HELP_PLAY_ONLINE,
            true
        ) && notShowOnline
    private val needShowHelpPlayOffline: Boolean
        private get() = sharedPreferences.getBoolean(
            NEED_SHOW_HELP_PLAY_OFFLIEN,
            true
        ) && notShowOffline
    /**
     * Counts back presses for the rate prompt in onBackPressed.
     */
    private val countExitApp: Int
        private get() = sharedPreferences.getInt(SplashScreen.KEY_REAT_APP, 0)
    /**
     * Friend requests are read from userFriends/{uid}/canFriends, the collection that the badge
     * listener watches.
     */
    private val fireCollectionReferenceRequestFriend: CollectionReference
        private get() = fireStore.collection("userFriends").document(fireAuth.uid.toString())
            .collection("canFriends")
    private val ok: String = "حسنا"
    private val NEED_SHOW_HELP_PLAY_ONLINE = "show_help_play_online"
    private val NEED_SHOW_HELP_PLAY_OFFLIEN = "show_help_play_offline"
}
