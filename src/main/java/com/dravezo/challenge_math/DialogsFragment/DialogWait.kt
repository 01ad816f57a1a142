package com.dravezo.challenge_math.DialogsFragment

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import com.dravezo.challenge_math.MyInterface.OnTimeWaitEndListener
import com.dravezo.challenge_math.R

class DialogWait(private val cancelable: Boolean = false, private val timeWait: Long = 25000, private val onTimeEnd: OnTimeWaitEndListener? = null, private val from: Int? = 0) : DialogFragment() {
    private var handler: Handler? = null
    private lateinit var timeOutRunnable: Runnable


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system after a configuration change or process restore: what the caller handed in is gone.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.view_wait, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        isCancelable = false
        handler = Handler()
        timeOutRunnable = Runnable {
            // The dialog is dismissed before the listener runs. The listener gets from exactly as
            // passed, which is 0 by default.
            dismiss()
            onTimeEnd?.onTimeWaitEnd(from)
        }

        // timeWait is in milliseconds. The default of 25000 gives a 25 s timeout.
        handler!!.postDelayed(timeOutRunnable, timeWait)

    }

    override fun dismiss() {
        // This cancels the pending timeout so a manual dismiss never also fires onTimeEnd. handler
        // stays null until onViewCreated, so an earlier dismiss skips this and never reads
        // timeOutRunnable.
        handler?.removeCallbacks(timeOutRunnable)
        try {
            // Dismissing this way works even after state is saved. Any exception from it is
            // ignored.
            super.dismissAllowingStateLoss()
        } catch (e: Exception) {
        }
    }


    companion object {

        @Suppress("UNUSED")
        fun getDialog(
            isCancelable: Boolean = false,
            onTimeEnd: OnTimeWaitEndListener? = null,
            timeWait: Long = 25000,
            from: Int? = 0,

            ): DialogWait {
            return DialogWait(isCancelable, timeWait, onTimeEnd, from)
        }
    }


}
