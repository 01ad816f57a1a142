/*
 * Shows a closing dialog with a single exit button and a summary sentence in which two values
 * replace placeholders in the layout text. The host activity must implement OnButtonDialogClick:
 * onAttach keeps it, and the exit click is passed to it. A rebuilt instance is closed in onCreate,
 * and onActivityCreated sets the window, the listener and the text.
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
import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.MyInterface.OnButtonDialogClick
import com.dravezo.challenge_math.R

class DialogEndChallengeOnlineExitChallenge : DialogFragment {

    /**
     * If the host does not implement OnButtonDialogClick, this cast throws ClassCastException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        onButtonDialogClick =
            context as OnButtonDialogClick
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
            R.layout.fragment_dialog_end_challenge_oline_exit_challenge,
            container, false
        )
    }

    private lateinit var onButtonDialogClick: OnButtonDialogClick

    //add value in pass to dialog
    val degree: Float
    val countDegreeIfCurrent: Float

    @JvmOverloads constructor(degree: Float = 0f, countDegreeIfCurrent: Float = 0f) : super() {
        this.degree = degree
        this.countDegreeIfCurrent = countDegreeIfCurrent
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val window = requireDialog().window!!
        window.setBackgroundDrawableResource(android.R.color.transparent)
        // Because cancelling is off, Back and outside touches are ignored.
        this.isCancelable = false

        // This only reports the click. Nothing here dismisses the dialog, so closing it is up to
        // the host.
        requireView().findViewById<Button>(R.id.btn_exit).setOnClickListener { view ->
            onButtonDialogClick.onClickButton(
                view
            )
        }


        var textShowDegree: String = requireView() .findViewById<TextView>(R.id.text_show_degree).text.toString()
        // The mapping is the reverse of DialogEndChallengeOnlineCurrent: "..." gets
        // countDegreeIfCurrent (3f becomes "3.0"), then ".." gets cutDegree(degree). "..." must be
        // replaced first so that ".." does not consume it.
        textShowDegree = textShowDegree.replace("...", this.countDegreeIfCurrent.toString())
        textShowDegree = textShowDegree.replace("..", SplashScreen.cutDegree(this.degree))

        requireView()
            .findViewById<TextView>(R.id.text_show_degree).text =
            textShowDegree

    }

    companion object {
        fun getDialog(
            degree: Float,
            countDegreeIfCurrent: Float
        ): DialogEndChallengeOnlineExitChallenge {
            // Passes both values to the constructor in the same order.
            return DialogEndChallengeOnlineExitChallenge(degree, countDegreeIfCurrent)
        }

    }


}
