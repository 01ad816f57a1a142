/*
 * Shows a dialog that cannot be cancelled and reports the degree reached when an online challenge
 * runs out of time. The exit button does not close the dialog itself. It passes the click to the
 * host activity through OnButtonDialogClick, which onAttach takes by casting the context. So the
 * dialog must be shown from an activity that implements that interface. Closing the dialog opens
 * MainActivity.
 */
package com.dravezo.challenge_math.DialogsFragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.dravezo.challenge_math.Activity.MainActivity
import com.dravezo.challenge_math.Encapsulation.User.UserThisApp
import com.dravezo.challenge_math.MyInterface.OnButtonDialogClick
import com.dravezo.challenge_math.R

class DialogTimeOutForChallengeOnline(
        private val degree: Float = 0f,
        private val Challenge: UserThisApp = UserThisApp()
) : DialogFragment() {

    /**
     * Set in onAttach, which runs before the view exists, so the exit listener always finds it
     * set.
     */
    private lateinit var onButtonDialogClick: OnButtonDialogClick


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the host does not implement OnButtonDialogClick, this cast throws ClassCastException.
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

        return inflater.inflate(R.layout.fragment_dialog_time_out_challenge, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clears the window's default background, so only the inflated layout is drawn.
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // The back button and outside taps cannot close it, so the exit button is the only way
        // out.
        isCancelable = false
        // The raw Float is printed as is, so 12.5 becomes "12.5" followed by two spaces and the
        // degree label.
        requireView().findViewById<TextView>(R.id.text_show_degree).text =
                "$degree  ${getString(R.string.degree)}"
        requireView().findViewById<Button>(R.id.btn_exit).setOnClickListener {

            // The host decides what happens next; the dialog stays open until something dismisses
            // it.
            onButtonDialogClick.onClickButton(it)

        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Every dismissal opens MainActivity, except the one when the screen is rebuilt for a
        // configuration change (the rebuilt screen shows its own time-out dialog).
        if (!requireActivity().isChangingConfigurations) startActivity(Intent(activity, MainActivity::class.java))
    }

    companion object {
        /**
         * Callers build it here; the constructor defaults of 0 and an empty UserThisApp apply only
         * when the system rebuilds the fragment.
         */
        fun getDialog(degree: Float, Challenge: UserThisApp): DialogTimeOutForChallengeOnline {
            return DialogTimeOutForChallengeOnline(degree, Challenge)
        }
    }
}
