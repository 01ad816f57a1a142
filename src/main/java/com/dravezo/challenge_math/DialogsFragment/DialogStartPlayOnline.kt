/*
 * Shows the two opponents of an online match side by side: avatar, country flag, country name and
 * name. A 15-second countdown presses the start button by itself when it runs out. A manual tap
 * and the countdown's end both go through onClick, which closes the dialog and passes the button
 * view to the listener. The companion keeps one shared instance, and onDismiss clears it so the
 * next request builds a new dialog.
 */
package com.dravezo.challenge_math.DialogsFragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.content.DialogInterface
import androidx.fragment.app.DialogFragment
import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.Encapsulation.User.UserThisApp
import com.dravezo.challenge_math.MyInterface.OnButtonDialogClick
import com.dravezo.challenge_math.R

/**
 * The defaults let the class be built without arguments; real users and the listener only arrive
 * through getDialog.
 */
class DialogStartPlayOnline(
    private val deviceOwnerData: UserThisApp = UserThisApp(),
    private val challengeData: UserThisApp = UserThisApp(),
    private val onButtonDialogClick: OnButtonDialogClick? = null
) : DialogFragment() , View.OnClickListener{

    private lateinit var timer: CountDownTimer

    companion object{
        private var dialog : DialogStartPlayOnline? = null

        /**
         * While the cached instance is not yet dismissed, later calls return it with its original
         * users and listener, and the new arguments are ignored.
         */
        fun getDialog(deviceOwnerData: UserThisApp,challengeData: UserThisApp, onButtonDialogClick: OnButtonDialogClick) : DialogStartPlayOnline{
            // A new instance is made when none is cached or the cached one is detached.
            if (dialog == null || dialog!!.isDetached){
                dialog = DialogStartPlayOnline(deviceOwnerData, challengeData, onButtonDialogClick)
            }
            return dialog!!
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system after a configuration change or process restore: what the caller handed in is gone.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_start_play_online, container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = false
        // `this.dialog` resolves to the fragment's own Dialog window holder, not the companion's
        // cached instance.
        this.dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // The timer starts before the details are filled, so the countdown begins as soon as the
        // view exists.
        createTimer()
        setDetails()
        view.findViewById<Button>(R.id.btn_start_play_online).setOnClickListener(this)
    }

    @SuppressLint("SetTextI18n")
    private fun setDetails(){
        // The avatar is converted with toInt before being passed to changeImageChallenge.
        SplashScreen.changeImageChallenge(context!!,view!!.findViewById(R.id.image_challenge), challengeData.image.toInt())
        SplashScreen.changeImageChallenge(context!!,view!!.findViewById(R.id.image_device_owner_dialog), deviceOwnerData.image.toInt())

        SplashScreen.changeImageCountry(context!!,view!!.findViewById(R.id.image_country_challenge), challengeData.countryPath)
        SplashScreen.changeImageCountry(context!!,view!!.findViewById(R.id.image_country_device_owner_dialog), deviceOwnerData.countryPath)

        view!!.findViewById<TextView>(R.id.text_country_name_device_owner_dialog).text = SplashScreen.getNameCountry(context!!, deviceOwnerData.countryPath)
        view!!.findViewById<TextView>(R.id.text_country_name_challenge).text = SplashScreen.getNameCountry(context!!, challengeData.countryPath)

        view!!.findViewById<TextView>(R.id.name_device_owner_dialog).text = deviceOwnerData.name
        view!!.findViewById<TextView>(R.id.name_challenge).text = challengeData.name
    }

    // Starts the game automatically when the countdown runs out
    private fun createTimer(){
        // Runs 15000 ms with a tick every 1000 ms. The number shown is the whole seconds left; for
        // example, 14999 ms shows "14".
        timer = object : CountDownTimer(15000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                view!!.findViewById<TextView>(R.id.text_show_timer_start_play_auto).text = (millisUntilFinished / 1000).toString()
            }

            override fun onFinish() {
                // The listener receives the start button view, exactly as with a manual tap.
                onClick(view!!.findViewById<Button>(R.id.btn_start_play_online))
            }
        }.start()
    }

    override fun onClick(view : View) {
        // dismiss leads to onDismiss, which also cancels the timer and clears the cached instance;
        // the listener is called last.
        dismiss()
        timer.cancel()
        onButtonDialogClick!!.onClickButton(view)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Stops the ticks, which would otherwise keep writing into a view that no longer exists.
        timer.cancel()
        // A closed dialog is not handed out again, and no longer holds its listener and host.
        DialogStartPlayOnline.dialog = null
    }
}
