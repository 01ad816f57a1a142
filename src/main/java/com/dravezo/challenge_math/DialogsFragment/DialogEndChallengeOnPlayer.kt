/*
 * Shows the end of a single-player challenge: the degree won in this level and the overall degree,
 * each passed through SplashScreen.cutDegree before display. Two buttons, next question and go
 * out, each hand the clicked view to their own caller-supplied callback and then dismiss the
 * dialog. Cancelling is turned off, so these buttons are the only way to close it.
 */
package com.dravezo.challenge_math.DialogsFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.dravezo.anasmugally.OperatorWithMyAppAd
import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.MyInterface.OnButtonDialogClick
import com.dravezo.challenge_math.R

class DialogEndChallengeOnPlayer(
    private var onButtonNextQuestion: OnButtonDialogClick? = null,
    private var onButtonGoOut: OnButtonDialogClick? = null,
    private var levelDegree: Float = 0f,
    private var allDegree: Float = 0f,
) :
    DialogFragment() {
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
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.fragment_dialog_end_challenge_one_player,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Clears the window background so only the layout's own drawing shows; this is done before
        // calling the superclass method.
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        super.onViewCreated(view, savedInstanceState)

        OperatorWithMyAppAd.getInstance(context!!)
            .setAdToViewGroup(requireView().findViewById(R.id.view_ad))

        // Back key and outside touches are ignored, so the player must choose one of the two
        // buttons.
        setCancelable(false)

        // The level degree and the overall degree fill separate texts, both formatted the same
        // way.
        requireView().findViewById<TextView>(R.id.text_show_all_degree_won_ok).text =
            SplashScreen.cutDegree(levelDegree)
        requireView().findViewById<TextView>(R.id.text_show_all_degree_my_app).text =
            SplashScreen.cutDegree(allDegree)

        requireView().findViewById<Button>(R.id.btn_next_question).setOnClickListener {
            // The callback runs before dismiss, with the clicked button as its argument.
            onButtonNextQuestion!!.onClickButton(it)
            dismiss()
        }
        requireView().findViewById<Button>(R.id.btn_go_out).setOnClickListener {
            // Same order as the next-question button, but it goes to the separate go-out callback.
            onButtonGoOut!!.onClickButton(it)
            dismiss()
        }
    }

    companion object {
        /**
         * The onButtonNextAnswer argument becomes the dialog's next-question callback, and the two
         * degrees are kept in the order given.
         */
        fun getDialog(
            onButtonNextAnswer: OnButtonDialogClick,
            onButtonGoOut: OnButtonDialogClick,
            levelDegree: Float,
            allDegree: Float,
        ): DialogEndChallengeOnPlayer {
            return DialogEndChallengeOnPlayer(
                onButtonNextAnswer,
                onButtonGoOut,
                levelDegree,
                allDegree
            )
        }
    }
}
