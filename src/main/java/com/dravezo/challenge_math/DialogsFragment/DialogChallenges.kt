/*
 * Shows a challenge prompt with an image, a question-count text and the chosen-challenge text,
 * plus a button that forwards its click to a callback and then closes the dialog. getDialog puts
 * the three display values in the arguments bundle and passes the callback to the constructor.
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
import com.dravezo.challenge_math.MyInterface.OnButtonDialogClick
import com.dravezo.challenge_math.R

/**
 * Every parameter has a default, so the system can rebuild the dialog without arguments; the
 * callback is then null, which is why onCreate dismisses a restored instance.
 */
class DialogChallenges(private var onButtonDialogClick: OnButtonDialogClick? = null) :
    DialogFragment() {

    companion object {
        private const val KEY_TEXT_COUNT_QUESTION = "text_count_question"
        private const val KEY_TEXT_SELECT_CHALLENGE = "text_select_challenge"
        private const val KEY_IMAGE_CHALLENGE = "image_usere"

        fun getDialog(
            imageChallenge: Int, textCountQuestion: String, textSelectChallenge: String,
            onButtonDialogClick: OnButtonDialogClick
        ): DialogChallenges {

            return DialogChallenges(onButtonDialogClick).apply {
                arguments = Bundle().apply {
                    putInt(KEY_IMAGE_CHALLENGE, imageChallenge)
                    putString(KEY_TEXT_COUNT_QUESTION, textCountQuestion)
                    putString(KEY_TEXT_SELECT_CHALLENGE, textSelectChallenge)
                }
            }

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
        return inflater.inflate(R.layout.fragment_dialog_challenges, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireDialog().window!!.setBackgroundDrawableResource(android.R.color.transparent)

        // getInt returns 0 when the key is missing, so the image id is 0 for a dialog built
        // without getDialog.
        SplashScreen.changeImageChallenge(
            requireContext(),
            requireView().findViewById(R.id.image_challenge_answer),
            requireArguments().getInt(KEY_IMAGE_CHALLENGE)
        )

        requireView().findViewById<TextView>(R.id.show_number_question)
            .text = requireArguments().getString(KEY_TEXT_COUNT_QUESTION)

        // Two spaces separate the caller's challenge text from the fixed prompt string.
        requireView().findViewById<TextView>(R.id.show_know_user_select)
            .text = requireArguments().getString(KEY_TEXT_SELECT_CHALLENGE) + "  " +
                getString(R.string.select_your_answer)


        requireView().findViewById<Button>(R.id.btn_show_question)
            .setOnClickListener {
                // The caller gets the button view first, then the dialog closes.
                onButtonDialogClick!!.onClickButton(it)
                dismiss()
            }

        // Back presses and outside taps do not close it, so the user must press the button.
        isCancelable = false
    }

}
