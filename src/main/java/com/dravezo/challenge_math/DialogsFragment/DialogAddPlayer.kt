/*
 * Dialog that adds a player, or edits one when a name is given, showing a picture and a name
 * field. Tapping the picture opens DialogShowImageUser, and the chosen number replaces imageUser
 * and redraws the picture. The add button checks that the name has at least three characters,
 * passes the name and imageUser to the listener, then closes. The dialog ignores back presses and
 * outside touches, so only the add button or the close icon dismisses it. Like the bottom sheet,
 * it closes itself when the system rebuilds it, because its constructor arguments are not saved.
 */
package com.dravezo.challenge_math.DialogsFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment

import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.MyInterface.OnButtonDialogClickResultValues
import com.dravezo.challenge_math.MyInterface.OnIntResultClickListener
import com.dravezo.challenge_math.R
import com.google.android.material.textfield.TextInputEditText

import kotlin.random.Random

class DialogAddPlayer(
    private val onButtonAddPlayer:OnButtonDialogClickResultValues? = null
    , private val nameUser:String = ""
    , var imageUser:Int = 0
) : DialogFragment() {

    companion object {
        fun getDialog(
            onButtonAddPlayer: OnButtonDialogClickResultValues
            , nameUser: String = ""
            , imageUser: Int = Random.nextInt(1,59)
        ): DialogAddPlayer {
            return DialogAddPlayer(onButtonAddPlayer , nameUser , imageUser)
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
        return inflater.inflate(R.layout.fragment_dialog_add_player,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog!!.window!!.setWindowAnimations(R.style.dialogAnimation)
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // The user cannot dismiss the dialog with the back key or by touching outside it.
        isCancelable = false
        SplashScreen.changeImageChallenge(context!! , requireView().findViewById(R.id.image_challenge_add) , imageUser)
        requireView().findViewById<TextInputEditText>(R.id.input_challenge_name_add).onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus){
                    // Forces the keyboard open whenever the name field gains focus. The
                    // requestFocus below triggers this as soon as the dialog appears.
                    dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                }
            }

        }
        requireView().findViewById<TextInputEditText>(R.id.input_challenge_name_add).requestFocus()
        requireView().findViewById<ImageView>(R.id.image_challenge_add).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                DialogShowImageUser.getDialog(object : OnIntResultClickListener{
                    override fun onClick(position: Int) {
                        imageUser = position
                        SplashScreen.changeImageChallenge(context!! , requireView().findViewById(R.id.image_challenge_add) , position)
                    }

                }).show(fragmentManager!! , null)
            }

        })
        // A pre-filled name is the edit case. The empty default leaves the field blank and the
        // button text unchanged.
        requireView().findViewById<TextInputEditText>(R.id.input_challenge_name_add).setText(nameUser)
        val btn_add_p = requireView().findViewById<AppCompatButton>(R.id.btn_add_player)
        if (nameUser!="") {
            btn_add_p.setText(getString(R.string.edit))
        }
        btn_add_p.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Unlike the bottom sheet, this name is not trimmed, so "  a" has three characters
                // and passes the length check.
                val nameNewPlayer = requireView().findViewById<TextInputEditText>(R.id.input_challenge_name_add).text.toString()
                if (nameNewPlayer.isEmpty()){
                    requireView().findViewById<TextInputEditText>(R.id.input_challenge_name_add).error = getString(R.string.please_enter_name)
                    return
                }
                if (nameNewPlayer.length <3){
                    requireView().findViewById<TextInputEditText>(R.id.input_challenge_name_add).error = getString(R.string.low_name)
                    return
                }
                // Sends the name as typed, together with the given, random or picked picture
                // number.
                onButtonAddPlayer!!.onClick(nameNewPlayer ,imageUser )
                dismiss()
            }

        })
        requireView().findViewById<ImageView>(R.id.image_close_add).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
            }

        })

    }
}
