/*
 * Shows a challenge prompt from chat that pairs the device owner with a challenging user, and it
 * gives up on its own after a ten second countdown. Both users reach the constructor through
 * getDialog and live only in fields, so onCreate dismisses an instance the system rebuilds. Either
 * button, or the timer running out, ends the timer, dismisses the dialog and reports a view to the
 * host through OnButtonDialogClick. A timeout reports the cancel button, so the host gets the same
 * view a cancel press would give.
 */
package com.dravezo.challenge_math.DialogsFragment

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment

import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.Encapsulation.User.UserThisApp
import com.dravezo.challenge_math.MyInterface.OnButtonDialogClick
import com.dravezo.challenge_math.R

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor that
 * the system can use when it recreates the fragment; such an instance holds empty users.
 */
class DialogStartPlayFromChat(
    private val userOwnerDevice: UserThisApp = UserThisApp(),
    private val challengeUser: UserThisApp = UserThisApp()
) : DialogFragment(), View.OnClickListener {
    /**
     * Set by createTimer during onViewCreated. Both onClick and onDismiss cancel it.
     */
    private lateinit var timer: CountDownTimer
    private lateinit var onButtonDialogClick: OnButtonDialogClick

    companion object {
        fun getDialog(
            userOwnerDevice: UserThisApp,
            challengeData: UserThisApp
        ): DialogStartPlayFromChat {
            return DialogStartPlayFromChat(userOwnerDevice, challengeData)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system after a configuration change or process restore: what the caller handed in is gone.
        if (savedInstanceState != null) dismiss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement OnButtonDialogClick, or this cast throws
        // ClassCastException on attach. With isCancelable false, back presses and outside touches
        // do not close the dialog, so it closes only through the paths that notify the host.
        onButtonDialogClick = context as OnButtonDialogClick
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_dialog_start_play_from_chat_online,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog!!.window!!.setWindowAnimations(R.style.all_dialog)
        setDetails()
        //Create timer auto start play
        createTimer()
        requireView().findViewById<Button>(R.id.btn_start_play_online).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.btn_cancel_request_challenge)
            .setOnClickListener(this)

    }

    /**
     * Fills both halves of the layout from the two users. The avatar comes from the image value
     * converted with toInt(), the flag and country name from countryPath, and the label from the
     * name.
     */
    private fun setDetails() {
        SplashScreen.changeImageChallenge(
            requireContext(),
            requireView().findViewById(R.id.image_challenge),
            challengeUser.image.toInt()
        )
        SplashScreen.changeImageChallenge(
            requireContext(),
            requireView().findViewById(R.id.image_device_owner_dialog),
            userOwnerDevice.image.toInt()
        )
        SplashScreen.changeImageCountry(
            requireContext(),
            requireView().findViewById(R.id.image_country_challenge),
            challengeUser.countryPath
        )
        SplashScreen.changeImageCountry(
            requireContext(),
            requireView().findViewById(R.id.image_country_device_owner_dialog),
            userOwnerDevice.countryPath
        )
        requireView().findViewById<TextView>(R.id.text_country_name_device_owner_dialog).text =
            SplashScreen.getNameCountry(requireContext(), userOwnerDevice.countryPath)
        requireView().findViewById<TextView>(R.id.text_country_name_challenge).text =
            SplashScreen.getNameCountry(requireContext(), challengeUser.countryPath)
        requireView().findViewById<TextView>(R.id.name_device_owner_dialog).text =
            userOwnerDevice.name
        requireView().findViewById<TextView>(R.id.name_challenge).text = challengeUser.name
    }

    private fun createTimer() {
        // Runs ten seconds with one-second ticks. The label shows whole seconds left by integer
        // division, so 9400 ms left shows 9.
        timer = object : CountDownTimer(10000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (requireView().findViewById<TextView>(R.id.text_show_timer_start_play_auto) != null) {
                    requireView().findViewById<TextView>(R.id.text_show_timer_start_play_auto).text =
                        (millisUntilFinished / 1000).toString()
                }
            }

            override fun onFinish() {
                this@DialogStartPlayFromChat.dismiss()
                // When time runs out, the host receives the cancel button's view, exactly as if
                // the user had pressed cancel.
                onButtonDialogClick.onClickButton(requireView().findViewById(R.id.btn_cancel_request_challenge))
            }

        }
        timer.start()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Also stops the timer when the dialog closes another way (the host dismisses it, or
        // finishes or is rebuilt), since onTick and onFinish read requireView().
        timer.cancel()
    }

    override fun onClick(v: View?) {
        // Cancelling before dismissing means no later tick or finish fires. Dismissing then
        // reaches onDismiss, which calls cancel again with no further effect. The clicked view,
        // start or cancel, tells the host which one was chosen.
        timer.cancel()
        dismiss()
        onButtonDialogClick.onClickButton(v)
    }

}
