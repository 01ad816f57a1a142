/*
 * Shows a dialog asking the user to share the app, in one of two modes chosen by hideCheckBox.
 * With the checkbox hidden, the user is greeted by the stored "name" and asked to share. Otherwise
 * a "did you like the app" text is shown, and a checkbox writes its state to
 * KEY_SHOW_SHARE_APP_WITH_FRIEND_AFTER_END_CHALLENGE_ONLINE. The share button opens the system
 * chooser with a plain-text ACTION_SEND carrying SplashScreen.getTextDescriptionApp. In checkbox
 * mode it first stores true under that same key. The exit button notifies a host implementing
 * OnButtonDialogClick and then dismisses.
 */
package com.dravezo.challenge_math.DialogsFragment

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.MyInterface.OnButtonDialogClick
import com.dravezo.challenge_math.R

/**
 * The default value gives a no-argument constructor for fragment re-creation; onCreate dismisses
 * such a restored instance.
 */
class DialogShowShareAppWithFriend(private val hideCheckBox: Boolean = false) :
    DialogFragment() {
    companion object {
        internal fun getDialog(hideCheckBox: Boolean = false): DialogShowShareAppWithFriend {
            return DialogShowShareAppWithFriend(hideCheckBox)
        }
    }


    private val sharedPreferences by lazy {
        activity!!.getSharedPreferences("challenge_app", Context.MODE_PRIVATE)
    }

    private val degree: Float
        get() {

            return sharedPreferences.getFloat("degree", 15f)!!
        }

    /**
     * Each access calls edit() and returns a new editor. A put must therefore be chained with its
     * apply in one expression, as below; writing through one access and applying through another
     * would apply nothing.
     */
    private val sharedPreferencesEditor: SharedPreferences.Editor
        get() {

            return sharedPreferences.edit()
        }
    private var onButtonDialogClick: OnButtonDialogClick? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Blocking back presses and outside taps applies only when the host implements the
        // callback interface.
        if (context is OnButtonDialogClick) {
            onButtonDialogClick = context
            isCancelable = false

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

      return  inflater.inflate(
            R.layout.fragment_dialog_show_share_app_with_friend,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SplashScreen.soundWhenClickButton(context!!, R.raw.sound_pop)
        // In hidden mode the checkbox is GONE, so it takes no space and cannot be toggled. A
        // missing "name" reads as "", so the greeting becomes just hello plus a space.
        if (hideCheckBox) {
            requireView().findViewById<CheckBox>(R.id.checkbox_not_show_more_than).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.text_show_message).text =
                getString(R.string.hello) + " " + sharedPreferences.getString(
                    "name",
                    ""
                ) + "\n" + getString(R.string.did_you_need_share_app) + "\n " + getString(R.string.did_you_need_share_app2) + "\n" + getString(
                    R.string.did_you_need_share_app3
                ) + "\n" + getString(R.string.did_you_need_share_app4)

        } else {
            // Unlike the hidden branch, no space is inserted between hello and the name. For
            // example, "Hi" and "Sam" join as "HiSam" unless the string resource ends with a
            // space.
            requireView().findViewById<TextView>(R.id.text_show_message).text =
                getString(R.string.hello) + sharedPreferences.getString(
                    "name",
                    ""
                ) + "\n" + getString(R.string.did_you_like_app) + "\n " + getString(R.string.did_you_2) + "\n " + getString(
                    R.string.did_you_3
                )

        }
        dialog!!.window!!.setWindowAnimations(R.style.all_dialog)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        requireView().findViewById<ImageView>(R.id.btn_exit_dialog).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(clickedView: View) {
                onButtonDialogClick?.onClickButton(clickedView)
                dismiss()
            }
        })
        // The listener fires on every toggle, storing true when ticked and false when unticked;
        // each change is applied asynchronously through its own editor.
        requireView().findViewById<CheckBox>(R.id.checkbox_not_show_more_than)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                    sharedPreferencesEditor.putBoolean(
                        SplashScreen.KEY_SHOW_SHARE_APP_WITH_FRIEND_AFTER_END_CHALLENGE_ONLINE,
                        isChecked
                    ).apply()
                }
            })
        requireView().findViewById<TextView>(R.id.btn_share_app).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(clickedView: View) {

                // Sharing in checkbox mode sets the key to true regardless of the checkbox, the
                // same as ticking it.
                if (!hideCheckBox) {
                    sharedPreferencesEditor.putBoolean(
                        SplashScreen.KEY_SHOW_SHARE_APP_WITH_FRIEND_AFTER_END_CHALLENGE_ONLINE,
                        true
                    ).apply()

                }
                // createChooser shows the app picker every time, titled with R.string.share_with.
                // The dialog stays open after the chooser starts, because this path never calls
                // dismiss.
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, SplashScreen.getTextDescriptionApp(context!!))
                    type = "text/plain"
                }
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_with)))
            }

        })

    }


}
