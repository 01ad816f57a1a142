/*
 * Click callback that passes an integer id and a nullable UserThisApp.
 */
package com.dravezo.challenge_math.MyInterface

import com.dravezo.challenge_math.Encapsulation.User.UserThisApp

interface OnRequestFriendClickListener {
    fun onClick(id: Int, user: UserThisApp?)
}
