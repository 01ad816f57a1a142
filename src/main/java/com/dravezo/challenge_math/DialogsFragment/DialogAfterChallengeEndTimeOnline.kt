/*
 * Shows a challenge message built around challengeData.name and the value of myDegree, with one
 * exit button. Unlike the other dialogs, its listener is not passed in. onAttach takes it from the
 * host context, so the hosting activity must implement OnButtonDialogClick. The exit button only
 * calls that listener and does not dismiss, so closing the dialog is left to the host.
 */
package com.dravezo.challenge_math.DialogsFragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.dravezo.anasmugally.OperatorWithMyAppAd
import com.dravezo.challenge_math.Encapsulation.User.UserThisApp
import com.dravezo.challenge_math.MyInterface.OnButtonDialogClick
import com.dravezo.challenge_math.R

class DialogAfterChallengeEndTimeOnline(
    val myDegree: Float = 0f,
    val challengeOwnerDevice: UserThisApp = UserThisApp(),
    val challengeData: UserThisApp = UserThisApp()
) : DialogFragment() {

    companion object {

        fun getDialog(
            myDegree: Float,
            challengeOwnerDevice: UserThisApp,
            challengeData: UserThisApp
        ): DialogAfterChallengeEndTimeOnline {

            return DialogAfterChallengeEndTimeOnline(
                myDegree,
                challengeOwnerDevice,
                challengeData
            )
        }

    }

    /**
     * This field is assigned in onAttach, which runs before onCreate and before the view exists,
     * so it is set before any click. A recreated instance binds to the new host again.
     */
    private lateinit var onButtonDialogClick: OnButtonDialogClick

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host does not implement OnButtonDialogClick.
        onButtonDialogClick = context as OnButtonDialogClick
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
        return inflater.inflate(
            R.layout.fragment_dialog_after_challenge_end_time_online,
            container,
            false
        )
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //set no background to dialog
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        //ads
        OperatorWithMyAppAd.getInstance(context!!).setAdToViewGroup(requireView().findViewById(R.id.view_ad))

        //cant cancel
        isCancelable = false


        //show text
        requireView().findViewById<TextView>(R.id.text_show_details_challenge).text =

            getString(R.string.text_challenge_online1) + " " + challengeData.name + " " + getString(R.string.text_challenge_online2)

        // myDegree uses Float.toString rather than cutDegree, so 15f shows as "15.0+ " followed by
        // the degree string.
        requireView().findViewById<TextView>(R.id.text_show_degree).text =

            myDegree.toString() + "+ " + getString(R.string.degree)


        requireView().findViewById<Button>(R.id.btn_exit).setOnClickListener {

            // There is no dismiss here. The dialog stays open until the host's listener closes it.
            onButtonDialogClick.onClickButton(it)

        }
    }
}
