/*
 * Shows a single degree followed by two spaces and the localized degree word, with one exit
 * button. Its inputs arrive through getDialog and live only in fields, so onCreate closes any
 * instance the system restores. Because the dialog cannot be cancelled, the exit button is the
 * only way out.
 */
package com.dravezo.challenge_math.DialogsFragment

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

/**
 * Built by getDialog, which always passes the listener.
 */
class DialogAfterChallengeEndTimeNoResponseOnline(private val degree: Float = 0f,private val Challenge: UserThisApp = UserThisApp(),private var onButtonDialogClick: OnButtonDialogClick? = null) : DialogFragment() {



    companion object {

      /**
       * The arguments go positionally into the constructor in the order degree, Challenge,
       * listener.
       */
      fun getDialog(degree: Float,Challenge: UserThisApp,onButtonDialogClick: OnButtonDialogClick):DialogAfterChallengeEndTimeNoResponseOnline{

            return DialogAfterChallengeEndTimeNoResponseOnline(degree,Challenge,onButtonDialogClick)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system after a configuration change or process restore: what the caller handed in is gone.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because DialogFragment places the view in its own window.
        return inflater.inflate(R.layout.fragment_dialog_after_challenge_end_time_no_response_online, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //set no background to dialog
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
       //cant cancel
        isCancelable = false

        //show degree
        requireView().findViewById<TextView>(R.id.text_show_degree)
            .let { it.text = SplashScreen.cutDegree(degree) + "  " + getString(R.string.degree) }


        requireView().findViewById<Button>(R.id.btn_exit).setOnClickListener {
            // dismiss comes before the listener call here, and the listener is given the exit
            // button looked up again from the view. That lookup is the same view as the clicked
            // one.
            dismiss()
            onButtonDialogClick!!.onClickButton(requireView().findViewById<Button>(R.id.btn_exit))
        }

    }
}
