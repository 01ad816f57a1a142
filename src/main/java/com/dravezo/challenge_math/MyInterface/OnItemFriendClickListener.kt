/*
 * Click callback that passes the selected UserThisApp, which may be null.
 */
package com.dravezo.challenge_math.MyInterface

import com.dravezo.challenge_math.Encapsulation.User.UserThisApp

interface OnItemFriendClickListener {
    fun onClick(user: UserThisApp?)
}
