package com.dravezo.challenge_math.DialogsFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.DialogFragment

import com.dravezo.challenge_math.MyInterface.OnButtonDialogClick
import com.dravezo.challenge_math.R

class DialogNextQuestion(
    onButtonNextAnswer: OnButtonDialogClick? = null,
    levelDegree: Float = 0f,
    allDegree: Float = 0f, nextDegree: Float = 0f
) : DialogFragment() {

    private var onButtonNextQuestion: OnButtonDialogClick? = onButtonNextAnswer

    private var levelDegree = levelDegree
    private var allDegree = allDegree
    private var nextDegree = nextDegree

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
        return inflater.inflate(R.layout.fragment_dialog_next_question, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        super.onViewCreated(view, savedInstanceState)
        // Back presses and outside touches no longer close the dialog. The button is then the only
        // way out, so its callback runs before the dialog goes away, unless a system rebuild
        // closes it.
        isCancelable = false
        requireView().findViewById<Button>(R.id.btn_next_question).setOnClickListener {
            // The callback runs first, then the dialog is dismissed.
            onButtonNextQuestion!!.onClickButton(it)
            dismiss()
        }

    }

    companion object {

        /**
         * The way the app builds this dialog. The three degree values are kept in fields.
         */
        fun getDialog(
            onButtonNextAnswer: OnButtonDialogClick,
            levelDegree: Float,
            allDegree: Float, nextDegree: Float
        ): DialogNextQuestion {


            return DialogNextQuestion(onButtonNextAnswer, levelDegree, allDegree, nextDegree)
        }
    }
}
