/*
 * Shows a start screen that lists offline players in a RecyclerView, with an avatar and name on
 * each row, plus a start button and an optional exit button. The start and exit callbacks and the
 * player list come in through the constructor, usually via getDialog. The init block stores them
 * in fields that the click handlers and the adapter read later. Nothing is saved to the arguments
 * bundle, so onCreate dismisses an instance the system rebuilds. Each button runs its callback
 * with the clicked view and then dismisses.
 */
package com.dravezo.challenge_math.DialogsFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.Encapsulation.PlayerOffline
import com.dravezo.challenge_math.MyInterface.OnButtonDialogClick
import com.dravezo.challenge_math.R

/**
 * All parameters have defaults, which gives the no-argument constructor used on recreation. Such
 * an instance has no callbacks and an empty list.
 */
class DialogStartPlayMorePlayerOffline(
    onButtonStart: OnButtonDialogClick? = null,
    onButtonExit: OnButtonDialogClick? = null,
    arrayPlayer: java.util.ArrayList<PlayerOffline> = java.util.ArrayList()
) : DialogFragment() {

    /**
     * Declared above init, so its null initializer runs first and the value assigned in init is
     * kept, since Kotlin runs property initializers and init blocks in source order.
     */
    private var onButtonStart: OnButtonDialogClick? = null

    companion object {
        fun getDialog(
            onButtonStart: OnButtonDialogClick,
            onButtonExit: OnButtonDialogClick?,
            arrayPlayer: java.util.ArrayList<PlayerOffline>
        ): DialogStartPlayMorePlayerOffline {
            val dialog =
                DialogStartPlayMorePlayerOffline(onButtonStart, onButtonExit, arrayPlayer)
            // The bundle stays empty. The callbacks and players exist only in the fields set by
            // init.
            val bundle = Bundle()
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * This also sits above init for the same reason. Moved below it, its null initializer would
     * overwrite the callback stored there.
     */
    private var onButtonExit: OnButtonDialogClick? = null
    private lateinit var arrayPlayer: java.util.ArrayList<PlayerOffline>

    init {
        this.onButtonStart = onButtonStart
        this.arrayPlayer = arrayPlayer
        // With no exit callback the field stays null, and onViewCreated uses that to hide the exit
        // button.
        if (onButtonExit != null)
            this.onButtonExit = onButtonExit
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
        return inflater.inflate(
            R.layout.fragment_dialog_start_play_more_player_offline,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        if (onButtonExit == null) {
            requireView().findViewById<View>(R.id.btn_exit_act).visibility = View.GONE
        } else {
            // The callback runs before dismiss and receives the exit button as its view.
            requireView().findViewById<View>(R.id.btn_exit_act).setOnClickListener {
                //Do Method after click
                onButtonExit!!.onClickButton(it)
                dismiss()
            }
        }
        inflatePlayers()
        // Set here rather than on attach. From this point only the buttons can close the dialog.
        isCancelable = false
        requireView().findViewById<View>(R.id.btn_start_play).setOnClickListener {
            //Do Method after click
            onButtonStart!!.onClickButton(it)
            dismiss()
        }
    }

    private fun inflatePlayers() {
        // The item count is the list size, so an empty list shows no rows.
        requireView().findViewById<RecyclerView>(R.id.rec_player_offline).adapter =
            object : RecyclerView.Adapter<ViewHolderRecyclerPlayerOffline>() {
                override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): ViewHolderRecyclerPlayerOffline {
                    return ViewHolderRecyclerPlayerOffline(
                        LayoutInflater.from(requireContext()).inflate(
                            R.layout.view_player_start_dialog,
                            null
                        )
                    )
                }

                override fun getItemCount(): Int {
                    return arrayPlayer.size
                }

                override fun onBindViewHolder(
                    holder: ViewHolderRecyclerPlayerOffline,
                    position: Int
                ) {
                    SplashScreen.changeImageChallenge(
                        requireContext(),
                        holder.itemView.findViewById(R.id.image_challenge_player_offline),
                        arrayPlayer[position].imageUser
                    )
                    holder.itemView.findViewById<TextView>(R.id.text_name_challenge_player_offline).text =
                        arrayPlayer[position].nameUser
                }

            }
    }

    /**
     * Holds only the row view. onBindViewHolder finds the image and name through itemView on each
     * bind.
     */
    class ViewHolderRecyclerPlayerOffline(view: View) :
        RecyclerView.ViewHolder(view) {
    }
}
