/*
 * Shows a text message in a dialog with an exit button and plays a pop sound when it opens. When
 * isNotShowOther is set, a checkbox appears that stores its state as a boolean under key in the
 * "challenge_app" preferences. Callers decide what to do with that flag. If the host activity
 * implements OnButtonDialogClick, onAttach also makes the dialog non-cancelable, and the exit
 * button reports its click before closing.
 */
package com.dravezo.challenge_math.DialogsFragment

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.MyInterface.OnButtonDialogClick
import com.dravezo.challenge_math.R

//-------------------------------------------------------------------------------------------------
class DialogShowMessage(
    private var message: String = "",
    private var key: String? = null,
    private var isNotShowOther: Boolean = false

) : DialogFragment() {

    private var onButtonDialogClick: OnButtonDialogClick? = null
    /**
     * Created on first use. activity!! throws if that first use happens while the fragment is not
     * attached.
     */
    private val sharedPreferences by lazy { activity!!.getSharedPreferences("challenge_app", Context.MODE_PRIVATE) }

    /**
     * Read from preferences on every access, with 15 returned when no value is stored.
     */
    private val degree: Float
        get() = sharedPreferences.getFloat("degree", 15f)

    /**
     * Returns a fresh editor on each call. Nothing is saved until apply or commit runs on it.
     */
    private fun getSharedPreferencesEditor(): SharedPreferences.Editor {
        return sharedPreferences.edit()
    }


    companion object {
        @JvmStatic
        @JvmOverloads
        fun showMessage(
            message: String,
            key: String? = null,
            isNotShowOther: Boolean= false
        ): DialogShowMessage {
            // @JvmOverloads gives Java callers overloads that leave out key, or key and
            // isNotShowOther.
            return DialogShowMessage(message, key, isNotShowOther)
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The dialog turns non-cancelable only when the host implements OnButtonDialogClick. Back
        // and outside taps then cannot close it, so the exit button is the only way out and its
        // callback runs, unless a system rebuild closes it. Other hosts keep the default cancel
        // behaviour.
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
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dialog_show_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SplashScreen.soundWhenClickButton(context!!, R.raw.sound_pop)
        view.findViewById<TextView>(R.id.text_show_message).text = message
        // Applies the all_dialog style's window animations to this dialog's window.
        dialog!!.window!!.setWindowAnimations(R.style.all_dialog)
        if (isNotShowOther) {
            view.findViewById<CheckBox>(R.id.checkbox_not_show_more_than).apply {
                visibility = View.VISIBLE
                // Each toggle writes the current state, so unchecking after checking stores false
                // again. apply saves to disk in the background.
                setOnCheckedChangeListener { _, isChecked ->
                    getSharedPreferencesEditor().run {
                        putBoolean(
                            key,
                            isChecked
                        )
                    }.apply()
                }
            }
        }

        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)


        // onButtonDialogClick stays null unless the host implements the interface, and the dialog
        // still closes in that case.
        view.findViewById<ImageView>(R.id.btn_exit_dialog).setOnClickListener {
            onButtonDialogClick?.onClickButton(it)
            dismiss()
        }
    }
}
//-------------------------------------------------------------------------------------------------
