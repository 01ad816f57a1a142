/*
 * Lists incoming friend requests, showing each user's name, picture, country flag and country
 * name. Both the confirm and delete buttons call the same listener with the clicked view's id and
 * the user, so the listener tells the two actions apart by that id. The list starts empty and is
 * only filled by setArrayUser.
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
import com.dravezo.challenge_math.Encapsulation.User.UserThisApp
import com.dravezo.challenge_math.MyInterface.OnRequestFriendClickListener
import com.dravezo.challenge_math.R

class NotificationFriendAdapter(private val context: Context) :
    RecyclerView.Adapter<NotificationFriendAdapter.MyViewHolder>() {

    /**
     * The context is cast during construction, so a context that does not implement
     * OnRequestFriendClickListener throws ClassCastException right away.
     */
    private var onRequestFriendClickListener = context as OnRequestFriendClickListener

    private var arrayUser = arrayListOf<UserThisApp>()

    override fun getItemCount(): Int = arrayUser.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        val view = LayoutInflater.from(context)
            .inflate(R.layout.view_request_friend, null)

        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val user = arrayUser[position]

        holder.userName.text = user.name

        // user.image is stored as a string and parsed with toInt, so a non-numeric value throws
        // NumberFormatException during bind.
        SplashScreen.changeImageChallenge(context, holder.userImage, user.image.toInt())

        SplashScreen.changeImageCountry(context, holder.imageCountry, user.countryPath)

        holder.nameCountry.text = SplashScreen.getNameCountry(context, user.countryPath)

        holder.btnConfirmRequestFriend.setOnClickListener {

            // The user is read from arrayUser when the click happens, using the position captured
            // at bind time.
            onRequestFriendClickListener.onClick(it!!.id, arrayUser[position])

        }

        holder.btnDeleteRequestFriend.setOnClickListener {

            onRequestFriendClickListener.onClick(it!!.id, arrayUser[position])

        }

    }

    /**
     * Keeps the caller's list itself rather than a copy and rebinds every row.
     */
    fun setArrayUser(arrayUser: ArrayList<UserThisApp>) {
        this.arrayUser = arrayUser
        notifyDataSetChanged()
    }

    /**
     * The !! on each lookup makes a missing view id fail when the holder is created rather than
     * later during bind.
     */
    inner class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val userName = view.findViewById<TextView>(R.id.name_challenge_request_friend)!!
        val userImage = view.findViewById<ImageView>(R.id.image_request_friend)!!

        val nameCountry = view.findViewById<TextView>(R.id.text_country_name_challenge_request_friend)!!
        val imageCountry = view.findViewById<ImageView>(R.id.image_country_challenge_request_friend)!!

        val btnDeleteRequestFriend = view.findViewById<TextView>(R.id.btn_delete_request_friend)!!
        val btnConfirmRequestFriend =  view.findViewById<TextView>(R.id.btn_confirm_request_friend)!!
    }
}
