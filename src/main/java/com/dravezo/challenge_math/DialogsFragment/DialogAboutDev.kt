package com.dravezo.challenge_math.DialogsFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.dravezo.challenge_math.R

/**
 * Shows the about text in the message dialog's layout; its exit button closes it.
 */
class DialogAboutDev : DialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dialog_show_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.text_show_message).text = getString(R.string.about_dev)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        view.findViewById<ImageView>(R.id.btn_exit_dialog).setOnClickListener { dismiss() }
    }

    companion object {
        fun getDialog(): DialogAboutDev {
            return DialogAboutDev()
        }
    }
}
