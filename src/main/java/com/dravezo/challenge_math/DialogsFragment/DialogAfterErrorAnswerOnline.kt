/*
 * Shows a dialog that cannot be cancelled, with three strings from the caller, and closes itself
 * after SplashScreen.DEFAULT_WAIT_TIME, first calling the host's onTimeWaitEnd. The host context
 * must implement OnTimeWaitEndListener. Unlike DialogAfterCurrentAnswerOnline, the timer starts in
 * onViewCreated rather than show(), and it is cancelled in onDismiss.
 */
package com.dravezo.challenge_math.DialogsFragment

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.MyInterface.OnTimeWaitEndListener
import com.dravezo.challenge_math.R

/**
 * The empty defaults give a no-argument constructor for rebuilding by the framework; getDialog
 * supplies the real values.
 */
class DialogAfterErrorAnswerOnline(private val yourDeg:String = "",
private val challengeDeg:String = "", private val answer:String = ""): DialogFragment()
{
    private lateinit var handler:Handler
    private lateinit var timeOutRunnable:Runnable
    private lateinit var onTimeWaitEndListener: OnTimeWaitEndListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host context does not implement OnTimeWaitEndListener.
        onTimeWaitEndListener=context as OnTimeWaitEndListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system after a configuration change or process restore: what the caller handed in is gone.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {


        return  inflater.inflate(R.layout.fragment_dialog_after_error_answer_online,container,false)

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The transparent background leaves only the layout visible; back presses and outside taps
        // are ignored, so the timer is what normally closes the dialog.
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        isCancelable=false

        view.findViewById<TextView>(R.id.text_answer).text=answer
        view.findViewById<TextView>(R.id.text_your_deg).text=yourDeg
        view.findViewById<TextView>(R.id.text_challenge_deg).text=challengeDeg
        // The wait is measured from view creation, not from the show() call.
        handler= Handler()
        timeOutRunnable= Runnable {
            onTimeWaitEndListener.onTimeWaitEnd()
            // The wait may end while the host is in the background, after its state was saved.
            dismissAllowingStateLoss()
        }
        handler.postDelayed(timeOutRunnable, SplashScreen.DEFAULT_WAIT_TIME)

    }

    /**
     * Cancels the pending timeout when the dialog closes before the wait ends, so onTimeWaitEnd is
     * not called afterward; it relies on onViewCreated having set handler and timeOutRunnable.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        handler.removeCallbacks(timeOutRunnable)

    }

    companion object{
        /**
         * Builds the dialog with the values to display; showing it starts the timer once its view
         * is created.
         */
        fun getDialog(yourDeg:String,challengeDeg:String,answer:String):DialogAfterErrorAnswerOnline
        {
            return DialogAfterErrorAnswerOnline(yourDeg,challengeDeg,answer)
        }
    }
}
