/*
 * Confirms logout with two buttons and hands a confirmed choice to the hosting activity, which
 * must implement View.OnClickListener. Cancel only closes the dialog.
 */
package com.dravezo.challenge_math.DialogsFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.DialogFragment

import com.dravezo.challenge_math.R

class DialogLogout : DialogFragment(), View.OnClickListener {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dialog_logout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val btnLogout = requireView().findViewById<Button>(R.id.btn_logout_dialog)
        btnLogout.setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_cancel).setOnClickListener(this)
    }

    /**
     * Casting the context fails with ClassCastException if the host does not implement
     * View.OnClickListener. The host receives the dialog's logout button view.
     */
    override fun onClick(v: View) {
        // The hosting activity handles the actual logout
        if (v.id == requireView().findViewById<Button>(R.id.btn_logout_dialog).id) {
            (context as View.OnClickListener).onClick(v)
        }
        // Both buttons end here, so the dialog closes after the host has handled a logout click.
        dismiss()
    }

    companion object {
        fun getDialog(): DialogLogout {
            return DialogLogout()
        }
    }
}
