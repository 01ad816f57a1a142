/*
 * Asks the user to rate the app with a RatingBar and reacts to the first rating change only. A
 * rating of 3 or more set by the user opens the store page and records in the "challenge_app"
 * preferences that the app was rated. Any other change resets the bar and shows a feedback dialog
 * plus a message built from the stored name. Either way the dialog then closes.
 */
package com.dravezo.challenge_math.DialogsFragment

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar

import androidx.fragment.app.DialogFragment

import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.R

class DialogRateApp : DialogFragment() {


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return layoutInflater.inflate(R.layout.fragment_dialog_rate_app, null)

    }

    private val countExitApp: Int
        private get() = sharedPreferences!!.getInt(SplashScreen.KEY_REAT_APP, 0)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val like = view.findViewById<RatingBar>(R.id.like)
        like.onRatingBarChangeListener =
            RatingBar.OnRatingBarChangeListener { ratingBar, rating, fromUser ->
                ratingBar.onRatingBarChangeListener = null
                // A good rating by the user opens the store page, otherwise ask for feedback
                if (rating >= 3f && fromUser) {
                    SplashScreen.like(
                        context!!,
                        "https://play.google.com/store/apps/details?id=com.dravezo.challenge_math"
                    )
                    // Each access to sharedPreferencesEditor makes a new editor, and apply writes
                    // the flag asynchronously.
                    sharedPreferencesEditor.putBoolean(SplashScreen.KEY_IS_REAT, true).apply()
                } else {
                    // Setting the rating here does not run this code again, because the listener
                    // was cleared at its start.
                    ratingBar.rating = 4.3f
                    DialogFeedback.getInstance().show(fragmentManager!!, null)
                    // Example: a user rating of 2 lands here, showing DialogFeedback and then this
                    // message, both on the same fragmentManager.
                    DialogShowMessage.showMessage(
                        "مرحبا " + sharedPreferences!!.getString("name", "")
                                + getString(R.string.you_need_to_short_few) + SplashScreen.convertToEmoji(
                            0x1F614
                        ) + " " + getString(R.string.help_rate_app)
                    ).show(fragmentManager!!, null)
                }
                dismiss()
            }
    }

    private val sharedPreferencesEditor: SharedPreferences.Editor
        private get() = sharedPreferences!!.edit()

    /**
     * Read fresh on each access, which needs the fragment to be attached to a context.
     */
    private val sharedPreferences: SharedPreferences?
        private get() = context!!.getSharedPreferences("challenge_app", Context.MODE_PRIVATE);

    companion object {


        fun getInstance(): DialogFragment {
            return DialogRateApp()
        }
    }
}
