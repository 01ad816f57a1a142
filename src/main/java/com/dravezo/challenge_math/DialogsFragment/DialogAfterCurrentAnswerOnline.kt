/*
 * Shows a dialog that cannot be cancelled, with three strings from the caller and a list of emoji,
 * and closes itself after SplashScreen.DEFAULT_WAIT_TIME. The host context must implement both
 * OnTimeWaitEndListener and OnMessageSendListener. The timer calls the first listener before
 * dismissing, and an emoji tap forwards its text to the second. The timer is started in show() and
 * cancelled in dismiss() and onDestroy(), so show() must run before dismiss().
 */
package com.dravezo.challenge_math.DialogsFragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.Adapter.EmojiAdapter
import com.dravezo.challenge_math.MyInterface.OnItemEmojiClickListener
import com.dravezo.challenge_math.MyInterface.OnMessageSendListener
import com.dravezo.challenge_math.MyInterface.OnTimeWaitEndListener
import com.dravezo.challenge_math.R

/**
 * The empty defaults give a no-argument constructor, which the framework needs to rebuild a
 * fragment; real values come only through getDialog.
 */
class DialogAfterCurrentAnswerOnline(private val yourDeg:String = "",
                                                 private val challengeDeg:String = "",private val answer:String = ""): DialogFragment(),OnItemEmojiClickListener
{
    // Handler and timeOutRunnable are always assigned together in show(), which is why onDestroy
    // checks only timeOutRunnable.
    private lateinit var handler:Handler
    private lateinit var timeOutRunnable:Runnable
    private lateinit var onTimeWaitEndListener: OnTimeWaitEndListener

    private lateinit var onMessageSendListener: OnMessageSendListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system after a configuration change or process restore: what the caller handed in is gone.
        // Its wait was never started (show() wasn't called), so the overridden dismiss() has nothing to clear.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Each cast throws ClassCastException if the host context does not implement that
        // interface.
        onTimeWaitEndListener=context as OnTimeWaitEndListener
        onMessageSendListener=context as OnMessageSendListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return  inflater.inflate(R.layout.fragment_dialog_after_current_answer_online,container,false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The transparent window background leaves only the layout's own drawing visible; with
        // isCancelable false, back presses and outside taps are ignored, so only the timer or an
        // explicit dismiss closes it.
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        isCancelable=false

        view.findViewById<TextView>(R.id.text_answer).text=answer
        view.findViewById<TextView>(R.id.text_your_deg).text=yourDeg
        view.findViewById<TextView>(R.id.text_challenge_deg).text=challengeDeg

    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        // Handler() binds to the calling thread's Looper, so the timeout runs on the thread that
        // called show().
        handler= Handler()
        // Notifies the host first, then dismisses; the overridden dismiss() then removes this
        // callback, which has already run, and that does no harm.
        timeOutRunnable= Runnable {
            onTimeWaitEndListener.onTimeWaitEnd()
            dismiss()
        }
        handler.postDelayed(timeOutRunnable, SplashScreen.DEFAULT_WAIT_TIME)
    }

    // Removes the pending timeout so that a dismiss before the wait ends does not call
    // onTimeWaitEnd later.
    override fun dismiss() {
        super.dismiss()
        handler.removeCallbacks(timeOutRunnable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The host is going away (finishing or rebuilt): the pending wait must not reach it or
        // dismiss this detached dialog.
        if (::timeOutRunnable.isInitialized) handler.removeCallbacks(timeOutRunnable)
    }

    // The adapter is attached here, so each return to the started state puts a new EmojiAdapter on
    // the same RecyclerView.
    override fun onStart() {
        super.onStart()
        inlizRecycler()

    }
    private fun inlizRecycler()
    {
        view!!.findViewById<RecyclerView>(R.id.rec_emoji)
            .apply {
                // Passing this dialog as the OnItemEmojiClickListener routes emoji taps to
                // onClick.
                adapter=EmojiAdapter(this@DialogAfterCurrentAnswerOnline.context!!,this@DialogAfterCurrentAnswerOnline)
            }
        view!!.findViewById<RecyclerView>(R.id.rec_emoji).setHasFixedSize(true)
    }

    // The list is disabled and the text is sent to the host, but the dialog stays open until the
    // timer ends; a null text throws at the !! assertion.
    override fun onClick(text: String?) {
        view!!.findViewById<RecyclerView>(R.id.rec_emoji).isEnabled=false
        onMessageSendListener.onMessageSend(text!!)


    }


    companion object{
        /**
         * Builds the dialog with real values; the caller must then call show(), which starts the
         * timer.
         */
        fun getDialog(yourDeg:String,challengeDeg:String,answer:String):DialogAfterCurrentAnswerOnline
        {
            return DialogAfterCurrentAnswerOnline(yourDeg,challengeDeg,answer)
        }
    }

}
