/*
 * Shows a no-internet notice with a transparent background and a window animation, plays a pop
 * sound as it appears, and closes when the exit image is tapped. It takes no arguments, so unlike
 * the other dialogs it is left open after a system re-creation.
 */
package com.dravezo.challenge_math.DialogsFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.DialogFragment

import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.R

class DialogNoInternet : DialogFragment() {


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dialog_no_internet, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog!!.window!!.setWindowAnimations(R.style.dialogAnimation)
        // The sound plays on every view creation, including after a re-creation.
        SplashScreen.soundWhenClickButton(context!!, R.raw.sound_pop)
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.image_exit).setOnClickListener {
            dismiss()
        }
    }

    companion object {

        fun getDialog(): DialogNoInternet {
            return DialogNoInternet()
        }
    }
}
