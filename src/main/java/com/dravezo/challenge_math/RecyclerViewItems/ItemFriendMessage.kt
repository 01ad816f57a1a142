/*
 * Binds a chat bubble for one message in a friend conversation. Text messages show their text;
 * other types show an update prompt with the app link. The asSender flag decides whether the
 * friend's name and avatar appear. Both branches reset visibility and padding, so a recycled row
 * keeps no state from its last use.
 */
package com.dravezo.challenge_math.RecyclerViewItems

import android.content.Context
import android.text.format.DateFormat
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.Encapsulation.Message.TextMessage
import com.dravezo.challenge_math.R
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

class ItemFriendMessage(private val context: Context, private val  message:TextMessage, private val imageFriend:String, private val asSender:Boolean, val pathMessage:String?, val nameFriend:String=""): Item(),
        FriendThisApp {
    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        // p holds the message type, and only MESSAGE_TYPE_TEXT shows the raw text t.
        if (message.p == SplashScreen.MESSAGE_TYPE_TEXT)
            viewHolder.containerView.findViewById<TextView>(R.id.text_show_message).text = message.t
        else
        {
            viewHolder.containerView.findViewById<TextView>(R.id.text_show_message).text =
                context.getString(R.string.please_update_app)+ "\n" + SplashScreen.URI_FOR_MY_APP
        }
        viewHolder.containerView.findViewById<TextView>(R.id.text_show_date).text =
            DateFormat.format("hh:mm a", message.d)
        if (asSender) {
            // Own messages hide the name and avatar and get 10 px of top padding.
            viewHolder.containerView.findViewById<ImageView>(R.id.image_friend).visibility = View.GONE
             viewHolder.containerView.findViewById<TextView>(R.id.text_message_name).visibility = View.GONE
            viewHolder.containerView.findViewById<ConstraintLayout>(R.id.lay1).setPadding(0, 10, 0, 0)
        } else {

            viewHolder.containerView.findViewById<ConstraintLayout>(R.id.lay1).setPadding(0, 0, 0, 0)
             viewHolder.containerView.findViewById<TextView>(R.id.text_message_name).visibility = View.VISIBLE
            viewHolder.containerView.findViewById<TextView>(R.id.text_message_name).text = nameFriend
            val imFriend=viewHolder.containerView.findViewById<ImageView>(R.id.image_friend)
            imFriend.visibility = View.VISIBLE
            // imageFriend must be numeric text, or toInt throws NumberFormatException.
            SplashScreen.changeImageChallenge(imFriend.context,imFriend,imageFriend.toInt())
        }
    }

    override fun getLayout(): Int=R.layout.view_message_chat_friend

    /**
     * getMessage and getAsSender return the constructor values through FriendThisApp.
     */
    override fun getMessage(): TextMessage =message

    override fun getAsSender(): Boolean =asSender

}
