/*
 * Shows the editable roster of offline players held in arrayPlayer, one row per PlayerOffline with
 * a name and an avatar. Through DialogAddPlayer, each row lets the user rename the player and pick
 * a new image. Through DialogShowImageUser, the user can pick just the image, and from the third
 * row on the player can be deleted. Edits are written straight into the shared PlayerOffline
 * objects, so whoever holds arrayPlayer sees them without a callback. The row's views are updated
 * in place rather than through a notify call.
 */
package com.dravezo.challenge_math.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.DialogsFragment.DialogAddPlayer
import com.dravezo.challenge_math.DialogsFragment.DialogShowImageUser
import com.dravezo.challenge_math.Encapsulation.PlayerOffline
import com.dravezo.challenge_math.MyInterface.OnButtonDialogClickResultValues
import com.dravezo.challenge_math.MyInterface.OnIntResultClickListener
import com.dravezo.challenge_math.R

class ChallengePlayerAdapter(
    val context: Context,
    private val fm: FragmentManager
) : RecyclerView.Adapter<ViewHolderChallengePlayer>() {

    /**
     * Filled by the caller; rows follow its order, and the players at positions 0 and 1 cannot be
     * deleted from this list.
     */
    var arrayPlayer = java.util.ArrayList<PlayerOffline>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderChallengePlayer {
        val view = LayoutInflater.from(context).inflate(R.layout.view_more_player_rec, null)
        return ViewHolderChallengePlayer(view)
    }

    override fun getItemCount(): Int {
        return arrayPlayer.size
    }

    /**
     * The listeners capture position and playerOffline at bind time. They stay in step because a
     * deletion calls notifyDataSetChanged, which rebinds every visible row with fresh positions.
     */
    override fun onBindViewHolder(holder: ViewHolderChallengePlayer, position: Int) {
        val v = holder.v
        val playerOffline = arrayPlayer[position]
        val imageEditNameAfterAddRec = v.findViewById<ImageView>(R.id.image_edit_name_after_add_rec)
        imageEditNameAfterAddRec.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The dialog opens pre-filled with the current name, which must be non-null
                    // here, and the current image. On confirm, only the fields that differ are
                    // written back to the model and redrawn in the row.
                    DialogAddPlayer.getDialog(object : OnButtonDialogClickResultValues {
                        override fun onClick(nameUser : String? , imageUser : Int) {
                            if (imageUser != playerOffline.imageUser) {
                                playerOffline.imageUser = imageUser
                                SplashScreen.changeImageChallenge(
                                    context,
                                     v.findViewById<ImageView>(R.id.image_challenge_rec_offline),
                                    imageUser
                                )
                            }
                            if (nameUser != playerOffline.nameUser) {
                                playerOffline.nameUser = nameUser
                                v.findViewById<TextView>(R.id.text_name_challenge_rec_offline).text = nameUser
                            }
                        }
                    }, playerOffline.nameUser!!, playerOffline.imageUser).show(fm, null)
                }
            })
        v.findViewById<TextView>(R.id.text_name_challenge_rec_offline).text = arrayPlayer[position].nameUser
        // The first two players are permanent. INVISIBLE rather than GONE keeps the delete icon's
        // space in the row layout.
        if (position <= 1) {
            v.findViewById<ImageView>(R.id.image_delete_challenge_from_rec_offline).visibility = View.INVISIBLE
        } else {
            v.findViewById<ImageView>(R.id.image_delete_challenge_from_rec_offline).visibility = View.VISIBLE
            v.findViewById<ImageView>(R.id.image_delete_challenge_from_rec_offline).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Removes the player at the bound position. With three players, deleting
                        // position 2 leaves two rows, and the full refresh rebinds both of them.
                        arrayPlayer.remove(arrayPlayer[position])
                        notifyDataSetChanged()
                    }
                })
        }
        val image_challenge_rec_offline = v.findViewById<ImageView>(R.id.image_challenge_rec_offline)
        SplashScreen.changeImageChallenge(
            image_challenge_rec_offline.context,
             image_challenge_rec_offline,
            arrayPlayer[position].imageUser
        )
        // A tap on the avatar opens the image picker
        image_challenge_rec_offline.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                DialogShowImageUser.getDialog(object : OnIntResultClickListener {
                                        override fun onClick(imagePosition: Int) {

                                            // The picked index goes straight onto the model and
                                            // the avatar is redrawn at once; the name is left
                                            // untouched.
                                            arrayPlayer[position].imageUser = imagePosition
                                            SplashScreen.changeImageChallenge(
                                                image_challenge_rec_offline.context,
                                                image_challenge_rec_offline,
                                                imagePosition
                                            )
                                        }
                                    }).show(fm, null)
                            }
                        })
    }
}
