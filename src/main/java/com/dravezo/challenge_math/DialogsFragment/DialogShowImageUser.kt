/*
 * Shows a list of user images in a dialog. When ImageUserAdapter reports a click, the value it
 * passes goes to the listener from getDialog, and then the dialog closes itself.
 */
package com.dravezo.challenge_math.DialogsFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.challenge_math.Adapter.ImageUserAdapter
import com.dravezo.challenge_math.MyInterface.OnIntResultClickListener
import com.dravezo.challenge_math.R

/**
 * Every parameter has a default, so Kotlin also generates the no-argument constructor that the
 * fragment framework uses to recreate dialogs.
 */
class DialogShowImageUser(private var onIntResultClickListener: OnIntResultClickListener? = null) : DialogFragment() {


    companion object {
        @JvmStatic
        fun getDialog(onIntResultClickListener: OnIntResultClickListener) =
            DialogShowImageUser(onIntResultClickListener)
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
        return inflater.inflate(R.layout.fragment_dialoge_show_image_user, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val recycler: RecyclerView = view.findViewById(R.id.rec_show_image_user)
        // Calls the listener before dismiss. The !! throws if the dialog was made without a
        // listener.
        recycler.adapter = ImageUserAdapter(context!!) {
            onIntResultClickListener!!.onClick(it)
            dismiss()
        }
    }


}
