package com.dravezo.challenge_math.DialogsFragment

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.dravezo.challenge_math.MyInterface.OnTimeWaitEndListener
import com.dravezo.challenge_math.R

class WaitDialog(private val textTitle: String = "الرجاء الانتظار", private val isCancel: Boolean = false, private val timeWait: Long = 1000000, private val onTimeEnd: OnTimeWaitEndListener? = null) : DialogFragment() {
    private lateinit var handler: Handler
    private lateinit var timeOutRunnable: Runnable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate, before the dialog is shown, so back press and outside touches follow
        // isCancel from the start.
        isCancelable = isCancel
        // Rebuilt by the system after a configuration change or process restore: what the caller
        // handed in is gone, and with the defaults it would block the screen for its long wait.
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
        requireView().findViewById<TextView>(R.id.text_description_wait).text = textTitle
        handler = Handler()
        // On timeout a toast is shown, the listener is notified with no argument, and then the
        // dialog closes.
        timeOutRunnable = Runnable {
            Toast.makeText(context!!, "لا استجابة", Toast.LENGTH_LONG).show()
            onTimeEnd?.onTimeWaitEnd()
            dismiss()
        }
        handler.postDelayed(timeOutRunnable, timeWait)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the timeout once the fragment is destroyed keeps the toast and listener from
        // firing afterwards. A dialog closed before its view was made has none.
        if (::handler.isInitialized) handler.removeCallbacks(timeOutRunnable)
    }

    companion object {

        @Suppress("UNUSED")
        private var dialogWait: WaitDialog? = null
        /**
         * The factory defaults to 20000 ms (20 s), not the constructor's 1000000 ms.
         */
        fun getDialog(onTimeEnd: OnTimeWaitEndListener? = null, timeWait: Long = 20000, textTitle: String = "الرجاء الانتظار", isCancelable: Boolean = false): WaitDialog {
            // Keeps a shared instance, but each call still hands out a fresh dialog
            if (dialogWait == null || dialogWait!!.isDetached)
                // isDetached is true only after an explicit fragment detach, not after a dismiss.
                // So a dismissed cached instance is kept.
                dialogWait = WaitDialog(textTitle = textTitle, isCancel = isCancelable, timeWait = timeWait, onTimeEnd = onTimeEnd)
            return WaitDialog(textTitle = textTitle, isCancel = isCancelable, timeWait = timeWait, onTimeEnd = onTimeEnd)
        }
    }


}
