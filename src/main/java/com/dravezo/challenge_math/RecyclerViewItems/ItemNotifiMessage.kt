/*
 * Binds a notice row in the chat. The row appends the click_to_plus hint to the message text, and
 * tapping its card opens the DialogPlusDegree dialog.
 */
package com.dravezo.challenge_math.RecyclerViewItems

import android.content.Context
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentManager

import com.dravezo.challenge_math.DialogsFragment.DialogPlusDegree
import com.dravezo.challenge_math.Encapsulation.Message.TextMessage
import com.dravezo.challenge_math.R
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

class ItemNotifiMessage(private val  message:TextMessage, private val asSender:Boolean
                        , private val fragmentManager: FragmentManager, private val context: Context):Item(),
        FriendThisApp {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
            viewHolder.containerView.findViewById<TextView>(R.id.text_show_message).text = message.t+"\n"+context.getString(R.string.click_to_plus)
        viewHolder.containerView.findViewById<CardView>(R.id.card_notifi).setOnClickListener {
            // Shown with a null tag through the stored FragmentManager; each bind replaces the
            // card's earlier listener.
            DialogPlusDegree.getDialog(context.getString(R.string.show_ad_to_pluse_)).show(fragmentManager,null)

        }
    }

    override fun getLayout(): Int=R.layout.view_message_chat_noti

    /**
     * The message and sender flag are returned unchanged to FriendThisApp callers.
     */
    override fun getMessage(): TextMessage =message

    override fun getAsSender(): Boolean =asSender
}
