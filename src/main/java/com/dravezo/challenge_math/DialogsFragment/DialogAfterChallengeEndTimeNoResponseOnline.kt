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
 * Built only through getDialog. The listener is non-null, so the click handler calls it without
 * !!.
 */
class DialogAfterChallengeEndTimeNoResponseOnline private constructor(private val degree: Float,private val Challenge: UserThisApp,private var onButtonDialogClick: OnButtonDialogClick) : DialogFragment() {



    companion object {

      fun getDialog(degree: Float,Challenge: UserThisApp,onButtonDialogClick: OnButtonDialogClick):DialogAfterChallengeEndTimeNoResponseOnline{

            return DialogAfterChallengeEndTimeNoResponseOnline(degree,Challenge,onButtonDialogClick)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dialog_after_challenge_end_time_no_response_online, container, false)
    }

    /**
     * The degree text is cutDegree(degree), then two spaces, then the degree label.
     */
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
            // This dialog dismisses before calling the listener, the reverse order of the answer
            // dialogs. The listener is given btn_exit, looked up through requireView().
            dismiss()
            onButtonDialogClick.onClickButton(requireView().findViewById<Button>(R.id.btn_exit))
        }

    }
}
