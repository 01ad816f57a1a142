/*
 * Binds one user row in a Groupie list. The user's picture and country flag are set through
 * SplashScreen helpers, and the name, user name and country name are copied into text views. The
 * add-friend icon gets a click handler that passes this user to the listener, but only when
 * NotIsRequest is true.
 */
package com.dravezo.challenge_math.RecyclerViewItems

import android.content.Context
import android.view.View

import com.dravezo.challenge_math.Activity.SplashScreen
import com.dravezo.challenge_math.Encapsulation.User.UserThisApp
import com.dravezo.challenge_math.MyInterface.OnItemFriendClickListener
import com.dravezo.challenge_math.R
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item
import kotlinx.android.synthetic.main.view_user.view.*

class ItemUser(private val context:Context, val userThisApp: UserThisApp = UserThisApp(),
               private val onItemFriendClickListener: OnItemFriendClickListener,
               var NotIsRequest: Boolean
): Item() {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        // userThisApp.image is parsed with toInt, so a non-numeric image value throws
        // NumberFormatException during binding.
        SplashScreen.changeImageChallenge(context,
            viewHolder.containerView.image_user,
            userThisApp.image.toInt())


        SplashScreen.changeImageCountry(context,
            viewHolder.containerView.image_country_user,
            userThisApp.countryPath)

        viewHolder.containerView.text_name_user.text = userThisApp.name
        viewHolder.containerView.text_user_name_user.text = userThisApp.userName
        viewHolder.containerView.text_country_name_user.text =
            SplashScreen.getNameCountry(context, userThisApp.countryPath)

        // Rows are recycled by the RecyclerView, so both branches set the listener and the
        // visibility; without the else branch a reused row could keep the previous row's handler.
        // INVISIBLE keeps the icon's space in the layout.
        if (NotIsRequest) {
            viewHolder.containerView.image_add_friend.setOnClickListener {
                onItemFriendClickListener.onClick(userThisApp)
            }
            viewHolder.containerView.image_add_friend.visibility = View.VISIBLE
        } else {
            viewHolder.containerView.image_add_friend.setOnClickListener(null)
            viewHolder.containerView.image_add_friend.visibility = View.INVISIBLE
        }

    }

    override fun getLayout(): Int = R.layout.view_user
}
