/*
 * Binds one friend row of a chat list from a UserFriend: name, last message, time, avatar and
 * unread count. A click reports the friend to the hosting context. Each conditional writes the
 * view in both branches, so a recycled row never keeps values from an earlier friend.
 */
package com.dravezo.challenge_math.RecyclerViewItems

import android.content.Context
import android.text.format.DateFormat
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.Encapsulation.User.UserFriend
import com.dravezo.challenge_math.MyInterface.OnItemFriendClickListener
import com.dravezo.challenge_math.R
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

class ItemFriend(private val context: Context,var userFriend:UserFriend=UserFriend()):Item() {
    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        val userThisAPP = userFriend.userThisApp
        viewHolder.containerView.findViewById<LinearLayout>(R.id.parent_user_friend)
            .setOnClickListener {
                // The cast happens only at click time, so a context that does not implement
                // OnItemFriendClickListener throws ClassCastException then, not during bind.
                val onItemFriendClickListener = context as OnItemFriendClickListener
                onItemFriendClickListener.onClick(userThisAPP!!)

            }
        if (userFriend.d != null) {
            val textShowTime = viewHolder.containerView.findViewById<TextView>(R.id.text_show_time_friends)
            // 12-hour format, so 14:05 shows as 02:05 PM.
            textShowTime.text = DateFormat.format("hh:mm a", userFriend.d!!)
        } else viewHolder.containerView.findViewById<TextView>(R.id.text_show_time_friends).text = ""
        val textName = viewHolder.containerView.findViewById<TextView>(R.id.text_name_user_friends)
        // A null userThisApp throws here during bind.
        textName.text = userThisAPP!!.name
        val textLastMessage = viewHolder.containerView.findViewById<TextView>(R.id.text_last_message_friends)
        textLastMessage.text = userFriend.lastMessage
        if (userFriend.userThisApp!!.image.isNotEmpty()) {
            val imageUser = viewHolder.containerView.findViewById<ImageView>(R.id.image_user_friends)
            // The image field holds a number; non-numeric text throws NumberFormatException.
            SplashScreen.changeImageChallenge(context, imageUser, userFriend.userThisApp!!.image.toInt())
        } else {
            val imageUser = viewHolder.containerView.findViewById<ImageView>(R.id.image_user_friends)
            imageUser.setImageResource(R.drawable.ic_user)
        }
        val count = userFriend.countNewMessage
        // Zero hides the badge; any other value, even a negative one, shows it with the count as
        // text.
        if (count == 0)
            viewHolder.containerView.findViewById<TextView>(R.id.text_count_new_message).visibility =
                View.GONE
        else {
            viewHolder.containerView.findViewById<TextView>(R.id.text_count_new_message).visibility =
                View.VISIBLE
            viewHolder.containerView.findViewById<TextView>(R.id.text_count_new_message).text =
                count.toString()

        }
    }

    override fun getLayout(): Int =R.layout.view_user_friend
}
