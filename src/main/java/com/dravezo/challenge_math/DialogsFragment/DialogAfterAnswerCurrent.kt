/*
 * Shows a summary of three degree values and a question count, all passed in once through
 * getDialog and held only in constructor fields. Each of the two buttons hands the tapped view to
 * its own OnButtonDialogClick and then dismisses. Because nothing goes into the arguments Bundle,
 * onCreate closes any instance the system restores.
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

/**
 * Every parameter has a default, so Kotlin also emits the no-argument constructor that the
 * fragment framework uses to recreate the dialog. Such an instance has null listeners and zero
 * values.
 */
class DialogAfterAnswerCurrent(
    private var onButtonNextQuestion: OnButtonDialogClick? = null,
    private var onButtonGoOut: OnButtonDialogClick? = null,
    private var levelDegree: Float = 0f,
    private var allDegree: Float = 0f,
    private var nextDegree: Float = 0f,
    private var countQuestion: Int = 0
) : DialogFragment() {


    companion object {
        /**
         * The way the app builds the dialog. onButtonNextAnswer is stored as
         * onButtonNextQuestion.
         */
        fun getDialog(
            onButtonNextAnswer: OnButtonDialogClick,
            onButtonGoOut: OnButtonDialogClick,
            levelDegree: Float,
            allDegree: Float,
            nextDegree: Float,
            countQuestion: Int
        ): DialogAfterAnswerCurrent {
            return DialogAfterAnswerCurrent(
                onButtonNextAnswer,
                onButtonGoOut,
                levelDegree,
                allDegree,
                nextDegree,
                countQuestion
            )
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
        // attachToRoot is false because DialogFragment puts the returned view into its own window.
        return inflater.inflate(R.layout.fragment_dialog_after_answer_ok, container, false)
    }


    /**
     * The window is made transparent so only the layout's own background is drawn, with no default
     * dialog frame behind it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        //set no background to dialog
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        //ads
        OperatorWithMyAppAd.getInstance(context!!).setAdToViewGroup(requireView().findViewById(R.id.view_ad))


        // Once the dialog is non-cancelable, back presses and outside taps are ignored, so the two
        // buttons are the only exits. The degrees are formatted by SplashScreen.cutDegree, and
        // countQuestion is shown as a plain integer, for example 7 as "7".
        super.onViewCreated(view, savedInstanceState)



        //cant cancel
        isCancelable = false


        //show this question degree
        requireView().findViewById<TextView>(R.id.text_show_all_degree_won_ok)
            .let { it.text = SplashScreen.cutDegree(levelDegree) }

        //show all degree user won in my app
        requireView().findViewById<TextView>(R.id.text_show_all_degree_my_app)
            .let { it.text = SplashScreen.cutDegree(allDegree) }

        //show next question degree
        requireView().findViewById<TextView>(R.id.text_show_degree_for_next_question)
            .let { it.text = SplashScreen.cutDegree(nextDegree) }


        //show count question
        requireView().findViewById<TextView>(R.id.text_count_question)
            .let { it.text = countQuestion.toString() }




        requireView().findViewById<Button>(R.id.btn_next_question).setOnClickListener {

            // The listener runs before dismiss, while the dialog is still showing, and receives
            // the clicked button as its view.
            onButtonNextQuestion!!.onClickButton(it)
            dismiss()
        }


        requireView().findViewById<Button>(R.id.btn_go_out).setOnClickListener {


            onButtonGoOut!!.onClickButton(it)
            dismiss()
        }
    }

}
