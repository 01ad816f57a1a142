/*
 * Offers a rewarded ad alongside a caller-supplied message. As the view appears it plays a pop
 * sound and starts loading the rewarded ad, so one may be ready by the time the show-ads button is
 * tapped. Tapping that button asks for the ad and closes the dialog, while the exit image only
 * closes it.
 */
package com.dravezo.challenge_math.DialogsFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment

import com.dravezo.anasmugally.MyAds
import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.R

class DialogPlusDegree(message: String = "") : DialogFragment() {
    private var message = message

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
        return inflater.inflate(R.layout.fragment_dialog_plus_degree, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SplashScreen.soundWhenClickButton(context!!, R.raw.sound_pop)
        // Loading starts here, before any tap; both ad calls go through MyAds.getAds with the
        // hosting activity, which must be an AppCompatActivity or the cast throws.
        MyAds.getAds(activity as AppCompatActivity).loadRewardedAd();
        requireView().findViewById<AppCompatButton>(R.id.btn_show_ads).setOnClickListener {
            MyAds.getAds(activity as AppCompatActivity).showRewardedAdIfIsFree()

                // Dismiss follows the show call unconditionally, whether or not an ad was actually
                // shown.
                dismiss()

        }

        requireView().findViewById<TextView>(R.id.text_show_message).text = message
        dialog!!.window!!.setWindowAnimations(R.style.all_dialog)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        requireView().findViewById<ImageView>(R.id.image_exit).setOnClickListener {
            dismiss()
        }
    }

    companion object {

        fun getDialog(message: String): DialogPlusDegree {
            return DialogPlusDegree(message)
        }
    }
}
