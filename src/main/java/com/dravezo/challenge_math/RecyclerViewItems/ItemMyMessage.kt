/*
 * Binds a bubble for the user's own message. It shows a status icon chosen from the message's m
 * field, the text or an update prompt, and the time. Unlike ItemFriendMessage, the prompt here is
 * a literal string and not a resource.
 */
package com.dravezo.challenge_math.RecyclerViewItems

import android.content.Context
import android.text.format.DateFormat
import android.widget.ImageView
import android.widget.TextView

import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.Encapsulation.Message.TextMessage
import com.dravezo.challenge_math.R
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

class ItemMyMessage(private val context: Context, private val  message:TextMessage, private val asSender:Boolean):Item(),
        FriendThisApp {
    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
                val imageSend=viewHolder.containerView.findViewById<ImageView>(R.id.image_message_sending)
                // Codes 0, 1 and 2 each pick their own icon; every other value, negatives
                // included, gets the last icon.
                when (message.m) {
                    0->imageSend.setImageResource(R.drawable.ic_message_is_wait_sending2)
                    1->imageSend.setImageResource(R.drawable.ic_message_is_sneding)
                    2->imageSend.setImageResource(R.drawable.ic_message_is_download)
                    else->imageSend.setImageResource(R.drawable.ic_message_is_reading)
                }

            // Non-text types show a fixed prompt followed by SplashScreen.URI_FOR_MY_APP instead
            // of t.
            if (message.p == SplashScreen.MESSAGE_TYPE_TEXT)
                viewHolder.containerView.findViewById<TextView>(R.id.text_show_message).text = message.t
            else
                viewHolder.containerView.findViewById<TextView>(R.id.text_show_message).text ="الرجاء قم بتحديث التطبيق لرؤية هذه الرسالة\n" + SplashScreen.URI_FOR_MY_APP
            // Formatted with hh:mm a, so 18:45 becomes 06:45 PM.
            viewHolder.containerView.findViewById<TextView>(R.id.text_show_date).text =
                    DateFormat.format("hh:mm a", message.d)
    }

    override fun getLayout(): Int=R.layout.view_message_chat_me

    override fun getMessage(): TextMessage =message

    override fun getAsSender(): Boolean =asSender
}
