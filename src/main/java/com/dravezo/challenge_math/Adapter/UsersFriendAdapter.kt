/*
 * Shows a list of friends as RecyclerView rows, each with the friend's name, last message and
 * picture, and reports a tapped row's user to the listener. Rows come from arrayFriends in order:
 * getItemCount reads its size and onBindViewHolder reads the entry at the row's position.
 */
package com.dravezo.challenge_math.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.Encapsulation.User.UserFriend
import com.dravezo.challenge_math.MyInterface.OnItemFriendClickListener
import com.dravezo.challenge_math.R

class UsersFriendAdapter(private val context: Context
                         , private var onItemClickListener: OnItemFriendClickListener
) :RecyclerView.Adapter<UsersFriendAdapter.MyViewHolder>(){
    /**
     * The friends shown; after changing it from outside, the adapter must be notified.
     */
    var arrayFriends = ArrayList<UserFriend>()

    /**
     * Looks up the three child views once, when the holder is made, so binding a recycled row does
     * not search the view tree again.
     */
    inner class MyViewHolder(val view:View):RecyclerView.ViewHolder(view){
        val userName :TextView= view.findViewById(R.id.text_name_user_friends)
        val userImage:ImageView = view.findViewById(R.id.image_user_friends)
        val userLastMessage:TextView = view.findViewById(R.id.text_last_message_friends)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflater = LayoutInflater.from(context)
        // With no parent passed, the layout_ attributes on the root of view_user_friend are not
        // applied to the row.
        val view = inflater.inflate(R.layout.view_user_friend , null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return arrayFriends.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val userForChat = arrayFriends[position]
        val thisUser = userForChat.userThisApp
        // Each binding replaces the listener left over from the row's previous use, so a tap on a
        // recycled row reports the user it shows now.
        holder.view.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                onItemClickListener.onClick(thisUser)
            }
        })

        holder.userName.text = thisUser.name
        holder.userLastMessage.text = userForChat.lastMessage
        // The picture number is stored as text and converted here; text that is not a whole number
        // makes toInt throw NumberFormatException.
        SplashScreen.changeImageChallenge(context,holder.userImage,thisUser.image.toInt())

    }
}
