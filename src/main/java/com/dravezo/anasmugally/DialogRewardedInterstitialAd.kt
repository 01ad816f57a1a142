package com.dravezo.anasmugally

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.dravezo.challenge_math.R

/**
 * Offers a rewarded interstitial ad. Both buttons pass their click to the listener, which tells
 * them apart by id (btn_show_rewarded_interstitial_ad shows the ad), and then close the dialog.
 */
class DialogRewardedInterstitialAd(
    private val textTitle: String = "",
    private val textBody: String = "",
    private val onClickListener: View.OnClickListener? = null
) : DialogFragment(), View.OnClickListener {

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
        return inflater.inflate(R.layout.fragment_dialog_rewarded_interstitial_ad, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the two buttons close the dialog, so the listener gets one answer (none if the
        // system rebuilds the screen first, see onCreate).
        isCancelable = false
        view.findViewById<TextView>(R.id.text_title_rewarded_interstitial_ad).text = textTitle
        view.findViewById<TextView>(R.id.text_body_rewarded_interstitial_ad).text = textBody
        view.findViewById<Button>(R.id.btn_show_rewarded_interstitial_ad).setOnClickListener(this)
        view.findViewById<Button>(R.id.btn_cancel_rewarded_interstitial_ad).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        onClickListener!!.onClick(v)
        dismiss()
    }

    companion object {
        fun getDialog(
            textTitle: String,
            textBody: String,
            onClickListener: View.OnClickListener
        ): DialogRewardedInterstitialAd {
            return DialogRewardedInterstitialAd(textTitle, textBody, onClickListener)
        }
    }
}
