/*
 * Collects free-text feedback and hands it to an email app as a prefilled message. The send
 * handler checks the trimmed text and builds an ACTION_SEND intent with a fixed recipient, subject
 * and body. It closes the dialog only once an activity has started, while cancel just closes it.
 */
package com.dravezo.challenge_math.DialogsFragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.dravezo.challenge_math.R

class DialogFeedback : DialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates with no parent, so the root's XML layout parameters are not resolved against a
        // container.
        return layoutInflater.inflate(R.layout.fragment_dialog_feedback, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The transparent window background lets only the layout's own drawing show, without the
        // default dialog background behind it.
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        requireView().findViewById<TextView>(R.id.btn_send_feedback).setOnClickListener {

            val feedbackText=requireView().findViewById<EditText>(R.id.text_feedback).text.toString().trim()
            // Trimming first means input of only spaces or newlines counts as empty and takes the
            // else branch.
            if (feedbackText.isNotEmpty()) {
                val emailIntent =
                    Intent(Intent.ACTION_SEND)
                // The message/rfc822 type limits the share targets to apps that handle email. If
                // no app matches, the user is told so and the dialog stays open with the text.
                emailIntent.type = "message/rfc822"
                emailIntent.putExtra(
                    Intent.EXTRA_EMAIL,
                    arrayOf("developer@feedback.example")
                )
                // The subject is the app name and the send_feedback string joined by one space.
                emailIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    getString(R.string.app_name) + " " + getString(R.string.send_feedback)
                )
                emailIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    feedbackText
                )
                try {
                    startActivity(emailIntent)
                    dismiss()
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(requireContext(), R.string.no_email_app, Toast.LENGTH_LONG).show()
                }
            } else {
                // Empty feedback: focus the input and show the keyboard
                requireView().findViewById<EditText>(R.id.text_feedback).requestFocus()
                // SOFT_INPUT_STATE_ALWAYS_VISIBLE asks the window to show the keyboard for the
                // focused field rather than leaving it hidden.
                dialog!!.window!!
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            }


        }
        requireView().findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }

    }

    companion object {
        /**
         * Typed as plain DialogFragment, so callers only get the base API.
         */
        fun getInstance(): DialogFragment {
            return DialogFeedback()
        }
    }

}
