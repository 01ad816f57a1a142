/*
 * Shows the players removed from a challenge: an ad slot, one sentence joining their names, a
 * continue button and a RecyclerView with one row per player. onViewCreated fills the text and the
 * button from the constructor's list and callback. It then hands the same list to an anonymous
 * adapter that reads it on every count and bind.
 */
package com.dravezo.challenge_math.DialogsFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import com.dravezo.anasmugally.OperatorWithMyAppAd
import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.Encapsulation.PlayerOffline
import com.dravezo.challenge_math.MyInterface.OnButtonDialogClick
import com.dravezo.challenge_math.R

/**
 * Built by getDialog. The players and the callback live only in these fields.
 */
class DialogLoserPlayers(
    arrayPlayers: ArrayList<PlayerOffline>? = null,
    onButtonDialogClick: OnButtonDialogClick? = null
) : DialogFragment() {
    private var isLoser = true
    private var arrayView: java.util.ArrayList<View>? = null
    private var arrayPlayers: ArrayList<PlayerOffline>? = arrayPlayers
    private var onButtonDialogClick: OnButtonDialogClick? = onButtonDialogClick

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system after a configuration change or process restore: what the caller handed in is gone.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dialog_loser_players, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        OperatorWithMyAppAd.getInstance(context!!)
            .setAdToViewGroup(requireView().findViewById<View>(R.id.view_ad))

        // A transparent window background leaves only the inflated layout visible, without the
        // default dialog frame.
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // Join the names of all losing players, separated by " , "
        var names = ""
        // Needs at least one player: every name but the last gets " , " and the last gets a space,
        // so A, B, C become "A , B , C " before the removal text is appended.
        val max = arrayPlayers!!.size - 1
        for (i in 0 until max) {
            names += arrayPlayers!![i].nameUser + " , "
        }
        names += arrayPlayers!![max].nameUser + " "
        requireView().findViewById<TextView>(R.id.text_show_remove_challenge_or_over).text =
            names + getString(R.string.remove_from_challenge)
        requireView().findViewById<Button>(R.id.btn_continue_play)
            .setOnClickListener {
                // The callback gets the clicked view before the dialog closes, so the caller acts
                // while the fragment is still attached.
                onButtonDialogClick!!.onClickButton(it)
                dismiss()
            }

        inflateRecChallengeLoser()
    }

    private fun inflateRecChallengeLoser() {
        requireView().findViewById<RecyclerView>(R.id.rec_challenge_loser).adapter =
            object : RecyclerView.Adapter<MyViewHOlder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHOlder {
                    // Inflating with a null parent drops the row root's layout parameters, so rows
                    // use the RecyclerView's defaults.
                    return MyViewHOlder(
                        layoutInflater.inflate(
                            R.layout.view_player_loser,
                            null
                        )
                    )
                }

                override fun getItemCount(): Int {
                    // Count and rows read arrayPlayers live, so they match the list as it stands
                    // when the RecyclerView asks.
                    return arrayPlayers!!.size
                }

                override fun onBindViewHolder(holder: MyViewHOlder, position: Int) {
                    arrayPlayers!![position].let {
                        holder.name.text = it.nameUser
                        SplashScreen.changeImageChallenge(context!!, holder.image, it.imageUser)
                        // degForLevel is shown through toString, with no formatting.
                        holder.degree.text = it.degForLevel.toString()
                    }
                }
            }
    }


    /**
     * Looks up the three row views once per holder; the non-null assertions throw at creation if
     * view_player_loser lacks one of the ids.
     */
    class MyViewHOlder(v: View) : RecyclerView.ViewHolder(v) {
        val name = v.findViewById<TextView>(R.id.name_challenge_loser)!!
        val image = v.findViewById<ImageView>(R.id.image_challenge_loser)!!
        val degree = v.findViewById<TextView>(R.id.count_challenge_degree_loser)!!
    }


    companion object {
        /**
         * The builder that supplies a non-null player list and callback; the default nulls are
         * what a system re-creation gets.
         */
        fun getDialog(
            arrayPlayers: ArrayList<PlayerOffline>,
            onButtonDialogClick: OnButtonDialogClick
        ): DialogLoserPlayers {
            return DialogLoserPlayers(arrayPlayers, onButtonDialogClick)
        }
    }
}
