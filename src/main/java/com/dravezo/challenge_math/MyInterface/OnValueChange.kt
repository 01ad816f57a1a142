package com.dravezo.challenge_math.MyInterface

import com.dravezo.challenge_math.Encapsulation.User.UserThisApp

/*
*  To Make fragment getValue parent fragment
 */
interface OnValueChange {
    /**
     * Both arguments are non-null, and time arrives as a String rather than a number.
     */
    fun onReceivedData(userThisApp : UserThisApp,time : String)
}
