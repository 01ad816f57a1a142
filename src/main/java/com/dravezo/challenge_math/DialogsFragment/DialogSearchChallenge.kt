/*
 * Shows a waiting dialog with an animated search message, then swaps in a pairing view that shows
 * both players and a 15-second countdown on a start button. If the host activity's intent marks a
 * challenge notification, the dialog skips the search and shows the pairing view at once. The
 * volatile isNotContinue flag is shared between the main thread and the dot loop's thread, and
 * both stopSearchNow and changeToFreeChallengeNow need the view to exist first. A click on start,
 * or the end of the countdown, hands the button to the callback and cancels the timer.
 */
package com.dravezo.challenge_math.DialogsFragment

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.Encapsulation.User.UserThisApp
import com.dravezo.challenge_math.MyInterface.OnButtonDialogClick
import com.dravezo.challenge_math.R

import me.zhanghai.android.materialprogressbar.MaterialProgressBar

/**
 * Both arguments have defaults, so the fragment can be built with no arguments.
 */
class DialogSearchChallenge(private  var deviceChallenge: UserThisApp = UserThisApp(), private var onButtonDialogClick: OnButtonDialogClick? = null) : DialogFragment() ,View.OnClickListener {
    /**
     * Lazy because the activity is only there once the fragment is attached; reading this earlier
     * throws at activity!!.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        activity!!.getSharedPreferences("challenge_app", Context.MODE_PRIVATE)
    }

    companion object {

        fun getDialog(deviceChallenge: UserThisApp, onButtonDialogClick: OnButtonDialogClick): DialogSearchChallenge {

            return DialogSearchChallenge(deviceChallenge, onButtonDialogClick)

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system after a configuration change or process restore: what the caller handed in is gone.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return inflater.inflate(R.layout.fragment_dialog_show_message_with_action, container, false)
    }

    private var thread: Thread? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The search can't be closed by back press or an outside tap until stopSearchNow turns
        // this back on.
        isCancelable = false
        dialog!!.window!!.setWindowAnimations(R.style.all_dialog)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        val intent = activity!!.intent

        if (intent.getStringExtra(SplashScreen.TYPE_NOTIFICATION) == SplashScreen.TYPE_CHALLENGE) {
            val challengeData = intent.getSerializableExtra("extra_challenges_or_friend") as UserThisApp
            changeToFreeChallengeNow(challengeData)
            // The extras are removed from the activity's intent so a dialog opened later takes the
            // search path instead of replaying this challenge.
            intent.removeExtra("extra_challenges_or_friend")
            intent.removeExtra("fromNotification")
            intent.removeExtra(SplashScreen.TYPE_NOTIFICATION)
        } else {
            createThread()
        }
    }

    private fun getDegree(): Float {
        // Falls back to 15 when nothing is stored under "degree".
        return sharedPreferences.getFloat("degree", 15F)
    }

    private fun getSharedPreferencesEditor(): SharedPreferences.Editor {
        return sharedPreferences.edit()
    }

    // Appends a dot to the search message every 400 ms, resetting it every sixth step, until stopped.
    // The loop keeps the message view it starts with, so it never asks for the fragment's view,
    // which is gone once the dialog closes.
    private fun createThread() {
        val textShowMessage = requireView().findViewById<TextView>(R.id.text_show_message)
        val lastText = textShowMessage.text.toString()
        thread = Thread {
            var i = 1

            while (true) {
                // The flag is checked only here, after each 400 ms sleep, so the loop ends within
                // about 400 ms of being stopped and posts nothing more.
                if (isNotContinue) break
                // Steps 1 to 5 each add a dot and step 6 restores the starting text, so with
                // "Searching" the view cycles through "Searching." up to "Searching....." and
                // back, every 2.4 s.
                if (i % 6 == 0) {
                    textShowMessage.post { textShowMessage.text = (lastText) }
                } else {
                    // This reads the view's current text from the worker thread, and it shadows
                    // the starting text kept for the reset.
                    val lastText = textShowMessage.text.toString()
                    textShowMessage.post { textShowMessage.text = ("$lastText.") }
                }
                i += 1
                Thread.sleep(400)
            }
        }
        thread!!.start()
    }

    // Set on the main thread and read by the loop's thread.
    @Volatile
    var isNotContinue = false

    fun stopSearchNow() {
        // Ends the animation and turns the dialog into a closable notice with an exit button in
        // place of the progress bar.
        isNotContinue = true
        isCancelable = true

        requireView().findViewById<MaterialProgressBar>(R.id.my_progress).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.text_show_message).text = getString(R.string.please_dont_exit)
        requireView().findViewById<Button>(R.id.btn_exit).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btn_exit).setOnClickListener { dismiss() }
    }

    private var userChallenge: UserThisApp? = null
    private var TIME_END_WAIT = 40_000L

    fun changeToFreeChallengeNow(challengeData: UserThisApp) {
        // The loop has to stop because the message view it updates is removed from layout_parent
        // below.
        isNotContinue = true
        userChallenge = challengeData

        // This is inflated without a parent and then becomes the only child of layout_parent.
        val view = layoutInflater.inflate(R.layout.view_start_play_online, null)!!
        view.findViewById<Button>(R.id.btn_start_play_online).setOnClickListener(this)

        setDetails(view, deviceChallenge, challengeData)

        val layout_parent = requireView().findViewById<LinearLayout>(R.id.layout_parent)
        layout_parent.removeAllViews()
        layout_parent.addView(view)
        createTimer(view)
    }

    private var timer: CountDownTimer? = null


    private fun setDetails(view: View, challengeI: UserThisApp, challengeData: UserThisApp) {


        SplashScreen.changeImageChallenge(requireContext(), view.findViewById(R.id.image_challenge), challengeData.image.toInt())
        SplashScreen.changeImageChallenge(requireContext(), view.findViewById(R.id.image_device_owner_dialog), challengeI.image.toInt())

        SplashScreen.changeImageCountry(requireContext(), view.findViewById(R.id.image_country_challenge), challengeData.countryPath)
        SplashScreen.changeImageCountry(requireContext(), view.findViewById(R.id.image_country_device_owner_dialog), challengeI.countryPath)

        view.findViewById<TextView>(R.id.text_country_name_device_owner_dialog).text = SplashScreen.getNameCountry(requireContext(), challengeI.countryPath)
        view.findViewById<TextView>(R.id.text_country_name_challenge).text = SplashScreen.getNameCountry(requireContext(), challengeData.countryPath)

        view.findViewById<TextView>(R.id.name_device_owner_dialog).text = challengeI.name
        view.findViewById<TextView>(R.id.name_challenge).text = challengeData.name
    }

    private fun createTimer(view: View) {
        // Counts down 15 s in 1 s ticks; the label shows whole seconds left, so 9,400 ms left
        // shows the start text followed by 9.
        timer = object : CountDownTimer(15_000L, 1_000L) {
            override fun onFinish() {
                // The button is looked up again through the fragment's view, which holds the
                // pairing view as a child, so this throws if the view is already gone.
                onClick(requireView().findViewById<Button>(R.id.btn_start_play_online))
            }

            override fun onTick(millisUntilFinished: Long) {

                view.findViewById<Button>(R.id.btn_start_play_online).text = "${getString(R.string.start)} ${millisUntilFinished / 1000}"
            }
        }
        timer!!.start()
    }

    override fun onClick(v: View) {
        // The timer is cancelled after the callback, so a manual click stops onFinish from calling
        // this a second time.
        onButtonDialogClick!!.onClickButton(v)
        timer?.let {
            it.cancel()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Stops the dot loop in case the dialog closes while the search is still running.
        isNotContinue = true
        // A closed dialog starts no match: the countdown stops with it.
        timer?.cancel()
        super.onDismiss(dialog)
    }
}
