/*
 * Shows a wait view and runs a timeout. After timeWait milliseconds it tells the listener, passing
 * from, and then dismisses itself. onDismiss removes the pending runnable. So if the dialog is
 * closed earlier, by code or by back press when cancelable, the listener is not called.
 */
package com.dravezo.challenge_math.DialogsFragment

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import com.dravezo.challenge_math.MyInterface.OnTimeWaitEndListener
import com.dravezo.challenge_math.R

class DialogWaitFindChallenge(
    private val cancelable: Boolean = false,
    private val timeWait: Long = 25000,
    private val from: Int? = null,
    private val onTimeWaitEnd: OnTimeWaitEndListener? = null
) : DialogFragment() {
    /**
     * Both are set in onViewCreated and read in onDismiss.
     */
    private lateinit var handler: Handler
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
        // When true, the back button can close the dialog, and onDismiss then cancels the timeout.
        isCancelable = cancelable
        // The no-argument Handler uses the looper of the current thread, the main thread in
        // onViewCreated.
        handler = Handler()
        timeOutRunnable = Runnable {
            // The listener is told first and then the dialog closes, so it still sees the dialog
            // open.
            onTimeWaitEnd?.onTimeWaitEnd(from)
            dismiss()
        }
        // With the default 25000 ms, the callback runs about 25 seconds after the view is created.
        handler.postDelayed(timeOutRunnable, timeWait)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Removing the callback cancels a timeout that has not fired. When the runnable itself
        // calls dismiss, it is already running, so this does nothing.
        handler.removeCallbacks(timeOutRunnable)
        super.onDismiss(dialog)

    }

    companion object {

        /**
         * The parameter order differs from the constructor's, and from has no default, so callers
         * must pass it.
         */
        fun getDialog(
            isCancelable: Boolean = false,
            onTimeEnd: OnTimeWaitEndListener? = null, from: Int?,
            timeWait: Long = 25000,
        ): DialogWaitFindChallenge {
            return DialogWaitFindChallenge(isCancelable, timeWait, from, onTimeEnd)
        }
    }
}
