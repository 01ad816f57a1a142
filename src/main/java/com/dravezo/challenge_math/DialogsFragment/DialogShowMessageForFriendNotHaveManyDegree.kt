/*
 * Shows a pop-up that lets the user send a fixed "need" message into the chat with a friend. The
 * ChatToFriend passed to getDialog is kept in the constructor property and used only by the send
 * button. It posts R.string.i_need stamped with the current time and typed
 * MESSAGE_TYPE_SEND_NOT_HAVE_DEGREE. The exit button instead reports to the hosting activity, when
 * that activity implements OnButtonDialogClick. An instance restored from saved state closes
 * itself at once, because its chat reference is lost.
 */
package com.dravezo.challenge_math.DialogsFragment

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.dravezo.challenge_math.Activity.ChatToFriend
import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.MyInterface.OnButtonDialogClick
import com.dravezo.challenge_math.R

/**
 * The default value lets Kotlin generate a no-argument constructor, which fragment re-creation
 * needs; an instance built that way has a null chatToFriend.
 */
class DialogShowMessageForFriendNotHaveManyDegree(private val chatToFriend: ChatToFriend? = null) :
    DialogFragment() {
    companion object {
        /**
         * The way the app builds this dialog. The ChatToFriend is kept so the send button can post
         * into that chat.
         */
        fun getDialog(chatToFriend: ChatToFriend): DialogShowMessageForFriendNotHaveManyDegree {
            return DialogShowMessageForFriendNotHaveManyDegree(chatToFriend)
        }
    }


    /**
     * Lazy because activity is only set once the fragment is attached, so the first read must come
     * after onAttach.
     */
    private val sharedPreferences by lazy {
        activity!!.getSharedPreferences("challenge_app", Context.MODE_PRIVATE)
    }

    private val degree: Float
        get() {

            return sharedPreferences.getFloat("degree", 15f)!!
        }

    private val sharedPreferencesEditor: SharedPreferences.Editor
        get() {

            return sharedPreferences.edit()
        }
    private var onButtonDialogClick: OnButtonDialogClick? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a host implementing the interface gets exit callbacks, and only then are back
        // presses and outside taps blocked; any other host leaves the dialog cancelable.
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
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.fragment_dialog_show_message_for_friend_not_have_many_degree,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SplashScreen.soundWhenClickButton(context!!, R.raw.sound_pop)


        // The transparent window background leaves only the inflated layout visible.
        dialog!!.window!!.setWindowAnimations(R.style.all_dialog)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        requireView().findViewById<ImageView>(R.id.btn_exit_dialog).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(clickedView: View) {
                // The host is told before the dialog closes, and it receives the clicked exit
                // view.
                onButtonDialogClick?.onClickButton(clickedView)
                dismiss()
            }
        })

        requireView().findViewById<Button>(R.id.btn_send_message_to_friend).setOnClickListener(object : View.OnClickListener {
            override fun onClick(clickedView: View) {
                // The send path closes the dialog without calling onButtonDialogClick, so the host
                // hears nothing about a sent message.
                chatToFriend!!.sendMessage(
                    getString(R.string.i_need),
                    System.currentTimeMillis(),
                    SplashScreen.MESSAGE_TYPE_SEND_NOT_HAVE_DEGREE
                )
                dismiss()
            }

        })

    }


}
