/*
 * Launch screen that plays an intro animation, then either moves on to MainActivity or, on the
 * first launch, shows a profile form where the user enters a name, picks a picture and optionally
 * signs in with Google. The animation-end listener, the delayed runnable and onDismissOpenAppAd
 * all lead to openApp, and both exits clear the listeners and the pending runnable so the hand-off
 * happens once. The Google path is a chain: picture dialog, then country dialog, then
 * SignInWithGoogle with a wait dialog, ending in onSuccessful, onCancel or onTimeWaitEnd. The
 * companion object holds shared preference keys, database path names and static helpers (sound,
 * toasts, asset images, connectivity, formatting) used across the app. The activity and the
 * helpers share one preference file named by SHARED_PREFERENCES_NAME.
 */
package com.dravezo.challenge_math.Activity

import android.animation.Animator
import android.app.Activity
import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
import android.app.AlarmManager
import android.app.Dialog
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager

import com.airbnb.lottie.LottieAnimationView
import com.dravezo.anasmugally.MyAds
import com.dravezo.anasmugally.MyInterface.OnCompleteShowOpenAd
import com.dravezo.challenge_math.DialogsFragment.DialogNoInternet
import com.dravezo.challenge_math.DialogsFragment.DialogSelectYourCountry
import com.dravezo.challenge_math.DialogsFragment.DialogShowImageUser
import com.dravezo.challenge_math.DialogsFragment.DialogShowMessage
import com.dravezo.challenge_math.DialogsFragment.WaitDialog
import com.dravezo.challenge_math.Encapsulation.User.UserThisApp
import com.dravezo.challenge_math.MyClasses.SignInWithGoogle
import com.dravezo.challenge_math.MyInterface.OnCompleteSignIn
import com.dravezo.challenge_math.MyInterface.OnIntResultClickListener
import com.dravezo.challenge_math.MyInterface.OnItemCountryListener
import com.dravezo.challenge_math.MyInterface.OnLottieClickListener
import com.dravezo.challenge_math.MyInterface.OnTimeWaitEndListener
import com.dravezo.challenge_math.MyJobService
import com.dravezo.challenge_math.Notification.ScheduleNotification.MyBroadcastReceived
import com.dravezo.challenge_math.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth

import java.util.ArrayList

class SplashScreen : AppCompatActivity(), OnCompleteShowOpenAd
    , TextWatcher, View.OnClickListener, OnLottieClickListener, OnCompleteSignIn
    , OnTimeWaitEndListener {
    // Id of the notification job; scheduling with the same id replaces a job already registered
    // under it.
    private val JOB_ID = 1
    // Resolved on first use, so the Firebase instance is not fetched until a sign-in path needs
    // it.
    private val fireAuth: FirebaseAuth by lazy { FirebaseAuth.getInstance() }

    lateinit var myAds: MyAds

    // Lazy because getSharedPreferences needs an attached context, which a property initializer
    // would not have yet; the first access happens in onCreate.
    private val sharedPreferences: SharedPreferences by lazy() {
        getSharedPreferences(SplashScreen.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    // Each call returns a new editor, so every chain of puts must end with its own apply or
    // commit.
    private fun getSharedPreferencesEditor(): SharedPreferences.Editor {
        return sharedPreferences.edit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fetched before super.onCreate, so the ad helper exists before any restored state or
        // callback can reach onDismissOpenAppAd or the runnable.
        myAds = MyAds.getAds(this)
        super.onCreate(savedInstanceState)

        val openTime = System.currentTimeMillis()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            SplashScreen.changeDecor(window)
        // Cancels the alarm-based notification first, then ensures a JobScheduler job exists, so
        // reminders come from the job.
        removeOldScheduler(this)
        schedulerNewNotification()

        //last open app
        getSharedPreferencesEditor().putLong(SplashScreen.KEY_LAST_OPEN_APP, openTime).apply()

        setContentView(R.layout.activity_splash)
        val layout = findViewById<LinearLayout>(R.id.layout_parent)
        // Assumes the layout background is an animation-list drawable; any other drawable type
        // makes this cast throw.
        val animationDrawable = layout.background as AnimationDrawable
        animationDrawable.setEnterFadeDuration(100)
        animationDrawable.setExitFadeDuration(1000)
        animationDrawable.start()

        // Must be set before the animation can end, since the listener, the runnable cleanup and
        // onDestroy all dereference it with !!.
        handler = Handler()
        findViewById<LottieAnimationView>(R.id.lot_start_app)
            .addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    // Defaults to true, so a fresh install or cleared data takes the sign-in form;
                    // only the save button writes false.
                    if (sharedPreferences.getBoolean(SplashScreen.KEY_FIRST_OPEN, true)) {
                        // Called with null only here and in the runnable, just before leaving the
                        // ad flow; what MyAds does with null is not shown.
                        MyAds.getAds(null)
                        signInApp()
                    } else {
                        // Skipped while the open-app ad is on screen, because onDismissOpenAppAd
                        // will continue instead; otherwise waits 1000 ms online and 500 ms offline
                        // before opening the app.
                        if (!myAds.isShowingAdOpenApp && !isFinishing) handler!!.postDelayed(
                            runnable, if (checkFoundInternet(this@SplashScreen)) 1000L else 500L)
                    }

                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
        findViewById<LottieAnimationView>(R.id.lot_start_app).playAnimation()
    }

    // Only assigned in the country dialog callback, so onActivityResult reaching the success
    // branch assumes that flow ran first.
    private lateinit var signInWithGoogle: SignInWithGoogle
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the request code and RESULT_OK must match; a back press or any other result goes to
        // onCancel, which also dismisses the wait dialog.
        if (requestCode == SplashScreen.RC_SIGN_IN && resultCode == Activity.RESULT_OK) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // Google Sign In was successful, authenticate with Firebase
                val account = task.getResult(ApiException::class.java)!!
                val idToken = account.idToken!!
                // Hands the token to SignInWithGoogle, which reports back through onSuccessful or
                // onCancel on this activity.
                signInWithGoogle.firebaseAuthWithGoogle(idToken)
            } catch (e: ApiException) {
                // Google Sign In failed, show error
                showError(
                    supportFragmentManager,
                    e.message + getString(R.string.error_sign_in)
                )
            }
        } else {
            onCancel(getString(R.string.error))
        }
    }

    // Finishing removes the splash from the back stack, so back from MainActivity does not return
    // here.
    fun openApp() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    // Swaps the intro for the sign-in form: registers the name counter, slides the form in and the
    // Lottie view out, then wires the picture and both buttons to onClick.
    private fun signInApp() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.statusBarColor = Color.parseColor("#4286f5")

        findViewById<TextInputEditText>(R.id.input_text_user_name).addTextChangedListener(this)
        val lay = findViewById<LinearLayout>(R.id.lay_sign_in)
        lay.visibility = View.VISIBLE
        startAnimation(lay, R.anim.anim_trans_help_and_layout1)
        startAnimation(findViewById(R.id.lot_start_app), R.anim.anim_trans_help_and_layout2)
        // Hidden right after its exit animation starts, so it is no longer on screen.
        findViewById<View>(R.id.lot_start_app).visibility = View.GONE
        findViewById<ImageView>(R.id.image_profile_user).setOnClickListener(this)
        findViewById<Button>(R.id.btn_save_user_details_and_contenue).setOnClickListener(this)
        findViewById<Button>(R.id.btn_sign_in_with_google).setOnClickListener(this)
        findViewById<Button>(R.id.btn_save_user_details_and_contenue).setOnClickListener(this)

    }

    private fun startAnimation(view: View, idAnim: Int) {
        view.startAnimation(
            AnimationUtils.loadAnimation(this, idAnim)
        )
    }

    // Returns true when the name is rejected, so callers return early on true. Blank or
    // whitespace-only text and anything under 4 characters fail; for example "abc" is rejected and
    // "abcd" accepted. Length counts spaces, so " ab " passes. On success the raw text, untrimmed,
    // is stored in name.
    private fun scanEditText(inputTextUserName: TextInputEditText): Boolean {
        val text = inputTextUserName.text.toString()
        if (text.trim().isEmpty()) {
            val error = getString(R.string.please_input_your_name)
            setError(inputTextUserName, error)
            return true
        }
        if (text.length < 4) {
            val error = getString(R.string.low_name)
            setError(inputTextUserName, error)
            return true
        }
        name = text
        return false
    }

    private fun setError(textInputEditText: TextInputEditText, error: String) {
        // Focus first so the error icon and message appear on the field the user must fix.
        textInputEditText.requestFocus()
        textInputEditText.error = error
    }

    // Index of the chosen picture, -1 meaning none yet; the save button refuses to continue while
    // it is -1.
    private var image = -1
    private var name = ""
    private var country = ""
    // With isSignIn true, choosing a picture chains straight into the country dialog, which starts
    // Google sign-in; from the profile image click it only updates the picture.
    private fun showDialogChoseYourImage(isSignIn: Boolean = false) {

        DialogShowImageUser.getDialog(object : OnIntResultClickListener {
            override fun onClick(position: Int) {
                changeImageChallenge(
                    this@SplashScreen,
                    findViewById(R.id.image_profile_user),
                    position
                )
                // Stored as the zero-based position; changeImageChallenge adds 1 when building the
                // asset file name.
                image = position
                if (isSignIn) showDialogChoseYourCountry()
            }

        }).show(supportFragmentManager, null)
    }

    private lateinit var waitDialog: WaitDialog
    private fun showDialogChoseYourCountry() {
        DialogSelectYourCountry.getDialog(object : OnItemCountryListener {
            override fun onClick(countryPathU: String?) {
                // The !! assumes the dialog never reports a null path.
                country = countryPathU!!
                // commit writes synchronously, so the country is on disk before sign-in starts and
                // getUser can read it.
                getSharedPreferencesEditor().putString(SplashScreen.KEY_PATH_COUNTRY, country)
                    .commit()

                // Uses the current image, name and country fields; name is only set once
                // scanEditText has passed, otherwise it is still empty.
                signInWithGoogle = SignInWithGoogle(this@SplashScreen, image, name, country)
                signInWithGoogle.signIn()

                // 12 * 10000 gives 120000 ms passed as the wait dialog's duration; it is kept in
                // waitDialog so onCancel can dismiss it.
                waitDialog = WaitDialog.getDialog(this@SplashScreen, 12 * 10000L)
                waitDialog.show(supportFragmentManager, null)
            }

        }).show(supportFragmentManager, null)
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        val name = findViewById<TextInputEditText>(R.id.input_text_user_name).text.toString()

        // Shows 15 minus the current length, e.g. 4 characters show 11; past 15 characters the
        // number goes negative.
        findViewById<TextView>(R.id.text_show_count_free_splash).text = (15 - (name.length)).toString()

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable) {
    }

    // Ids are compared against views looked up again each time, so each branch matches exactly one
    // of the views registered in signInApp.
    override fun onClick(v: View) {
        val id = v.id
        if (id == findViewById<View>(R.id.image_profile_user).id) {

            showDialogChoseYourImage()

        } else if (id == findViewById<View>(R.id.btn_save_user_details_and_contenue).id) {
            // Local save path: needs a valid name and a chosen picture, then marks first open as
            // done and stores name and picture index before leaving.
            if (scanEditText(findViewById(R.id.input_text_user_name))) return
            // Instead of failing silently, a missing picture reopens the picture dialog with a
            // hint.
            if (image == -1) {
                Toast.makeText(
                    this,
                    getString(R.string.please_choose_a_picture),
                    Toast.LENGTH_LONG
                ).show()
                showDialogChoseYourImage()
                return
            }
            // commit, not apply, so the data is on disk before openApp finishes this activity.
            getSharedPreferencesEditor().putBoolean(SplashScreen.KEY_FIRST_OPEN, false)
                .putString(SplashScreen.KEY_NAME, name)
                .putString(SplashScreen.KEY_IMAGE_USER, image.toString()).commit()


            openApp()

        } else if (id == findViewById<View>(R.id.btn_save_user_details_and_contenue).id) {
            if (scanEditText(findViewById(R.id.input_text_user_name))) return
            getSharedPreferencesEditor().putString(SplashScreen.KEY_NAME, name)
                .commit()

            startActivity(Intent(this, MainActivity::class.java))
        } else if (id == findViewById<View>(R.id.btn_sign_in_with_google).id) {

            // Google sign-in needs a network, so without one only the no-internet dialog appears
            // and nothing is chained.
            if (checkFoundInternet(this)) {
                // Starts the chain: picture, then country, then Google sign-in, with the toast
                // telling the user to pick a picture first.
                showDialogChoseYourImage(true)
                Toast.makeText(
                    this,
                    getString(R.string.please_choose_a_picture),
                    Toast.LENGTH_LONG
                ).show()
            } else DialogNoInternet.getDialog().show(supportFragmentManager, null)

        }
    }

    // Called once Firebase sign-in completes.
    override fun onSuccessful() {
        openApp()
    }

    // Shared failure path for a cancelled result, a failed sign-in and the wait timeout: shows the
    // message, closes the wait dialog and signs out so a half-finished login is not kept.
    // waitDialog is lateinit, so this needs the country dialog to have created it.
    override fun onCancel(message: String) {
        Toast.makeText(this, "alex", Toast.LENGTH_SHORT).show()
        showError(supportFragmentManager, message)
        waitDialog.dismiss()
        FirebaseAuth.getInstance().signOut()
    }

    override fun onTimeWaitEnd(from: Int?) {
        // Signs out before onCancel, which signs out again.
        FirebaseAuth.getInstance().signOut()
        onCancel("خطا يرجى اعادة المحاولة")
    }

    // Nullable but used with !!, so it must be assigned in onCreate before any callback uses it.
    var handler: Handler? = null

    // a single instance so that removeCallbacks can cancel the posted one
    private val runnable: Runnable = Runnable {
        if (!myAds.isShowingAdOpenApp && !isFinishing) {
            MyAds.getAds(null)
            openApp()
        }
    }

    // Clears the listeners and the pending runnable so openApp runs only once, from here. On first
    // open the sign-in form shows instead, once.
    override fun onDismissOpenAppAd() {
        findViewById<LottieAnimationView>(R.id.lot_start_app).removeAllAnimatorListeners()
        handler!!.removeCallbacks(runnable)
        if (!sharedPreferences.getBoolean(SplashScreen.KEY_FIRST_OPEN, true))
            openApp()
        else if (findViewById<View>(R.id.lay_sign_in).visibility != View.VISIBLE)
            signInApp()


    }

    // Drops the animator listener and the pending runnable, so nothing calls openApp after the
    // activity is destroyed.
    override fun onDestroy() {
        super.onDestroy()
        findViewById<LottieAnimationView>(R.id.lot_start_app).removeAllAnimatorListeners()
        handler!!.removeCallbacks(runnable)
    }

    // Schedules only when the app has no pending jobs at all, so repeat launches do not reset the
    // timer; it also records the current time under KEY_LAST_OPEN_LEVEL_QUESTION.
    private fun schedulerNewNotification() {
        val scheduler =
            getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler
        if (scheduler.allPendingJobs.size < 1) {
            getSharedPreferences(SplashScreen.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit()
                .putLong(SplashScreen.KEY_LAST_OPEN_LEVEL_QUESTION, System.currentTimeMillis())
                .apply()
            val builder = JobInfo.Builder(
                JOB_ID,
                ComponentName(this, MyJobService::class.java)
            )
            // Up to Android N the job repeats every three days; on newer versions it runs once, no
            // sooner than three days from now.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) builder.setPeriodic(SplashScreen.THREE_DAY_TIMESTAMP) else builder.setMinimumLatency(
                SplashScreen.THREE_DAY_TIMESTAMP
            )
            // Persisting across reboots needs the RECEIVE_BOOT_COMPLETED permission, otherwise
            // JobScheduler rejects the job.
            builder.setPersisted(true)
            scheduler.schedule(builder.build())
        }
    }

    companion object {

        fun getTextDescriptionApp(context: Context): String {
            return context.getString(R.string.text_app)
        }

        /**
         * Builds a black view at 40% opacity with a fixed id, so callers can add it as an overlay
         * and later find it by that id.
         */
        fun getView(context: Context): View {
            val view = View(context)
            view.setBackgroundColor(Color.BLACK)
            view.id = R.id.id_view_show_when_show_alert_dialog
            view.alpha = .4f
            return view
        }

        fun showError(
            supportFragmentManager: FragmentManager,
            message: String
        ) {
            DialogShowMessage.showMessage(message).show(supportFragmentManager, null)
        }

        /**
         * One player shared by playSound and soundWhenClickButton, so a new sound always stops and
         * releases the previous one first.
         */
        private var mySound: MediaPlayer? = null
        fun playSound(context: Context, soundInt: Int) {
            if (mySound != null) {
                mySound!!.stop()
                mySound!!.release()
                mySound = null
            }
            // MediaPlayer.create returns null when the resource cannot be prepared, in which case
            // the start call throws.
            mySound = MediaPlayer.create(context, soundInt)
            mySound!!.start()
        }

        /**
         * Builds the user from saved preferences, with empty strings as defaults and "0" for the
         * picture index. If no one is signed in, uid is null and toString turns it into the text
         * "null".
         */
        fun getUser(context: Context): UserThisApp {
            val sharedPreferences = context.getSharedPreferences(
                SplashScreen.SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE
            )
            val token: String = sharedPreferences
                .getString(SplashScreen.KEY_TOKEN_FIREBASE, "")!!

            val uid = FirebaseAuth.getInstance().uid.toString()
            val imageUser = sharedPreferences.getString(SplashScreen.KEY_IMAGE_USER, "0")!!
            val name = sharedPreferences.getString(SplashScreen.KEY_NAME, "")!!
            val userName = sharedPreferences.getString(SplashScreen.KEY_USER_NAME, "")!!
            val pathCountry = sharedPreferences.getString(SplashScreen.KEY_PATH_COUNTRY, "")!!

            return UserThisApp(
                token,
                uid,
                imageUser,
                name,
                userName,
                pathCountry
            )
        }

        /**
         * Cancels the alarm whose PendingIntent matches this broadcast intent and request code 0;
         * if none matches, cancel does nothing.
         */
        fun removeOldScheduler(context: Context) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(context, MyBroadcastReceived::class.java)
            alarmManager.cancel(
                PendingIntent.getBroadcast(
                    context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            )
        }

        /**
         * Shows a custom long toast at the top of the screen and plays the pop sound, which also
         * stops any sound already playing.
         */
        fun showMessage(context: Context, message: String) {

            val toast = Toast(context)
            val view = LayoutInflater.from(context)
                .inflate(R.layout.view_message_when_challenge, null)
            val textMessage = view.findViewById<TextView>(R.id.text_message)
            textMessage.text = message
            toast.view = view
            toast.duration = Toast.LENGTH_LONG
            toast.setGravity(Gravity.TOP, 0, 0)
            soundWhenClickButton(
                context,
                R.raw.sound_pop
            )
            toast.show()
        }

        /**
         * From Android M the status bar gets dark icons on a light background; the assignment
         * replaces any other system UI flags. Older versions get a black bar instead.
         */
        fun changeDecor(window: Window) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val decorView = window.decorView
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                window.statusBarColor = Color.BLACK
            }
        }

        /**
         * Keeps one decimal digit unless the fractional part is under 0.1: 3.25 gives "3.2", 3.05
         * gives "3", and 7.0 gives "7". The digit is cut, not rounded, so 3.29 also gives "3.2".
         */
        fun cutDegree(d: Float): String {
            val split = d.toString().split(".")
            return if (("." + split[1]).toFloat() < .1f) split[0] else split[0] + "." + split[1][0]
        }

        /**
         * Left-pads with zeros to two characters: 5 gives "05", 12 stays "12", and 123 stays "123"
         * because the count goes negative and the loop does not run.
         */
        fun getNumber(num: Int): String {
            val count = 2 - num.toString().length
            var generatedString = num.toString()
            for (i in 0 until count) generatedString = "0$generatedString"
            return generatedString
        }

        /**
         * On M and newer only Wi-Fi or cellular transports count as connected, so other transports
         * report false; older versions use the deprecated NetworkInfo check.
         */
        fun checkFoundInternet(context: Context): Boolean {
            val cm =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //for new API versions.
                val n = cm.activeNetwork
                if (n != null) {
                    val nc = cm.getNetworkCapabilities(n)
                    return nc != null && (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                }
                return false
            } else {
                val activeNetwork = cm.activeNetworkInfo
                return activeNetwork != null && activeNetwork.isConnected
            }
        }

        fun like(context: Context, link: String) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        }

        /**
         * Picture indexes are zero-based and files one-based with two digits, so index 0 loads
         * image_user/image_user01.png. A missing or unreadable asset shows a message dialog, which
         * requires the context to be an AppCompatActivity.
         */
        fun changeImageChallenge(
            context: Context,
            image: ImageView,
            imageChallengeNumber: Int
        ) {
            try {
                val path =
                    "image_user/image_user" + getNumber(imageChallengeNumber + 1) + ".png"
                image.setImageBitmap(
                    context.assets.open(path).use { BitmapFactory.decodeStream(it) }
                )
            } catch (e: Exception) {
                DialogShowMessage.showMessage("الرجاء تحديث التطبيق الى آخر اصدار \n للتمكن من رؤية صورة صديقك")
                    .show((context as AppCompatActivity).supportFragmentManager, null)
            }
        }

        /**
         * Orders the two ids so both users get the same key: ("b", "a") and ("a", "b") both give
         * "b-a".
         */
        fun sortId(myId: String, hisId: String): String {
            return if (myId.compareTo(hisId) > 0) {
                "$myId-$hisId"
            } else {
                "$hisId-$myId"
            }
        }

        fun soundWhenClickButton(context: Context, soundInt: Int) {
            if (mySound != null) {
                mySound!!.stop()
                mySound!!.release()
                mySound = null
            }
            mySound = MediaPlayer.create(context, soundInt)
            mySound!!.start()
        }

        /**
         * Adds four buttons tagged 0 to 3, each with weight 1 and zero height, so they share the
         * layout height equally. The context must implement View.OnClickListener, or the cast
         * throws ClassCastException.
         */
        fun inflateButton(
            context: Context,
            arrayButton: ArrayList<Button>,
            linearLayout: LinearLayout
        ) {
            val listener = context as View.OnClickListener

            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0)
            layoutParams.weight = 1f
            layoutParams.setMargins(20, 10, 20, 10)

            for (i in 0..3) {
                val button = LayoutInflater.from(context)
                    .inflate(R.layout.view_button, null) as Button

                button.setOnClickListener(listener)
                button.tag = i
                arrayButton.add(button)
                linearLayout.addView(button, layoutParams)
            }
        }

        /**
         * Transparent background so only the inflated wait layout shows; it is not cancelable
         * unless isCancelable is true.
         */
        fun getWaitDialog(context: Context, isCancelable: Boolean = false): Dialog {
            val dialog = Dialog(context)
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            val viewDialog: View = dialog.layoutInflater.inflate(R.layout.view_wait, null)
            dialog.setCancelable(isCancelable)
            dialog.setContentView(viewDialog)
            return dialog
        }


        /**
         * Character.toChars handles code points above 0xFFFF by returning a surrogate pair, so
         * 0x1F600 becomes a two-char string.
         */
        fun convertToEmoji(code: Int): String = String(Character.toChars(code))

        /**
         * Loaded together on first lookup and read as parallel arrays: the name at index i belongs
         * to the path at index i.
         */
        var arrayCountryName: Array<String>? = null
        var arrayCountryPath: Array<String>? = null


        /**
         * Linear search of the path array; an unknown path returns the fixed "UN KNOW" text.
         */
        fun getNameCountry(context: Context, namePath: String): String {
            if (arrayCountryPath == null) {
                arrayCountryPath = context.resources.getStringArray(R.array.country_path)
                arrayCountryName = context.resources.getStringArray(R.array.country)
            }
            arrayCountryPath!!.forEachIndexed { i, value ->
                if (value == namePath) return arrayCountryName!![i]
            }

            return "UN KNOW"
        }

        /**
         * One Toast reused across calls, so a new message replaces the text of the one showing
         * instead of stacking; context is only needed for the first call.
         */
        private var toast: Toast? = null
        fun showToast(context: Context?, message: String) {
            if (toast == null) toast = Toast.makeText(context!!, message, Toast.LENGTH_LONG)
            toast!!.setText(message)
            toast!!.show()
        }

        /**
         * Loads country/<path>.png from assets; a null view or a missing file goes to the catch
         * and shows a toast.
         */
        fun changeImageCountry(
            context: Context,
            imageCountry: ImageView?,
            imagePathCountry: String
        ) {
            try {
                imageCountry!!.setImageBitmap(
                    context.resources.assets.open(
                        "country/$imagePathCountry.png"
                    ).use { BitmapFactory.decodeStream(it) }
                )
            } catch (e: java.lang.Exception) {
                showToast(context, "Error Edit your Image")
            }
        }

        /**
         * True only when a process with exactly the package name is at foreground importance;
         * other processes of the app are not matched.
         */
        fun isForeground(context: Context): Boolean {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runningAppProcessInfo = activityManager.runningAppProcesses
            val packageName = context.packageName
            for (appProcess in runningAppProcessInfo) {
                if (IMPORTANCE_FOREGROUND == appProcess
                        .importance && packageName == appProcess.processName
                ) {
                    return true
                }
            }
            return false
        }

        var COUNT_SHOW_ADS_EXIT_EDITOR_AND_CHAT_AND_ADD_FREIND = 2

        fun setRotation(resources: Resources, lot: LottieAnimationView) {
        }

        /**
         * Written false only when the local profile is saved; read by the animation listener and
         * onDismissOpenAppAd.
         */
        const val KEY_FIRST_OPEN = "first_open"
        val KEY_LAST_OPEN_APP = "last_open"
        const val SHARED_PREFERENCES_NAME = "challenge_app"

        const val KEY_NAME = "name"
        const val KEY_USER_NAME = "userName"
        const val KEY_IMAGE_USER = "userImage"
        const val KEY_UID_FIREBASE = "uid"
        /**
         * Same string as KEY_NAME, and both image keys below share "image", so those pairs are
         * interchangeable.
         */
        const val KEY_NAME_FIREBASE = "name"
        const val KEY_USER_NAME_FIREBASE = "userName"
        const val KEY_IMAGE_USER_FIREBASE = "image"
        const val KEY_IMAGE_FIREBASE = "image"
        const val KEY_LAST_MESSAGE_FIREBASE = "lastMessage"
        const val KEY_TOKEN_FIREBASE = "token"

        const val EXTRA_TIME = "extra_time"

        const val COUNT_IMAGE_USERS = 59

        const val PATH_USERS_FIREBASE = "users"
        const val KEY_IS_PUT_ME_IN_USERS = "isPutMeInUsers"

        val COUNT_LEVEL = 6
        val COUNT_SHOW_ADS_EXIT_LEVLE_QUESTION = 3
        val COUNT_AFTER_WATCH_AD_OR = 10f
        val COUNT_TRY_PLAY_MULT_PLAYER = 1
        val SHOW_ADS_COUNT_4_ANSWER = 3
        val COUNT_SHOW_ADS_AFTER_EXIT_CHAT = 8
        val COUNT_PLUS_WHEN_CURRENT_ANSWER_LEVEL_QUESTION = 5f
        val COUNT_DEGREE_FOR_PLAY_ONLINE_OR_BTN_HELP = 2f
        val COUNT_DEGREE_FOR_HELP = 20
        /**
         * 259200 seconds times 1000 gives 259,200,000 ms, which is 72 hours.
         */
        val THREE_DAY_TIMESTAMP = 259200 * 1000L

        val KEY_PLAY_SOUND = "play_sound"
        val SHARED_PREFERENCES_NAME_SOUND = "shared_preferences_name"

        const val PATH_USER_FRIENDS_FIREBASE = "userFriends"
        const val PATH_KEY_HIS_FRIENDS_FIREBASE = "hisFriends"

        val KEY_REQUEST_FRIEND = "requestFriend"
        val KEY_USER_HAVE_FRIENDS = "have_friends"
        val COUNT_REQUEST_FRIEND = "countRequestToFriend"
        val KEY_FRIEND = "friend"
        const val TYPE_OFFLINE = "type_offline"
        const val EXTRA_DIFFICULT_CHALLENGE_ONLINE = "difficult_challenge_online"
        /**
         * Same string as EXTRA_DIFFICULT_CHALLENGE_ONLINE, so either name addresses the same key.
         */
        const val KEY_DIFFICULT_CHALLENGE_ONLINE = "difficult_challenge_online"

        const val EXTRA_CAHLLENGE = "extraCountry"
        val EXTRA_TIME_STAMP = "randomValue"
        const val EXTRA_IS_DEVICE_QUESTION_PUTTING = "device_putting_question"

        /**
         * 30,000 ms.
         */
        val DEFAULT_WAIT_TIME = 1000L * 30
        val KEY_TYPE_ANSWER = "typeAnswer"

        const val PATH_KEY_DEGREE_AND_NUMBER_QUESTION = "degreeAndNumberQuestion"
        const val KEY_DEGREE = "degree"
        val KEY_TIMESTAMP_LOCALE = "timestampLocale"
        val KEY_TIMESTAMP_FIREBASE = "timestamp"
        const val PATH_KEY_START_PLAY = "startPlay"
        val PATH_KEY_END_CHALLENGE = "endChallenge"
        const val PATH_KEY_EXIT_CHALLENGE = "exitChallenge"
        /**
         * Alias of PATH_KEY_EXIT_CHALLENGE, so both names always hold the same value.
         */
        const val KEY_EXIT_CHALLENGE = PATH_KEY_EXIT_CHALLENGE

        const val KEY_DOCUMENT_NAME_CHALLENGE_FREE_NOW = "nameDocChallengeNowFree"
        const val EXTRA_TRY_FIND_CHALLENGE = "tryFindChallenge"
        const val PATH_CHALLENGE_FIREBASE = "challengeUser"
        const val PATH_KEY_CHALLENGE_NOW_FREE = "challengeNowFree"

        const val KEY_PATH_COUNTRY = "pathCountry"
        const val KEY_COUNTRY_PATH_FIREBASE = "countryPath"

        val TYPE_CHALLENGE = "challenge"

        const val PATH_CHALLENGE_SEARCH_FIREBASE = "challengeFinder"

        const val KEY_COUNT_ENTER_ACT_EDITOR_AND_CHAT_AND_ADD_FREIND = "count_enter_editor_act"
        val COUNT_ADD_FRIEND_FROM_CHALLENGE = 10
        val KEY_COUNT_Add_friend_from_challenge_PLAY = "count_add_friend"

        val TYPE_NEW_MESSAGE = "message"
        val TYPE_NEW_FRINED = "newFriend"

        const val PATH_KEY_CAN_BE_FRIEND = "canFriends"

        val KEY_SHOW_AD_AFTER_REQUEST_FRIEND = "showAddAfterRequestFriend"

        const val KEY_OPEN_LEVEL = "sum"
        const val NAME_SHARED_LEVEL = "level_app"
        val KEY_COUNT_TRY_PLAY = "count_try_play"
        val KEY_COUNT_TRY_PLAY_MULT_PLAYER = "count_try_play_mult_player"
        val KEY_COUNT_ENTER_THIS_ACT = "count_enter_this_act"
        val KEY_COUNT_NEW_MESSAGE_FIREBASE = "countNewMessage"
        val KEY_IS_NEW_MESSAGE_FIREBASE = "newMessage"

        val KEY_DATE_FIREBASE = "d"
        val KEY_DATE_SERVER_FIREBASE = "e"
        val KEY_WHO_ANSWER = "who_answer"
        val KEY_NUMBER_QUESTION = "number_question"
        val KEY_END_TIME = "endTime"
        val KEY_ANSWER_ONE = "a1"
        val KEY_ANSWER_TWO = "a2"
        val KEY_ANSWER_THREE = "a3"
        val KEY_ANSWER_FOUR = "a4"
        val KEY_QUESTION = "q"
        val KEY_MESSAGE_STATE = "m"
        val TYPE_NOTIFICATION = "typeNotification"
        val KEY_LAST_OPEN_LEVEL_QUESTION = "last_open_level"
        const val KEY_SHOW_TOAST_LEVEL_QUESTION_SHOW = "show_toast_level_question_show"

        const val PATH_CHAT_FIREBASE = "c"
        const val PATH_KEY_US_CHATS_FIREBASE = "usChat"
        const val PATH_KEY_MESSAGE = "message"
        const val PATH_KEY_ANSWER = "answer"
        const val PATH_KEY_QUESTION_FIREBASE = "question"

        /**
         * Request code that onActivityResult checks to recognise the Google sign-in result.
         */
        val RC_SIGN_IN = 1
        const val EXTRA_GET_FROM_NOTIFICATION = "fromNotification"

        const val DEFAULT_DEGREE_FOR_APP = 15f
        const val EXTRA_CHALLENGES_OR_FRIEND = "extra_challenges_or_friend"

        const val EXTRA_POSITION = "position"

        val KEY_COUNT_PLAY_VIRSUAL = "count_play_virsual"
        val KEY_IS_REAT = "is_reat"
        val KEY_REAT_APP = "reat_app"
        val COUNT_END_CHALLENGE = "count_end_challenge"
        val KEY_SHOW_SHARE_APP_WITH_FRIEND_AFTER_END_CHALLENGE_ONLINE =
            "show_dialog_share_app"
        val URI_FOR_MY_APP =
            "https://play.google.com/store/apps/details?id=com.dravezo.challenge_math"

        val KEY_NOT_IN_THE_CHAT = "not_found_in_chat"
        val KEY_NOTIFICATION = "key_notification"

        val MESSAGE_TYPE_SEND_NOT_HAVE_DEGREE = "N"

        const val KEY_ARRAY_QUESTION = "array_question"

        val MESSAGE_TYPE_TEXT = "T"
        val MESSAGE_TYPE_IMAGE = "I"
        val MESSAGE_TYPE_VIDEO = "V"
        val MESSAGE_TYPE_DOCUMENT = "D"

        val KEY_TYPE = "p"
        val KEY_SENDER_ID = "s"
        val KEY_USER_NAME_MESSAGE = "u"
        val KEY_TEXT = "t"
        val KEY_RECIPIENT_ID = "r"


        val SPACE_BETWEEN_ADS_SEARCH_USER = 4
        const val SPACE_BETWEEN_ADS_USER_CHAT = 4
    }


    override fun onClick(text: String?) {}


}
