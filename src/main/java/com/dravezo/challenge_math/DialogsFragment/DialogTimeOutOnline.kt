/*
 * Shows a dialog that cannot be cancelled with the degree reached when an online game times out.
 * It also fills the play-online count into the second text line. The exit click is passed to the
 * host activity through OnButtonDialogClick, which onAttach takes by casting the context. Unlike
 * the challenge version, it does not override onDismiss, so closing it does not start any
 * activity.
 */
package com.dravezo.challenge_math.DialogsFragment

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.Encapsulation.User.UserThisApp
import com.dravezo.challenge_math.MyInterface.OnButtonDialogClick
import com.dravezo.challenge_math.R

class DialogTimeOutOnline(
        private val degree: Float = 0f,
        private val Challenge: UserThisApp = UserThisApp()
) : DialogFragment() {

    /**
     * Assigned in onAttach, before any click can reach the listener.
     */
    private lateinit var onButtonDialogClick: OnButtonDialogClick


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException unless the host activity implements OnButtonDialogClick.
        onButtonDialogClick = context as OnButtonDialogClick
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system after a configuration change or process restore: what the caller handed in is gone.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_dialog_time_out, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // Back presses and outside taps are ignored; only the host's reaction to the exit button
        // can close it.
        isCancelable = false
        // The degree passes through SplashScreen.cutDegree before the label is added.
        requireView().findViewById<TextView>(R.id.text_show_degree).text =
                "${SplashScreen.cutDegree(degree)}  ${getString(R.string.degree)}"
        requireView().findViewById<TextView>(R.id.text2).apply {
            // Every "..." in the layout's text is replaced by the count constant. If the text has
            // no "...", it is left unchanged.
            text = text.toString().replace("...",
                    SplashScreen.COUNT_DEGREE_FOR_PLAY_ONLINE_OR_BTN_HELP.toString())
        }
        requireView().findViewById<Button>(R.id.btn_exit).setOnClickListener {

            // Only forwards the click; dismissing is up to the host.
            onButtonDialogClick.onClickButton(it)

        }
    }

    companion object {
        fun getDialog(degree: Float, Challenge: UserThisApp): DialogTimeOutOnline {
            return DialogTimeOutOnline(degree, Challenge)
        }


    }
}
