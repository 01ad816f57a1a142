/*
 * Asks whether to leave a running challenge and reports the answer to the hosting activity, which
 * onAttach casts to OnButtonDialogClick. An exit click reports btn_exit_challenge. Every
 * dismissal, whatever its cause, also reports btn_cancel through onDismiss, so the host hears
 * cancel even after exit and must tell the two apart by view id.
 */
package com.dravezo.challenge_math.DialogsFragment

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.DialogFragment

import com.dravezo.challenge_math.MyInterface.OnButtonDialogClick
import com.dravezo.challenge_math.R

class DialogExitFromChallenge : DialogFragment(), View.OnClickListener {

    /**
     * Set in onAttach. A host that does not implement OnButtonDialogClick fails there with
     * ClassCastException.
     */
    private lateinit var onButtonDialogClick: OnButtonDialogClick

    override fun onAttach(context: Context) {
        super.onAttach(context)
        onButtonDialogClick=context as OnButtonDialogClick
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system after a configuration change or process restore: the challenge it
        // asks about ended with the old screen, and the rebuilt screen starts a new one.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_dialog_exit_from_challenge,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        val btnExitChallenge = requireView().findViewById<Button>(R.id.btn_exit_challenge)
        btnExitChallenge.setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_cancel).setOnClickListener(this)
    }

    /**
     * Both buttons close the dialog first. Only the exit button is forwarded here; the cancel
     * report comes from onDismiss.
     */
    override fun onClick(v: View) {
        dismiss()
        if (v.id == requireView().findViewById<Button>(R.id.btn_exit_challenge).id)
            onButtonDialogClick.onClickButton(v)
    }

    /**
     * Runs for button clicks and for back-press cancellation alike, so the host gets btn_cancel on
     * every close.
     */
    override fun onDismiss(dialog: DialogInterface) {
        onButtonDialogClick.onClickButton(requireView().findViewById(R.id.btn_cancel))
        super.onDismiss(dialog)
    }

    companion object {
        fun getDialog(): DialogExitFromChallenge {
            return DialogExitFromChallenge()
        }


    }

}
