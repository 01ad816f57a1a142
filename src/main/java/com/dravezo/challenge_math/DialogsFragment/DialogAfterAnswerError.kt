/*
 * Shows a dialog with an answer text, a typeWorn string and, when levelDegree is not zero, that
 * degree together with half of it. Its inputs come through getDialog and are kept only in fields,
 * so onCreate closes any instance the system restores. The dialog cannot be cancelled. Each of its
 * two buttons forwards the tapped view to a caller-supplied listener and then dismisses.
 */
package com.dravezo.challenge_math.DialogsFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.dravezo.anasmugally.OperatorWithMyAppAd
import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.MyInterface.OnButtonDialogClick
import com.dravezo.challenge_math.R

/**
 * The defaults give the no-argument constructor used on recreation, with null listeners, empty
 * strings and a zero degree.
 */
class DialogAfterAnswerError(
    private var onButtonTryChallenge: OnButtonDialogClick? = null,
    private var onButtonExitAct: OnButtonDialogClick? = null,
    private var text: String = "",
    private var typeWorn: String = "",
    private var levelDegree: Float = 0f
) : DialogFragment() {


    companion object {
        /**
         * The way the app builds the dialog. Arguments are passed through in constructor order.
         */
        fun getDialog(
            onButtonTryChallenge: OnButtonDialogClick,
            onButtonExitAct: OnButtonDialogClick,
            text: String,
            typeWorn: String,
            levelDegree: Float
        ): DialogAfterAnswerError {
            // text and typeWorn are both String, so swapping them at a call site still compiles
            // and only shows up on screen.
            return DialogAfterAnswerError(onButtonTryChallenge, onButtonExitAct, text, typeWorn,levelDegree)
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
        return inflater.inflate(R.layout.fragment_dialog_after_answer_erorr, container, false)
    }

    /**
     * Inside the apply block below, this is the TextView, so the qualified
     * this@DialogAfterAnswerError is needed to read the dialog's text field. Without it, the block
     * would assign the view's own text to itself.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //ads
        OperatorWithMyAppAd.getInstance(context!!).setAdToViewGroup(requireView().findViewById(R.id.view_ad))

        //set no background to dialog
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)


        //cant cancel
        isCancelable = false




        // This is an exact float comparison. At 0f the whole description group is hidden and its
        // texts are left unset. For levelDegree 10f, the first text shows cutDegree(10f) and the
        // other two both show cutDegree(5f).
        if (levelDegree == 0f) {
            requireView().findViewById<LinearLayout>(R.id.group_text_description).visibility =
                View.GONE

        } else {

            requireView().findViewById<TextView>(R.id.text_show_all_degree_won_error)
                .let { it.text = SplashScreen.cutDegree(levelDegree) }

            // The half is formatted once and written to both views, so they always match.
            SplashScreen.cutDegree(levelDegree / 2).let {
                requireView().findViewById<TextView>(R.id.text_show_degree_won).text = it
                requireView().findViewById<TextView>(R.id.text_won_degree).text = it
            }

        }


        //show Current Answers
        requireView().findViewById<TextView>(R.id.text_current_answer)
            .apply { this.text = this@DialogAfterAnswerError.text }


        //show type worn
        requireView().findViewById<TextView>(R.id.text_type_worn).text = typeWorn


        // The try button calls onButtonTryChallenge and then dismisses. The exit button does the
        // same with onButtonExitAct.
        requireView().findViewById<Button>(R.id.btn_try_challenge).setOnClickListener {

            onButtonTryChallenge!!.onClickButton(it)
            dismiss()
        }


        requireView().findViewById<Button>(R.id.btn_exit_act).setOnClickListener {



            onButtonExitAct!!.onClickButton(it)
            dismiss()
        }


    }
}
